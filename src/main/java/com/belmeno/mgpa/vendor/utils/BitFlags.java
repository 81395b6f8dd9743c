package com.belmeno.mgpa.vendor.utils;

public final class BitFlags {

    /** The n single-bit masks 1, 2, 4, ... */
    public static int[] flags(int n) {
        int[] flags = new int[n];
        for (int i = 0; i < n; i++) {
            flags[i] = 1 << i;
        }
        return flags;
    }

    /** The index of the bit set in mask. */
    public static int category(int mask) {
        return Integer.numberOfTrailingZeros(mask);
    }
}
