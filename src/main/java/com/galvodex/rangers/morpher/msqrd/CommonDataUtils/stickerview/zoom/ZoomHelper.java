package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.zoom;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/** Pinch zoom on an ImageView, through PhotoView. */
public class ZoomHelper extends PhotoViewAttacher {

    private Drawable fittedDrawable;

    public ZoomHelper(ImageView imageView) {
        super(imageView);
    }

    public void resetZoom() {
        // Zooms back out to the minimum scale.
        setScale(getMinimumScale());
    }

    public void refresh() {
        update();
    }

    /** A new image in the view is fitted and centred at scale 1 on the layout that follows it. */
    @Override
    public void onGlobalLayout() {
        super.onGlobalLayout();
        ImageView imageView = getImageView();
        // Drawables are compared by reference, so only a different Drawable object causes a refit.
        if (imageView.getDrawable() != fittedDrawable) {
            fittedDrawable = imageView.getDrawable();
            // update() recomputes the fit for the new drawable.
            update();
        }
    }
}
