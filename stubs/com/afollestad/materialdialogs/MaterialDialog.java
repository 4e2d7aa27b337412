// Stand-in for material-dialogs' MaterialDialog (served only as an Android archive): a plain
// Dialog that shows an inflated custom layout.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

public class MaterialDialog extends Dialog {

    private final View customView;

    private MaterialDialog(Builder builder) {
        super(builder.context);
        customView = builder.customView;
        if (builder.wrapInScroll) {
            ScrollView scrollView = new ScrollView(builder.context);
            scrollView.addView(customView);
            setContentView(scrollView);
        } else {
            // Here the custom layout is the whole content; the library's MaterialDialog nests it
            // inside its own dialog layout.
            setContentView(customView);
        }
    }

    public View getCustomView() {
        return customView;
    }

    public static class Builder {

        private final Context context;
        private View customView;
        private boolean wrapInScroll;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder customView(int layoutRes, boolean wrapInScroll) {
            this.customView = LayoutInflater.from(context).inflate(layoutRes, null);
            this.wrapInScroll = wrapInScroll;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
