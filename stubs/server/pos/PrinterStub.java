/*
 * Stand-in for the network receipt printer, a device that can't be had here. It accepts
 * connections on 127.0.0.1:9100, as NetworkPrinter opens them, keeps each connection's bytes as
 * one slip, and writes the slip's text (GBK) to standard output with the ESC/POS commands left out.
 *
 * Start: java stubs/server/pos/PrinterStub.java
 */
package pos;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PrinterStub {
    private final ServerSocket socket;
    private final List<byte[]> slips = new ArrayList<>();
    private final Thread accept;

    public PrinterStub(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        accept = new Thread(this::acceptLoop, "printer-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws IOException {
        new PrinterStub(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("printer stand-in on 127.0.0.1:9100");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }

    /** The bytes of each connection that had any, in the order they closed. */
    public synchronized List<byte[]> slips() {
        return new ArrayList<>(slips);
    }

    /** Closes the port and waits until the accepting thread has let go of it. */
    public void stop() throws IOException, InterruptedException {
        socket.close();
        accept.join(2000);
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                new Thread(() -> receive(client)).start();
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void receive(Socket client) {
        try (Socket c = client; InputStream in = c.getInputStream()) {
            byte[] data = in.readAllBytes();
            if (data.length > 0) {
                synchronized (this) {
                    slips.add(data);
                }
                System.out.println(text(data));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The printed text: ESC (0x1B), GS (0x1D) and FS (0x1C) commands are skipped with their parameters. */
    public static String text(byte[] data) {
        byte[] out = new byte[data.length];
        int n = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if (b == 0x1B || b == 0x1D || b == 0x1C) {
                int cmd = i + 1 < data.length ? data[i + 1] & 0xff : 0;
                if (b == 0x1D && cmd == 'V') i += (i + 2 < data.length && (data[i + 2] & 0xff) >= 65) ? 3 : 2;
                else if (b == 0x1B && cmd == 'p') i += 4;
                else if (cmd == '@' || (b == 0x1C && (cmd == '&' || cmd == '.'))) i += 1;
                else i += 2;
            } else {
                out[n++] = (byte) b;
            }
        }
        return new String(out, 0, n, Charset.forName("GBK"));
    }
}
