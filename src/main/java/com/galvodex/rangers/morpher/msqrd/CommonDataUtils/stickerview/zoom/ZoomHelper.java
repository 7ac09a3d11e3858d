package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.zoom;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/** Pinch zoom on an ImageView, through PhotoView. */
public class ZoomHelper extends PhotoViewAttacher {

    public ZoomHelper(ImageView imageView) {
        super(imageView);
    }

    public void resetZoom() {
        setScale(getMinimumScale());
    }

    public void refresh() {
        update();
    }
}
