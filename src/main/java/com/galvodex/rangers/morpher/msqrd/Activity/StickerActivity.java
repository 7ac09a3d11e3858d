package com.galvodex.rangers.morpher.msqrd.Activity;

public class StickerActivity extends BaseActivity {
}
