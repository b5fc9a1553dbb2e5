/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper; not served by Maven Central),
 * written from this project's calls. The project only names the crop shapes.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum CropShape {
        RECTANGLE, OVAL
    }
}
