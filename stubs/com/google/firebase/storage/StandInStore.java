// Stand-in helper for Firebase Storage (not served here): the one local file store behind every bucket,
// keyed by object path; objects live in a temp directory for the life of the process.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

final class StandInStore {
    static final int CHUNK = 256 * 1024;
    private static File root;
    private static int counter;
    private static final Map<String, File> OBJECTS = new HashMap<>();
    private static final Map<String, String> CONTENT_TYPES = new HashMap<>();
    private static final Map<String, String> PATH_OF_FILE = new HashMap<>();

    private StandInStore() {}

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static Context context() {
        return ActivityThread.currentApplication();
    }

    static synchronized File root() throws IOException {
        if (root == null) {
            // Objects live in a fresh temp directory, so unlike a real bucket nothing survives a
            // process restart.
            root = Files.createTempDirectory("firebase-storage").toFile();
        }
        return root;
    }

    /** The stored file of an object, or null if there is none. */
    static synchronized File find(String path) {
        File f = OBJECTS.get(path);
        return f != null && f.isFile() ? f : null;
    }

    /** The file an object is (to be) stored in; one file per path, kept across overwrites. */
    static synchronized File fileFor(String path) throws IOException {
        File f = OBJECTS.get(path);
        if (f == null) {
            String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
            f = new File(root(), (++counter) + "-" + name);
            OBJECTS.put(path, f);
            PATH_OF_FILE.put(f.getAbsolutePath(), path);
        }
        return f;
    }

    static synchronized void stored(String path, String contentType) {
        CONTENT_TYPES.put(path, contentType);
    }

    static synchronized boolean remove(String path) {
        File f = find(path);
        OBJECTS.remove(path);
        CONTENT_TYPES.remove(path);
        return f != null && f.delete();
    }

    static synchronized StorageMetadata metadata(String path) {
        File f = find(path);
        if (f == null) {
            return null;
        }
        String type = CONTENT_TYPES.get(path);
        return new StorageMetadata(type != null ? type : "application/octet-stream", f.length());
    }

    /** The object path behind a gs:// URL or a download URL this store issued, or null. */
    static synchronized String pathFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if ("gs".equals(uri.getScheme())) {
            String p = uri.getPath();
            return p == null ? "" : StorageReference.normalize(p);
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return PATH_OF_FILE.get(new File(uri.getPath()).getAbsolutePath());
        }
        return null;
    }

    /** Opens what a Uri points at: a file, or content:// and android.resource:// through the app. */
    static InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        Context context = context();
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme()) && isResourceId(uri)) {
            return context.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private static boolean isResourceId(Uri uri) {
        return uri.getPathSegments().size() == 1 && uri.getLastPathSegment().matches("\\d+");
    }

    /** Content type from the ContentResolver, then the file name, then the bytes themselves. */
    static String guessContentType(Uri uri, File data) {
        String type = null;
        String name = uri.getLastPathSegment();
        try {
            Context context = context();
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                type = context.getContentResolver().getType(uri);
            } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme()) && isResourceId(uri)) {
                TypedValue value = new TypedValue();
                context.getResources().getValue(Integer.parseInt(name), value, true);
                name = value.string != null ? value.string.toString() : null;
            }
        } catch (RuntimeException e) {
            // no type from the app: fall back to the name and the bytes
        }
        if (type == null && name != null && name.lastIndexOf('.') >= 0) {
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(name);
            }
        }
        if (type == null) {
            try (InputStream in = new BufferedInputStream(new FileInputStream(data))) {
                type = URLConnection.guessContentTypeFromStream(in);
            } catch (IOException e) {
                // leave it unknown
            }
        }
        return type != null ? type : "application/octet-stream";
    }

    /** Copies in chunks on the main looper, one chunk per message, reporting each step. */
    abstract static class Transfer implements Runnable {
        private InputStream in;
        private OutputStream out;
        private final byte[] buffer = new byte[CHUNK];
        long total;
        long done;

        /** Opens the source and destination and sets total; called in the first step. */
        abstract InputStream openSource() throws Exception;

        abstract OutputStream openDestination() throws Exception;

        abstract void onProgress();

        abstract void onFinished() throws Exception;

        abstract void onFailed(Exception e);

        void start() {
            post(this);
        }

        /**
         * Each chunk's file reads and writes run on the main thread, where the real SDK transfers
         * on its own background executors and only posts listener calls to the main thread.
         */
        @Override
        public void run() {
            try {
                if (in == null) {
                    in = openSource();
                    out = openDestination();
                }
                int n = 0;
                int r;
                while (n < buffer.length && (r = in.read(buffer, n, buffer.length - n)) >= 0) {
                    n += r;
                }
                out.write(buffer, 0, n);
                done += n;
                onProgress();
                if (n < buffer.length) {
                    in.close();
                    out.close();
                    onFinished();
                } else {
                    post(this);
                }
            } catch (Exception e) {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException ignored) {
                    // already failing
                }
                onFailed(e);
            }
        }
    }
}
