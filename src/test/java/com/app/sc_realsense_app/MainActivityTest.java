/*
 * Drives MainActivity from the Dart side, sending method calls on the camera and printer channels
 * and reading the reply strings DartSide records. Each test starts from a new activity taken
 * through setup, with NFC hardware and the NFC feature reported present. Some answers arrive only
 * later: the test keeps the reply array, delivers an activity result or a new intent, then reads
 * the slot. Robolectric shadows set package manager, Bluetooth, USB and NFC state.
 */
package com.app.sc_realsense_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/** The channel calls that need no printer, and the camera, USB and NFC jobs, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Channel names, plus the camera app's package and the intent action MainActivity expects from
     * it.
     */
    private static final String CAMERA = "com.startUsbCamera";
    private static final String PRINTER = "com.printer";
    private static final String CAMERA_PACKAGE = "com.tech.smartclean_uvccamera";
    private static final String CAMERA_ACTION = "sc.realsense.camera.intent.action.uvc.pic.file";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // Both are set before setup, because setup takes the activity through resume, where the
        // NFC test expects foreground dispatch to be on.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Returns the live reply array for answers that come after later events; call reads the slot
     * at once, so it only fits answers given straight away.
     */
    private String[] send(String channel, String method, Map<String, Object> arguments) {
        return DartSide.send(activity, channel, method, arguments);
    }

    private String call(String channel, String method, Map<String, Object> arguments) {
        return send(channel, method, arguments)[0];
    }

    @Test
    public void printerCallsThatNeedNoPrinter() {
        // With no printer: getPrinterName succeeds with an empty value, changeFontSize answers -1
        // with a "fontSize" and "Not set" without one, and unknown methods are notImplemented on
        // both channels.
        assertEquals("success ", call(PRINTER, "getPrinterName", null));
        assertEquals("success -1", call(PRINTER, "changeFontSize", Collections.singletonMap("fontSize", 1)));
        assertEquals("error Not set", call(PRINTER, "changeFontSize", Collections.emptyMap()));
        assertEquals("error PRINTER_NOT_CONNECTED", call(PRINTER, "isConnected", null));
        assertEquals("error PRINTER_NOT_CONNECTED", call(PRINTER, "printLabel", Collections.singletonMap("label", "x")));
        assertEquals("notImplemented", call(PRINTER, "noSuchCall", null));
        assertEquals("notImplemented", call(CAMERA, "noSuchCall", null));
    }

    @Test
    public void checkIfBluetoothIsEnabledAsksToTurnItOnWhenOff() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("error BLUETOOTH_NOT_AVAILABLE", call(PRINTER, "checkIfBluetoothIsEnabled", null));
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off, the call starts an enable request and holds its answer until the
        // result arrives. The result code is passed on: RESULT_CANCELED is 0 and RESULT_OK is -1,
        // and an adapter already on answers -1 with no prompt.
        String[] reply = send(PRINTER, "checkIfBluetoothIsEnabled", null);
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        assertEquals("success 0", reply[0]);
        reply = send(PRINTER, "checkIfBluetoothIsEnabled", null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("success -1", reply[0]);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals("success -1", call(PRINTER, "checkIfBluetoothIsEnabled", null));
    }

    @Test
    public void startUsbCameraWithoutTheCameraAppAnswersNoUvcApp() {
        // No package under CAMERA_PACKAGE is installed in this test.
        assertEquals("error NO_UVC_APP", call(CAMERA, "startUsbCamera", null));
    }

    @Test
    public void startUsbCameraOpensTheCameraAndCopiesThePictureItSendsBack() throws Exception {
        installCameraApp();
        String[] reply = send(CAMERA, "startUsbCamera", null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The call must start the camera app's MainActivity by component.
        assertEquals(new ComponentName(CAMERA_PACKAGE, CAMERA_PACKAGE + ".MainActivity"), started.getComponent());

        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // An intent with any other action is ignored, so the reply is still null.
        controller.newIntent(new Intent("another.action").setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));
        assertEquals(null, reply[0]);
        controller.newIntent(pictureIntent(picture));
        // The reply holds the copy's path; the copy must lie in the cache directory and match the
        // picture byte for byte.
        File copy = new File(reply[0].substring("success ".length()));
        assertEquals(activity.getCacheDir().getCanonicalFile(), copy.getParentFile().getCanonicalFile());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));

        // A picture inside the app's own data directory is refused with UVC_ERROR, and that answer
        // lands in the same reply slot as the earlier copy.
        File inside = new File(activity.getApplicationInfo().dataDir, "private.png");
        Files.write(inside.toPath(), new byte[] {1});
        controller.newIntent(pictureIntent(inside));
        assertEquals("error UVC_ERROR", reply[0]);
    }

    @Test
    public void checkForOtgFollowsTheUsbHostFeature() {
        // checkForOtg reports the USB host system feature as a boolean.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, false);
        assertEquals("success false", call(CAMERA, "checkForOtg", null));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        assertEquals("success true", call(CAMERA, "checkForOtg", null));
    }

    @Test
    public void checkIfDevicesAvailableFollowsAttachedDevices() {
        assertEquals("success false", call(CAMERA, "CheckIfDevicesAvailable", null));
        // A UsbDevice made through Shadow has no name, so one is set before it is registered as
        // attached.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) activity.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        assertEquals("success true", call(CAMERA, "CheckIfDevicesAvailable", null));
    }

    @Test
    public void nfcForegroundDispatchIsOnWhileResumed() {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        assertEquals(activity, nfc.getEnabledActivity());
        // Pausing must disable dispatch; enabledActivity is cleared next so that only a fresh
        // enable on resume can pass the last assertion.
        controller.pause();
        assertEquals(activity, nfc.getDisabledActivity());
        ReflectionHelpers.setField(nfc, "enabledActivity", null);
        controller.resume();
        assertEquals(activity, nfc.getEnabledActivity());
    }

    @Test
    public void resourceIdMirrorsEqualTheRIds() {
        // Each id copied into resources.ResourceIds and app.resourceids must equal its R.id value.
        assertTrue(R.id.interstitial == resources.ResourceIds.interstitial
                && app.resourceids.InterstitialId.id == R.id.interstitial);
        assertTrue(R.id.installer_id_desc == resources.ResourceIds.installerIdDesc
                && app.resourceids.InstallerIdDesc.id == R.id.installer_id_desc);
        assertTrue(R.id.content_id_desc == resources.ResourceIds.contentIdDesc
                && app.resourceids.ContentIdDesc.id == R.id.content_id_desc);
    }

    /**
     * Registers the package, its MainActivity and a MAIN/LAUNCHER filter, so a launch request for
     * CAMERA_PACKAGE resolves to that activity.
     */
    private void installCameraApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = CAMERA_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CAMERA_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName camera = new ComponentName(CAMERA_PACKAGE, CAMERA_PACKAGE + ".MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, launcher);
    }

    /**
     * Builds the intent the camera app returns: CAMERA_ACTION, PNG type and the file's URI in
     * EXTRA_STREAM.
     */
    private static Intent pictureIntent(File file) {
        return new Intent(CAMERA_ACTION).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    }
}
