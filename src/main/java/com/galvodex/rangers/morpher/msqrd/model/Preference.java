/*
 * Holds a string value and an enabled flag, set together by construction.
 */
package com.galvodex.rangers.morpher.msqrd.model;

public class Preference {
    public String value;
    public boolean enabled;
    public Preference(String value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }
}
