package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.camera.camera2.internal.n0_2;
import androidx.camera.core.impl.b0_2;

import org.junit.Test;

public class Camera2InfoWrapperTest {

  @Test
  public void readsTheCameraIdAndRefusesOtherCameraInfos() {
    assertEquals("1", Camera2InfoWrapper.getCamera2Info(new n0_2("1")).getCameraId());
    b0_2 other = new b0_2() {
      @Override
      public b0_2 d() {
        return this;
      }
    };
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Camera2InfoWrapper.getCamera2Info(other));
    assertEquals("CameraInfo doesn't contain Camera2 implementation.", e.getMessage());
  }
}
