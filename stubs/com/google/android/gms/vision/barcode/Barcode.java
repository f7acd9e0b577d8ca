/*
 * Stand-in for Google Play services' vision Barcode: the format constant and the text field the app
 * reads.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;

    public String displayValue;
}
