/*
 * A StickerView whose only child is an ImageView that matches the parent's size, so the image
 * fills the sticker's default 300x300, or any size the sticker is given, and moves with it when
 * dragged; setImageDrawable passes straight to that child.
 */
package com.example.marhy.outfitters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A sticker that shows an image, filling the sticker's size.
 */
public class StickerImageView extends StickerView {

    private ImageView imagen;

    public StickerImageView(Context context) {
        super(context);
        imagen = new ImageView(context);
        addView(imagen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setImageDrawable(Drawable drawable) {
        imagen.setImageDrawable(drawable);
    }
}
