// Stand-in for the PC audio server ("audio cable") that the app's SoundClient talks to on TCP
// port 4444: it speaks the same bare-word protocol on loopback, and since there is no PC sound
// card here the "recording" it sends back is a 440 Hz tone as long as the START/STOP gap.
package audiocable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class AudioServer {
    private static final String[] WORDS = {
            "HELO", "PREPARED", "START_RECORD", "STOP_RECORD", "GET_FILE", "FINISH"};
    private static final int SAMPLE_RATE = 44100;

    private final ServerSocket serverSocket;
    private Thread acceptor;

    // Recording state is server-wide: START_RECORD and STOP_RECORD arrive on different connections.
    private volatile long startMillis = -1;
    private volatile long stopMillis = -1;

    public AudioServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public void start() {
        acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    Thread t = new Thread(() -> serve(s), "AudioServer-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // Server socket closed, or a failed accept: the loop condition decides.
                }
            }
        }, "AudioServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Returns once the acceptor has left accept(), so the port is free again. */
    public void close() {
        try {
            serverSocket.close();
            acceptor.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            StringBuilder pending = new StringBuilder();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) > 0) {
                pending.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                String word;
                while ((word = takeWord(pending)) != null) {
                    if (!handle(word, out)) {
                        return; // FINISH or GET_FILE: connection is closed
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // Client went away; nothing to do.
        }
    }

    /**
     * Takes the known word at the start of the buffer, dropping leading bytes that cannot begin
     * one. Returns null when the buffer is empty or holds only the start of a word so far.
     */
    private static String takeWord(StringBuilder pending) {
        while (pending.length() > 0) {
            boolean couldGrow = false;
            for (String w : WORDS) {
                if (pending.length() >= w.length()) {
                    if (pending.substring(0, w.length()).equals(w)) {
                        pending.delete(0, w.length());
                        return w;
                    }
                } else if (w.startsWith(pending.toString())) {
                    couldGrow = true;
                }
            }
            if (couldGrow) {
                return null;
            }
            pending.deleteCharAt(0); // unknown input is ignored
        }
        return null;
    }

    /** Replies to one command; returns false when the connection should be closed. */
    private boolean handle(String word, OutputStream out) throws IOException, InterruptedException {
        switch (word) {
            case "HELO":
                reply(out, "WELCOME");
                return true;
            case "PREPARED":
                reply(out, "READY");
                return true;
            case "START_RECORD":
                startMillis = System.currentTimeMillis();
                stopMillis = -1;
                reply(out, "RECORDING");
                return true;
            case "STOP_RECORD":
                stopMillis = System.currentTimeMillis();
                reply(out, "STOPPED");
                return true;
            case "GET_FILE":
                reply(out, "SEND_FILE");
                writeWav(out, recordedMillis());
                out.flush();
                return false;
            default: // FINISH
                return false;
        }
    }

    private static void reply(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private long recordedMillis() {
        long start = startMillis;
        long stop = stopMillis;
        if (start < 0 || stop <= start) {
            return 1000;
        }
        return stop - start;
    }

    /** 16-bit PCM mono 44100 Hz WAV holding a 440 Hz sine tone of the given length. */
    private static void writeWav(OutputStream out, long millis) throws IOException {
        int samples = (int) (millis * SAMPLE_RATE / 1000);
        int dataBytes = samples * 2;

        ByteArrayOutputStream header = new ByteArrayOutputStream(44);
        header.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(header, 36 + dataBytes);
        header.write("WAVE".getBytes(StandardCharsets.US_ASCII));
        header.write("fmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(header, 16);               // fmt chunk size
        writeShort(header, 1);              // PCM
        writeShort(header, 1);              // mono
        writeInt(header, SAMPLE_RATE);
        writeInt(header, SAMPLE_RATE * 2);  // byte rate
        writeShort(header, 2);              // block align
        writeShort(header, 16);             // bits per sample
        header.write("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(header, dataBytes);
        header.writeTo(out);

        byte[] chunk = new byte[8192];
        int pos = 0;
        for (int i = 0; i < samples; i++) {
            short v = (short) Math.round(0.3 * Short.MAX_VALUE
                    * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
            chunk[pos++] = (byte) v;
            chunk[pos++] = (byte) (v >> 8);
            if (pos == chunk.length) {
                out.write(chunk, 0, pos);
                pos = 0;
            }
        }
        out.write(chunk, 0, pos);
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }
}
