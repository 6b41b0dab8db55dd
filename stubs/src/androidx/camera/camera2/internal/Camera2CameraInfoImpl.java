// Stand-in for CameraX's Camera2 camera info, not served here: it holds a camera id and has the
// members Camera2InfoWrapper calls (getCameraId(), getImplementation() itself, getCamera2CameraInfo()
// its Camera2 view).
package androidx.camera.camera2.internal;

import androidx.camera.core.impl.CameraInfoInternal;

import app.camera.Camera2InfoWrapper;

public final class Camera2CameraInfoImpl implements CameraInfoInternal {
    private final String cameraId;
    private final Camera2InfoWrapper camera2Info;

    public Camera2CameraInfoImpl(String cameraId) {
        this.cameraId = cameraId;
        this.camera2Info = new Camera2InfoWrapper(this);
    }

    public String getCameraId() {
        return cameraId;
    }

    @Override
    public CameraInfoInternal getImplementation() {
        return this;
    }

    public Camera2InfoWrapper getCamera2CameraInfo() {
        return camera2Info;
    }
}
