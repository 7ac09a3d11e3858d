package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.image;

import android.content.Context;

import com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.model.FrameItem;

public class ImagePathResolver {
    /** The Universal Image Loader uri of a saved work. */
    public static String getImageUri(Context context, FrameItem frame) {
        return "file://" + frame.filePath;
    }
}
