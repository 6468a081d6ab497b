package com.dramevik.baobei;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Test helper: starts the backend stand-in (stubs/server) on a free port, points the JVM's HTTP
 * proxy at it, so that the app's own URLs reach it, and waits for the app's asynchronous callbacks.
 */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    /** Starts the stand-in once per test JVM, with the data folder that the build names. */
    public static synchronized BackendServer start() {
        if (server == null) {
            String data = System.getProperty("stubserver.data", "stubs/server/data");
            try {
                server = BackendServer.start(0, new File(data));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app's callback did not come in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
