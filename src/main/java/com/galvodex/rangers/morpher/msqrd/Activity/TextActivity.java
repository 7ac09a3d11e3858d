package com.galvodex.rangers.morpher.msqrd.Activity;

public class TextActivity extends BaseActivity {
}
