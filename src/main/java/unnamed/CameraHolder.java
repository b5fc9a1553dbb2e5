/*
 * Pairs a Camera with its id. create returns null for a null camera, while the constructor throws
 * NullPointerException with a message instead.
 */
package unnamed;

import android.hardware.Camera;

import androidx.annotation.NonNull;

import java.util.Objects;

public class CameraHolder {
	public final Camera camera;
	public final int cameraId;

	public static CameraHolder create(Camera camera, int cameraId) {
		if (camera == null) {
			return null;
		} else {
			return new CameraHolder(camera, cameraId);
		}
	}

	public CameraHolder(@NonNull Camera camera, int cameraId) {
		this.camera = Objects.requireNonNull(camera, "Camera cannot be null");
		this.cameraId = cameraId;
	}
}
