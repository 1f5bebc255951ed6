// Stand-in for com.google.firebase.storage.StorageReference (Firebase is not served here): a path in the
// one local file store (StandInStore) that serves every bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = normalize(path);
    }

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                sb.append(sb.length() > 0 ? "/" : "").append(segment);
            }
        }
        return sb.toString();
    }

    public StorageReference child(String pathString) {
        // An empty pathString leaves the path unchanged after normalize, where the real child
        // throws IllegalArgumentException for a null or empty name.
        return new StorageReference(storage, path + "/" + pathString);
    }

    public String getPath() {
        return "/" + path;
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        StandInStore.post(() -> {
            File f = StandInStore.find(path);
            if (f != null) {
                source.setResult(Uri.fromFile(f));
            } else {
                source.setException(StorageException.notFound());
            }
        });
        return source.getTask();
    }

    public Task<StorageMetadata> getMetadata() {
        final TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        StandInStore.post(() -> {
            StorageMetadata metadata = StandInStore.metadata(path);
            if (metadata != null) {
                source.setResult(metadata);
            } else {
                source.setException(StorageException.notFound());
            }
        });
        return source.getTask();
    }

    public Task<Void> delete() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        StandInStore.post(() -> {
            if (StandInStore.remove(path)) {
                source.setResult(null);
            } else {
                source.setException(StorageException.notFound());
            }
        });
        return source.getTask();
    }

    /** Copies the object into destinationFile, reporting progress. */
    public FileDownloadTask getFile(final File destinationFile) {
        final FileDownloadTask task = new FileDownloadTask();
        new StandInStore.Transfer() {
            @Override
            InputStream openSource() throws Exception {
                File f = StandInStore.find(path);
                if (f == null) {
                    throw StorageException.notFound();
                }
                total = f.length();
                return new FileInputStream(f);
            }

            @Override
            OutputStream openDestination() throws Exception {
                return new FileOutputStream(destinationFile);
            }

            @Override
            void onProgress() {
                task.progress(task.new TaskSnapshot(done, total));
            }

            @Override
            void onFinished() {
                task.succeed(task.new TaskSnapshot(done, total));
            }

            @Override
            void onFailed(Exception e) {
                task.fail(StorageException.from(e));
            }
        }.start();
        return task;
    }

    /** Reads the Uri's bytes (file, content or android.resource), then stores them with progress. */
    public UploadTask putFile(final Uri uri) {
        final UploadTask task = new UploadTask();
        new StandInStore.Transfer() {
            private File staged;

            @Override
            InputStream openSource() throws Exception {
                // The whole source is copied into a staging file before the first progress report,
                // so total is known up front and nothing is reported while that copy runs.
                staged = File.createTempFile("upload", null, StandInStore.root());
                try (InputStream in = StandInStore.open(uri); OutputStream out = new FileOutputStream(staged)) {
                    byte[] buffer = new byte[StandInStore.CHUNK];
                    int n;
                    while ((n = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, n);
                    }
                }
                total = staged.length();
                return new FileInputStream(staged);
            }

            @Override
            OutputStream openDestination() throws Exception {
                return new FileOutputStream(StandInStore.fileFor(path));
            }

            @Override
            void onProgress() {
                task.progress(task.new TaskSnapshot(done, total, null));
            }

            @Override
            void onFinished() {
                StandInStore.stored(path, StandInStore.guessContentType(uri, staged));
                staged.delete();
                task.succeed(task.new TaskSnapshot(done, total, StandInStore.metadata(path)));
            }

            @Override
            void onFailed(Exception e) {
                if (staged != null) {
                    staged.delete();
                }
                task.fail(StorageException.from(e));
            }
        }.start();
        return task;
    }
}
