package com.galvodex.rangers.morpher.msqrd.Activity;

public class StikerEdit extends BaseActivity {
}
