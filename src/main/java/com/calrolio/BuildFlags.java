/*
 * Holds three boolean compile-time constants, all false, which the compiler inlines wherever they
 * are read.
 */
package com.calrolio;

public class BuildFlags {
    public static final boolean FLAG_ONE = false;
    public static final boolean FLAG_TWO = false;
    public static final boolean FLAG_THREE = false;
}
