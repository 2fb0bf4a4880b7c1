/*
 * Stand-in for Firebase Storage, which no registry here serves: objects kept in memory by bucket and
 * path, made anew at each start of the application. A download URL is served by a small HTTP server
 * on 127.0.0.1 (any free port) in this process, so the app's own HttpURLConnection downloads work.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    private static volatile FirebaseStorage instance;
    private static HttpServer server;
    private final Application app = ActivityThread.currentApplication();
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public static synchronized FirebaseStorage getInstance() {
        // Firebase returns one instance per FirebaseApp, but this stub makes a new, empty one
        // whenever the current Application changes.
        if (instance == null || instance.app != ActivityThread.currentApplication()) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** A reference from a gs://bucket/path URL. */
    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(this, url.replaceFirst("^gs://", "").replaceAll("/+$", ""));
    }

    /** The http URL at which the object at bucket/path is served. */
    static synchronized String url(String path) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                byte[] bytes = instance.objects.get(exchange.getRequestURI().getPath().substring(1));
                exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                if (bytes != null) {
                    exchange.getResponseBody().write(bytes);
                }
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }
}
