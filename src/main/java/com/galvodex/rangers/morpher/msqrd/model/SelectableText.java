/*
 * Holds text with a selection flag that starts false until set directly.
 */
package com.galvodex.rangers.morpher.msqrd.model;

public class SelectableText {
    public String text;
    public boolean selected = false;
}
