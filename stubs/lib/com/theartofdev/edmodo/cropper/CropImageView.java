// Stand-in for Android-Image-Cropper (not served by any registry): the crop options the app names.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE
    }

    // the stand-in shows no crop window, so guidelines are never drawn
    public enum Guidelines {
        OFF
    }
}
