/*
 * Stand-in for the T-Scanner sensor, a networked thermometer that this machine lacks; written from
 * the calls that Refresher makes. It listens on loopback; each connection sends one tag byte:
 * 'T' is answered with the next of the temperatures it was started with (the last one repeats, and
 * one that is no number lets the invalid-value path be tried), 'L' lights the LED, which here is a
 * line on standard output. Start it with:
 *
 *     java stubs/sensor/SensorStub.java PORT TEMPERATURE [TEMPERATURE ...]
 */
package sensor;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SensorStub implements Runnable {

    private final ServerSocket server;
    private final String[] temperatures;
    private int next = 0;
    private int ledsLit = 0;

    /** Listens on the given port (0 picks a free one) and answers with these temperatures in turn. */
    public SensorStub(int port, String... temperatures) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.temperatures = temperatures;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** How many times the LED was lit. */
    public synchronized int getLedsLit() {
        return ledsLit;
    }

    /** Serves on a daemon thread of its own. */
    public SensorStub start() {
        Thread thread = new Thread(this, "sensor-stub");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                InputStream in = client.getInputStream();
                int tag = in.read();
                if (tag == 'T') {
                    client.getOutputStream().write(nextTemperature().getBytes(StandardCharsets.US_ASCII));
                } else if (tag == 'L') {
                    synchronized (this) {
                        ledsLit++;
                    }
                    System.out.println("LED lit");
                }
            } catch (IOException e) {
                // closed, or the client went away: serve the next one
            }
        }
    }

    private synchronized String nextTemperature() {
        String temperature = temperatures[next];
        if (next < temperatures.length - 1) {
            next++;
        }
        return temperature;
    }

    public static void main(String[] args) throws IOException {
        String[] temperatures = new String[args.length - 1];
        System.arraycopy(args, 1, temperatures, 0, temperatures.length);
        SensorStub sensor = new SensorStub(Integer.parseInt(args[0]), temperatures);
        System.out.println("Sensor listening on 127.0.0.1:" + sensor.getPort());
        sensor.run();
    }
}
