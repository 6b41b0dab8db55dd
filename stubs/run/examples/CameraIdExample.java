// stubs/run-example camera-id [ID]: the id Camera2InfoWrapper reads from a Camera2 camera info, and
// its refusal of a camera info that is not a Camera2 one.
package examples;

import androidx.camera.camera2.internal.Camera2CameraInfoImpl;
import androidx.camera.core.impl.CameraInfoInternal;
import app.camera.Camera2InfoWrapper;

public final class CameraIdExample {
    public static void run(String[] args) {
        String id = args.length > 0 ? args[0] : "0";
        System.out.println("camera id: " + Camera2InfoWrapper.getCamera2Info(new Camera2CameraInfoImpl(id)).getCameraId());
        CameraInfoInternal other = new CameraInfoInternal() {
            @Override
            public CameraInfoInternal getImplementation() {
                return this;
            }
        };
        try {
            Camera2InfoWrapper.getCamera2Info(other);
            System.out.println("other camera info: accepted");
        } catch (IllegalArgumentException e) {
            System.out.println("other camera info refused: " + e.getMessage());
        }
    }
}
