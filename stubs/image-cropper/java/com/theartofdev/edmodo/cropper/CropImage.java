/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper; not served by Maven Central),
 * written from this project's calls. There is no crop screen: start() opens the system image
 * picker under the library's request code, and the picked image comes back as the result, uncropped.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    /** The options only style the crop screen, which this stand-in does not have. */
    public static final class ActivityBuilder {
        public ActivityBuilder setActivityTitle(CharSequence activityTitle) { return this; }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) { return this; }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) { return this; }

        public ActivityBuilder setNoOutputImage(boolean noOutputImage) { return this; }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) { return this; }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(pickIntent(), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        private static Intent pickIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
