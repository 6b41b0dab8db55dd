// Stand-in for CameraX's internal camera info, not served here: getImplementation() answers the
// implementation behind it (the member Camera2InfoWrapper calls).
package androidx.camera.core.impl;

import androidx.camera.core.CameraInfo;

public interface CameraInfoInternal extends CameraInfo {
    CameraInfoInternal getImplementation();
}
