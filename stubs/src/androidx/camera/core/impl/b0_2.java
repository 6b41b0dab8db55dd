// Stand-in for CameraX's internal camera info, not served here: d() answers the
// implementation behind it (the member Camera2InfoWrapper calls).
package androidx.camera.core.impl;

import camerainfo.CameraInfoHolder;

public interface b0_2 extends CameraInfoHolder {
    b0_2 d();
}
