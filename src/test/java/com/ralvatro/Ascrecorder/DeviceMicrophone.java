package com.ralvatro.Ascrecorder;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The device's microphone (robolectric.properties): Robolectric's MediaRecorder writes no file, so
 * once recording starts this places a short tone made with ffmpeg at the recorder's output path,
 * as the device's recorder writes it with the app's settings: AAC, mono, 8000 Hz.
 */
@Implements(MediaRecorder.class)
public class DeviceMicrophone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void start() {
        super.start();
        try {
            File tone = File.createTempFile("microphone", ".mp4");
            // Three seconds of 440 Hz, mono AAC at 8000 Hz, the format the app records in.
            Media.ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=8000:duration=3", "-ac", "1", "-c:a", "aac", tone.getPath());
            // The recorder may already have created its output file, so it is replaced.
            Files.copy(tone.toPath(), new File(getOutputPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // A tone that can't be made fails the test rather than leaving the recorder without a
            // file.
            throw new AssertionError(e);
        }
    }
}
