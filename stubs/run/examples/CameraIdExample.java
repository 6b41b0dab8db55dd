// stubs/run-example camera-id [ID]: the id Camera2InfoWrapper reads from a Camera2 camera info, and
// its refusal of a camera info that is not a Camera2 one.
package examples;

import androidx.camera.camera2.internal.n0_2;
import androidx.camera.core.impl.b0_2;
import app.camera.Camera2InfoWrapper;

public final class CameraIdExample {
    public static void run(String[] args) {
        String id = args.length > 0 ? args[0] : "0";
        System.out.println("camera id: " + Camera2InfoWrapper.getCamera2Info(new n0_2(id)).getCameraId());
        b0_2 other = new b0_2() {
            @Override
            public b0_2 d() {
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
