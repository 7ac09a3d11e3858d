package com.galvodex.rangers.morpher.msqrd.Activity;

public class StickerList extends BaseActivity {
}
