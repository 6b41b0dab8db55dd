/*
 * Runs label print jobs and tape feed or cut jobs on a printer reached through a connection that
 * setPrinterInformation picks from the service type: TCP, Bluetooth, Wi-Fi Direct or a plain
 * PrinterConnection. doPrint fits the caller's parameters into range and runs executePrint on an
 * AsyncTask. executePrint checks status over a short status connection, opens device access and
 * the data connection, and resets the printer. It then sends the job environment and, for each
 * copy and page, a page environment, banded raster lines and a form feed, ending with PRINT_END
 * and a status wait. Status maps (ST, ER, PP and more) are shared through printerStatus, and
 * commandFilter.decideOperationMode turns them into an operation-mode byte that is stored back
 * under Operation and returned. Page counters let a failed print restart from the page the printer
 * reached, and the printing and tapeFeeding flags stop either job method from starting while one
 * runs.
 */
package app.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;

import com.epson.lwprint.sdk.LWPrintBitmapBinarizer;
import com.epson.lwprint.sdk.core.command.CommandFilter;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.labelprinter.DeviceIdParser;
import app.labelprinter.LabelPrinter;
import app.labelprinter.PrintListener;
import app.labelprinter.PrintLog;
import app.labelprinter.PrinterAdapter;
import printer2.PrinterDemandOperation;
import printer2.PrinterDevicePhase;
import printer2.PrinterDeviceStatus;
import printer2.PrinterErrorStatus;
import printer2.PrinterModelNumber;
import printer2.PrinterOperationMode;
import printer2.PrinterStatus;

public class PrintController {
    /**
     * Fixed command sequences, sent byte for byte. PRINT_END closes a print job after its last
     * page. TAPE_CUT and TAPE_FEED are the single commands that doTapeFeed sends, chosen by its
     * mode.
     */
    private static final byte[] PRINT_END = {27, 123, 3, 64, 64, 125};
    private static final byte[] TAPE_CUT = {27, 123, 4, 43, 1, 44, 125};
    private static final byte[] TAPE_FEED = {27, 123, 4, 43, 0, 43, 125};

    private final String logTag = getClass().getSimpleName();

    /**
     * currentPage is the 1-based page being sent and currentCopy the 0-based copy. executePrint
     * starts them from resumePageNumber and resumeCopiesNumber, and sets them to the last page and
     * copy once its copy loop ends.
     */
    private int currentPage;
    /**
     * Page count the printer reported under PP during the last status check that read it.
     * checkPrintingPageForResume adds it into totalPrintingPage and then clears it.
     */
    private int printingPage;
    private int currentCopy;
    /**
     * Number of copies, always 1 to 99 after doPrint has checked the parameter.
     */
    private int totalCopies;
    /**
     * Position the next executePrint attempt starts from. The doPrint task sets them to page 1 of
     * copy 0, and checkPrintingPageForResume derives them from totalPrintingPage after a failed
     * attempt.
     */
    private int resumePageNumber;
    private int resumeCopiesNumber;
    /**
     * Pages the printer reported across earlier attempts of one doPrint call; the task sets it to
     * 0 when it starts.
     */
    private int totalPrintingPage;
    /**
     * ER value saved by waitForUserRequest. On a retry, checkStatusBeforeConnect picks the
     * device-error reprint mode when the same nonzero ER is still reported.
     */
    private int lastErrorCode;
    private Object lock = new Object();  // Guards the page counters
    PrinterConnection pendingConnection = null;
    /**
     * Job flags. doPrint and doTapeFeed each start only when both flags are false, and while
     * either is set getPrinterStatus waits for the job's cached status instead of querying the
     * printer.
     */
    private boolean printing = false;

    private boolean tapeFeeding = false;
    /**
     * Read by the polling loops on the background thread, so it is volatile. Each job start clears
     * it, and notifyWaiting sets it.
     */
    private volatile boolean cancelRequest = false;
    /**
     * Wait loops poll it together with cancelRequest in 200 ms steps; every wait clears it before
     * and after.
     */
    private boolean userResponded = false;
    /**
     * Set when a status check finds the printer already feeding or printing.
     * checkPrintingPageForResume recomputes the resume position only while it is set.
     */
    boolean resuming;
    /**
     * Set by the doPrint task before a failed attempt is retried. It lets checkStatusBeforeConnect
     * choose the device-error reprint mode.
     */
    private boolean resumed = false;
    /**
     * Stages written through setOperationStage and setTapeFeedStage: 1 when a job begins, 2 once
     * the connection is open, 3 (print only) before PRINT_END, and 4 when the job is over.
     */
    private int operationStage = 4;
    private int tapeFeedStage = 4;
    /**
     * Progress of the current page from 0 to 1, advanced once per band. It is volatile because
     * getProgress reads it from other threads. It is set back to 0 at each new page and in
     * finishPrint.
     */
    private volatile float jobProgress = 0.0f;
    /**
     * Taken from the device ID's Command Level and passed to commandFilter.writePageEnvironment with each page
     * environment.
     */
    private int commandLevel = 1;
    /**
     * From the device ID's Resume Job field; only "YES" makes it true. While it is false,
     * isResumeJobStatus returns false, so a failed print is reported and not retried.
     */
    private boolean resumeJob = false;
    LabelPrinter context;
    /**
     * Page source for page count, sizes, drawing and page lifetime calls. onPostExecute of doPrint
     * sets it to null, so setForm must be called again before each doPrint.
     */
    PrinterAdapter form;
    /**
     * Status and access object of the current connection. setPrinterInformation replaces it with
     * the new connection's protocol.
     */
    PrinterDevice accessManager;
    PrinterConnection connection;
    /**
     * The caller's map from doPrint. Defaults are written into this same map object, so the caller
     * sees the fitted values.
     */
    Map<String, Object> parameters;
    Map<String, String> printerInformation = null;
    /**
     * Model number from the device ID. Wherever a model is needed, a value
     * PrinterModelNumber.fromIntValue does not know falls back to PrintCoreModelNumberLW1000P.
     */
    private int modelNumber = PrinterModelNumber.PrintCoreModelNumberLW1000P.getIntValue();
    /**
     * Latest status map, shared by all status checks and written to under Operation. Callers treat
     * a null map, or one without ST, as a communication failure and anything else as a printer
     * answer.
     */
    Map<String, Integer> printerStatus = null;
    /**
     * True while getPrinterStatus runs. executePrint waits up to 30 s for it to clear before it
     * starts.
     */
    boolean statusRequested = false;

    /**
     * Builds command bytes, packs raster lines and decides operation modes. It is given tape info
     * by checkStatusBeforeConnect and parameters at the start of executePrint, before the job
     * environment is written.
     */
    CommandFilter commandFilter = new CommandFilter();

    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Acts only while resuming is set. It adds the printer's page count into totalPrintingPage and
     * turns the total into the copy and page to restart at. Example: 3 pages per copy and 7 pages
     * printed give resumeCopiesNumber 2 and resumePageNumber 2 (7 % 3 + 1), the second page of the
     * third copy.
     */
    private void checkPrintingPageForResume() {
        if (resuming) {
            Map<String, Integer> map = accessManager.getStatusMap();
            // Without PP in a fresh map, the value last stored by checkStatusForPrinting or
            // checkStatusForAfterPrint is used.
            if (map != null && map.containsKey("PP")) {
                printingPage = map.get("PP");
                PrintLog.logInfo(logTag, "checkPrintingPageForResume: _printingPage=" + printingPage);
            }
            synchronized (lock) {
                totalPrintingPage += printingPage;
                printingPage = 0;
            }
            int pageCount = form.getPageCount();
            if (pageCount > 0) {
                resumeCopiesNumber = totalPrintingPage / pageCount;
                resumePageNumber = (totalPrintingPage % pageCount) + 1;
            } else {
                resumeCopiesNumber = 0;
                resumePageNumber = 1;
            }
        }
    }

    /**
     * Polls status after the last data was sent, in 50 ms steps, until the job ends or fails. It
     * returns 0 once the printer is idle without error, or idle after a cancel, but only after the
     * job was seen running or a cancel reset was done. It returns -1 when status cannot be read.
     * For the first nonzero error seen without a cancel request, it returns the decided mode byte.
     * Errors are not acted on while a cancel is requested.
     */
    private int checkStatusForAfterPrint(PrinterDevicePhase devicePhase) {
        int error;
        int state;
        PrintLog.logInfo(logTag, "checkStatusForAfterPrint: " + devicePhase.getIntValue());
        boolean changeStatus = false;

        try {
            // Gives the printer half a second to begin before the first poll.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
        }
        int resetCount = 0;
        while (true) {
            this.printerStatus = this.accessManager.getStatusMapWithShortWait();
            // The cancel reset happens only while printing and only once; resetCount becomes 1
            // afterwards.
            if (printing && this.accessManager.shouldCancel(this.cancelRequest, this.printerStatus)) {
                PrintLog.logInfo(logTag, "checkStatusForAfterPrint: [[[CANCEL]]]");
                if (resetCount == 0) {
                    PrintLog.logInfo(logTag, "checkStatusForAfterPrint: ResetPrinter");
                    // After the reset, monitoring is started again, and a failure to start ends
                    // the wait with -1.
                    resetPrinterAndWait();
                    if (!this.accessManager.startMonitoring()) {
                        PrintLog.logInfo(logTag, "Request status command error");
                        return -1;
                    }
                    resetCount = 1;
                    // Setting changeStatus counts the reset as the job having run, so a later idle
                    // state ends the wait; from then on errors are read from ER2.
                    changeStatus = true;
                }
            }
            // A null map or one without ST ends the wait as a communication failure, so the code
            // below can rely on ST being there.
            if (this.printerStatus == null || !this.printerStatus.containsKey("ST")) {
                return -1;
            }
            if (this.printerStatus.containsKey("ST")) {
                state = this.printerStatus.get("ST").intValue();
            } else {
                state = 0;
            }
            // After a reset the error is reported under a separate key
            if (!changeStatus) {
                if (!this.printerStatus.containsKey("ER")) {
                    error = 0;
                } else {
                    error = this.printerStatus.get("ER").intValue();
                }
            } else {
                if (!this.printerStatus.containsKey("ER2")) {
                    error = 0;
                } else {
                    error = this.printerStatus.get("ER2").intValue();
                }
            }
            PrintLog.logInfo(logTag, "checkStatusForAfterPrint: ST:" + state + " ER:" + error + " Printing:" + this.printingPage);
            // Feeding or printing shows the job ran. Setting resuming here lets finishPrint
            // recompute the resume position.
            if (state == PrinterStatus.PrintCoreStatusFeeding.getIntValue() || state == PrinterStatus.PrintCoreStatusPrinting.getIntValue()) {
                this.resuming = true;
                changeStatus = true;
            }
            PrintLog.logInfo(logTag, "checkStatusForAfterPrint: _printing=" + this.printing + ", _cancelRequest=" + this.cancelRequest + ", changeStatus=" + changeStatus);
            if (changeStatus) {
                // The printer's page count is taken before deciding whether the job is done, so
                // finishPrint can fold it into the resume position.
                this.printingPage = this.printerStatus.get("PP").intValue();
                PrintLog.logInfo(logTag, "checkStatusForAfterPrint: _printingPage=" + this.printingPage);
                // Example: ST idle with error 0 returns 0. ST idle with a nonzero error also
                // returns 0 when a cancel was requested, so the error of a cancelled job is not
                // reported.
                if ((state == PrinterStatus.PrintCoreStatusIdle.getIntValue() && error == PrinterDeviceStatus.PrintCoreDeviceStatusNoError.getIntValue()) || (this.cancelRequest && state == PrinterStatus.PrintCoreStatusIdle.getIntValue())) {
                    PrintLog.logInfo(logTag, "checkStatusForAfterPrint: return LWPrintStatusError.NoError");
                    return 0;
                }
            }
            // No error, or a pending cancel, keeps polling. Any other error leaves the loop with a
            // decided mode.
            if (error == PrinterDeviceStatus.PrintCoreDeviceStatusNoError.getIntValue() || this.cancelRequest) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ex) {
                }
            } else {
                PrinterDemandOperation operation = PrinterDemandOperation.DemandOperationPrint;
                // The tape-feeding phase asks for the tape-feed operation, and every other phase
                // asks for print.
                if (devicePhase == PrinterDevicePhase.DevicePhaseTapeFeeding) {
                    operation = PrinterDemandOperation.DemandOperationTapeFeed;
                }
                // An unknown model number falls back to PrintCoreModelNumberLW1000P for the
                // decision, as it does at every decideOperationMode call in this class.
                PrinterModelNumber model = PrinterModelNumber.fromIntValue(this.modelNumber);
                if (model == null) {
                    model = PrinterModelNumber.PrintCoreModelNumberLW1000P;
                }
                // The decided mode byte is both stored under Operation and returned, so the caller
                // and getDeviceError see the same value.
                int byteValue = commandFilter.decideOperationMode(operation, devicePhase, PrinterStatus.fromIntValue(state), PrinterDeviceStatus.fromIntValue(error), model).getByteValue();
                this.printerStatus.put("Operation", byteValue);
                PrintLog.logInfo(logTag, "checkStatusForAfterPrint: return " + byteValue);
                // For a tape eject error while printing, printingPage becomes one less than all
                // pages of all copies. Example: 2 copies of 3 pages gives 5, which
                // checkPrintingPageForResume turns into page 3 of the second copy.
                if (error == PrinterDeviceStatus.PrintCoreDeviceStatusTapeEjectError.getIntValue() && this.printing) {
                    PrinterAdapter adapter = this.form;
                    if (adapter != null) {
                        int pageCount = adapter.getPageCount();
                        if (pageCount > 0) {
                            this.printingPage = this.totalCopies * pageCount - 1;
                        }
                    }
                }
                return byteValue;
            }
        }
    }

    /**
     * Reads status over a separate status connection before the job connection is opened, and
     * returns a mode byte for the requested operation. It returns -6 when requestStatus could not
     * connect and -1 when there is no ST; otherwise it returns the decided mode. Both callers go
     * ahead only on 0. The map it leaves in printerStatus always has TW, TR, IR, TO and Operation
     * when ST is present.
     */
    private int checkStatusBeforeConnect(PrinterDemandOperation operation) {
        Map<String, Integer> map = requestStatus();
        printerStatus = map;
        // requestStatus writes -6 under Operation when the status connection failed. That value is
        // passed on unchanged, and executePrint treats it as the printer being used by another
        // when waiting is enabled.
        if (map != null && map.containsKey("Operation") && map.get("Operation").intValue() == -6) {
            return -6;
        }
        if (map != null && map.get("ST") != null) {
            // Tape fields missing from the status default to 0 before they go to commandFilter.setTapeInfo.
            if (!printerStatus.containsKey("TW")) {
                printerStatus.put("TW", 0);
            }
            if (!printerStatus.containsKey("TR")) {
                printerStatus.put("TR", 0);
            }
            if (!printerStatus.containsKey("IR")) {
                printerStatus.put("IR", 0);
            }
            if (!printerStatus.containsKey("TO")) {
                printerStatus.put("TO", 0);
            }
            if (!printerStatus.containsKey("Operation")) {
                printerStatus.put("Operation", 0);
            }
            int state = printerStatus.containsKey("ST") ? printerStatus.get("ST").intValue() : 0;
            int error;
            if (printerStatus.containsKey("ER")) {
                error = printerStatus.get("ER").intValue();
            } else {
                error = 0;
            }
            Map<String, Integer> tapeInfo = new HashMap<>();
            tapeInfo.put("TW", printerStatus.get("TW"));
            tapeInfo.put("TR", printerStatus.get("TR"));
            tapeInfo.put("IR", printerStatus.get("IR"));
            tapeInfo.put("TO", printerStatus.get("TO"));
            commandFilter.setTapeInfo(tapeInfo);
            // Resets the static base value of PrinterOperationMode to 0 before a mode is decided
            // here.
            PrinterOperationMode.setBaseValue(0);
            PrinterOperationMode operationMode;
            // Example: after waitForUserRequest saved a nonzero error E, a print retry that finds
            // ER equal to E again takes the device-error reprint mode without asking
            // commandFilter.
            if (resumed && lastErrorCode == error && lastErrorCode != 0 && operation == PrinterDemandOperation.DemandOperationPrint) {
                operationMode = PrinterOperationMode.OperationModeDeviceErrorReprint;
            } else {
                PrinterModelNumber model = PrinterModelNumber.fromIntValue(modelNumber) == null ? PrinterModelNumber.PrintCoreModelNumberLW1000P : PrinterModelNumber.fromIntValue(modelNumber);
                operationMode = commandFilter.decideOperationMode(operation, PrinterDevicePhase.DevicePhaseIdle, PrinterStatus.fromIntValue(state), PrinterDeviceStatus.fromIntValue(error), model);
            }
            // Stored under Operation so that isResumeJobStatus and getDeviceError can read it
            // later.
            printerStatus.put("Operation", operationMode.getByteValue());
            return operationMode.getByteValue();
        }
        return -1;
    }

    /**
     * Reads status while the job is open and decides the mode for the given phase.
     * DevicePhasePrintProcessing is used between bands: it filters the previous map through
     * getStatusMapFiltered and decides as the printing phase. It returns -1 without ST; otherwise
     * it returns the mode byte, and 0 lets the job continue.
     */
    private int checkStatusForPrinting(PrinterDevicePhase devicePhase) {
        PrinterDevicePhase phase;
        if (devicePhase == PrinterDevicePhase.DevicePhasePrintProcessing) {
            phase = PrinterDevicePhase.DevicePhasePrinting;
            printerStatus = accessManager.getStatusMapFiltered(printerStatus);
        } else {
            printerStatus = accessManager.getStatusMap();
            phase = devicePhase;
        }
        Map<String, Integer> status = printerStatus;
        if (status != null && status.containsKey("ST")) {
            int error = 0;
            int state;
            if (printerStatus.containsKey("ST")) {
                state = printerStatus.get("ST").intValue();
            } else {
                state = 0;
            }
            if (printerStatus.containsKey("ER")) {
                error = printerStatus.get("ER").intValue();
            }
            // The tape-feeding phase decides as a tape feed, and all other phases as a print.
            PrinterDemandOperation operation = phase == PrinterDevicePhase.DevicePhaseTapeFeeding ? PrinterDemandOperation.DemandOperationTapeFeed : PrinterDemandOperation.DemandOperationPrint;
            // Outside the plain printing phase, a printer already feeding or printing has pages
            // under way. PP is recorded and resuming is set so that finishPrint can compute where
            // to restart.
            if (devicePhase != PrinterDevicePhase.DevicePhasePrinting
                    && (state == PrinterStatus.PrintCoreStatusFeeding.getIntValue() || state == PrinterStatus.PrintCoreStatusPrinting.getIntValue())) {
                printingPage = printerStatus.get("PP").intValue();
                resuming = true;
            }
            PrintLog.logInfo(logTag, "checkStatusForPrinting: ST:" + state + " ER:" + error + " _printingPage:" + printingPage);
            PrinterModelNumber model = PrinterModelNumber.fromIntValue(modelNumber) == null ? PrinterModelNumber.PrintCoreModelNumberLW1000P : PrinterModelNumber.fromIntValue(modelNumber);
            PrinterOperationMode operationMode = commandFilter.decideOperationMode(operation, phase, PrinterStatus.fromIntValue(state), PrinterDeviceStatus.fromIntValue(error), model);
            printerStatus.put("Operation", operationMode.getByteValue());
            return operationMode.getByteValue();
        }
        return -1;
    }

    // Keeps numbers as int values and turns Boolean values into 1 or 0; other entries are dropped
    private Map<String, Integer> toIntegerMap(Map<String, Object> map) {
        Map<String, Integer> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            int intValue;
            if (value instanceof Number) {
                intValue = ((Number) value).intValue();
            } else {
                if (!(value instanceof Boolean)) {
                    continue;
                }
                intValue = ((Boolean) value).booleanValue() ? 1 : 0;
            }
            result.put(entry.getKey(), intValue);
        }
        return result;
    }

    /**
     * Common end of every print attempt that opened the connection. It releases the form, updates
     * the resume position, resets the printer after a device error, stops monitoring, and closes
     * the connection and device access. A connectionStatus of -6 skips stopMonitoring, and a
     * failed stop is reported as -6.
     */
    private void finishPrint(int connectionStatus, int deviceStatus) {
        form.release();
        PrintLog.logInfo("PrintController.executePrint", "Print Done. CS=" + connectionStatus + " / DS=" + deviceStatus);
        // The resume position is recomputed only on connections that are not Bluetooth.
        if (!isBlueToothConnection()) {
            checkPrintingPageForResume();
        }
        // A power-off cancel (device status 35) gets the reset but skips the wait for idle.
        if (deviceStatus != 0 && connectionStatus == 0) {
            // Only a device error on a working connection resets the printer. With deviceStatus 0
            // or connectionStatus -6, the printer is left as it is.
            resetPrinterAndWait();
            if (deviceStatus != PrinterDeviceStatus.PrintCoreDeviceStatusPowerOffCancel.getIntValue()) {
                idleWait();
            }
        }
        if (connectionStatus != -6 && !accessManager.stopMonitoring()) {
            PrintLog.logInfo("PrintController.executePrint", "Request status command error");
            notifyPrintError(-6, deviceStatus);
        }
        // Only connection.printing is cleared here. The printing and busy flags of the job are
        // cleared by onPostExecute in doPrint.
        connection.printing = false;
        connection.close();
        accessManager.closeAccess();
        // Progress returns to 0, so getProgress reads 0 between attempts.
        jobProgress = 0.0F;
        PrintLog.logInfo("PrintController.executePrint", "DeviceAccessStatusDisconnectionSuccess");
    }

    /**
     * Runs one print attempt and returns a connection status: 0 for success, a cancel and some
     * reported errors; -1 when the data connection does not open; -4 when packing a raster line
     * fails; -5 for a printer error; -6 for a communication failure. With notify false no error is
     * reported. The order is: wait for getPrinterStatus, push parameters, pre-check, open access,
     * open connection, reset, check, job environment, then copies, pages and bands, and finally
     * PRINT_END and the after-print wait.
     */
    private int executePrint(boolean notify) {
        waitForStatusRequest();
        // Parameters reach commandFilter as int values, so the Boolean settings that doPrint
        // stores arrive as 1 or 0.
        Map<String, Integer> map = toIntegerMap(parameters);
        commandFilter.setParameters(map);
        setOperationStage(1);
        // Every exit below calls either connection.endJob() or finishPrint.
        connection.printing = true;
        this.userResponded = false;
        boolean waitWhileOtherUsing;
        if (parameters.containsKey("ParameterKeyOtherUsingWaitingRequired")) {
            waitWhileOtherUsing = (Boolean) parameters.get("ParameterKeyOtherUsingWaitingRequired");
        } else {
            waitWhileOtherUsing = false;
        }
        int deviceStatus;
        int result;
        while (true) {
            // Operation -6 from requestStatus means the status connection failed. With waiting
            // enabled the wait is announced and the check repeats unless it was cancelled.
            deviceStatus = checkStatusBeforeConnect(PrinterDemandOperation.DemandOperationPrint);
            // Each pre-check starts from a cleared printer page count.
            printingPage = 0;
            result = -6;
            if (deviceStatus != -6 || !waitWhileOtherUsing) {
                break;
            }
            notifyWaiting(PrinterErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), -6);
            while (!cancelRequest && !this.userResponded) {
                try {
                    Thread.sleep(200L);
                } catch (Exception e) {}
            }
            if (accessManager.shouldCancel(cancelRequest, printerStatus)) {
                connection.endJob();
                return 0;
            }
            this.userResponded = false;
            try {
                Thread.sleep(200L);
            } catch (Exception e) {}
        }
        PrintLog.logInfo("PrintController.executePrint", "device status: " + deviceStatus);
        int connectionStatus;
        // A nonzero pre-check means the printer is not ready. A map with ST is a printer error
        // (-5); without it the failure is a communication one (-6).
        if (deviceStatus != 0) {
            Map<String, Integer> status = printerStatus;
            if (status != null && status.get("ST") != null) {
                connectionStatus = 0;
            } else {
                connectionStatus = -6;
            }
            // When the job may resume, no error is reported or returned here. The method falls to
            // the end, calls endJob and returns connectionStatus (0 or -6), and doPrint then
            // decides on a retry from ER.
            if (!isResumeJobStatus(connectionStatus)) {
                if (connectionStatus == -6) {
                    if (notify) {
                        notifyPrintError(-6, 0);
                    }
                    connection.endJob();
                    return -6;
                }
                if (notify) {
                    notifyPrintError(-5, deviceStatus);
                }
                connection.endJob();
                return -5;
            }
        } else {
            // A cancel requested before connecting ends the job with 0 and nothing sent.
            if (accessManager.shouldCancel(cancelRequest, printerStatus)) {
                connection.endJob();
                return 0;
            }
            this.userResponded = false;
            // With waiting enabled every connect failure waits for the user. Without it only the
            // OtherUsing and DeviceUsing modes (bytes -6 and -4) wait; any other mode is reported
            // and returned as 0.
            if (waitWhileOtherUsing) {
                while (accessManager.openAccess() != DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {
                    PrintLog.logInfo("PrintController.executePrint", "DeviceAccessStatusConnectionFailure");
                    int state = printerStatus.containsKey("ST") ? printerStatus.get("ST").intValue() : 0;
                    int error = printerStatus.containsKey("ER") ? printerStatus.get("ER").intValue() : 0;
                    PrinterModelNumber model = PrinterModelNumber.fromIntValue(modelNumber) == null ? PrinterModelNumber.PrintCoreModelNumberLW1000P : PrinterModelNumber.fromIntValue(modelNumber);
                    // Each failed open decides the mode again from the last status in the
                    // occupation phase and stores it under Operation before the wait is announced.
                    PrinterOperationMode operationMode = commandFilter.decideOperationMode(PrinterDemandOperation.DemandOperationPrint, PrinterDevicePhase.DevicePhaseOccupation, PrinterStatus.fromIntValue(state),
                            PrinterDeviceStatus.fromIntValue(error), model);
                    printerStatus.put("Operation", operationMode.getByteValue());
                    notifyWaiting(PrinterErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), operationMode.getByteValue());
                    while (!cancelRequest && !this.userResponded) {
                        try {
                            Thread.sleep(200L);
                        } catch (Exception e) {}
                    }
                    if (accessManager.shouldCancel(cancelRequest, printerStatus)) {
                        connection.endJob();
                        return 0;
                    }
                    this.userResponded = false;
                    try {
                        Thread.sleep(200L);
                    } catch (Exception e) {}
                }
            } else {
                while (accessManager.openAccess() != DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {
                    PrintLog.logInfo("PrintController.executePrint", "DeviceAccessStatusConnectionFailure");
                    int state = printerStatus.containsKey("ST") ? printerStatus.get("ST").intValue() : 0;
                    int error = printerStatus.containsKey("ER") ? printerStatus.get("ER").intValue() : 0;
                    PrinterModelNumber model = PrinterModelNumber.fromIntValue(modelNumber) == null ? PrinterModelNumber.PrintCoreModelNumberLW1000P : PrinterModelNumber.fromIntValue(modelNumber);
                    PrinterOperationMode operationMode = commandFilter.decideOperationMode(PrinterDemandOperation.DemandOperationPrint, PrinterDevicePhase.DevicePhaseOccupation, PrinterStatus.fromIntValue(state),
                            PrinterDeviceStatus.fromIntValue(error), model);
                    printerStatus.put("Operation", operationMode.getByteValue());
                    int mode = operationMode.getByteValue();
                    if (mode != PrinterOperationMode.OperationModeOtherUsing.getByteValue() && mode != PrinterOperationMode.OperationModeDeviceUsing.getByteValue()) {
                        if (notify) {
                            notifyPrintError(0, mode);
                        }
                        connection.endJob();
                        return 0;
                    }
                    notifyWaiting(PrinterErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), mode);
                    while (!cancelRequest && !this.userResponded) {
                        try {
                            Thread.sleep(200L);
                        } catch (Exception e) {}
                    }
                    if (accessManager.shouldCancel(cancelRequest, printerStatus)) {
                        connection.endJob();
                        return 0;
                    }
                    this.userResponded = false;
                    try {
                        Thread.sleep(200L);
                    } catch (Exception e) {}
                    result = -6;
                }
            }
            // When connection.open fails, the code falls to the end, reports -1 and returns it
            // after endJob.
            if (connection.open()) {
                setOperationStage(2);
                PrintLog.logInfo("PrintController.executePrint", "DeviceAccessStatusConnectionSuccess");
                // The printer is reset and monitoring started before any status is used. If
                // monitoring cannot start, the attempt ends as -6 through finishPrint.
                resetPrinterAndWait();
                if (!accessManager.startMonitoring()) {
                    PrintLog.logInfo("PrintController.executePrint", "Request status command error");
                    if (!isResumeJobStatus(-6) && notify) {
                        notifyPrintError(-6, deviceStatus);
                    }
                    finishPrint(-6, deviceStatus);
                    return -6;
                }
                // Checked in the plain printing phase, so a printer already busy does not set
                // resuming here.
                int printStatus = checkStatusForPrinting(PrinterDevicePhase.DevicePhasePrinting);
                if (printStatus != 0) {
                    // result is still -6 at this point, so without ST the attempt ends as -6; with
                    // ST it becomes -5.
                    Map<String, Integer> status = printerStatus;
                    if (status != null && status.get("ST") != null) {
                        PrintLog.logInfo("PrintController.executePrint", "checkStatusForPrinting error: " + printStatus);
                        if (!isResumeJobStatus(-5) && notify) {
                            notifyPrintError(-5, printStatus);
                        }
                        result = -5;
                    } else if (!isResumeJobStatus(-6) && notify) {
                        notifyPrintError(-6, 0);
                    }
                    finishPrint(result, printStatus);
                    return result;
                }
                printingPage = 0;
                // The form is reset before its page count is read. The page loop then uses page
                // numbers 1 to pageCount.
                form.reset();
                int pageCount = form.getPageCount();
                // An empty form ends the attempt as a success without sending anything.
                if (pageCount == 0) {
                    PrintLog.logWarningWithDetail("PrintController.executePrint", "pages=" + pageCount);
                    finishPrint(0, printStatus);
                    return 0;
                }
                if (!sendEnvironment()) {
                    PrintLog.logInfo("PrintController.executePrint", "send(Environment) communication error error");
                    if (!isResumeJobStatus(-6) && notify) {
                        notifyPrintError(-6, printStatus);
                    }
                    finishPrint(-6, printStatus);
                    return -6;
                }
                // Monitoring is started again after the job environment, before pages go out.
                if (!accessManager.startMonitoring()) {
                    PrintLog.logInfo("PrintController.executePrint", "Request status command error");
                    if (!isResumeJobStatus(-6) && notify) {
                        notifyPrintError(-6, printStatus);
                    }
                    finishPrint(-6, printStatus);
                    return -6;
                }
                // The first copy starts at the resume copy and page. After a copy completes,
                // resumePageNumber returns to 1, so later copies start at page 1.
                currentCopy = resumeCopiesNumber;
                boolean sentData = false;
                copiesLoop:
                while (currentCopy < totalCopies) {
                    PrintLog.logInfo("PrintController.executePrint", "Print loop copies: " + currentCopy);
                    currentPage = resumePageNumber;
                    while (true) {
                        if (currentPage <= pageCount) {
                            PrintLog.logInfo("PrintController.executePrint", "Print loop page No. " + currentPage);
                            jobProgress = 0.0F;
                            try {
                                form.load(currentPage);
                            } catch (Exception e) {
                                PrintLog.logError("PrintController.executePrint", "Print SDK error! Illegal form data.", e);
                                finishPrint(0, printStatus);
                                return 0;
                            }
                            // Width counts raster lines along the page, and height counts dots in
                            // each line. Bands are cut along width.
                            int width = getPageWidth(currentPage);
                            int height = getPageHeight(currentPage);
                            // Band size is up to 1024 raster lines, or the whole width when the
                            // page is shorter.
                            int rowCount = 1024;
                            if (1024 > width) {
                                rowCount = width;
                            }
                            // A page with zero or negative size ends the attempt as 0, after the
                            // page was already loaded.
                            if (width <= 0 || height <= 0) {
                                PrintLog.logInfo("PrintController.executePrint", "Print SDK error! Illegal form data.");
                                finishPrint(0, printStatus);
                                return 0;
                            }
                            if (!sendPageEnvironment(width, height, getPageFlags(currentPage))) {
                                PrintLog.logInfo("PrintController.executePrint", "send(Environment) communication error error");
                                if (!isResumeJobStatus(-6) && notify) {
                                    notifyPrintError(-6, printStatus);
                                }
                                finishPrint(-6, printStatus);
                                return -6;
                            }
                            // step is the progress share of one full band. Example: width 2500
                            // gives 1024 / 2500, about 0.41, so three bands give 0.41, 0.82 and
                            // then 1.0, where Math.min caps it.
                            float step = (float) rowCount / width;
                            int row = 0;
                            // The page is sent in bands of at most 1024 rows
                            while (row < width) {
                                // The last band is shortened. Example: width 2500 sends bands at
                                // rows 0, 1024 and 2048 with counts 1024, 1024 and 452.
                                if (row + rowCount > width) {
                                    rowCount = width - row;
                                }
                                PrintLog.logInfo("PrintController.executePrint",
                                        "banding loop row: " + row + ", rowCount: " + rowCount + ", width: " + width + ", step: "
                                        + Float.toString(step) + ", _jobProgress: " + Float.toString(jobProgress));
                                // A null band ends the attempt as 0 without reporting an error.
                                byte[] grayData = getBandData(currentPage, row, rowCount);
                                if (grayData == null) {
                                    finishPrint(0, printStatus);
                                    return 0;
                                }
                                // Each raster line packs height gray bytes into (height + 7) / 8
                                // bytes. Example: 64 dots give 8 bytes and 65 give 9. The buffer
                                // also holds the 8-byte header in front of each line.
                                int bytesPerLine = (height + 7) / 8;
                                ByteBuffer buffer = ByteBuffer.allocate((bytesPerLine + 8) * rowCount);
                                byte[] line = new byte[height];
                                byte[] rasterLine = new byte[bytesPerLine];
                                for (int lineIndex = 0; lineIndex < rowCount; lineIndex++) {
                                    // grayData holds rowCount lines of height bytes each, so line
                                    // lineIndex starts at height * lineIndex.
                                    System.arraycopy(grayData, height * lineIndex, line, 0, height);
                                    if (commandFilter.packGrayColumn(height, 1, line, rasterLine) != 0) {
                                        PrintLog.logInfo("PrintController.executePrint",
                                                "banding loop rasterData bitmapToRaster error.");
                                        if (notify) {
                                            notifyPrintError(-4, printStatus);
                                        }
                                        finishPrint(-4, printStatus);
                                        return -4;
                                    }
                                    buffer.put(rasterHeader(height));
                                    buffer.put(rasterLine);
                                }
                                // The whole band is sent in one call. buffer.position() counts the
                                // bytes written, which equals the allocated size because every
                                // line adds exactly a header plus bytesPerLine.
                                if (!connection.sendBuffer(buffer.array(), buffer.position(), true)) {
                                    if (!isResumeJobStatus(-6)) {
                                        PrintLog.logInfo("PrintController.executePrint", "send(raster) communication error");
                                        if (notify) {
                                            notifyPrintError(-6, printStatus);
                                        }
                                    }
                                    finishPrint(-6, printStatus);
                                    return -6;
                                }
                                // These models get a 500 ms pause after each band, before the
                                // status check.
                                if (modelNumber == PrinterModelNumber.PrintCoreModelNumberLW600P.getIntValue()
                                        || modelNumber == PrinterModelNumber.PrintCoreModelNumberOK600P.getIntValue()
                                        || modelNumber == PrinterModelNumber.PrintCoreModelNumberLWPX400.getIntValue()
                                        || modelNumber == PrinterModelNumber.PrintCoreModelNumberLWZ710.getIntValue()
                                        || modelNumber == PrinterModelNumber.PrintCoreModelNumberMP100.getIntValue()) {
                                    try {
                                        Thread.sleep(500L);
                                    } catch (Exception e) {}
                                }
                                // Status after each band uses the processing phase. It also
                                // records PP and sets resuming if the printer is already printing.
                                printStatus = checkStatusForPrinting(PrinterDevicePhase.DevicePhasePrintProcessing);
                                if (printStatus != 0) {
                                    Map<String, Integer> status = printerStatus;
                                    if (status != null && status.get("ST") != null) {
                                        PrintLog.logInfo("PrintController.executePrint", "checkStatusForPrinting error: " + printStatus);
                                        if (!isResumeJobStatus(-5) && notify) {
                                            notifyPrintError(-5, printStatus);
                                        }
                                        finishPrint(-5, printStatus);
                                        return -5;
                                    }
                                    if (!isResumeJobStatus(-6) && notify) {
                                        notifyPrintError(-6, 0);
                                    }
                                    finishPrint(-6, printStatus);
                                    return -6;
                                }
                                row += rowCount;
                                jobProgress = Math.min(jobProgress + step, 1.0F);
                                PrintLog.logInfo("PrintController.executePrint", "_jobProgress=" + jobProgress + ", step=" + step);
                                // A cancel stops further bands but still counts as data sent.
                                // PRINT_END is then skipped, and the after-print wait still runs.
                                if (accessManager.shouldCancel(cancelRequest, printerStatus)) {
                                    sentData = true;
                                    break;
                                }
                                sentData = true;
                            }
                            // A page that finished with no error and no cancel ends with a form
                            // feed byte (12), and the next page starts.
                            if (printStatus == 0 && !accessManager.shouldCancel(cancelRequest, printerStatus)) {
                                form.endPage();
                                PrintLog.logInfo("PrintController.executePrint", "Form Feed");
                                byte[] formFeed = {12};
                                if (!connection.send(formFeed, 1)) {
                                    PrintLog.logInfo("PrintController.executePrint", "send(FF) communication error error");
                                    if (!isResumeJobStatus(-6) && notify) {
                                        notifyPrintError(-6, printStatus);
                                    }
                                    finishPrint(-6, printStatus);
                                    return -6;
                                }
                                currentPage++;
                                continue;
                            }
                        }
                        if (printStatus != 0) {
                            PrintLog.logInfo("PrintController.executePrint", "cover error hook. CS=0 / DS=" + printStatus);
                            if (isBlueToothConnection()) {
                                if (notify) {
                                    notifyPrintError(-5, printStatus);
                                }
                                finishPrint(0, printStatus);
                                return 0;
                            }
                            break;
                        }
                        if (accessManager.shouldCancel(cancelRequest, printerStatus)) {
                            break;
                        }
                        // All pages of this copy were sent, so the next copy starts again at page
                        // 1.
                        resumePageNumber = 1;
                        currentCopy++;
                        continue copiesLoop;
                    }
                    break;
                }
                // The counters end on the last copy and page in every case. Example: 2 copies of 3
                // pages leave currentCopy 1 and currentPage 3.
                currentCopy = totalCopies - 1;
                currentPage = pageCount;
                // No band was sent, for example when the resume copy is already at totalCopies, so
                // the attempt ends as 0 without PRINT_END.
                if (!sentData) {
                    finishPrint(0, printStatus);
                    return 0;
                }
                PrintLog.logInfo("PrintController.executePrint", "Print End check");
                setOperationStage(3);
                if (!accessManager.shouldCancel(cancelRequest, printerStatus)) {
                    if (!connection.send(PRINT_END, PRINT_END.length)) {
                        PrintLog.logInfo("PrintController.executePrint", "send(Print End) communication error error");
                        if (!isResumeJobStatus(-6) && notify) {
                            notifyPrintError(-6, printStatus);
                        }
                        finishPrint(-6, printStatus);
                        return -6;
                    }
                }
                // Waits for the printer to finish the job. A nonzero result is reported unless the
                // job may resume; a printer error is reported but still returns 0, and doPrint
                // decides on a retry from ER.
                int afterPrintStatus = checkStatusForAfterPrint(PrinterDevicePhase.DevicePhasePrinting);
                int finalStatus;
                // isResumeJobStatus(0) is true only when the stored Operation is the reprint mode.
                if (afterPrintStatus != 0 && !isResumeJobStatus(0)) {
                    Map<String, Integer> status = printerStatus;
                    if (status == null || status.get("ST") == null) {
                        if (!isResumeJobStatus(-6) && notify) {
                            notifyPrintError(-6, 0);
                        }
                        finalStatus = -6;
                    } else {
                        PrintLog.logInfo("PrintController.executePrint", "checkStatusForAfterPrint error");
                        if (notify) {
                            notifyPrintError(-5, afterPrintStatus);
                        }
                        finalStatus = 0;
                    }
                } else {
                    finalStatus = 0;
                }
                // finishPrint gets the after-print mode as its device status, so a nonzero mode
                // makes it reset the printer and wait for idle.
                finishPrint(finalStatus, afterPrintStatus);
                return finalStatus;
            }
            PrintLog.logInfo("PrintController.executePrint", "Device Connection open error");
            connectionStatus = -1;
            if (notify) {
                notifyPrintError(-1, deviceStatus);
            }
        }
        connection.endJob();
        return connectionStatus;
    }

    /**
     * The form's length value is passed as the flags argument of the page environment.
     */
    private int getPageFlags(int page) {
        return form.getLength(page);
    }

    private byte[] getBandData(int page, int row, int rowCount) {
        return renderBand(page, row, rowCount, null);
    }

    // Renders a band of the page rotated by 90 degrees and returns one gray byte per pixel
    private byte[] renderBand(int page, int row, int rowCount, Bitmap source) {
        // With a source bitmap, its own width replaces the page height and the form is not drawn.
        // getBandData always passes null.
        int width = getPageHeight(page);
        if (width > 0 && rowCount > 0) {
            Bitmap bitmap;
            if (source == null) {
                bitmap = Bitmap.createBitmap(width, rowCount, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
                width = bitmap.getWidth();
            }
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0F);
            matrix.postTranslate(width, -row);
            canvas.concat(matrix);
            if (source == null) {
                // Fills with opaque white, so areas the form does not draw stay blank paper.
                canvas.drawColor(Color.WHITE);
            }
            // Binarizer lookup settings follow the model, and a print speed of 1 sets lutInverted.
            // The Integer cast depends on doPrint, which always stores ParameterKeyPrintSpeed as
            // an Integer.
            if (LWPrintBitmapBinarizer.lutCacheEnabled) {
                LWPrintBitmapBinarizer.setLutType(modelNumber);
                LWPrintBitmapBinarizer.lutInverted = ((Integer) parameters.get("ParameterKeyPrintSpeed")).intValue() == 1;
            }
            if (source == null) {
                form.draw(canvas, page);
            }
            int pixelCount = width * rowCount;
            byte[] gray = new byte[pixelCount];
            int[] pixels = new int[pixelCount];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, rowCount);
            for (int index = 0; index < pixelCount; index++) {
                int pixel = pixels[index];
                // Gray is a weighted sum of the red, green and blue bytes, and alpha is ignored.
                // Example: pure red 255 gives 76.
                gray[index] = (byte) ((pixel >> 16 & 0xff) * 0.299F + (pixel >> 8 & 0xff) * 0.587F + (pixel & 0xff) * 0.114F);
            }
            return gray;
        }
        return null;
    }

    private int getPageWidth(int page) {
        return form.getWidth(page);
    }

    private int getPageHeight(int page) {
        return form.getHeight(page);
    }

    /**
     * Starts monitoring again, then polls every 200 ms for at most 10 s until ST reports idle. It
     * returns quietly on idle; after a timeout or a failed start it only logs, so callers carry on
     * either way.
     */
    private void idleWait() {
        PrintLog.logInfo(logTag, "idleWait...");
        String message;
        if (!accessManager.startMonitoring()) {
            message = "idleWait command error";
        } else {
            long startTime = System.currentTimeMillis();
            do {
                Map<String, Integer> map = accessManager.getStatusMap();
                if (map != null && map.containsKey("ST") && map.get("ST") != null
                        && map.get("ST").intValue() == PrinterStatus.PrintCoreStatusIdle.getIntValue()) {
                    return;
                }
                try {
                    Thread.sleep(200L);
                } catch (Exception e) {}
            } while (System.currentTimeMillis() - startTime <= 10000L);
            message = "idleWait done";
        }
        PrintLog.logInfo(logTag, message);
    }

    /**
     * Bluetooth is decided by the class of the connection that setPrinterInformation built.
     */
    private boolean isBlueToothConnection() {
        PrintLog.logInfo("PrintController.isBlueToothConnection", "_connection = " + connection.getClass().getSimpleName());
        PrintLog.logInfo("PrintController.isBlueToothConnection", "_accessManager = " + accessManager.getClass().getSimpleName());
        PrintLog.logInfo("PrintController.isBlueToothConnection", "isBlueTooth = " + (connection instanceof BluetoothConnection));
        return connection instanceof BluetoothConnection;
    }

    /**
     * Decides whether a failure is kept for a resume instead of being reported. It is false during
     * a cancel or when the printer does not allow resuming. Otherwise it is true for status -6, or
     * when the stored Operation is the reprint mode. Example: -5 with a non-reprint Operation
     * gives false, so the error is reported.
     */
    private boolean isResumeJobStatus(int status) {
        boolean reprint = false;
        if (cancelRequest) {
            return false;
        }
        if (!resumeJob) {
            return false;
        }
        if (printerStatus.containsKey("Operation") && printerStatus.get("Operation") != null
                && printerStatus.get("Operation").intValue() == PrinterOperationMode.OperationModeReprint.getByteValue()) {
            reprint = true;
        }
        return status == -6 || reprint;
    }

    // Header preceding each raster line: ESC . 0 0 0 1 followed by the line length in dots (little endian)
    private byte[] rasterHeader(int dots) {
        // Example: 300 dots give the two length bytes 44 and 1.
        return new byte[]{27, 46, 0, 0, 0, 1, (byte) (dots & 0xff), (byte) (dots >> 8 & 0xff)};
    }

    private void notifyPrintError(int connectionStatus, int deviceStatus) {}

    private void notifyTapeFeedError(int connectionStatus, int deviceStatus) {}

    private void setOperationStage(int stage) {
        this.operationStage = stage;
    }

    private void setTapeFeedStage(int stage) {
        this.tapeFeedStage = stage;
    }

    // No listener is kept to answer a wait, so each wait ends as a cancel.
    private void notifyWaiting(int errorStatus, int deviceStatus) {
        cancelRequest = true;
    }

    /**
     * Opens a status-only connection, reads one status map and closes the connection again. It
     * never returns null: on failure the map holds only Operation, -6 when the connection failed,
     * or -16 when it connected but read no map or ended in another access state. Callers treat a
     * map without ST as no status.
     */
    private Map<String, Integer> requestStatus() {
        DeviceAccessStatus accessStatus = accessManager.openStatusConnection();
        Integer notConnected = -16;
        Map<String, Integer> map;
        if (accessStatus == DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {
            map = accessManager.getStatusMap();
            if (map == null) {
                map = new HashMap<>();
                map.put("Operation", notConnected);
            }
            accessManager.closeStatusConnection();
        } else {
            map = new HashMap<>();
            if (accessStatus == DeviceAccessStatus.DeviceAccessStatusConnectionFailure) {
                map.put("Operation", -6);
            } else {
                map.put("Operation", notConnected);
            }
        }
        return map;
    }

    /**
     * Resets the access state, then loops without pausing until checkConnection is true or 10 s
     * have passed. It returns either way and reports nothing.
     */
    private void resetPrinterAndWait() {
        PrintLog.logInfo(logTag, "resetPrinterWait...");
        accessManager.resetState();
        long startTime = System.currentTimeMillis();
        while (!accessManager.checkConnection() && System.currentTimeMillis() - startTime <= 10000L) {}
        PrintLog.logInfo(logTag, "resetPrinterWait done");
    }

    /**
     * commandFilter writes the job environment into a 1024-byte buffer, and only the returned
     * length is sent.
     */
    private boolean sendEnvironment() {
        byte[] command = new byte[1024];
        int length = commandFilter.writeJobEnvironment(command);
        return connection.send(command, length);
    }

    /**
     * The page environment carries the page size, the form's length value and commandLevel.
     */
    private boolean sendPageEnvironment(int width, int height, int flags) {
        byte[] command = new byte[1024];
        int length = commandFilter.writePageEnvironment(command, width, height, flags, commandLevel);
        return connection.send(command, length);
    }

    /**
     * Lets a running getPrinterStatus finish first, waiting in 100 ms steps for at most 30 s.
     * After that the job starts anyway.
     */
    private void waitForStatusRequest() {
        long startTime = System.currentTimeMillis();
        while (statusRequested && System.currentTimeMillis() - startTime <= 30000L) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {}
        }
    }

    /**
     * Saves the current ER as lastErrorCode, announces the wait, and blocks in 200 ms steps until
     * userResponded or cancelRequest is set. It returns userResponded as found at the end, so a
     * cancel gives false, and the flag is cleared again.
     */
    private boolean waitForUserRequest(int errorStatus) {
        this.userResponded = false;
        int error;
        if (printerStatus.containsKey("ER")) {
            error = printerStatus.get("ER").intValue();
        } else {
            error = 0;
        }
        lastErrorCode = error;
        PrintLog.logInfo(logTag, "waitForUserRequest: StatusErrorTapeEnd error. Page : [" + printingPage + "]");
        notifyWaiting(errorStatus, error);
        while (!cancelRequest && !this.userResponded) {
            try {
                Thread.sleep(200L);
            } catch (Exception e) {}
        }
        boolean responded = this.userResponded;
        this.userResponded = false;
        return responded;
    }

    /**
     * Starts a print job unless a print or tape feed is running. It marks the access busy, fits
     * each parameter into its range in place, and runs the job on an AsyncTask that retries
     * executePrint after a failure the user confirms. A parameter of a type not handled here
     * counts as out of range and is replaced by its default.
     */
    public void doPrint(Map<String, Object> printParameters) {
        if (!printing && !tapeFeeding) {
            printing = true;
            accessManager.busy = true;
            cancelRequest = false;
            userResponded = false;
            resumed = false;
            parameters = printParameters;
            // Stays -1 unless ParameterKeyHalfCutContinuous is an Integer or a Boolean.
            int halfCutContinuous = -1;
            this.totalCopies = -1;
            if (printParameters.containsKey("ParameterKeyCopies")) {
                Object value = parameters.get("ParameterKeyCopies");
                if (value instanceof Integer) {
                    this.totalCopies = (Integer) value;
                } else if (value instanceof Byte) {
                    this.totalCopies = ((Byte) value).intValue();
                } else if (value instanceof Long) {
                    this.totalCopies = ((Long) value).intValue();
                } else if (value instanceof Short) {
                    this.totalCopies = ((Short) value).intValue();
                } else if (value instanceof Float) {
                    this.totalCopies = ((Float) value).intValue();
                } else if (value instanceof Double) {
                    this.totalCopies = ((Double) value).intValue();
                }
            }
            // In-range values keep their boxed type; executePrint's toIntegerMap turns them into
            // int values.
            if (this.totalCopies <= 0 || this.totalCopies > 99) {
                // Example: 0, 100 or a String value becomes the Integer 1, while a Long 3 stays in
                // the map as it is and gives totalCopies 3.
                this.totalCopies = 1;
                parameters.put("ParameterKeyCopies", 1);
            }
            int density;
            if (parameters.containsKey("ParameterKeyDensity")) {
                Object value = parameters.get("ParameterKeyDensity");
                if (value instanceof Integer) {
                    density = (Integer) value;
                } else if (value instanceof Byte) {
                    density = ((Byte) value).intValue();
                } else if (value instanceof Long) {
                    density = ((Long) value).intValue();
                } else if (value instanceof Short) {
                    density = ((Short) value).intValue();
                } else if (value instanceof Float) {
                    density = ((Float) value).intValue();
                } else if (value instanceof Double) {
                    density = ((Double) value).intValue();
                } else {
                    density = -100;
                }
            } else {
                density = -100;
            }
            // Density outside -5 to 5, or of a type not listed, is replaced by 0; in-range values
            // are left as given.
            if (density < -5 || density > 5) {
                parameters.put("ParameterKeyDensity", 0);
            }
            int tapeCut;
            if (parameters.containsKey("ParameterKeyTapeCut")) {
                Object value = parameters.get("ParameterKeyTapeCut");
                if (value instanceof Integer) {
                    tapeCut = (Integer) value;
                } else if (value instanceof Byte) {
                    tapeCut = ((Byte) value).intValue();
                } else if (value instanceof Long) {
                    tapeCut = ((Long) value).intValue();
                } else if (value instanceof Short) {
                    tapeCut = ((Short) value).intValue();
                } else if (value instanceof Float) {
                    tapeCut = ((Float) value).intValue();
                } else if (value instanceof Double) {
                    tapeCut = ((Double) value).intValue();
                } else {
                    tapeCut = -1;
                }
            } else {
                tapeCut = -1;
            }
            // A tape cut value outside 0 to 2 becomes 0.
            if (tapeCut < 0 || tapeCut > 2) {
                parameters.put("ParameterKeyTapeCut", 0);
            }
            int halfCut;
            if (parameters.containsKey("ParameterKeyHalfCut")) {
                Object value = parameters.get("ParameterKeyHalfCut");
                if (value instanceof Integer) {
                    halfCut = (Integer) value;
                } else if (value instanceof Boolean) {
                    halfCut = ((Boolean) value).booleanValue() ? 1 : 0;
                } else {
                    halfCut = -1;
                }
            } else {
                halfCut = -1;
            }
            // Half cut accepts an Integer 0 or 1 or any Boolean; anything else becomes
            // Boolean.TRUE.
            if (halfCut < 0 || halfCut > 1) {
                parameters.put("ParameterKeyHalfCut", Boolean.TRUE);
            }
            int printSpeed;
            if (parameters.containsKey("ParameterKeyPrintSpeed")) {
                Object value = parameters.get("ParameterKeyPrintSpeed");
                if (value instanceof Integer) {
                    printSpeed = (Integer) value;
                } else if (value instanceof Boolean) {
                    printSpeed = ((Boolean) value).booleanValue() ? 1 : 0;
                } else {
                    printSpeed = -1;
                }
            } else {
                printSpeed = -1;
            }
            // Print speed is always stored back as an Integer from 0 to 2, with Booleans mapped to
            // 1 or 0, because renderBand casts it to Integer.
            if (printSpeed >= 0 && printSpeed <= 2) {
                parameters.put("ParameterKeyPrintSpeed", printSpeed);
            } else {
                parameters.put("ParameterKeyPrintSpeed", 0);
            }
            Object tapeWidthValue;
            int tapeWidth;
            // Tape width must be an Integer from 1 to 12; anything else is replaced by 5.
            if (parameters.containsKey("ParameterKeyTapeWidth") && (tapeWidthValue = parameters.get("ParameterKeyTapeWidth")) instanceof Integer) {
                tapeWidth = (Integer) tapeWidthValue;
            } else {
                tapeWidth = -1;
            }
            if (tapeWidth < 1 || tapeWidth > 12) {
                parameters.put("ParameterKeyTapeWidth", 5);
            }
            int prioritySetting;
            if (parameters.containsKey("ParameterKeyPriorityPrintSetting")) {
                Object value = parameters.get("ParameterKeyPriorityPrintSetting");
                if (value instanceof Integer) {
                    prioritySetting = (Integer) value;
                } else if (value instanceof Boolean) {
                    prioritySetting = ((Boolean) value).booleanValue() ? 1 : 0;
                } else {
                    prioritySetting = -1;
                }
            } else {
                prioritySetting = -1;
            }
            // The priority print setting becomes Boolean.FALSE unless it is 0 or 1, as an Integer
            // or Boolean.
            if (prioritySetting < 0 || prioritySetting > 1) {
                parameters.put("ParameterKeyPriorityPrintSetting", Boolean.FALSE);
            }
            if (parameters.containsKey("ParameterKeyHalfCutContinuous")) {
                Object value = parameters.get("ParameterKeyHalfCutContinuous");
                if (value instanceof Integer) {
                    halfCutContinuous = (Integer) value;
                } else if (value instanceof Boolean) {
                    halfCutContinuous = ((Boolean) value).booleanValue() ? 1 : 0;
                }
            }
            // Half cut continuous becomes Boolean.FALSE unless it is 0 or 1, as an Integer or
            // Boolean.
            if (halfCutContinuous < 0 || halfCutContinuous > 1) {
                parameters.put("ParameterKeyHalfCutContinuous", Boolean.FALSE);
            }
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    PrintController.this.printing = true;
                    PrintController.this.cancelRequest = false;
                    PrintController.this.userResponded = false;
                    PrintController.this.resumed = false;
                    PrintController.this.jobProgress = 0.0F;
                    PrintController.this.currentPage = 0;
                    PrintController.this.resumePageNumber = 1;
                    PrintController.this.resumeCopiesNumber = 0;
                    PrintController.this.totalPrintingPage = 0;
                    PrintController.this.printingPage = 0;
                    PrintController.this.resuming = false;
                    boolean retried = false;
                    String message;
                    while (true) {
                        // notify is true only on the first pass, so retries do not report their
                        // errors again.
                        int connectionStatus = PrintController.this.executePrint(!retried);
                        PrintLog.logInfo("PrintController.doPrint", "connectionStatus: " + connectionStatus);
                        Map<String, Integer> status = PrintController.this.printerStatus;
                        if (status == null) {
                            PrintLog.logInfo("PrintController.doPrint", "Printer status is null.");
                            return null;
                        }
                        int deviceStatus;
                        if (status.containsKey("ER")) {
                            deviceStatus = PrintController.this.printerStatus.get("ER").intValue();
                        } else {
                            deviceStatus = 0;
                        }
                        PrintLog.logInfo("PrintController.doPrint", "deviceStatus: " + deviceStatus);
                        if (deviceStatus == 0 && connectionStatus == 0) {
                            return null;
                        }
                        if (!retried && !PrintController.this.isResumeJobStatus(connectionStatus)) {
                            message = "isResumeJobStatus: false";
                            break;
                        }
                        PrintController.this.resumed = true;
                        PrintLog.logInfo("PrintController.doPrint", "isResumeJobStatus: true");
                        if (!PrintController.this.waitForUserRequest(connectionStatus)) {
                            message = "waitForUserRequest: false";
                            break;
                        }
                        PrintLog.logInfo("PrintController.doPrint",
                                "waitForUserRequest: true, _totalPrintingPage: " + PrintController.this.totalPrintingPage
                                + ", _resumeCopiesNumber: " + PrintController.this.resumeCopiesNumber + ", _resumePageNumber: " + PrintController.this.resumePageNumber);
                        // The resume position computed by finishPrint is kept; only the page count
                        // and flag of the attempt are cleared.
                        PrintController.this.printingPage = 0;
                        PrintController.this.resuming = false;
                        retried = true;
                    }
                    PrintLog.logInfo("PrintController.doPrint", message);
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    PrintController.this.form = null;
                    PrintController.this.printing = false;
                    PrintController.this.accessManager.busy = false;
                    PrintController.this.setOperationStage(4);
                }
            }.execute(printParameters);
        }
    }

    /**
     * Feeds the tape when the mode is 0 and cuts it for any other mode, on an AsyncTask. It
     * follows the same pre-check, access, open, reset and status steps as a print, but sends one
     * fixed command and then waits with checkStatusForAfterPrint. Errors go to
     * notifyTapeFeedError, and every exit path clears tapeFeeding and the busy flag.
     */
    public void doTapeFeed(int feedMode) {
        if (!printing && !tapeFeeding) {
            tapeFeeding = true;
            accessManager.busy = true;
            cancelRequest = false;
            new AsyncTask<Integer, Object, Object>() {
                // Cleanup once the connection was opened. It always resets the printer, waits for
                // idle unless the status is 0 or a power-off cancel (35), stops monitoring, closes
                // and disconnects, then clears the busy flags. Exits before the connection opens
                // clear the flags themselves.
                protected void finishTapeFeed(int deviceStatus) {
                    PrintController.this.resetPrinterAndWait();
                    if (deviceStatus != 0 && deviceStatus != PrinterDeviceStatus.PrintCoreDeviceStatusPowerOffCancel.getIntValue()) {
                        PrintController.this.idleWait();
                    }
                    if (!PrintController.this.accessManager.stopMonitoring()) {
                        PrintLog.logInfo("PrintController.doTapeFeed", "Request status command error");
                        PrintController.this.notifyTapeFeedError(-6, deviceStatus);
                    }
                    PrintController.this.connection.printing = false;
                    PrintController.this.connection.close();
                    PrintController.this.accessManager.closeAccess();
                    PrintLog.logInfo("PrintController.doTapeFeed", "DeviceAccessStatusDisconnectionSuccess");
                    PrintController.this.setTapeFeedStage(4);
                    PrintController.this.accessManager.busy = false;
                    PrintController.this.tapeFeeding = false;
                }

                @Override
                protected Object doInBackground(Integer... params) {
                    PrintController.this.tapeFeeding = true;
                    PrintController.this.cancelRequest = false;
                    int mode = params[0];
                    PrintController.this.setTapeFeedStage(1);
                    PrintController.this.connection.printing = true;
                    PrinterDemandOperation operation = PrinterDemandOperation.DemandOperationTapeFeed;
                    // Status is checked for the tape-feed operation first. A nonzero result ends
                    // the feed before any connection opens.
                    int deviceStatus = PrintController.this.checkStatusBeforeConnect(operation);
                    PrintLog.logInfo("PrintController.doTapeFeed", "device status: " + deviceStatus);
                    if (deviceStatus != 0) {
                        PrintController.this.tapeFeeding = false;
                        PrintController.this.accessManager.busy = false;
                        Map<String, Integer> status = PrintController.this.printerStatus;
                        // With ST present, a printer error is reported as -5. Without ST, -6 from
                        // the status connection is reported as the OtherUsing error and anything
                        // else as -6.
                        if (status != null && status.get("ST") != null) {
                            PrintController.this.connection.endJob();
                            PrintController.this.notifyTapeFeedError(-5, deviceStatus);
                        } else {
                            PrintController.this.connection.endJob();
                            if (deviceStatus == -6) {
                                PrintController.this.notifyTapeFeedError(PrinterErrorStatus.PrintCoreErrorStatusOtherUsing.getIntValue(), -6);
                            } else {
                                PrintController.this.notifyTapeFeedError(-6, 0);
                            }
                        }
                        PrintController.this.setTapeFeedStage(4);
                        return null;
                    }
                    if (PrintController.this.accessManager.shouldCancel(PrintController.this.cancelRequest, PrintController.this.printerStatus)) {
                        PrintController.this.connection.endJob();
                        PrintController.this.setTapeFeedStage(4);
                        PrintController.this.tapeFeeding = false;
                        PrintController.this.accessManager.busy = false;
                        return null;
                    }
                    // Unlike a print, a failed access open is not waited on. The mode for the
                    // occupation phase is reported and the feed ends.
                    if (PrintController.this.accessManager.openAccess() != DeviceAccessStatus.DeviceAccessStatusConnectionSuccess) {
                        PrintLog.logInfo("PrintController.doTapeFeed", "DeviceAccessStatusConnectionFailure");
                        int state = PrintController.this.printerStatus.containsKey("ST") ? PrintController.this.printerStatus.get("ST").intValue() : 0;
                        int error = PrintController.this.printerStatus.containsKey("ER") ? PrintController.this.printerStatus.get("ER").intValue() : 0;
                        PrinterModelNumber model = PrinterModelNumber.fromIntValue(PrintController.this.modelNumber) == null ? PrinterModelNumber.PrintCoreModelNumberLW1000P
                                : PrinterModelNumber.fromIntValue(PrintController.this.modelNumber);
                        PrinterOperationMode operationMode = PrintController.this.commandFilter.decideOperationMode(operation, PrinterDevicePhase.DevicePhaseOccupation, PrinterStatus.fromIntValue(state), PrinterDeviceStatus.fromIntValue(error), model);
                        PrintController.this.printerStatus.put("Operation", operationMode.getByteValue());
                        PrintController.this.notifyTapeFeedError(0, operationMode.getByteValue());
                        PrintController.this.tapeFeeding = false;
                        PrintController.this.accessManager.busy = false;
                        PrintController.this.connection.endJob();
                        PrintController.this.setTapeFeedStage(4);
                        return null;
                    }
                    // Access is already open here and finishTapeFeed is not used on this path, so
                    // closeAccess is called directly.
                    if (!PrintController.this.connection.open()) {
                        PrintLog.logInfo("PrintController.doTapeFeed", "Device Connection open error");
                        PrintController.this.notifyTapeFeedError(-1, deviceStatus);
                        PrintController.this.connection.endJob();
                        PrintController.this.accessManager.closeAccess();
                        PrintController.this.setTapeFeedStage(4);
                        PrintController.this.tapeFeeding = false;
                        PrintController.this.accessManager.busy = false;
                        return null;
                    }
                    if (PrintController.this.accessManager.shouldCancel(PrintController.this.cancelRequest, PrintController.this.printerStatus)) {
                        PrintController.this.setTapeFeedStage(4);
                        finishTapeFeed(deviceStatus);
                        return null;
                    }
                    PrintController.this.setTapeFeedStage(2);
                    PrintController.this.resetPrinterAndWait();
                    if (!PrintController.this.accessManager.startMonitoring()) {
                        PrintLog.logInfo("PrintController.doTapeFeed", "Request status command error");
                        PrintController.this.notifyTapeFeedError(-6, deviceStatus);
                        finishTapeFeed(deviceStatus);
                        return null;
                    }
                    PrinterDevicePhase phase = PrinterDevicePhase.DevicePhaseTapeFeeding;
                    // 0 means the printer is ready for the command. A printer already feeding or
                    // printing also records PP and sets resuming.
                    int feedStatus = PrintController.this.checkStatusForPrinting(phase);
                    PrintLog.logInfo("PrintController.doTapeFeed", "device status: " + feedStatus);
                    if (feedStatus == 0) {
                        boolean sent;
                        if (mode == 0) {
                            PrintLog.logInfo("PrintController.doTapeFeed", "Execute tape feed");
                            sent = PrintController.this.connection.send(PrintController.TAPE_FEED, PrintController.TAPE_FEED.length);
                        } else {
                            PrintLog.logInfo("PrintController.doTapeFeed", "Execute tape cut");
                            sent = PrintController.this.connection.send(PrintController.TAPE_CUT, PrintController.TAPE_CUT.length);
                        }
                        if (!sent) {
                            PrintLog.logInfo("PrintController.doTapeFeed", "send communication error error");
                            PrintController.this.notifyTapeFeedError(-6, feedStatus);
                            PrintController.this.setTapeFeedStage(4);
                            PrintController.this.tapeFeeding = false;
                            PrintController.this.accessManager.busy = false;
                            PrintController.this.connection.endJob();
                            return null;
                        }
                        // The wait uses the tape-feeding phase. Because printing is false during a
                        // tape feed, the cancel reset in checkStatusForAfterPrint does not run.
                        feedStatus = PrintController.this.checkStatusForAfterPrint(phase);
                        if (feedStatus != 0) {
                            Map<String, Integer> status = PrintController.this.printerStatus;
                            if (status == null || status.get("ST") == null) {
                                PrintController.this.notifyTapeFeedError(-6, 0);
                                PrintController.this.tapeFeeding = false;
                                PrintController.this.accessManager.busy = false;
                                PrintController.this.connection.endJob();
                                PrintController.this.setTapeFeedStage(4);
                                return null;
                            }
                            PrintLog.logInfo("PrintController.doTapeFeed", "checkStatusForAfterPrint error");
                            PrintController.this.notifyTapeFeedError(-5, feedStatus);
                        }
                    } else {
                        Map<String, Integer> status = PrintController.this.printerStatus;
                        if (status == null || status.get("ST") == null) {
                            PrintLog.logInfo("PrintController.doTapeFeed", "checkStatusForFeeding Communication error");
                            PrintController.this.notifyTapeFeedError(-6, 0);
                            PrintController.this.tapeFeeding = false;
                            PrintController.this.accessManager.busy = false;
                            PrintController.this.connection.endJob();
                            PrintController.this.setTapeFeedStage(4);
                            return null;
                        }
                        PrintLog.logInfo("PrintController.doTapeFeed", "checkStatusForFeeding error");
                        PrintController.this.notifyTapeFeedError(-5, feedStatus);
                    }
                    // finishTapeFeed gets the last status, so a nonzero one also waits for idle
                    // after the reset.
                    finishTapeFeed(feedStatus);
                    return null;
                }
            }.execute(feedMode);
        }
    }

    /**
     * Returns the status map. While a job runs, it waits up to 10 s in 100 ms steps for the job's
     * map instead of opening a second connection. Otherwise it queries through requestStatus,
     * refreshes commandLevel, resumeJob and modelNumber from the device ID, and stores the mode
     * decided for the tape-width operation under Operation. statusRequested holds executePrint
     * back in the meantime.
     */
    public Map<String, Integer> getPrinterStatus() {
        statusRequested = true;
        if (printing || tapeFeeding) {
            long startTime = System.currentTimeMillis();
            do {
                // Whatever map the job thread has stored is returned once it is not null or the
                // time is up; the job may replace it afterwards.
                if (printerStatus != null) {
                    break;
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {}
            } while (System.currentTimeMillis() - startTime <= 10000L);
        } else {
            Map<String, Integer> map = requestStatus();
            printerStatus = map;
            // The device ID and mode are refreshed only when both ST and ER are present.
            if (map != null && map.containsKey("ST") && printerStatus.containsKey("ER")) {
                int state = printerStatus.get("ST").intValue();
                int error = printerStatus.get("ER").intValue();
                // The device ID string comes from the connection's usbmdl property. Numbers that
                // do not parse keep their previous values.
                String deviceId = connection.properties.get("usbmdl");
                Map<String, String> deviceInfo = new DeviceIdParser().parse(deviceId);
                if (deviceInfo != null && deviceInfo.size() != 0) {
                    String level = deviceInfo.get("Command Level");
                    if (level != null) {
                        try {
                            commandLevel = Integer.parseInt(level);
                        } catch (NumberFormatException e) {}
                    }
                    String resume = deviceInfo.get("Resume Job");
                    if (resume != null) {
                        if ("YES".equals(resume)) {
                            this.resumeJob = true;
                        } else {
                            this.resumeJob = false;
                        }
                    }
                    String model = deviceInfo.get("Model Number");
                    if (model != null) {
                        try {
                            modelNumber = Integer.parseInt(model);
                        } catch (NumberFormatException e) {}
                    }
                }
                PrinterModelNumber printerModel = PrinterModelNumber.fromIntValue(modelNumber) == null ? PrinterModelNumber.PrintCoreModelNumberLW1000P : PrinterModelNumber.fromIntValue(modelNumber);
                PrinterOperationMode operationMode = commandFilter.decideOperationMode(PrinterDemandOperation.DemandOperationTapeWidth, PrinterDevicePhase.DevicePhaseIdle, PrinterStatus.fromIntValue(state),
                        PrinterDeviceStatus.fromIntValue(error), printerModel);
                printerStatus.put("Operation", operationMode.getByteValue());
            }
        }
        statusRequested = false;
        return printerStatus;
    }

    /**
     * Returns the stored Operation byte, or the raw ER value when that byte is the reprint mode.
     * It gives 0 for a null map or one without Operation.
     */
    public int getDeviceError(Map<String, Integer> status) {
        int result = 0;
        if (status != null) {
            if (status.containsKey("Operation") && status.get("Operation") != null) {
                result = status.get("Operation").intValue();
            }
            if (result == PrinterOperationMode.OperationModeReprint.getByteValue() && status.containsKey("ER") && status.get("ER") != null) {
                result = status.get("ER").intValue();
            }
        }
        return result;
    }

    public Map<String, String> getDeviceInformation() {
        return accessManager.getModelInfo();
    }

    public Map<String, String> getPrinterInformation() {
        return printerInformation;
    }

    public float getProgress() {
        return jobProgress;
    }

    public boolean isPrinting() {
        return printing;
    }

    public void setContext(LabelPrinter labelPrinter) {
        context = labelPrinter;
    }

    public void setPrintListener(PrintListener listener) {}

    public void setForm(PrinterAdapter adapter) {
        form = adapter;
    }

    /**
     * Selects the printer. It returns early when the map names the printer already selected.
     * Otherwise it builds a connection for the service type, takes that connection's protocol as
     * accessManager, and reads commandLevel, resumeJob and modelNumber from the usbmdl device ID.
     * For connections other than Bluetooth, the local Wi-Fi IP address is handed to accessManager,
     * which needs setContext to have been called first.
     */
    public void setPrinterInformation(Map<String, String> map) {
        String type = map.get("type");
        // Nothing to do when the same printer is selected again
        if (printerInformation != null) {
            // What counts as the same printer depends on the type. Bluetooth compares name and
            // Serial Number, Wi-Fi Direct also compares host, and other types compare name, host
            // and domain and need the new type to end with the old one.
            if (type != null && type.toLowerCase().indexOf("_pdl-datastream._bluetooth.") != -1) {
                if (map.get("name").equals(printerInformation.get("name")) && map.get("Serial Number").equals(printerInformation.get("Serial Number"))) {
                    return;
                }
            } else if (type != null && type.toLowerCase().indexOf("_pdl-datastream._wifidirect.") != -1) {
                if (map.get("name").equals(printerInformation.get("name")) && map.get("host").equals(printerInformation.get("host"))
                        && map.get("Serial Number").equals(printerInformation.get("Serial Number"))) {
                    return;
                }
            } else if (map.get("name").equals(printerInformation.get("name")) && map.get("host").equals(printerInformation.get("host"))
                    && map.get("domain").equals(printerInformation.get("domain")) && type != null && type.endsWith(printerInformation.get("type"))) {
                return;
            }
        }
        String serialNumber = map.get("Serial Number");
        boolean bluetooth;
        // Types are matched by case-insensitive substring search. A type that matches none of the
        // three goes to the offline PrinterConnection.
        if (type != null && type.toLowerCase().indexOf("_pdl-datastream._tcp.") != -1) {
            PrintLog.logInfo(logTag, "setPrinterInformation: TCP Port9100");
            connection = new TcpConnection(map);
            bluetooth = false;
        } else if (type != null && type.toLowerCase().indexOf("_pdl-datastream._bluetooth.") != -1) {
            PrintLog.logInfo(logTag, "setPrinterInformation: Bluetooth");
            connection = new BluetoothConnection(map);
            bluetooth = true;
        } else {
            if (type != null && type.toLowerCase().indexOf("_pdl-datastream._wifidirect.") != -1) {
                PrintLog.logInfo(logTag, "setPrinterInformation: Wi-Fi Direct");
                connection = new LegacyTcpConnection(map);
                PrintLog.logInfo(logTag,
                        "setPrinterInformation: Wi-Fi Direct Group Owner IP=" + map.get("host")
                        + ", MAC address=" + serialNumber);
            } else {
                PrintLog.logInfo(logTag, "setPrinterInformation: offline");
                connection = new PrinterConnection(map);
            }
            bluetooth = false;
        }
        // accessManager follows the new connection with its busy flag cleared, and
        // printerInformation is taken from connection.properties.
        accessManager = connection.protocol;
        accessManager.busy = false;
        printerInformation = connection.properties;
        if (bluetooth) {
            PrintLog.logInfo(logTag, "setPrinterInformation: MAC address=" + serialNumber);
        } else {
            // getIpAddress gives the IPv4 address as an int. It is stored on accessManager and
            // formatted only for the log.
            WifiInfo connectionInfo = ((WifiManager) context.getContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            accessManager.localAddress = connectionInfo.getIpAddress();
            PrintLog.logInfo(logTag, "setPrinterInformation: IP address=" + Formatter.formatIpAddress(connectionInfo.getIpAddress()));
        }
        String deviceId = printerInformation.get("usbmdl");
        Map<String, String> deviceInfo = new DeviceIdParser().parse(deviceId);
        // These are the same device ID fields as in getPrinterStatus; absent fields leave the
        // current values unchanged.
        if (deviceInfo != null && deviceInfo.size() != 0) {
            String level = deviceInfo.get("Command Level");
            if (level != null) {
                try {
                    commandLevel = Integer.parseInt(level);
                } catch (NumberFormatException e) {}
            }
            String resume = deviceInfo.get("Resume Job");
            if (resume != null) {
                if ("YES".equals(resume)) {
                    this.resumeJob = true;
                } else {
                    this.resumeJob = false;
                }
            }
            String model = deviceInfo.get("Model Number");
            PrintLog.logInfo(logTag, "setPrinterInformation: productModelNumber=" + model);
            if (model != null) {
                try {
                    modelNumber = Integer.parseInt(model);
                } catch (NumberFormatException e) {}
            }
        }
    }
}
