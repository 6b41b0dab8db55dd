// Stand-in for CameraX's Camera2 camera info, not served here: it holds a camera id
// and has the members Camera2InfoWrapper calls (b() the id, d() itself, l() its Camera2 view).
package androidx.camera.camera2.internal;

import androidx.camera.core.impl.b0_2;

import app.camera.Camera2InfoWrapper;

public final class n0_2 implements b0_2 {
    private final String cameraId;
    private final Camera2InfoWrapper camera2Info;

    public n0_2(String cameraId) {
        this.cameraId = cameraId;
        this.camera2Info = new Camera2InfoWrapper(this);
    }

    public String b() {
        return cameraId;
    }

    @Override
    public b0_2 d() {
        return this;
    }

    public Camera2InfoWrapper l() {
        return camera2Info;
    }
}
