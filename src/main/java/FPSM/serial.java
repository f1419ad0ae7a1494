/*
 * Static wrapper around one jSerialComm port shared by the whole program. OpenPort finds the port
 * by description and registers a listener that appends incoming bytes to lineBuffer. GetFullLine
 * then hands out that text one CRLF-terminated line at a time. Callers bracket a command sent with
 * writeString and the reply lines they read with lock and unlock, a one-permit semaphore, so
 * requests and replies from two threads don't interleave. Write failures and empty data events
 * close the port and clear isConnected.
 */
package FPSM;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class serial {

    private static SerialPort comPort;
    /**
     * Written by the port's listener thread and consumed by reader threads. Appends and removals
     * happen under the serial.class monitor, and volatile lets the polling loops see new data.
     */
    private static volatile String lineBuffer = "";
    private static boolean isConnected = false;
    static Semaphore lock = new Semaphore(1);

    public static void OpenPort(String pPortName) throws Exception {
        // Opening again while connected does nothing. The match is case-insensitive on the port
        // description, not the system port name.
        if (isConnected) {
            return;
        }
        SerialPort ComPortArray[] = SerialPort.getCommPorts();
        System.out.println(Arrays.toString(ComPortArray));
        boolean found = false;
        for (SerialPort port : ComPortArray) {
            if (port.getPortDescription().equalsIgnoreCase(pPortName)) {
                comPort = port;
                System.out.println("Gerät gefunden");
                found = true;
                break;
            }
        }
        if (!found) {
            isConnected = false;
            System.out.println("Gerät nicht gefunden");
            throw new Exception("Gerät nicht gefunden\n");
        }

        try {
            System.out.println(comPort.openPort());
            System.out.println("folgender Port wurde geöffnet: " + comPort.getDescriptivePortName());

            comPort.addDataListener(new SerialPortDataListener() {
                @Override
                public int getListeningEvents() {
                    return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
                }

                @Override
                public void serialEvent(SerialPortEvent event) {
                    if (event.getEventType() != SerialPort.LISTENING_EVENT_DATA_AVAILABLE) {
                        return;
                    }
                    // A data event with no bytes available is treated as a lost device, and the
                    // port is closed.
                    if (comPort.bytesAvailable() <= 0) {
                        closePort();
                        return;
                    }
                    byte[] newData = new byte[comPort.bytesAvailable()];
                    comPort.readBytes(newData, newData.length);
                    try {
                        synchronized (serial.class) {
                            // Each chunk is decoded as UTF-8 on its own and appended, so one reply
                            // line may arrive over several events.
                            lineBuffer += new String(newData, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException ex) {
                        Logger.getLogger(serial.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            System.out.println("Listening");
            // isConnected becomes true only if the open actually succeeded. A NullPointerException
            // from the port is reported as a port that was not opened.
            if (comPort.isOpen()) {
                isConnected = true;
            }
        } catch (NullPointerException e) {
            isConnected = false;
            throw new Exception("Port wurde nicht geöffnet");

        }
    }

    public static void writeString(String text) throws Exception {
        byte[] writeBuffer = text.getBytes();

        System.out.print(text);
        try {
            // writeBytes returning a negative count counts as failure. That failure and any
            // exception, including no port having been chosen yet, mark the link disconnected and
            // close it.
            if (comPort.writeBytes(writeBuffer, writeBuffer.length) < 0) {
                throw new Exception();
            }
        } catch (Exception e) {
            isConnected = false;
            closePort();
            throw new Exception("Kein offener port");
        }
    }


    public static String GetPortName() {
        return comPort.getDescriptivePortName();
    }

    public static synchronized void EmptyLineBuffer() {
        lineBuffer = "";
    }

    public static boolean IsFullLineAviable() {
        // Waits up to about 100 ms in 2 ms steps for a complete line. StateScanner uses this to
        // decide whether more status lines follow.
        int lTimeout = 100;
        while (!lineBuffer.contains("\r\n")) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
            }
            lTimeout -= 2;
            if (lTimeout <= 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean IsFullLineAviable(int pTimeout_ms) {
        int lTimeout = pTimeout_ms;
        while (!lineBuffer.contains("\r\n")) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
            }
            lTimeout -= 2;
            if (lTimeout <= 0) {
                return false;
            }
        }
        return true;
    }

    public static String GetFullLine() throws TimeoutException {
        return GetFullLine(200);
    }

    public static String GetFullLine(int lTimeout) throws TimeoutException {
        String FullLineBuffer;

        // The budget drops by 2 per 2 ms sleep, so GetFullLine(2000) polls about 1000 times before
        // the TimeoutException.
        while (!lineBuffer.contains("\r\n")) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
            }
            lTimeout -= 2;
            if (lTimeout <= 0) {
                throw new TimeoutException("Zeile konnte nicht empfangen werden");
            }
        }
        synchronized (serial.class) {
            try {
                // For "ok\r\n0 3\r\n" this returns "ok" and leaves "0 3\r\n". A buffer of exactly
                // "\r\n" splits into an empty array, which is caught here and yields "", and the 2
                // CRLF characters are still dropped.
                FullLineBuffer = lineBuffer.split("\r\n")[0];
            } catch (ArrayIndexOutOfBoundsException e) {
                FullLineBuffer = "";
            }

            lineBuffer = lineBuffer.substring(FullLineBuffer.length() + 2);
        }
        System.out.println(FullLineBuffer);
        return FullLineBuffer;
    }

    public static void closePort() {
        isConnected = false;
        try {
            comPort.closePort();
        } catch (Exception e) {
        }
    }

    public static boolean isConnected() {
        return isConnected;
    }

    /**
     * Blocks until the single permit is free. Each lock must be paired with an unlock, usually in
     * a finally block.
     */
    public static void lock() {
        try {
            lock.acquire();
            System.out.println("locked");
        } catch (InterruptedException ex) {
            Logger.getLogger(serial.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void unlock() {
        lock.release();
        System.out.println("unlocked");
    }
}
