package com.ralvatro.Ascrecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Media made and measured with the host's ffmpeg, ffprobe and sox, for the tests. */
class Media {

    /**
     * Runs a host command to its end and returns its output and error text as one string; failing
     * to start it or being interrupted fails the test.
     */
    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // With stdin closed at once, a tool that would read input sees end of file instead of
            // waiting.
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            // All output is read before waitFor, so a chatty process cannot block on a full pipe.
            in.transferTo(out);
            process.waitFor();
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void ffmpeg(String... args) {
        // "-y" overwrites an existing output, so a rerun does not stop at ffmpeg's prompt; "-v
        // error" keeps the output to errors.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        run(command.toArray(new String[0]));
    }

    /**
     * A 4 s test-card video whose sound is 1 s of silence, then a quiet 440 Hz tone: H.264 keyed as
     * ScreenRecorder keys it, and sound as the app's microphone records it (AAC, mono, 8000 Hz).
     */
    static File video(File file) {
        file.getParentFile().mkdirs();
        // The escaped commas stay inside the aevalsrc expression. -g is frame rate times interval:
        // at 30 frames per second and 2 s it would be 60, one keyframe every 2 s.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=" + ScreenRecorder.FRAME_RATE + ":duration=4",
                "-f", "lavfi", "-i", "aevalsrc=if(gte(t\\,1)\\,0.1*sin(2*PI*440*t)\\,0):s=8000:d=4",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-profile:v", "baseline",
                "-g", String.valueOf(ScreenRecorder.FRAME_RATE * ScreenRecorder.IFRAME_INTERVAL),
                "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    /** A WAV of a tone at the given frequency and amplitude, 4 s, mono at 44100 Hz. */
    static File tone(File file, int frequency, double amplitude) {
        ffmpeg("-f", "lavfi", "-i", "aevalsrc=" + amplitude + "*sin(2*PI*" + frequency + "*t):s=44100:d=4", file.getPath());
        return file;
    }

    /** The types of a file's streams, e.g. "video,audio". */
    static String streams(File file) {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath())
                .trim().replace("\n", ",");
    }

    /**
     * The container's duration in seconds as ffprobe prints it, e.g. "4.000000".
     */
    static double duration(File file) {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).trim());
    }

    /** sox's "stat" of a file's sound, mono, after an optional ffmpeg audio filter: one value by its name. */
    static double stat(File file, String filter, String name) {
        // Goes through sh so the WAV on stdout pipes into sox; sox writes its stat table to
        // stderr, which run merges in.
        String stat = run("sh", "-c", "ffmpeg -v error -i '" + file.getPath() + "' -map 0:a -ac 1 "
                + (filter == null ? "" : "-af " + filter + " ") + "-f wav - | sox -t wav - -n stat");
        // The name must match sox's spacing exactly, e.g. "RMS     amplitude"; a name not found
        // makes substring throw.
        String line = stat.substring(stat.indexOf(name));
        // The value runs from the colon to the end of that line.
        return Double.parseDouble(line.substring(line.indexOf(':') + 1, line.indexOf('\n')).trim());
    }

    /** When the sound of a file first rises above silence, in seconds. */
    static double soundStart(File file) {
        // Silence is anything under -40 dB that lasts at least 0.3 s.
        String out = run("ffmpeg", "-i", file.getPath(), "-map", "0:a", "-af", "silencedetect=noise=-40dB:d=0.3", "-f", "null", "-");
        int end = out.indexOf("silence_end: ");
        // Sound from the very start, or silence that never ends, gives 0.
        if (out.indexOf("silence_start: 0") < 0 || end < 0) {
            return 0;
        }
        // 13 is the length of "silence_end: "; the number runs to the next space, e.g.
        // "silence_end: 1.0023 |" gives 1.0023.
        return Double.parseDouble(out.substring(end + 13, out.indexOf(' ', end + 13)).trim());
    }
}
