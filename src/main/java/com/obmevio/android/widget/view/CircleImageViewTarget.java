/*
 * A Glide target that shows each loaded bitmap as a circle in its ImageView, by wrapping it in a
 * RoundedBitmapDrawable instead of setting the bitmap directly.
 */
package com.obmevio.android.widget.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class CircleImageViewTarget extends BitmapImageViewTarget {
    public CircleImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(getView().getResources(), resource);
        // setCircular sets the corner radius to half the bitmap's shorter side; a 200x100 bitmap
        // gets radius 50.
        circularBitmapDrawable.setCircular(true);
        getView().setImageDrawable(circularBitmapDrawable);
    }
}
