package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.data;

/** Held by MyWorksActivity; nothing is called on it. */
public class StickerFrameStore {
}
