// Stand-in for the model-railway controller device, for running and testing the program without
// the hardware. It is not the device's firmware: it answers the line protocol that the program
// uses (../shared/controller-protocol.md) on standard input and output, which
// stubs/with-controller.sh connects to a pseudo-terminal. Modules 0 and 1 are present; their
// names, script names and steps are kept in memory for this run only.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ControllerStandIn {

    static final int MODULES = 2;
    static final long STEP_MS = 1000;

    static String[] names = new String[MODULES];
    static String[][] scriptNames = new String[MODULES][10];
    static String[][][] steps = new String[MODULES][10][10];
    /** Start time of each script's run, 0 while the script is idle. */
    static long[][] started = new long[MODULES][10];

    public static void main(String[] args) throws Exception {
        for (int dev = 0; dev < MODULES; dev++) {
            names[dev] = (dev == 0) ? "Hauptmodul" : "Modul_" + dev;
            for (int scr = 0; scr < 10; scr++) {
                scriptNames[dev][scr] = "Skript_" + scr;
                Arrays.fill(steps[dev][scr], "00 00000000");
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        PrintStream out = new PrintStream(System.out, false, StandardCharsets.UTF_8);
        int dev = 0;
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split(" ");
            String reply;
            try {
                if (line.trim().equals("echo off")) {
                    reply = "ok";
                } else if (w.length == 3 && w[0].equals("set") && w[1].equals("dev")) {
                    int n = Integer.parseInt(w[2]);
                    boolean present = n >= 0 && n < MODULES;
                    if (present) {
                        dev = n;
                    }
                    reply = present ? "ok" : "no module " + n;
                } else if (line.trim().equals("get name")) {
                    reply = names[dev];
                } else if (w.length == 3 && w[0].equals("set") && w[1].equals("name")) {
                    names[dev] = w[2];
                    reply = "ok";
                } else if (w.length == 4 && w[0].equals("get") && w[1].equals("stm") && w[3].equals("name")) {
                    reply = scriptNames[dev][Integer.parseInt(w[2])];
                } else if (w.length == 4 && w[0].equals("get") && w[1].equals("stm") && w[3].equals("data")) {
                    reply = String.join("\r\n", steps[dev][Integer.parseInt(w[2])]) + "\r\n";
                } else if (w.length == 5 && w[0].equals("set") && w[1].equals("stm") && w[3].equals("name")) {
                    scriptNames[dev][Integer.parseInt(w[2])] = w[4];
                    reply = "ok";
                } else if (w.length == 6 && w[0].equals("set") && w[1].equals("stm")) {
                    steps[dev][Integer.parseInt(w[2])][Integer.parseInt(w[3])] = String.format("%02x %08x",
                            Integer.parseInt(w[4], 16), Integer.parseUnsignedInt(w[5], 16));
                    reply = "ok";
                } else if (w.length == 2 && w[0].equals("save")) {
                    reply = "ok";
                } else if (line.trim().equals("get status")) {
                    StringBuilder status = new StringBuilder();
                    for (int m = 0; m < MODULES; m++) {
                        status.append(m == 0 ? "" : "\r\n").append(Integer.toHexString(m)).append(' ');
                        for (int scr = 0; scr < 10; scr++) {
                            long step = (System.currentTimeMillis() - started[m][scr]) / STEP_MS;
                            status.append(started[m][scr] == 0 || step > 9 ? 'F' : (char) ('0' + step));
                        }
                    }
                    reply = status.toString();
                } else if (w.length == 4 && w[0].equals("set") && w[1].equals("run")) {
                    started[Integer.parseInt(w[2])][Integer.parseInt(w[3])] = System.currentTimeMillis();
                    reply = "ok";
                } else {
                    reply = "unknown command";
                }
            } catch (RuntimeException e) {
                reply = "error";
            }
            out.print(reply + "\r\n");
            out.flush();
        }
    }
}
