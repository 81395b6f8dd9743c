/*
 * Holds a single public int constant, _all, set to 0.
 */
package com.tencent.fifamobile;

public class BR {
    public static final int _all = 0;
}
