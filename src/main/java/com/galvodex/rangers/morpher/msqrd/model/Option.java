/*
 * Pairs a string value with an enabled flag, both public and mutable.
 */
package com.galvodex.rangers.morpher.msqrd.model;

public class Option {
    public String value;
    public boolean enabled;
    public Option(String value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }
}
