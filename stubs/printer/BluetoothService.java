package printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Stand-in for the thermal-printer library's Bluetooth link (no registry serves it): an RFCOMM
 * socket to the printer over the serial port profile. getState() is 0 (none), 2 (connecting) or
 * 3 (connected). connect() returns at once in state 2 and connects on its own thread.
 */
public class BluetoothService {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private OutputStream out;
    private volatile int state = 0;

    public int getState() {
        return state;
    }

    /** Drops any current link, then connects to device; a failed connect ends in state 0. */
    public synchronized void connect(BluetoothDevice device) {
        stop();
        final BluetoothSocket s;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            return;
        }
        socket = s;
        state = 2;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s.connect();
                    OutputStream o = s.getOutputStream();
                    synchronized (BluetoothService.this) {
                        if (socket == s) {
                            out = o;
                            state = 3;
                        }
                    }
                } catch (IOException e) {
                    synchronized (BluetoothService.this) {
                        if (socket == s) stop();
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Sends data when connected; a failed write closes the link (state 0). */
    public synchronized void write(byte[] data) {
        if (state != 3) return;
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            stop();
        }
    }

    /** Closes the link; the state becomes 0. */
    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
        state = 0;
    }
}
