package firebase.session;

import android.app.Application;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Gives the name the session storage keys are built from: the name of the running process. */
public final class StorageNameProvider {

  private StorageNameProvider() {}

  /** The instance of StorageNameProvider. */
  public static final StorageNameProvider INSTANCE = new StorageNameProvider();

  /**
   * Returns the name of the running process. Below API 28 it is read from the process's command
   * line (up to its first NUL); an unreadable command line gives "".
   */
  public final String getName() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return Application.getProcessName();
    }
    try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
      byte[] buffer = new byte[256];
      int length = Math.max(in.read(buffer), 0);
      String cmdline = new String(buffer, 0, length, StandardCharsets.UTF_8);
      int end = cmdline.indexOf('\0');
      return (end >= 0) ? cmdline.substring(0, end) : cmdline;
    } catch (IOException e) {
      return "";
    }
  }
}
