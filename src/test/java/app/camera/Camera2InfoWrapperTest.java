/*
 * Checks that Camera2InfoWrapper.getCamera2Info reads the camera ID from a Camera2CameraInfoImpl
 * and turns away any other CameraInfoInternal with an IllegalArgumentException and a fixed
 * message.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.camera.camera2.internal.Camera2CameraInfoImpl;
import androidx.camera.core.impl.CameraInfoInternal;

import org.junit.Test;

public class Camera2InfoWrapperTest {

  @Test
  public void readsTheCameraIdAndRefusesOtherCameraInfos() {
    assertEquals("1", Camera2InfoWrapper.getCamera2Info(new Camera2CameraInfoImpl("1")).getCameraId());
    // Its implementation is itself, so there is no Camera2 implementation inside it to unwrap.
    CameraInfoInternal other = new CameraInfoInternal() {
      @Override
      public CameraInfoInternal getImplementation() {
        return this;
      }
    };
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Camera2InfoWrapper.getCamera2Info(other));
    assertEquals("CameraInfo doesn't contain Camera2 implementation.", e.getMessage());
  }
}
