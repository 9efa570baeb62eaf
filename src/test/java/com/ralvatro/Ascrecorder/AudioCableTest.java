/*
 * Tests the audio cable client against a running AudioServer and against a scripted socket server,
 * both on port 4444. It also tests that reports reach the device log and that the start sound
 * beeps. Each test starts the app through Host and points TMP_FOLDER at a JUnit temporary folder,
 * where SoundClient saves file.wav.
 */
package com.ralvatro.Ascrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.ToneGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import audiocable.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCableTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void cableRecordingIsFetchedFromTheServerIntoTheTempFolder() throws Exception {
        Host.start();
        Globals.TMP_FOLDER = temp.getRoot().getPath();
        AudioServer server = new AudioServer(4444);
        server.start();
        try {
            // A client made while the server listens reports a network.
            SoundClient start = new SoundClient(0, 0);
            assertFalse(start.NO_NETWORK);
            start.start();
            // Waiting for the start command to finish makes the sleep below time the recording
            // itself.
            start.join();
            Thread.sleep(1500);
            SoundClient stop = new SoundClient(1, 0);
            assertEquals(0, (int) stop.stopRecording());
            stop.getFile();
        } finally {
            server.close();
        }
        // The 1.5 s recording is accepted at anything from 1.1 to 1.9 seconds.
        assertEquals(1.5, Media.duration(new File(temp.getRoot(), "file.wav")), 0.4);
        // Once the server is closed, a new client reports no network.
        assertTrue(new SoundClient(0, 0).NO_NETWORK);
    }

    @Test
    public void aServerThatHangsUpFailsTheCommandAndTheFileComesWhole() throws Exception {
        Host.start();
        Globals.TMP_FOLDER = temp.getRoot().getPath();
        // An empty reply means the server hangs up without answering: the hello fails, and getFile
        // must still return without throwing.
        try (ServerSocket server = answering(new byte[0])) {
            assertFalse(new SoundClient(1, 0).sendHelo());
            new SoundClient(1, 0).getFile();
        }
        // a PC server sends the file's bytes right behind its reply
        try (ServerSocket server = answering("SEND_FILE\nRIFF....WAVE".getBytes())) {
            new SoundClient(1, 0).getFile();
        }
        // Only the bytes after the "SEND_FILE" line end up in the file.
        assertEquals("RIFF....WAVE", new String(Files.readAllBytes(new File(temp.getRoot(), "file.wav").toPath())));
    }

    /** A server on the cable's port that answers each command with the given bytes and hangs up. */
    private static ServerSocket answering(byte[] reply) throws IOException {
        // The initializer binds and starts the answering thread while the object is built, so the
        // server already listens when answering returns.
        return new ServerSocket() {
            private final Thread answerer = new Thread(() -> {
                while (true) {
                    try (Socket s = accept()) {
                        // Reads up to 64 bytes of the command before it replies.
                        s.getInputStream().read(new byte[64]);
                        s.getOutputStream().write(reply);
                    } catch (IOException closed) {
                        // accept throws once the socket is closed, which ends the thread.
                        return;
                    }
                }
            });

            {
                // Lets the next server bind port 4444 again right after the last one closed.
                setReuseAddress(true);
                bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 4444));
                answerer.start();
            }

            /** The port is free only once the answerer has left accept(). */
            @Override
            public void close() throws IOException {
                super.close();
                try {
                    answerer.join();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    @Test
    public void reportsGoToTheDeviceLogAndTheStartSoundBeeps() {
        MainActivity main = Host.start();
        new Utils(main).writeLog("Where", new Exception("boom"));
        // writeLog is expected to log under the tag "Ascrecorder report", with the place as
        // message and the exception attached.
        assertTrue(ShadowLog.getLogsForTag("Ascrecorder report").stream()
                .anyMatch(log -> log.msg.equals("Where") && log.throwable.getMessage().equals("boom")));

        SoundClient.playStartSound();
        // Robolectric's tone generator shadow records each tone played, so the first one must be
        // the beep.
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
    }
}
