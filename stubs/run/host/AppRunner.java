// The app's start (stubs/run-app): plays the phone (Robolectric) and the Dart side of the Flutter
// stand-in. It launches MainActivity, then carries out the lines of the CALLS file in order.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.app.sc_realsense_app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    static final long REPLY_WAIT_MS = 20_000;

    public static void main(String[] args) {
        System.setProperty("calls", args[0]);
        Result result = new JUnitCore().run(AppRunner.class);
        result.getFailures().forEach(f -> System.out.println("run failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")));
        if (lines.stream().anyMatch(line -> line.trim().equals("host nfc"))) {
            // A phone has NFC or not before any app starts: Android caches the adapter per context.
            ShadowNfcAdapter.setNfcHardwareExists(true);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setSystemFeature(PackageManager.FEATURE_NFC, true);
        }
        AppHost app = new AppHost(Robolectric.buildActivity(MainActivity.class).setup());
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+");
            if (words[0].equals("host")) {
                app.host(words);
            } else {
                String[] parts = line.split("\\s+", 3);
                app.call(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
            }
        }
        app.idle(200);
        app.close();
    }

    /** Turns the JSON object of a CALLS line into the arguments map a Dart call carries. */
    static Map<String, Object> arguments(String json) throws Exception {
        if (json == null) {
            return null;
        }
        JSONObject object = new JSONObject(json);
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    /** Prints one line per reply, whenever it comes. */
    static final class PrintingResult implements MethodChannel.Result {
        final String call;
        volatile boolean replied;

        PrintingResult(String channel, String method) {
            this.call = channel + " " + method;
        }

        @Override
        public void success(Object result) {
            print("success " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            print("error " + errorCode + " | " + errorMessage + " | " + errorDetails);
        }

        @Override
        public void notImplemented() {
            print("notImplemented");
        }

        private void print(String reply) {
            replied = true;
            System.out.println(call + " -> " + reply);
        }
    }

    /** Idles the main looper while waiting, so posted work and replies run. */
    static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MethodCall methodCall(String method, String json) throws Exception {
        return new MethodCall(method, arguments(json));
    }
}
