// Stand-in for CameraX's public camera info (the camera a use case is bound to), not served here:
// only the type Camera2InfoWrapper takes.
package androidx.camera.core;

public interface CameraInfo {
}
