// Stand-in for the Glide image loader (served only as an Android archive): decodes a drawable or
// raw image resource with BitmapFactory and hands it to an ImageView or a sized target.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;

public class Glide {

    private final Context context;
    private int resourceId;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public Glide asBitmap() {
        return this;
    }

    public Glide load(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public void into(ImageView imageView) {
        Bitmap bitmap = decode();
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** Scales the image down to fit the target's size, keeping its aspect ratio. */
    public void into(SimpleTarget<Bitmap> target) {
        Bitmap bitmap = decode();
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(1f, Math.min((float) target.getWidth() / bitmap.getWidth(),
                (float) target.getHeight() / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        target.onResourceReady(bitmap, null);
    }

    private Bitmap decode() {
        // Decodes on the calling thread, unlike Glide, which loads in the background and delivers
        // later.
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resourceId));
    }
}
