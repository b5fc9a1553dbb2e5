package unnamed;

import android.graphics.Rect;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A class which deals with finding the best match for a camera resolution from the list of supported
 * resolutions, given a "desired viewfinder size", which sort of expresses the maximum size and aspect ratio
 * that the viewfinder is allowed to be, in pixels.
 */
public abstract class ViewfinderSizeChooser {

    /**
     * Preferred resolutions are compared to the desired dimensions.
     *
     * @param previewSizes sizes supported by the camera
     * @param desired desired minimum dimensions
     *
     * @return sorted list of CameraSizes in order of preference
     */
    public List<CameraSize> sortByPreference(List<CameraSize> previewSizes, final CameraSize desired) {
        // A null desired size leaves the list in the camera's order.
        if (desired == null) {
            return previewSizes;
        }

        // Sorts the caller's list in place, highest score first.
        Collections.sort(previewSizes, new Comparator<CameraSize>() {
            @Override
            public int compare(CameraSize s1, CameraSize s2) {
                // Scores are recomputed on every comparison. computeScore must give stable
                // results, or Collections.sort may throw IllegalArgumentException.
                float score1 = computeScore(s1, desired);
                float score2 = computeScore(s2, desired);

                return Float.compare(score2, score1);
            }
        });

        return previewSizes;
    }

    /**
     * Selects the best preview size based on the desired size and the preference criteria defined by {@link #computeScore(CameraSize, CameraSize)}.
     *
     * @param previewSizes supported preview sizes by the Camera.
     * @param viewfinderSize desired size of the viewfinder in pixels.
     * @return the {@link CameraSize} that's best for the viewfinder preview according to the preference criteria of the subclasses.
     */
    public CameraSize getBestPreviewSize(List<CameraSize> previewSizes, CameraSize viewfinderSize) {
        // An empty list makes get(0) throw IndexOutOfBoundsException.
        sortByPreference(previewSizes, viewfinderSize);
        String logMessage = "Viewfinder size: " + viewfinderSize;
        String previewMessage = "Preview in order of preference: " + previewSizes;

        return previewSizes.get(0);
    }

    /**
     * @param s1 based on the provided CameraSize, this score determines the priority of this size
     * @param desired the dimensions that are desired
     *
     * @return the relative preference for this size
     */
    public abstract float computeScore(CameraSize s1, CameraSize desired);

    /**
     * Computes the region of the camera preview image that is displayed to the user.
     *
     * @param viewfinderSize the size of the viewfinder container in pixels.
     * @param previewSize preview resolution to be scaled.
     * @return a Rect object defining the framing rect.
     */
    public abstract Rect computeFramingRect(CameraSize viewfinderSize, CameraSize previewSize);
}
