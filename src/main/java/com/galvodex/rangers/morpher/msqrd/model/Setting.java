/*
 * Pairs a string value with an enabled flag; fields stay publicly writable.
 */
package com.galvodex.rangers.morpher.msqrd.model;

public class Setting {
    public String value;
    public boolean enabled;
    public Setting(String value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }
}
