/*
 * Tests the byte-level work of CommandFilter: job and page environment frames built from a
 * parameter map, the rewrite of a UDP request header, the lookup of tape width codes, the choice
 * of an operation mode from demand, phase and statuses, and the packing of grey pixels into raster
 * bits. The filter keeps the parameters handed to setParameters, and writeJobEnvironment reads
 * them, so that call has to come first.
 */
package com.epson.lwprint.sdk.core.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import printer2.PrinterDemandOperation;
import printer2.PrinterDevicePhase;
import printer2.PrinterDeviceStatus;
import printer2.PrinterModelNumber;
import printer2.PrinterOperationMode;
import printer2.PrinterStatus;
import printer2.PrinterTapeWidth;

public class CommandFilterTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts with a fresh
     * filter and no parameters carried over from another test.
     */
    private final CommandFilter filter = new CommandFilter();

    @Test
    public void environmentFramesCarryLengthAndChecksum() {
        Map<String, Integer> params = new HashMap<>();
        params.put("ParameterKeyTapeCut", 2);
        params.put("ParameterKeyHalfCut", 1);
        params.put("ParameterKeyPrintSpeed", 1);
        // A negative density goes into the frame as a signed byte, so -3 is stored as 0xFD but
        // still adds -3 to the checksum.
        params.put("ParameterKeyDensity", -3);
        params.put("ParameterKeyTapeWidth", 4);
        filter.setParameters(params);
        byte[] buf = new byte[1024];
        // The length byte counts from the command letter to the closing brace, 10 bytes here, and
        // the checksum is the low byte of the sum from the command letter to the last data byte.
        assertEquals(13, filter.writeJobEnvironment(buf));
        // 'J' 2 1 1 -3 4 0 0: sum 74 + 5 = 79
        assertArrayEquals(new byte[]{27, '{', 10, 'J', 2, 1, 1, -3, 4, 0, 0, 79, '}'}, Arrays.copyOf(buf, 13));

        // width 2500 = C4 09, height 128, flags 300 = 2C 01; level 3 adds half cut and continuous
        assertEquals(14, filter.writePageEnvironment(buf, 2500, 128, 300, 1));
        // Checksum traced: 'P' 80 + 0xC4 196 + 9 + 128 + 44 + 1 = 458, and 458 - 256 = 202 = 0xCA;
        // the width takes four little-endian bytes, the height and flags two each.
        assertArrayEquals(new byte[]{27, '{', 11, 'P', (byte) 0xC4, 9, 0, 0, (byte) 128, 0, 44, 1, (byte) 0xCA, '}'},
                Arrays.copyOf(buf, 14));
        // Level 3 puts two more bytes, 1 and 0, after the flags, so the frame grows to 16 and the
        // length byte to 13, and the checksum rises by one to 0xCB.
        assertEquals(16, filter.writePageEnvironment(buf, 2500, 128, 300, 3));
        assertArrayEquals(new byte[]{13, 'P', 1, 0, (byte) 0xCB, '}'}, new byte[]{buf[2], buf[3], buf[12], buf[13], buf[14], buf[15]});
    }

    @Test
    public void udpRequestsAre32ByteHeaders() {
        byte[] toSend = new byte[256];
        byte[] toRecv = new byte[256];
        Arrays.fill(toSend, (byte) 9);
        // Both buffers are preset with non-zero bytes so the assertions can show which bytes the
        // filter overwrites or clears.
        toRecv[40] = 5;
        // Code 257 is written big-endian as 1, 1, the true flag as 1, then a zero byte and the
        // four address bytes; the header runs to byte 31, which is zeroed, and byte 40 of the
        // receive buffer is cleared.
        filter.filter(257, toSend, toRecv, new byte[8], true, new byte[]{1, 2, 3, 4});
        assertArrayEquals(new byte[]{1, 1, 1, 0, 1, 2, 3, 4}, Arrays.copyOf(toSend, 8));
        assertEquals(0, toSend[31]);
        assertEquals(0, toRecv[40]);
        // With code 2 and the flag false, the header starts 0, 2, 0.
        filter.filter(2, toSend, toRecv, new byte[8], false, new byte[4]);
        assertArrayEquals(new byte[]{0, 2, 0}, Arrays.copyOf(toSend, 3));
    }

    @Test
    public void tapeWidthCodesNeverGiveNull() {
        assertEquals(PrinterTapeWidth.PrintCoreTapeWidth12mm, filter.tapeWidthForCode(4));
        assertEquals(PrinterTapeWidth.PrintCoreTapeWidthNew50mm, filter.tapeWidthForCode(12));
        // Codes past the table, such as 13 and 255, map to the Unknown width instead of null, so
        // callers can switch on the result without a null check.
        assertEquals(PrinterTapeWidth.PrintCoreTapeWidthUnknown, filter.tapeWidthForCode(13));
        assertEquals(PrinterTapeWidth.PrintCoreTapeWidthUnknown, filter.tapeWidthForCode(255));
    }

    @Test
    public void operationModeDecision() {
        PrinterDemandOperation print = PrinterDemandOperation.DemandOperationPrint;
        PrinterModelNumber model = PrinterModelNumber.PrintCoreModelNumberLW600P;
        PrinterDeviceStatus ok = PrinterDeviceStatus.PrintCoreDeviceStatusNoError;
        // A print demand on an idle printer that reports no error may go ahead.
        assertEquals(PrinterOperationMode.OperationModeContinue,
                filter.decideOperationMode(print, PrinterDevicePhase.DevicePhaseIdle, PrinterStatus.PrintCoreStatusIdle, ok, model));
        // A cover-open device status gives CoverOpen even while this host's own print is running.
        assertEquals(PrinterOperationMode.OperationModeCoverOpen, filter.decideOperationMode(print, PrinterDevicePhase.DevicePhasePrinting,
                PrinterStatus.PrintCoreStatusPrinting, PrinterDeviceStatus.PrintCoreDeviceStatusCoverOpen, model));
        // Printing before this host holds the printer is another user's job, afterwards its own
        assertEquals(PrinterOperationMode.OperationModeOtherUsing,
                filter.decideOperationMode(print, PrinterDevicePhase.DevicePhaseIdle, PrinterStatus.PrintCoreStatusPrinting, ok, model));
        assertEquals(PrinterOperationMode.OperationModeContinue,
                filter.decideOperationMode(print, PrinterDevicePhase.DevicePhasePrinting, PrinterStatus.PrintCoreStatusPrinting, ok, model));
        // A tape feed that the device is already running on its own gives DeviceUsing.
        assertEquals(PrinterOperationMode.OperationModeDeviceUsing, filter.decideOperationMode(PrinterDemandOperation.DemandOperationTapeFeed,
                PrinterDevicePhase.DevicePhaseTapeFeeding, PrinterStatus.PrintCoreStatusDeviceFeeding, ok, model));
        // A missing printer status gives UnknownError instead of throwing.
        assertEquals(PrinterOperationMode.OperationModeUnknownError,
                filter.decideOperationMode(print, PrinterDevicePhase.DevicePhaseIdle, null, ok, model));
    }

    @Test
    public void rasterPacksDarkDotsMostSignificantBitFirst() {
        // Values below 128 count as dark: 0, 127 and 10 are dark, while 128 and 255 are not.
        byte[] gray = new byte[10];
        Arrays.fill(gray, (byte) 255);
        gray[0] = 0;
        gray[7] = 127;
        gray[8] = (byte) 128;
        gray[9] = 10;
        // The raster starts with all bits set, so the expected bytes show that the pack clears the
        // light bits as well as setting the dark ones.
        byte[] raster = {-1, -1};
        assertEquals(0, filter.packGrayColumn(10, 1, gray, raster));
        // Pixel 0 sets the top bit and pixel 7 the bottom bit of the first byte, 0x80 | 0x01 =
        // 0x81; pixel 9 is the second of the next byte, 0x40.
        assertArrayEquals(new byte[]{(byte) 0x81, 0x40}, raster);
        assertEquals(-1, filter.packGrayColumn(10, 8, gray, raster));
    }
}
