package FPSM;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PortScanner implements Runnable
{

    public PortScanner()
    {

    }

    @Override
    public void run()
    {
        // Polls once a second for as long as the app runs. The thread is marked daemon, so it does
        // not keep the JVM alive.
        while (true)
        {
            if (!serial.isConnected())
            {
                try
                {
                    // The lock is taken first and held while opening the port and during the
                    // handshake, and it is released on both the normal and the failure path.
                    serial.lock();
                    Fpsm.controller.updateLabel();
                    serial.OpenPort("Modellbahnsteuerung");
                    serial.writeString("echo off\r\n");
                    try
                    {
                        // Two response lines are read and discarded. A read failure is ignored, so
                        // the connection check below still decides the result.
                        serial.GetFullLine();
                        serial.GetFullLine();
                    } catch (Exception e)
                    {
                        //Console Antwort Abfangen
                    }
                    serial.unlock();

                    Fpsm.controller.updateLabel();
                    if (serial.isConnected())
                        Fpsm.controller.askToLoad();

                } catch (Exception e)
                {
                    // Any failure releases the lock, and the next cycle tries again.
                    serial.unlock();
                }
            }
            try
            {
                Thread.sleep(1000);
            } catch (InterruptedException ex)
            {
                Logger.getLogger(PortScanner.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }
}
