package com.ralvatro.Ascrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the host system's part for the app in Robolectric, and no more. It starts the app the way
 * Android does, from the manifest's launcher activity, and then, like the system: answers the
 * screen-capture permission request (granted through a stand-in projection, unless a test refuses
 * it), provides the device's H.264 encoder (a stand-in: nothing feeds it frames here), and creates
 * and destroys the services the app starts and stops. The device's shared storage is Robolectric's
 * external storage folder, the user has allowed storage and microphone, and the audio-cable
 * setting points at this machine.
 */
class Host {

    static boolean grantCapture = true;
    static ActivityController<MainActivity> mainController;
    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Launches the app from its launcher activity and runs the main looper until MainActivity shows. */
    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // These are static and outlive a test, so each start resets them.
        grantCapture = true;
        services.clear();
        // commit, not apply, so the settings are on disk before the app reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("PREF_SDCARD_FOLDER", Environment.getExternalStorageDirectory().getAbsolutePath())
                .putString(Constants.PREF_AUDIO_CABLE_HOST, "127.0.0.1")
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The encoder copies its input to its output unchanged, with 64000-byte buffers.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64000, 64000, (in, out) -> out.put(in)));

        mainController = null;
        // The launcher activity starts the next one; its intent is awaited for up to 30 s and that
        // activity is launched in turn.
        Activity launcher = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        pump(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null, 30000);
        return launch(next[0]);
    }

    /** Starts an activity that was asked for and brings it to the front, as the system does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            // Kept so system() can answer MainActivity's capture request.
            if (controller.get() instanceof MainActivity) {
                mainController = (ActivityController<MainActivity>) controller;
            }
            // One pass runs the work the activity posted while being set up.
            pump(() -> true, 0);
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, and the system's answers to the app, until done or the timeout. */
    static void pump(BooleanSupplier done, long timeoutMillis) {
        // A timeout of 0 still makes one pass, since done is checked before the time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            system();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            try {
                // Gives the app's background threads time between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void system() {
        Application app = RuntimeEnvironment.getApplication();
        if (mainController != null) {
            MainActivity main = mainController.get();
            // Peeked first, so a request other than screen capture stays queued for the test.
            ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
            Intent capture = ((MediaProjectionManager) app.getSystemService(Activity.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
            // filterEquals compares action, data, type, component and categories, not extras.
            if (request != null && request.intent.filterEquals(capture)) {
                // Taken off the queue so the same request is never answered twice.
                shadowOf(main).getNextStartedActivityForResult();
                if (grantCapture) {
                    Bundle grant = new Bundle();
                    // The projection goes back as the binder MediaProjectionManager reads from the
                    // result.
                    grant.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Projection());
                    shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtras(grant));
                } else {
                    shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
                }
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // A service started again gets another start command on the same instance, as a
            // running service does on Android.
            ServiceController<? extends Service> service = services.get(started.getComponent().getClassName());
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(started.getComponent().getClassName(), service);
            }
            service.withIntent(started).startCommand(0, 1);
        }
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            // Removed so that a later start creates a fresh instance.
            ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /** The system's screen-capture grant: a projection that takes the app's callbacks. */
    static class Projection extends IMediaProjection.Stub {
        /**
         * Set by stop(), so a test can check that the app ended the projection.
         */
        boolean stopped = false;

        public void start(IMediaProjectionCallback callback) {}
        public void stop() { stopped = true; }
        public boolean canProjectAudio() { return false; }
        public boolean canProjectVideo() { return true; }
        public boolean canProjectSecureVideo() { return false; }
        /**
         * Flags pass through unchanged, so the virtual display gets exactly what the app asked
         * for.
         */
        public int applyVirtualDisplayFlags(int flags) { return flags; }
        public void registerCallback(IMediaProjectionCallback callback) {}
        public void unregisterCallback(IMediaProjectionCallback callback) {}
        public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        public int getTaskId() { return -1; }
        public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {}
        public void setTaskId(int taskId) {}
        public boolean isValid() { return true; }
        public void notifyVirtualDisplayCreated(int displayId) {}
    }
}
