/*
 * Stand-in for the image slider library's ScaleTypes, which no registry here serves.
 */
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    FIT
}
