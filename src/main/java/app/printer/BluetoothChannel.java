/*
 * Keeps one RFCOMM socket to a printer and moves bytes over it under watchdog timeouts. connect
 * tries the public socket factory twice and then the reflective one twice, each time through
 * connectSocket, and wraps the socket streams in buffers once an attempt succeeds. Every blocking
 * connect, read and write starts its own watchdog thread that polls flags every 100 ms. The read
 * and write watchdogs call close() on timeout or error so the blocked stream call fails, while the
 * connect watchdog only sets a flag that is checked after connect returns. close() resets the
 * socket, streams and isConnected flag that these threads share.
 */
package app.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.labelprinter.HexUtils;
import app.labelprinter.PrintLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothChannel {
    private final String tag = getClass().getSimpleName();
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    PrinterConnection owner;
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;
    private BluetoothAdapter adapter;
    /**
     * Set only by a fully successful connect, after both streams exist, and cleared by every
     * close(), including one made by a watchdog thread.
     */
    private boolean isConnected = false;

    public BluetoothChannel(PrinterConnection owner) {
        this.owner = owner;
        // getDefaultAdapter() returns null on hardware without Bluetooth; connectSocket then fails
        // every attempt.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Builds the socket with the public factory for the chosen security mode, then connects it
     * through connectSocket. A factory exception is logged and returns false, leaving the socket
     * field unchanged.
     */
    private boolean createSocket(BluetoothDevice device, boolean secure) {
        try {
            socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                    : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
        } catch (Exception e) {
            PrintLog.logWarningWithThrowable(tag, "BluetoothSocket create failed", e);
            return false;
        }

        return connectSocket();
    }

    /**
     * Same as createSocket, but looks up the non-public createRfcommSocket or
     * createInsecureRfcommSocket(int) method by name and invokes it with 1. Any lookup, access or
     * invocation error is logged and returns false.
     */
    private boolean createSocketByReflection(BluetoothDevice device, boolean secure) {
        try {
            socket = secure ?
                (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, 1) :
                (BluetoothSocket) device.getClass().getMethod("createInsecureRfcommSocket", int.class).invoke(device, 1);
        } catch (Exception e) {
            PrintLog.logWarningWithThrowable(tag, "BluetoothSocket(reflection) create failed", e);
            return false;
        }

        return connectSocket();
    }

    /**
     * Connects the socket already stored in the field. It returns false, after close(), when the
     * adapter is missing or off, when connect throws, or when the watchdog flagged a timeout. For
     * example, a connect that returns after 12 s succeeds at the socket level, but the watchdog
     * set timedOut near 10 s, so the call still closes and fails.
     */
    private boolean connectSocket() {
        try {
            if (this.adapter == null || !this.adapter.isEnabled()) {
                close();
                return false;
            }

            // Discovery is cancelled first because an ongoing inquiry slows RFCOMM connects. The
            // 300 ms pause lets the adapter stop, and an interrupt only shortens it.
            if (this.adapter.isDiscovering()) {
                adapter.cancelDiscovery();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception e) {
            close();
            return false;
        }

        // The 10 s watchdog cannot abort connect. It only records whether the limit passed before
        // markConnected or markFailed was called.
        ConnectTimeoutTask connectTask = new ConnectTimeoutTask(socket, 10000);
        new Thread(connectTask).start();

        try {
            socket.connect();
            PrintLog.logInfo(tag, "BluetoothSocket connected.");

            connectTask.markConnected();
        } catch (Exception e) {
            PrintLog.logWarningWithThrowable(tag, "Connection failed: adderss=" + socket.getRemoteDevice().getAddress(), e);
            connectTask.markFailed();
            close();
            return false;
        }

        if (connectTask.hasTimedOut()) {
            PrintLog.logInfo(tag, "Bluetooth socket connect failed.");
            close();
            return false;
        }

        return true;
    }

    /**
     * Closes output, input and socket in that order, ignoring each error and nulling each field,
     * so it may run repeatedly and from watchdog threads. It always returns true.
     */
    public synchronized boolean close() {
        if(output!=null){
            try{
                output.close();
            }catch (Exception e){
            }

            output = null;
        }
        if(input!=null){
            try{
                input.close();
            }catch (Exception e){
            }

            input = null;
        }
        if(socket!=null){
            try{
                socket.close();
            }catch (Exception e){
            }

            socket = null;
        }
        PrintLog.logInfo(tag, "BluetoothSocket closed.");
        isConnected = false;
        return true;
    }

    /**
     * Makes up to four insecure attempts: two through createSocket, then two by reflection, each
     * failure followed by a 500 ms pause. The pause also follows the last attempt of a loop. Only
     * after a success are the buffered streams created and isConnected set; otherwise everything
     * is left closed. It is synchronized with close().
     */
    public synchronized boolean connect(BluetoothDevice device) {
        PrintLog.logInfo(tag, "connect to: " + device);

        // try a few times at first
        boolean success = false;
        for (int i = 0; i < 2; i++) {
            PrintLog.logInfo(tag, "BluetoothSocket: Insecure connect[" + (i + 1) + "]...");
            if (createSocket(device, false)) {
                success = true;
                break;
            }
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
        }

        // try reflection method
        if (!success) {
            for (int i = 0; i < 2; i++) {
                PrintLog.logInfo(tag, "BluetoothSocket(reflect): Insecure connect[" + (i + 1) + "]...");
                if (createSocketByReflection(device, false)) {
                    success = true;
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
        }

        if (!success) {
            close();
            return false;
        }

        try {
            input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());
        } catch (Exception e) {
            PrintLog.logWarningWithThrowable(tag, "sockets not created", e);
            close();
            return false;
        }

        isConnected = true;
        return true;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Blocks until exactly len bytes have arrived, taking one read call per chunk. It returns an
     * empty array when no stream is open, at end of stream, or on any read error or watchdog
     * close, and a len of 0 also yields an empty array. Example: len 10 with reads of 4 then 6
     * moves offset to 4, then 10, and returns the full array.
     */
    public byte[] readFully(int len, int connectionTimeout) {
        if (input == null) {
            return new byte[0];
        }

        byte[] data = new byte[len];

        int offset = 0;
        while(offset < len){
            // The timeout applies to each read call, not to the whole message, so data arriving
            // just inside each limit keeps the loop going.
            ReadTimeoutTask timeoutTask = new ReadTimeoutTask(socket, connectionTimeout);
            new Thread(timeoutTask).start();

            int ret = 0;
            try {
                PrintLog.logInfo(tag, "Now data reading...");
                ret = input.read(data, offset, len - offset);
                if (ret == -1) {
                    PrintLog.logWarningWithDetail(tag, "Error during read");
                    // Cancelling makes the watchdog close the whole channel on its next poll, so
                    // any failed read leaves the channel closed.
                    timeoutTask.markCancelled();
                    return new byte[0];
                }

                timeoutTask.markDone();
            } catch (Exception e) {
                PrintLog.logWarningWithThrowable(tag, "Exception during read", e);
                timeoutTask.markCancelled();
                return new byte[0];
            }
            offset += ret;
            PrintLog.logInfo(tag, "data received(" + offset + " / " + len + ")");
        }

        return data;
    }

    /**
     * Unlike readFully, failures return null and an empty buffer returns an empty array;
     * readResponse relies on this difference to keep polling. Only the count reported by
     * available() is read, so later bytes wait for the next call.
     */
    public byte[] readAvailable(int connectionTimeout) {
        if (input == null) {
            return null;
        }

        int lenAvailable = 0;
        try {
            lenAvailable = input.available();
        } catch (IOException e) {
            return null;
        }

        if (lenAvailable == 0) {
            return new byte[0];
        }

        byte[] data = new byte[lenAvailable];
        int offset = 0;
        while(offset < lenAvailable){
            ReadTimeoutTask timeoutTask = new ReadTimeoutTask(socket, connectionTimeout);
            new Thread(timeoutTask).start();

            int ret = 0;
            try {
                PrintLog.logInfo(tag, "Now data reading[" + lenAvailable + "]...");
                ret = input.read(data, offset, lenAvailable - offset);
                if (ret == -1) {
                    PrintLog.logWarningWithDetail(tag, "Error during read");
                    timeoutTask.markCancelled();
                    return null;
                }

                timeoutTask.markDone();
            } catch (Exception e) {
                PrintLog.logWarningWithThrowable(tag, "Exception during read", e);
                timeoutTask.markCancelled();
                return null;
            }
            offset += ret;
            PrintLog.logInfo(tag, "data received(" + offset + " / " + lenAvailable + ")");
        }

        return data;
    }

    /**
     * Writes and flushes the whole array under a watchdog of timeOut ms. It returns false when no
     * stream is open, when write or flush throws, or when the watchdog had already timed out by
     * the time the write returned; either failure makes the watchdog close the channel.
     */
    public boolean write(final byte[] data, int timeOut){
        if (output == null) {
            return false;
        }

        boolean success = false;
        WriteTimeoutTask timeoutTask = new WriteTimeoutTask(socket, timeOut);
        new Thread(timeoutTask).start();

        try {
            PrintLog.logInfo(tag, "write(" + data.length + "):" + new String(data) + "[ " + HexUtils.toHexString(data) + " ]");
            output.write(data);
            output.flush();

            timeoutTask.markDone();

            success = true;
        } catch (Exception e) {
            PrintLog.logWarningWithThrowable(tag, "Exception during write", e);
            timeoutTask.markCancelled();
        }

        // Covers a write that returned only after the watchdog gave up and closed the channel, so
        // success is withdrawn.
        if (timeoutTask.hasFailed()) {
            PrintLog.logInfo(tag, "BluetoothSocket write error.");
            success = false;
        }

        return success;
    }

    /**
     * Watchdog for one read call. If neither markDone nor markCancelled arrives before the
     * deadline it closes the channel so the blocked read throws, and after markCancelled it closes
     * it too, so only markDone leaves the channel open.
     */
    private class ReadTimeoutTask implements Runnable {
        private BluetoothSocket socket;
        private int timeoutMillis;
        private volatile boolean done = false;
        private volatile boolean cancelled = false;

        public ReadTimeoutTask(BluetoothSocket socket, int timeoutMillis) {
            this.socket = socket;
            this.timeoutMillis = timeoutMillis;
        }

        public void markDone() {
            done = true;
        }

        public void markCancelled() {
            cancelled = true;
        }

        @Override
        public void run() {
            // The deadline is checked before the flags, so a timeoutMillis of 0 or less ends the
            // wait at once and closes the channel unless the task was already marked. Polling can
            // make it fire up to about 100 ms late.
            long t = System.currentTimeMillis();
            while (true) {
                if(timeoutMillis <= System.currentTimeMillis() - t){
                    break;
                }

                if(this.done == true || this.cancelled == true){
                    break;
                }

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                if(this.done == true || this.cancelled == true){
                    break;
                }
            }

            if(this.done == false && this.cancelled == false){
                PrintLog.logInfo(tag, "Reached read timeout.");
                close(); // to raise "read timeout" exception in read task
            } else if (!this.done && this.cancelled) {
                PrintLog.logInfo(tag, "socket read error");
                close(); // to raise some exception in read task, maybe already raised
            } else {
                PrintLog.logInfo(tag, "Read Before Timeout Thread Hit");
            }
        }
    }

    /**
     * Same pattern as ReadTimeoutTask, plus a failed flag that write checks after the stream write
     * returns.
     */
    private class WriteTimeoutTask implements Runnable {
        private BluetoothSocket socket;
        private int timeoutMillis;
        private volatile boolean done = false;
        private volatile boolean cancelled = false;
        /**
         * Set on timeout and also after markCancelled; in the cancel case write already returns
         * false, so only the timeout case changes its result.
         */
        private volatile boolean failed = false;

        public WriteTimeoutTask(BluetoothSocket socket, int timeoutMillis) {
            this.socket = socket;
            this.timeoutMillis = timeoutMillis;
        }

        public boolean hasFailed() {
            return failed;
        }

        public void markDone() {
            done = true;
        }

        public void markCancelled() {
            cancelled = true;
        }

        @Override
        public void run() {
            long t = System.currentTimeMillis();
            while (true) {
                if(timeoutMillis <= System.currentTimeMillis() - t){
                    break;
                }

                if(this.done == true || this.cancelled == true){
                    break;
                }

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                if (this.done == true || this.cancelled == true) {
                    break;
                }
            }

            if (this.done == false && this.cancelled == false) {
                failed = true;
                PrintLog.logInfo(tag, "Reached write timeout.");
                close(); // to raise "write timeout" exception
            } else if (!this.done && this.cancelled) {
                failed = true;
                PrintLog.logInfo(tag, "socket write error");
                close(); // to raise some exception in write task, maybe already raised
            } else {
                PrintLog.logInfo(tag, "Write Before Timeout Thread Hit");
            }
        }
    }

    /**
     * Watchdog for socket.connect that never closes anything. It sets timedOut when neither
     * markConnected nor markFailed arrived within timeoutMillis, and connectSocket turns that flag
     * into a failure; failed only selects the log message.
     */
    private class ConnectTimeoutTask implements Runnable {
        private BluetoothSocket socket;
        private int timeoutMillis;
        private volatile boolean timedOut = false;
        private volatile boolean connected = false;
        private volatile boolean failed = false;

        public ConnectTimeoutTask(BluetoothSocket socket, int timeoutMillis) {
            this.socket = socket;
            this.timeoutMillis = timeoutMillis;
        }

        public boolean hasTimedOut() {
            return timedOut;
        }

        public void markConnected() {
            connected = true;
        }

        public void markFailed() {
            failed = true;
        }

        @Override
        public void run() {
            long t = System.currentTimeMillis();
            while (true) {
                if(timeoutMillis <= System.currentTimeMillis() - t){
                    break;
                }

                if(this.connected == true || this.failed == true){
                    break;
                }

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                if(this.connected == true || this.failed == true){
                    break;
                }
            }

            if (!this.connected && !failed) {
                timedOut = true;
                PrintLog.logInfo(tag, "Reached Timeout and socket not open.");
            } else if (!this.connected && failed) {
                PrintLog.logInfo(tag, "socket connect failed");
            } else {
                PrintLog.logInfo(tag, "Connected Before Timeout Thread Hit");
            }
        }
    }
}
