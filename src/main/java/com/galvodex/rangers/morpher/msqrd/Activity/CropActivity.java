package com.galvodex.rangers.morpher.msqrd.Activity;

public class CropActivity extends BaseActivity {
}
