package app.camera;

import androidx.camera.camera2.internal.n0_2;
import androidx.camera.core.impl.b0_2;
import androidx.core.util.e_2;

import camerainfo.CameraInfoHolder;

public final class Camera2InfoWrapper {
    private final n0_2 camera2Info;
    public Camera2InfoWrapper(n0_2 camera2Info) {
        this.camera2Info = camera2Info;
    }

    public static Camera2InfoWrapper getCamera2Info(CameraInfoHolder cameraInfo) {
        b0_2 camera2CameraInfo = ((b0_2) cameraInfo).d();
        e_2.b(camera2CameraInfo instanceof n0_2, "CameraInfo doesn't contain Camera2 implementation.");
        return ((n0_2) camera2CameraInfo).l();
    }

    public String getCameraId() {
        return this.camera2Info.b();
    }
}
