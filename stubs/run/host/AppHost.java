// Part of the app's start (stubs/run-app): the running MainActivity, the Dart calls sent to it and
// the host lines that play the phone around it.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.nfc.NfcAdapter;

import com.app.sc_realsense_app.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.util.Optional;

final class AppHost {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final PrinterHost printerHost;
    static final String CAMERA_PACKAGE = "com.tech.smartclean_uvccamera";
    static final String CAMERA_ACTION = "sc.realsense.camera.intent.action.uvc.pic.file";
    private int usbDevices;

    AppHost(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.printerHost = new PrinterHost(this);
    }

    DartExecutor dart() {
        return activity.getFlutterEngine().getDartExecutor();
    }

    /** Sends one Dart call and waits up to 20 s for its reply, unless the app opened a screen. */
    void call(String channel, String method, String json) throws Exception {
        AppRunner.PrintingResult result = new AppRunner.PrintingResult(channel, method);
        Intent opened = shadowOf(activity).peekNextStartedActivity();
        dart().send(channel, AppRunner.methodCall(method, json), result);
        long end = System.currentTimeMillis() + AppRunner.REPLY_WAIT_MS;
        while (!result.replied && System.currentTimeMillis() < end) {
            AppRunner.idleMainLooper();
            if (shadowOf(activity).peekNextStartedActivity() != opened) {
                break;
            }
            Thread.sleep(20);
        }
        AppRunner.idleMainLooper();
        if (!result.replied) {
            System.out.println(result.call + " -> pending");
        }
    }

    /** Idles the main looper for the given time, so background work can post its replies. */
    void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            AppRunner.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        AppRunner.idleMainLooper();
    }

    void host(String[] words) throws Exception {
        switch (words[1]) {
            case "wait":
                idle(Long.parseLong(words[2]));
                break;
            case "camera-app":
                installCameraApp();
                break;
            case "camera-send":
                controller.newIntent(new Intent(CAMERA_ACTION)
                        .setType("image/png")
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(words[2]))));
                break;
            case "usb-host":
                shadowOf(activity.getPackageManager())
                        .setSystemFeature(PackageManager.FEATURE_USB_HOST, words[2].equals("yes"));
                break;
            case "usb-device":
                UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
                ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/00" + ++usbDevices);
                shadowOf((UsbManager) activity.getSystemService(Context.USB_SERVICE))
                        .addOrUpdateUsbDevice(device, true);
                break;
            case "nfc":
                break; // the phone has had its adapter from the start: see AppRunner
            case "pause":
                clearNfcDispatch();
                controller.pause();
                printNfcDispatch();
                break;
            case "resume":
                clearNfcDispatch();
                controller.resume();
                printNfcDispatch();
                break;
            default:
                if (!printerHost.handle(words)) {
                    System.out.println("unknown host line: " + String.join(" ", words));
                }
        }
        AppRunner.idleMainLooper();
    }

    /** The UVC camera app: its package with the camera activity as launcher. */
    private void installCameraApp() {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = CAMERA_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CAMERA_PACKAGE;
        packageManager.installPackage(info);
        ComponentName camera = new ComponentName(CAMERA_PACKAGE, CAMERA_PACKAGE + ".MainActivity");
        packageManager.addActivityIfNotPresent(camera);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(camera, launcher);
    }

    private Optional<ShadowNfcAdapter> nfcShadow() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        return adapter == null ? Optional.empty() : Optional.of(shadowOf(adapter));
    }

    /** Forgets the adapter's last enable and disable, so the next ones tell the dispatch state. */
    private void clearNfcDispatch() {
        nfcShadow().ifPresent(nfc -> {
            ReflectionHelpers.setField(nfc, "enabledActivity", null);
            ReflectionHelpers.setField(nfc, "disabledActivity", null);
        });
    }

    private void printNfcDispatch() {
        boolean on = nfcShadow().map(nfc -> nfc.getEnabledActivity() == activity).orElse(false);
        System.out.println("host nfc foreground dispatch " + (on ? "on" : "off"));
    }

    void close() {
        printerHost.close();
    }
}
