package com.galvodex.rangers.morpher.msqrd.Activity;

public class SharePhoto extends BaseActivity {
}
