package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.model;

/** A saved work: the image file's absolute path. */
public class FrameItem {
    public String filePath;
}
