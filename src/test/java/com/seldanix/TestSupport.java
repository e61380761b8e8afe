package com.seldanix;

import android.os.Looper;

import com.seldanix.backend.BackendStub;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class TestSupport {
    public static final byte[] APK = "the served package".getBytes();

    /** Runs the main looper, where the app's network results arrive, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The backend stand-in under this app's name, offering version 5 by the given update method. */
    public static BackendStub startBackend(String updateMethod) throws IOException {
        File apk = File.createTempFile("upgrade", ".apk");
        Files.write(apk.toPath(), APK);
        return BackendStub.start(RuntimeEnvironment.getApplication().getString(R.string.app_name), "5", updateMethod, apk);
    }
}
