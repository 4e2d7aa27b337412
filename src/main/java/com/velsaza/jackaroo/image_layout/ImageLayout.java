package com.velsaza.jackaroo.image_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The board's container: the board image with the spots, pegs, ring and fire laid over it.
 */
public class ImageLayout extends FrameLayout {

    /**
     * Only the attribute constructors exist, so this view can only be built by inflating it from
     * XML.
     */
    public ImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
