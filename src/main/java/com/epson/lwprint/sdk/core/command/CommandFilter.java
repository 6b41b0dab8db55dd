package com.epson.lwprint.sdk.core.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import printer2.PrinterDemandOperation;
import printer2.PrinterDevicePhase;
import printer2.PrinterDeviceStatus;
import printer2.PrinterModelNumber;
import printer2.PrinterOperationMode;
import printer2.PrinterStatus;
import printer2.PrinterTapeWidth;

/**
 * Builds the commands sent to the printer and judges its status. Print commands use the frame
 * ESC { n cmd params... sum }, where n counts the bytes from cmd to the closing brace and sum is
 * the low byte of cmd plus params. UDP requests are 32-byte headers.
 */
public class CommandFilter {
    /**
     * Request header: bytes 0-1 the request code (big endian), byte 2 the access flag, bytes 4-7
     * the status code, bytes 8-15 the status buffer; the rest is zero. The reply starts with the
     * same 32 bytes, followed by its payload.
     */
    private static final int HEADER_LENGTH = 32;

    private Map<String, Integer> parameters = new HashMap<>();
    private Map<String, Integer> tapeInfo = new HashMap<>();

    /**
     * Builds the UDP request for cmd (1 status, 2 access request, 3 release, 4 access answer, 5
     * model information, 256 support query, 257 reset) into toSend and clears toRecv for the
     * reply.
     */
    public void filter(int cmd, byte[] toSend, byte[] toRecv, byte[] statusBuffer, boolean access, byte[] statusCode) {
        Arrays.fill(toSend, 0, HEADER_LENGTH, (byte) 0);
        Arrays.fill(toRecv, (byte) 0);
        toSend[0] = (byte) (cmd >> 8 & 0xff);
        toSend[1] = (byte) (cmd & 0xff);
        toSend[2] = (byte) (access ? 1 : 0);
        System.arraycopy(statusCode, 0, toSend, 4, Math.min(statusCode.length, 4));
        System.arraycopy(statusBuffer, 0, toSend, 8, Math.min(statusBuffer.length, 8));
    }

    /**
     * Tape width for the code the printer reports; codes with no width give Unknown.
     */
    public PrinterTapeWidth tapeWidthForCode(int code) {
        PrinterTapeWidth width = PrinterTapeWidth.fromIntValue(code);
        return width == null ? PrinterTapeWidth.PrintCoreTapeWidthUnknown : width;
    }

    /**
     * Keeps the job parameters for the environment commands.
     */
    public void setParameters(Map<String, Integer> map) {
        parameters = map;
    }

    /**
     * Keeps the tape information (TW, TR, IR, TO) of the last status.
     */
    public void setTapeInfo(Map<String, Integer> map) {
        tapeInfo = map;
    }

    /**
     * Decides how an operation goes on from the printer's state. A device error gives the mode
     * with the same code; a printer busy on its own gives DeviceUsing, busy with a job before this
     * host holds it OtherUsing; a missing input gives UnknownError; anything else Continue.
     */
    public PrinterOperationMode decideOperationMode(PrinterDemandOperation demand, PrinterDevicePhase phase, PrinterStatus status,
            PrinterDeviceStatus deviceStatus, PrinterModelNumber model) {
        if (demand == null || phase == null || status == null || deviceStatus == null || model == null) {
            return PrinterOperationMode.OperationModeUnknownError;
        }
        if (deviceStatus != PrinterDeviceStatus.PrintCoreDeviceStatusNoError) {
            return PrinterOperationMode.fromIntValue(deviceStatus.getIntValue());
        }
        switch (status) {
            case PrintCoreStatusFirmwareUpdating:
                return PrinterOperationMode.OperationModeFirmwareUpdating;
            case PrintCoreStatusDemoPrinting:
            case PrintCoreStatusDeviceFeeding:
            case PrintCoreStatusDevicePrinting:
                return PrinterOperationMode.OperationModeDeviceUsing;
            case PrintCoreStatusFeeding:
            case PrintCoreStatusPrinting:
            case PrintCoreStatusDataSending:
            case PrintCoreStatusPickAndPrintPrinting:
            case PrintCoreStatusEngraving:
            case PrintCoreStatusEngravingFeed:
                // Once this host holds the printer (printing or feeding phase) the job is its own.
                if (phase == PrinterDevicePhase.DevicePhaseIdle || phase == PrinterDevicePhase.DevicePhaseOccupation) {
                    return PrinterOperationMode.OperationModeOtherUsing;
                }
                return PrinterOperationMode.OperationModeContinue;
            default:
                return PrinterOperationMode.OperationModeContinue;
        }
    }

    /**
     * Job environment: ESC { 10 'J' tape cut, half cut, speed, density, tape width, priority
     * setting, continuous half cut, sum }. Returns the length written.
     */
    public int writeJobEnvironment(byte[] buf) {
        return frame(buf, 0, 'J', param("ParameterKeyTapeCut"), param("ParameterKeyHalfCut"), param("ParameterKeyPrintSpeed"),
                param("ParameterKeyDensity"), param("ParameterKeyTapeWidth"), param("ParameterKeyPriorityPrintSetting"),
                param("ParameterKeyHalfCutContinuous"));
    }

    /**
     * Page environment: ESC { n 'P' width (4 bytes, little endian), height (2), flags (2), sum }.
     * From command level 3 on, the half cut and continuous half cut settings follow the flags.
     * Returns the length written.
     */
    public int writePageEnvironment(byte[] buf, int width, int height, int flags, int level) {
        int[] params = {width, width >> 8, width >> 16, width >> 24, height, height >> 8, flags, flags >> 8,
                param("ParameterKeyHalfCut"), param("ParameterKeyHalfCutContinuous")};
        return frame(buf, 0, 'P', Arrays.copyOf(params, level >= 3 ? 10 : 8));
    }

    /**
     * Packs one column of dots gray bytes into raster, one bit per dot, most significant bit
     * first; a gray level below 128 is a printed dot. Only 1 bit per dot is supported: any other
     * depth returns -1, success 0.
     */
    public int packGrayColumn(int dots, int bitsPerDot, byte[] gray, byte[] raster) {
        if (bitsPerDot != 1) {
            return -1;
        }
        Arrays.fill(raster, 0, (dots + 7) / 8, (byte) 0);
        for (int i = 0; i < dots; i++) {
            if ((gray[i] & 0xff) < 128) {
                raster[i >> 3] |= (byte) (0x80 >> (i & 7));
            }
        }
        return 0;
    }

    private int param(String key) {
        Integer value = parameters.get(key);
        return value == null ? 0 : value;
    }

    // Writes ESC { n cmd params... sum } at off and returns the offset after it
    private static int frame(byte[] buf, int off, int cmd, int... params) {
        int sum = cmd;
        buf[off] = 27;
        buf[off + 1] = '{';
        buf[off + 2] = (byte) (params.length + 3);
        buf[off + 3] = (byte) cmd;
        int i = off + 4;
        for (int param : params) {
            buf[i++] = (byte) param;
            sum += param & 0xff;
        }
        buf[i++] = (byte) sum;
        buf[i++] = '}';
        return i;
    }
}
