/*
 * Stand-in for the image slider library's SlideModel: one slide's image address. FIT, the only
 * scale type the app uses, is the one ImageSlider shows every slide with.
 */
package com.denzcoskun.imageslider.models;

import com.denzcoskun.imageslider.constants.ScaleTypes;

public class SlideModel {
    private final String imageUrl;

    /**
     * scaleType is ignored here, unlike the library, which keeps it.
     */
    public SlideModel(String imageUrl, ScaleTypes scaleType) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
