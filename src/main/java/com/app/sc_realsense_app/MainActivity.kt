/*
 * Connects two Flutter method channels to native Android work. One channel launches an external
 * USB camera app, checks for USB host support and checks for attached devices. The other selects a
 * label printer, keeps its connection details and print settings, and starts print and tape jobs.
 * Each incoming call stores its Result in a field so a later callback can answer the same Dart
 * call: onActivityResult for Bluetooth and printer selection, onNewIntent for the camera picture.
 * Printer state flows from the search screen's result into printerInfo, printerName and a fresh
 * settings map; most printer calls refuse to run until that selection has happened.
 */
package com.app.sc_realsense_app

import android.app.PendingIntent
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.widget.Toast

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import printer.PrintJobStarter
import printer.PrinterConnector
import printer.PrinterSearchActivity

import app.labelprinter.LabelPrinter

class MainActivity : FlutterActivity() {
    /**
     * Pending answer for the camera channel. onNewIntent answers through it, so a camera call must
     * have set it before the picture intent arrives.
     */
    private lateinit var cameraChannelLocalResult: MethodChannel.Result
    /**
     * Pending answer for the printer channel. onActivityResult reads it to finish the Bluetooth
     * and printer-selection calls that return without answering.
     */
    private lateinit var printerChannelLocalResult: MethodChannel.Result
    /**
     * Kept distinct from uvcRequestCode (1) and printerRequestCode (2) so onActivityResult can
     * tell which launch is returning.
     */
    private var bluetoothRequestCode: Int = 0

    private val uvcPackageName = "com.tech.smartclean_uvccamera"
    private val uvcClassName = "com.tech.smartclean_uvccamera.MainActivity"

    private val cameraChannelName = "com.startUsbCamera"

    private val printerChannelName = "com.printer"

    /**
     * Stays null until onCreate builds it. The tapeFeed branches and isConnected check it before
     * use.
     */
    private var printer: LabelPrinter? = null
    /**
     * Empty means no printer has been chosen. onActivityResult fills it from the search screen's
     * extras, and a failed checkStatus clears it again.
     */
    private var printerInfo: HashMap<String, String?> = HashMap<String, String?>()

    /**
     * Holds at most one template name. changeFontSize clears it and adds one entry, and printLabel
     * adds "Simple" if it is empty.
     */
    private val labelSizeArray = java.util.ArrayList<String>()
    /**
     * Empty until a printer is selected, which blocks the tapeCut, margin, copies, density, speed
     * and feed calls. Selection replaces it with default values.
     */
    private var settings: HashMap<String, Any?> = HashMap<String, Any?>()

    private val uvcRequestCode = 1

    private val printerRequestCode = 2

    private var progressDialog: ProgressDialog? = null
    private var printerName = ""
    /**
     * Template passed to every print job. changeMargin switches it between the two names.
     */
    private var labelTemplate = "Sample"
    /**
     * The no-argument constructor binds to the looper of the thread creating the activity. It is
     * passed to startPrintJob.
     */
    private val handler = Handler()

    /**
     * Dispatches camera-channel calls by method name. The result is stored first so that
     * onNewIntent can answer startUsbCamera once the picture comes back.
     */
    private fun handleCameraCall(call: MethodCall, result: MethodChannel.Result) {
        cameraChannelLocalResult = result
        if (call.method == "startUsbCamera") {
            try {
                // Returns null when the camera package is not installed or has no launcher entry.
                // That null case leads to the NO_UVC_APP error.
                val uvcCamera = packageManager.getLaunchIntentForPackage(uvcPackageName)
                if (uvcCamera != null) {
                    // Targets the named activity inside that package instead of whatever entry the
                    // launch intent chose.
                    uvcCamera.setClassName(uvcPackageName, uvcClassName)
                    // Nothing answers here. onActivityResult has no branch for uvcRequestCode; the
                    // answer comes from onNewIntent when the camera app sends back its picture
                    // intent.
                    startActivityForResult(uvcCamera, uvcRequestCode)
                } else {
                    cameraChannelLocalResult.error(
                        "NO_UVC_APP",
                        "NO_UVC_APP",
                        "Looks like UVC camera app is not installed. Please install the app"
                    )
                }
            } catch (e: java.lang.Exception) {
                // Covers launch failures such as an ActivityNotFoundException when the named class
                // cannot be resolved.
                cameraChannelLocalResult.error(
                    "UVC_ERROR",
                    "UVC_CAMERA_ERROR",
                    "Something went wrong while opening UVC camera app"
                )
            }
        } else if (call.method == "checkForOtg") {
            cameraChannelLocalResult = result
            // Reports whether the device can act as a USB host, the mode needed to drive an
            // attached camera.
            val isSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)
            result.success(isSupported)
        } else if (call.method == "CheckIfDevicesAvailable") {
            cameraChannelLocalResult = result
            val usbManager =
                applicationContext.getSystemService(Context.USB_SERVICE) as UsbManager
            // True when at least one USB device of any class is attached; the device type is not
            // checked.
            val areDevicesAvailable = usbManager.deviceList.isNotEmpty()
            result.success(areDevicesAvailable)
        } else {
            result.notImplemented()
        }
    }

    /**
     * Dispatches printer-channel calls. Most branches answer at once. startLwPrinterActivity and
     * the Bluetooth-off path answer later from onActivityResult, and checkStatus hands the result
     * on to PrinterConnector.
     */
    private fun handlePrinterCall(call: MethodCall, result: MethodChannel.Result) {
        printerChannelLocalResult = result
        if (call.method == "startLwPrinterActivity") {
            // The search screen's chosen printer comes back as string extras, which
            // onActivityResult copies into printerInfo.
            val intent = Intent(this, PrinterSearchActivity::class.java)
            startActivityForResult(intent, printerRequestCode)
        } else if (call.method == "isConnected") {
            // Counts as connected once a selection exists and the printer object is built; the
            // device itself is not contacted.
            if (printerInfo.isEmpty() || printer == null) {
                printerChannelLocalResult.error(
                    "PRINTER_NOT_CONNECTED",
                    "Not connected to printer. Please connect to a printer",
                    "Please connect to a printer"
                )
            } else {
                // RESULT_OK is the Activity constant -1, so Dart receives -1 for success.
                printerChannelLocalResult.success(RESULT_OK)
            }
        } else if (call.method == "checkStatus") {
            if (printerInfo.isEmpty() || printer == null) {
                printerChannelLocalResult.error(
                    "PRINTER_NOT_CONNECTED",
                    "Not connected to printer. Please connect to a printer",
                    "Please connect to a printer"
                )
            } else {
                try {
                    // A new connector is created for each status check. It gets the stored
                    // connection details, the printer and the pending result.
                    val printerConnector = PrinterConnector()
                    printerConnector.connect(printerInfo, printer, printerChannelLocalResult)
                } catch (e: java.lang.Exception) {
                    // After a failure the selection is forgotten, so isConnected and the print
                    // calls report not connected until the user picks a printer again.
                    printerInfo.clear()
                    printerName = ""
                    printerChannelLocalResult.error(
                        "STATUS_ERROR",
                        "Something went wrong while checking status",
                        e.message
                    )
                }
            }
        } else if (call.method == "getPrinterName") {
            // Empty string until a printer has been selected.
            printerChannelLocalResult.success(printerName)
        } else if (call.method == "checkIfBluetoothIsEnabled") {
            try {
                // Returns null on hardware without Bluetooth.
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                if (bluetoothAdapter == null) {
                    Toast.makeText(applicationContext, "Bluetooth is not available.", Toast.LENGTH_SHORT).show();
                    printerChannelLocalResult.error(
                        "BLUETOOTH_NOT_AVAILABLE",
                        "Bluetooth is not available for this device. Hence cannot connect to printer",
                        ""
                    )
                    // The error has already been sent, so the handler just stops.
                    return
                } else if (!bluetoothAdapter.isEnabled) {
                    // Bluetooth is not enabled: ask the user to turn it on
                    val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    // onActivityResult answers this call: RESULT_OK once the user turns it on,
                    // else the result code.
                    startActivityForResult(enableIntent, bluetoothRequestCode)
                    // The call stays pending here. onActivityResult answers it once the enable
                    // prompt closes.
                    return
                } else {
                    // Bluetooth is enabled
                    printerChannelLocalResult.success(RESULT_OK)
                }
            } catch (e: java.lang.Exception) {
                printerChannelLocalResult.error(
                    "BLUETOOTH_ERROR",
                    "Something went wrong while checking bluetooth",
                    e.message
                )
            }
        } else if (call.method == "printLabel") {
            // Only printerInfo is checked; printer and settings go to startPrintJob as they are.
            if (printerInfo.isEmpty()) {
                printerChannelLocalResult.error(
                    "PRINTER_NOT_CONNECTED",
                    "Not connected to printer. Please connect to a printer",
                    "Please connect to a printer"
                )
            } else {
                try {
                    // A missing key and a null value both produce MISSING_LABEL.
                    if (call.hasArgument("label")) {
                        val label = call.argument<String>("label")
                        if (label != null) {
                            // Fallback when changeFontSize has left the list empty. For example,
                            // fontSize 7 clears the list, and the next print uses "Simple".
                            if (labelSizeArray.isEmpty()) {
                                labelSizeArray.add("Simple")
                            }
                            val printJobStarter = PrintJobStarter()
                            printJobStarter.startPrintJob(
                                printer,
                                labelSizeArray,
                                0,
                                printerInfo,
                                handler,
                                progressDialog,
                                settings,
                                resources,
                                label,
                                labelTemplate
                            )
                            // Success is sent as soon as startPrintJob returns without throwing.
                            printerChannelLocalResult.success(RESULT_OK)
                        } else {
                            printerChannelLocalResult.error("MISSING_LABEL", "Please enter a label", "")
                        }
                    } else {
                        printerChannelLocalResult.error("MISSING_LABEL", "Please enter a label", "")
                    }
                } catch (e: java.lang.Exception) {
                    // The exception's text is used as the error code.
                    printerChannelLocalResult.error(
                        e.toString(),
                        "Something went wrong while Printing",
                        ""
                    )
                }
            }
        } else if (call.method == "tapeCut") {
            if (printerInfo.isEmpty() || settings.isEmpty()) {
                printerChannelLocalResult.error(
                    "PRINTER_NOT_CONNECTED",
                    "Not connected to printer. Please connect to a printer",
                    "Please connect to a printer"
                )
            } else {
                try {
                    if (call.hasArgument("tapeCut")) {
                        val tapeCutVal = call.argument<Int>("tapeCut")
                        if (tapeCutVal != null) {
                            // Zero stays 0 and any other value becomes 2. For example, 1 or 5 both
                            // store 2 under the tape-cut key.
                            settings["ParameterKeyTapeCut"] =
                                (if (tapeCutVal == 0) 0 else 2);
                            printerChannelLocalResult.success("Success")
                        }else{
                            printerChannelLocalResult.error("Not set", "No tapeCut arguments", "")
                        }
                    }else{
                        printerChannelLocalResult.error("Not set", "No tapeCut arguments", "")
                    }
                } catch (e: java.lang.Exception) {
                    printerChannelLocalResult.error(
                        e.toString(),
                        "Something went wrong while setting tapeCut",
                        ""
                    )
                }
            }
        } else if (call.method == "changeMargin") {
            if (printerInfo.isEmpty() || settings.isEmpty()) {
                printerChannelLocalResult.error(
                    "PRINTER_NOT_CONNECTED",
                    "Not connected to printer. Please connect to a printer",
                    "Please connect to a printer"
                )
            } else {
                try {
                    if (call.hasArgument("margin")) {
                        val marginVal = call.argument<Int>("margin")
                        if (marginVal != null) {
                            // Only the stored template changes, and the next printLabel uses it.
                            // For example, 0 selects "Sample" and 3 selects the minimum-margin
                            // template.
                            labelTemplate =
                                if (marginVal == 0) "Sample" else "Sample_minimum_margin"
                            printerChannelLocalResult.success("Success")
                        }else{
                            printerChannelLocalResult.error("Not set", "No margin arguments", "")
                        }
                    }else{
                        printerChannelLocalResult.error("Not set", "No margin arguments", "")
                    }
                } catch (e: java.lang.Exception) {
                    printerChannelLocalResult.error(
                        e.toString(),
                        "Something went wrong while setting margin",
                        ""
                    )
                }
            }
        } else if (call.method == "setCopies") {
            if (printerInfo.isEmpty() || settings.isEmpty()) {
                printerChannelLocalResult.error(
                    "PRINTER_NOT_CONNECTED",
                    "Not connected to printer. Please connect to a printer",
                    "Please connect to a printer"
                )
            } else {
                try {
                    if (call.hasArgument("copies")) {
                        val copiesVal = call.argument<Int>("copies")
                        if (copiesVal != null) {
                            // Stored unchanged under the copies key, and read by the next
                            // printLabel through settings.
                            settings["ParameterKeyCopies"] = copiesVal;
                            printerChannelLocalResult.success("Success")
                        }else{
                            printerChannelLocalResult.error("Not set", "No copies arguments", "")
                        }
                    }else{
                        printerChannelLocalResult.error("Not set", "No copies arguments", "")
                    }
                } catch (e: java.lang.Exception) {
                    printerChannelLocalResult.error(
                        e.toString(),
                        "Something went wrong while setting copies",
                        ""
                    )
                }
            }
        } else if (call.method == "setDensity") {
            if (printerInfo.isEmpty() || settings.isEmpty()) {
                printerChannelLocalResult.error(
                    "PRINTER_NOT_CONNECTED",
                    "Not connected to printer. Please connect to a printer",
                    "Please connect to a printer"
                )
            } else {
                try {
                    if (call.hasArgument("density")) {
                        val densityVal = call.argument<Int>("density")
                        if (densityVal != null) {
                            // Stored unchanged under the density key, like copies.
                            settings["ParameterKeyDensity"] = densityVal;
                            printerChannelLocalResult.success("Success")
                        }else{
                            printerChannelLocalResult.error("Not set", "No density arguments", "")
                        }
                    }else{
                        printerChannelLocalResult.error("Not set", "No density arguments", "")
                    }
                } catch (e: java.lang.Exception) {
                    printerChannelLocalResult.error(
                        e.toString(),
                        "Something went wrong while setting density",
                        ""
                    )
                }
            }
        } else if (call.method == "setSpeed") {
            if (printerInfo.isEmpty() || settings.isEmpty()) {
                printerChannelLocalResult.error(
                    "PRINTER_NOT_CONNECTED",
                    "Not connected to printer. Please connect to a printer",
                    "Please connect to a printer"
                )
            } else {
                try {
                    if (call.hasArgument("speed")) {
                        val speedVal = call.argument<Int>("speed")
                        if (speedVal != null) {
                            // Zero stays 0 and any other value becomes 1. For example, 2 stores 1
                            // under the speed key.
                            settings["ParameterKeyPrintSpeed"] =
                                (if (speedVal == 0) 0 else 1);
                            printerChannelLocalResult.success("Success")
                        }else{
                            printerChannelLocalResult.error("Not set", "No speed arguments", "")
                        }
                    }else{
                        printerChannelLocalResult.error("Not set", "No speed arguments", "")
                    }
                } catch (e: java.lang.Exception) {
                    printerChannelLocalResult.error(
                        e.toString(),
                        "Something went wrong while setting speed",
                        ""
                    )
                }
            }
        }
        else if (call.method == "tapeFeed") {
            // Unlike the settings calls, this branch also needs printer to be non-null, because it
            // calls the printer directly.
            if (printerInfo.isEmpty() || settings.isEmpty() || printer == null) {
                printerChannelLocalResult.error(
                    "PRINTER_NOT_CONNECTED",
                    "Not connected to printer. Please connect to a printer",
                    "Please connect to a printer"
                )
            } else {
                try {
                    // Printer info is applied before the feed mode. The two feed calls differ
                    // only in the mode passed: 0 here, -1 below.
                    printer!!.setPrinterInformation(printerInfo)
                    printer!!.doTapeFeed(0)
                    printerChannelLocalResult.success(RESULT_OK)
                } catch (e: java.lang.Exception) {
                    printerChannelLocalResult.error(
                        e.toString(),
                        "Something went wrong while setting speed",
                        ""
                    )
                }
            }
        }
        else if (call.method == "tapeFeedAndCut") {
            if (printerInfo.isEmpty() || settings.isEmpty() || printer == null) {
                printerChannelLocalResult.error(
                    "PRINTER_NOT_CONNECTED",
                    "Not connected to printer. Please connect to a printer",
                    "Please connect to a printer"
                )
            } else {
                try {
                    printer!!.setPrinterInformation(printerInfo)
                    // Same sequence as tapeFeed, but with mode -1.
                    printer!!.doTapeFeed(-1)
                    printerChannelLocalResult.success(RESULT_OK)
                } catch (e: java.lang.Exception) {
                    printerChannelLocalResult.error(
                        e.toString(),
                        "Something went wrong while setting speed",
                        ""
                    )
                }
            }
        }
        else if (call.method == "changeFontSize") {
            // Works without a selected printer, because it only changes the template list that
            // printLabel reads.
            if (call.hasArgument("fontSize")) {
                val fontSize = call.argument<Int>("fontSize")
                if (fontSize != null) {
                    // Cleared first so only one name remains. Values outside 0..4 leave the list
                    // empty, and the call still reports success.
                    labelSizeArray.clear()
                    when (fontSize) {
                        0 -> {
                            labelSizeArray.add("Simple")
                        }
                        1 -> {
                            labelSizeArray.add("Simple_medium_font")
                        }
                        2 -> {
                            labelSizeArray.add("Simple_large_font")
                        }
                        3 -> {
                            labelSizeArray.add("Simple_extra_small")
                        }
                        4 -> {
                            labelSizeArray.add("Simple_extra_extra_small")
                        }
                    }
                    printerChannelLocalResult.success(RESULT_OK)
                } else {
                    printerChannelLocalResult.error("Not set", "Font argument not set", "")
                }
            } else {
                printerChannelLocalResult.error("Not set", "Font argument not set", "")
            }
        } else {
            result.notImplemented()
        }
    }

    /**
     * Registers generated plugins, then binds both channels on the Dart executor. The channel
     * names must match the ones used on the Dart side.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        MethodChannel(
            flutterEngine.dartExecutor,
            cameraChannelName
        ).setMethodCallHandler { call, result -> handleCameraCall(call, result) }

        MethodChannel(
            flutterEngine.dartExecutor,
            printerChannelName
        ).setMethodCallHandler { call, result -> handlePrinterCall(call, result) }
    }

    /**
     * Finishes printer-channel calls that launched another activity. The UVC launch is not handled
     * here.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == bluetoothRequestCode) {
            // If the user declines the Bluetooth prompt, the raw code is returned, for example
            // RESULT_CANCELED (0) instead of -1.
            if (resultCode == RESULT_OK) {
                // Bluetooth is enabled
                printerChannelLocalResult.success(RESULT_OK)
            } else {
                printerChannelLocalResult.success(resultCode)
            }
        } else if (requestCode == printerRequestCode) {
            if (resultCode == RESULT_OK) {
                val bundle = data!!.extras
                if (bundle != null) {
                    // The old selection is dropped before the new extras are copied, so no keys
                    // from a previous printer remain.
                    printerInfo.clear()
                    printerInfo = HashMap<String, String?>()
                    // The search screen must supply all ten keys as strings; the !! operator
                    // throws on any missing one.
                    printerInfo["name"] = bundle.getString("name")!!
                    printerInfo["product"] = bundle.getString("product")!!
                    printerInfo["usbmdl"] = bundle.getString("usbmdl")!!
                    printerInfo["host"] = bundle.getString("host")!!
                    printerInfo["port"] = bundle.getString("port")!!
                    printerInfo["type"] = bundle.getString("type")!!
                    printerInfo["domain"] = bundle.getString("domain")!!
                    printerInfo["Serial Number"] =
                        bundle.getString("Serial Number")!!
                    printerInfo["Device Class"] =
                        bundle.getString("Device Class")!!
                    printerInfo["Device Status"] =
                        bundle.getString("Device Status")!!

                    printerName = bundle.getString("name")!!
                    // Every new selection resets settings to defaults: 1 copy, tape cut 0, half
                    // cut on, speed 0, density 0. Earlier setter values are lost, while
                    // labelTemplate and labelSizeArray are kept.
                    settings = hashMapOf<String, Any?>("ParameterKeyCopies" to 1, "ParameterKeyTapeCut" to 0,
                        "ParameterKeyHalfCut" to true, "ParameterKeyPrintSpeed" to 0, "ParameterKeyDensity" to 0)
                    // Answers the pending startLwPrinterActivity call with the chosen printer's
                    // name.
                    printerChannelLocalResult.success(printerName)
                }
            } else {
                // A cancelled search gives Dart null rather than an error.
                printerChannelLocalResult.success(null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created with the activity as context, before any channel call can check printer.
        printer = LabelPrinter(this)
    }

    /**
     * Receives intents sent to the running activity, including NFC tags from foreground dispatch.
     * Only the picture action with PNG type is handled; anything else is ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val action: String? = intent.getAction()
        val type: String? = intent.getType()
        if ("sc.realsense.camera.intent.action.uvc.pic.file" == action && "image/png" == type) {
            try {
                Log.d("Intent success", "Camera Intent success")
                // The cast throws if the stream extra is missing or is not a Uri; the catch below
                // reports that as UVC_ERROR.
                val pictureUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri

                // The Uri's path is used directly as a file path. For a content Uri this is not a
                // real file, so opening it fails and is caught.
                val path = pictureUri.path
                // Rejects a null path and any path whose canonical form lies inside this app's own
                // data directory.
                if (path == null || isInsideAppDataDir(File(path))) {
                    cameraChannelLocalResult.error(
                        "UVC_ERROR",
                        "UVC_CAMERA_ERROR",
                        "Something went wrong while opening UVC camera app"
                    )
                } else {
                    // The canonical form resolves symbolic links and "..", matching the form that
                    // was just checked.
                    val dataFile = File(path).canonicalFile
                    val localPath: String =
                        cacheDir.path + "/" + System.currentTimeMillis()+ "uvcPic" + ".png"
                    val dataFileLocalFile = File(localPath)
                    // Copy the received picture into the app's cache directory
                    FileInputStream(dataFile).use { inputStream ->
                        FileOutputStream(dataFileLocalFile).use { outputStream ->
                            val buf = ByteArray(1024)
                            var len: Int
                            // read returns -1 at end of stream, which ends the loop. Each pass
                            // writes only the len bytes just read.
                            while (inputStream.read(buf).also { len = it } > 0) {
                                outputStream.write(buf, 0, len)
                            }
                        }
                    }
                    // Dart receives the path of the copy in the cache directory, not the sender's
                    // path.
                    cameraChannelLocalResult.success(dataFileLocalFile.absolutePath)
                }
            } catch (e: Exception) {
                cameraChannelLocalResult.error(
                    "UVC_ERROR",
                    "UVC_CAMERA_ERROR",
                    "Something went wrong while opening UVC camera app"
                )
            }
        }
    }

    /**
     * Walks up from the canonical file to the filesystem root, returning true if any step equals
     * the canonical data directory. For example, with base /data/data/app, the file
     * /data/data/app/files/a.png reaches base after two steps.
     */
    private fun isInsideAppDataDir(file: File): Boolean {
        val base = File(applicationInfo.dataDir).canonicalFile
        var current: File? = file.canonicalFile
        while (current != null) {
            if (current == base) return true
            current = current.parentFile
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Null on devices without NFC, where there is nothing to disable.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(baseContext)
        if(nfcAdapter != null){
            // Paired with the enable call in onResume; foreground dispatch must be turned off
            // before the activity leaves the foreground.
            nfcAdapter.disableForegroundDispatch(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // SINGLE_TOP makes dispatched tags reach this instance's onNewIntent instead of starting a
        // new activity.
        val intent = Intent(baseContext, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent = PendingIntent.getActivity(baseContext, 0,
            intent, PendingIntent.FLAG_IMMUTABLE)
        val nfcAdapter = NfcAdapter.getDefaultAdapter(baseContext)
        if(nfcAdapter != null){
            // With null filters and tech lists, every discovered tag goes to this activity while
            // it is in front.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null,null)
        }
    }
}
