/*
 * Two Robolectric tests of Utils on a host prepared by Host.start(). The first turns ROOT_MODE on
 * while the daemon folder and a script are created, waits for the app's chmod, and checks that
 * both are rwx for the owner only. The second plays the root daemon on its own thread: it watches
 * for the getFbFfmpeg.dat script, deletes it and writes a reply to getFbFfmpeg.end. The first two
 * replies are errors and the third is a bgra stream line, and getInfoScreen must end with
 * FRAME_BUFFER_CODEC set to "bgra". It then checks that an empty CPUS list leads
 * setProfileGoodSdGoodCpu to a framerate of 12.
 */
package com.ralvatro.Ascrecorder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void theRootDaemonsFolderAndScriptsAreTheAppsAlone() throws Exception {
        Utils utils = new Utils(Host.start());
        // Globals fields are static and shared by every test in the JVM, so the flag is on only
        // for these two calls and is reset at once.
        Globals.ROOT_MODE = true; // a rooted device: the daemon runs the scripts as root
        utils.createDirectories();
        utils.createFile("echo", "doaudio.dat");
        Globals.ROOT_MODE = false;
        Thread.sleep(1000); // the app's chmod runs on its own
        // "rwx------" is mode 700: read, write and execute for the owner, and nothing for group or
        // others.
        assertEquals("rwx------", mode(Globals.DAEMON_FOLDER));
        assertEquals("rwx------", mode(Globals.DAEMON_FOLDER + "/doaudio.dat"));
    }

    private static String mode(String path) throws Exception {
        // Needs a POSIX file system; on any other file system getPosixFilePermissions throws
        // UnsupportedOperationException.
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(path)));
    }

    @Test
    public void firstRunConfigurationKeepsAPixelFormatFoundOnTheThirdTryAndAnEmptyCpuList() throws Exception {
        Utils utils = new Utils(Host.start());
        // the root daemon's part: ffmpeg's answer on the framebuffer, the format only the third time
        Thread daemon = new Thread(() -> {
            File script = new File(Globals.DAEMON_FOLDER, "getFbFfmpeg.dat");
            try {
                // asked only grows when a script is answered, and each loop step sleeps 200 ms, so
                // the thread answers exactly three requests and then ends. Requests 1 and 2 get
                // the error and request 3 gets the stream line.
                for (int asked = 1; asked <= 3; Thread.sleep(200)) {
                    if (script.exists()) {
                        Thread.sleep(200);
                        script.delete();
                        Files.write(Paths.get(Globals.DAEMON_FOLDER, "getFbFfmpeg.end"), (asked++ < 3 ? "fb0: Input/output error"
                                : "Stream #0:0: Video: rawvideo (BGRA / 0x41524742), bgra, 320x480, 29.97 fps").getBytes());
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        daemon.start();
        // This can only pass if getInfoScreen asks again after each of the two error replies.
        utils.getInfoScreen();
        assertEquals("bgra", Globals.FRAME_BUFFER_CODEC);

        Globals.CPUS = new ArrayList(); // /proc/cpuinfo without a BogoMIPS line
        Utils.setProfileGoodSdGoodCpu();
        // 12 is the framerate this profile must pick when no BogoMIPS values were found.
        assertEquals(12, (int) Globals.FRAMERATE);
    }
}
