/*
 * Runs MainActivity under Robolectric next to a UDP responder on the loopback at port 9100, which
 * answers status requests with tape width code 4. Method calls go in through DartSide as the app's
 * host side would get them, and the print controller's fields are then read by reflection.
 * Settings are refused until choosePrinter has fed back the search screen's result. Replies from
 * background work land on the main looper, so await idles it until a value shows up.
 */
package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.sc_realsense_app.DartSide;
import com.app.sc_realsense_app.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

import standin.PrinterUdpResponder;

/**
 * The status check, print settings, label print and tape feeds through MainActivity, the Flutter
 * stand-in and a printer on the loopback that answers the status requests with tape width code 4.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {
    /**
     * Pairs of method name and argument key; loops step through them two at a time.
     */
    private static final String[] SETTINGS = {"setCopies", "copies", "setDensity", "density",
            "tapeCut", "tapeCut", "setSpeed", "speed", "changeMargin", "margin"};

    private PrinterUdpResponder printer;
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        // Each test starts its own responder, which reports tape width code 4 in its status
        // replies.
        printer = new PrinterUdpResponder("LW-600P", 4, InetAddress.getLoopbackAddress(), 9100);
        printer.start();
        // setup() takes the activity through create, start and resume before any call is sent.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Closing the responder frees port 9100 so that the next test's responder can bind it
        // again.
        printer.close();
    }

    private String[] send(String method, Map<String, Object> arguments) {
        // The first element of the returned array holds the reply, which background work may fill
        // in only later.
        return DartSide.send(main, "com.printer", method, arguments);
    }

    /** Idles the main looper until the value is there (background tasks post their ends to it). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // At most 1000 rounds of 20 ms, about 20 seconds; if the value never appears, await
        // returns null and the caller's assertion fails.
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value.get();
    }

    /** The search screen's answer for the printer on the loopback, delivered as Android does. */
    private void choosePrinter() {
        Intent data = new Intent();
        for (String key : new String[] {"Serial Number", "Device Class", "Device Status"}) {
            data.putExtra(key, "");
        }
        data.putExtra("type", "_pdl-datastream._tcp.local.").putExtra("domain", "local.").putExtra("name", "LW-600P").putExtra("product", "LW-600P").putExtra("usbmdl", "LW-600P")
                .putExtra("host", InetAddress.getLoopbackAddress().getHostAddress()).putExtra("port", "9100");
        // Starting the search screen first gives receiveResult a started intent to answer.
        send("startLwPrinterActivity", null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, data);
    }

    private Object controller() {
        // The activity's printer field holds a wrapper whose own printer field is the controller
        // that owns the job state.
        Object labelPrinter = ReflectionHelpers.getField(main, "printer");
        return ReflectionHelpers.getField(labelPrinter, "printer");
    }

    @Test
    public void settingsAreRefusedUntilAPrinterIsChosenThenReachThePrintJob() throws Exception {
        for (int i = 0; i < SETTINGS.length; i += 2) {
            // Before a printer is chosen, every setting call replies PRINTER_NOT_CONNECTED.
            assertEquals(SETTINGS[i], "error PRINTER_NOT_CONNECTED",
                    send(SETTINGS[i], Collections.singletonMap(SETTINGS[i + 1], 1))[0]);
        }
        choosePrinter();
        String[] status = send("checkStatus", null);
        // The status reply comes from background work, so it is awaited.
        assertEquals("success Connected", await(() -> status[0]));

        assertEquals("success Success", send("setCopies", Collections.singletonMap("copies", 2))[0]);
        assertEquals("success Success", send("setDensity", Collections.singletonMap("density", -1))[0]);
        assertEquals("success Success", send("tapeCut", Collections.singletonMap("tapeCut", 5))[0]);
        assertEquals("success Success", send("setSpeed", Collections.singletonMap("speed", 3))[0]);
        assertEquals("success Success", send("changeMargin", Collections.singletonMap("margin", 1))[0]);
        // A setting call without its argument key is refused with "Not set", and a print without a
        // label with MISSING_LABEL.
        assertEquals("error Not set", send("setCopies", Collections.emptyMap())[0]);
        assertEquals("error MISSING_LABEL", send("printLabel", Collections.emptyMap())[0]);
        // Timer threads are counted before the print so that the count after the job can be
        // compared with it.
        long timers = timerThreads();
        assertEquals("success -1", send("printLabel", Collections.singletonMap("label", "Hello"))[0]);

        // The job's parameters appear only once the background print has built them, hence the
        // wait.
        Map<String, Object> job = await(() -> ReflectionHelpers.getField(controller(), "parameters"));
        assertEquals(2, job.get("ParameterKeyCopies"));
        assertEquals(-1, job.get("ParameterKeyDensity"));
        // tapeCut 5 and speed 3 reach the job as codes 2 and 1.
        assertEquals(2, job.get("ParameterKeyTapeCut"));
        assertEquals(1, job.get("ParameterKeyPrintSpeed"));
        assertEquals(true, job.get("ParameterKeyHalfCut"));
        // The tape width is not one of the settings; it comes from the responder's status reply.
        assertEquals("the printer's tape width", 4, job.get("ParameterKeyTapeWidth"));
        PageContentSource form = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "printer"), "formSource");
        assertEquals("Sample_minimum_margin", form.directory);
        // The job's progress timer ends with the job.
        assertNotNull(await(() -> timerThreads() == timers ? true : null));
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number, which lets the filter
        // pick them out.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void tapeFeedsReachThePrinter() throws Exception {
        choosePrinter();
        for (String feed : new String[] {"tapeFeed", "tapeFeedAndCut"}) {
            Object controller = controller();
            // Clearing the stored status makes the wait below see only a status fetched after this
            // feed.
            ReflectionHelpers.setField(controller, "printerStatus", null);
            assertEquals(feed, "success -1", send(feed, null)[0]);
            Map<String, Integer> status = await(() -> ReflectionHelpers.getField(controller, "printerStatus"));
            assertNotNull(feed, status);
            // The width code 4 shows that the feed talked to the responder on the loopback.
            assertEquals(feed, Integer.valueOf(4), status.get("StatusKeyTapeWidth"));
        }
    }
}
