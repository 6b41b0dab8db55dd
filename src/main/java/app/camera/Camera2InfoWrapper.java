/*
 * Exposes the Camera2 camera ID behind a CameraX CameraInfo by unwrapping it to its Camera2
 * implementation and delegating getCameraId to it.
 */
package app.camera;

import androidx.camera.camera2.internal.Camera2CameraInfoImpl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.core.util.Preconditions;

public final class Camera2InfoWrapper {
    private final Camera2CameraInfoImpl camera2Info;
    public Camera2InfoWrapper(Camera2CameraInfoImpl camera2Info) {
        this.camera2Info = camera2Info;
    }

    public static Camera2InfoWrapper getCamera2Info(CameraInfo cameraInfo) {
        // The cast throws ClassCastException for a CameraInfo that is not a CameraInfoInternal,
        // before the argument check below runs.
        CameraInfoInternal camera2CameraInfo = ((CameraInfoInternal) cameraInfo).getImplementation();
        Preconditions.checkArgument(camera2CameraInfo instanceof Camera2CameraInfoImpl, "CameraInfo doesn't contain Camera2 implementation.");
        return ((Camera2CameraInfoImpl) camera2CameraInfo).getCamera2CameraInfo();
    }

    public String getCameraId() {
        return this.camera2Info.getCameraId();
    }
}
