/*
 * One local HTTP server is shared by the whole test JVM, and the app's plain HTTP traffic is
 * routed to it through the http.proxyHost and http.proxyPort system properties, so the app's URLs
 * need no change. offline and answering change only the proxy port while a Runnable runs, and
 * restore it in finally. Because they restore the port that start set, start must have run first.
 * await lets a test wait for results the app posts to the main looper.
 */
package com.dramevik.baobei;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Test helper: starts the backend stand-in (stubs/server) on a free port, points the JVM's HTTP
 * proxy at it, so that the app's own URLs reach it, and waits for the app's asynchronous callbacks.
 */
public final class Backend {
    /**
     * Null until the first successful start, then kept for the life of the JVM.
     */
    private static BackendServer server;

    private Backend() {
    }

    /** Starts the stand-in once per test JVM, with the data folder that the build names. */
    public static synchronized BackendServer start() {
        // The method is synchronized, so two callers cannot both see null and start two servers.
        if (server == null) {
            // The stubserver.data property can move the data folder; otherwise the path is taken
            // relative to the working directory.
            String data = System.getProperty("stubserver.data", "stubs/server/data");
            try {
                // Port 0 asks the system for any free port, which the proxy property below reads
                // back from the server.
                server = BackendServer.start(0, new File(data));
            } catch (Exception e) {
                // Failures become unchecked so that @Before methods need no throws clause; server
                // stays null, so a later call tries again.
                throw new IllegalStateException(e);
            }
            // These properties steer HttpURLConnection for http URLs only; https traffic would
            // read https.proxyHost, which is never set here.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is checked only after the condition, so a condition that already holds
        // never fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles first, so callbacks that are already posted run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app's callback did not come in time");
            }
            try {
                // The short sleep gives background threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and await returns without the condition, so
                // the caller's next assertion reports the failure.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs r with the backend out of reach: the proxy points at a closed port. */
    public static void offline(Runnable r) throws IOException {
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 finds a free port; closing the socket at the end of the try block
        // leaves that port refusing connections.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        try {
            r.run();
        } finally {
            // Restored in finally, so a failing r does not leave later tests offline.
            System.setProperty("http.proxyPort", port);
        }
    }

    /**
     * Runs r with the proxy at a backend that answers every request with answer, then points it back;
     * returns the request bodies.
     */
    public static List<String> answering(String answer, Runnable r) throws IOException {
        // Copy-on-write, because the server's handler thread adds bodies while the test thread may
        // read the list.
        List<String> got = new CopyOnWriteArrayList<String>();
        // Binds to loopback on a free port; a backlog of 0 means the system default.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] b = answer.getBytes(StandardCharsets.UTF_8);
        s.createContext("/", x -> {
            // Every path and method is answered alike: the body is recorded, then the same bytes
            // are sent with status 200 and their exact length.
            got.add(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
        try {
            r.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            // stop(0) closes at once, without waiting for open exchanges.
            s.stop(0);
        }
        return got;
    }
}
