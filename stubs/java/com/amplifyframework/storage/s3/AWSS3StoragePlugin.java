// Stand-in for the Amplify S3 storage plugin (com.amplifyframework:aws-storage-s3), which can't
// be had here: a working StoragePlugin for the served Amplify core whose "bucket" is this
// machine's disk. An upload stores the bytes under <files dir>/s3/<key> (replacing an object with
// the same key) and answers the key through onSuccess, or a StorageException through onError;
// keys that are empty or would leave that folder are refused. Callbacks come on a background
// thread. Download, URL, remove and list are not used by the app and throw
// UnsupportedOperationException.
package com.amplifyframework.storage.s3;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.StorageException;
import com.amplifyframework.storage.StoragePlugin;
import com.amplifyframework.storage.operation.StorageDownloadFileOperation;
import com.amplifyframework.storage.operation.StorageGetUrlOperation;
import com.amplifyframework.storage.operation.StorageListOperation;
import com.amplifyframework.storage.operation.StorageRemoveOperation;
import com.amplifyframework.storage.operation.StorageUploadFileOperation;
import com.amplifyframework.storage.operation.StorageUploadInputStreamOperation;
import com.amplifyframework.storage.options.StorageDownloadFileOptions;
import com.amplifyframework.storage.options.StorageGetUrlOptions;
import com.amplifyframework.storage.options.StorageListOptions;
import com.amplifyframework.storage.options.StorageRemoveOptions;
import com.amplifyframework.storage.options.StorageUploadFileOptions;
import com.amplifyframework.storage.options.StorageUploadInputStreamOptions;
import com.amplifyframework.storage.result.StorageDownloadFileResult;
import com.amplifyframework.storage.result.StorageGetUrlResult;
import com.amplifyframework.storage.result.StorageListResult;
import com.amplifyframework.storage.result.StorageRemoveResult;
import com.amplifyframework.storage.result.StorageTransferProgress;
import com.amplifyframework.storage.result.StorageUploadFileResult;
import com.amplifyframework.storage.result.StorageUploadInputStreamResult;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads run one at a time on a single daemon thread: each operation's start queues a job that
 * streams the source into a ".part" file beside the target and moves it over the target only once
 * the copy has finished and was not canceled, so a failed or canceled upload leaves any earlier
 * object under that key in place.
 */
public final class AWSS3StoragePlugin extends StoragePlugin<File> {
    private static final String PLUGIN_KEY = "awsS3StoragePlugin";
    private static final String VERSION = "standin";

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "amplify-s3-standin");
        t.setDaemon(true);
        return t;
    });

    private volatile File root;
    private volatile String bucket;
    private volatile String region;

    public AWSS3StoragePlugin() {
    }

    @Override
    public String getPluginKey() {
        return PLUGIN_KEY;
    }

    /** Takes the plugin's section of amplifyconfiguration.json ("bucket", "region"; may be empty). */
    @Override
    public void configure(JSONObject pluginConfiguration, Context context) throws AmplifyException {
        if (context == null) {
            throw new StorageException("No context to configure the storage plugin with.",
                    "Pass the application context to Amplify.configure.");
        }
        // A missing section, bucket or region is accepted here and the values are only kept,
        // unlike the Amplify plugin, which refuses a configuration that lacks the bucket or the
        // region.
        if (pluginConfiguration != null) {
            bucket = pluginConfiguration.optString("bucket", null);
            region = pluginConfiguration.optString("region", null);
        }
        root = new File(context.getFilesDir(), "s3");
    }

    /** The folder that holds the stored objects (null before configure). */
    @Override
    public File getEscapeHatch() {
        return root;
    }

    @Override
    public String getVersion() {
        // A fixed value in this stub; the Amplify plugin reports its library version.
        return VERSION;
    }

    // ---- uploads ----

    @Override
    public StorageUploadFileOperation<?> uploadFile(String key, File local,
            Consumer<StorageUploadFileResult> onSuccess, Consumer<StorageException> onError) {
        return uploadFile(key, local, StorageUploadFileOptions.defaultInstance(), null, onSuccess, onError);
    }

    @Override
    public StorageUploadFileOperation<?> uploadFile(String key, File local, StorageUploadFileOptions options,
            Consumer<StorageUploadFileResult> onSuccess, Consumer<StorageException> onError) {
        return uploadFile(key, local, options, null, onSuccess, onError);
    }

    @Override
    public StorageUploadFileOperation<?> uploadFile(String key, File local, StorageUploadFileOptions options,
            Consumer<StorageTransferProgress> onProgress, Consumer<StorageUploadFileResult> onSuccess,
            Consumer<StorageException> onError) {
        FileUpload operation = new FileUpload(key, local, onProgress, onSuccess, onError);
        operation.start();
        return operation;
    }

    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(String key, InputStream local,
            Consumer<StorageUploadInputStreamResult> onSuccess, Consumer<StorageException> onError) {
        return uploadInputStream(key, local, StorageUploadInputStreamOptions.defaultInstance(), null, onSuccess, onError);
    }

    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(String key, InputStream local,
            StorageUploadInputStreamOptions options, Consumer<StorageUploadInputStreamResult> onSuccess,
            Consumer<StorageException> onError) {
        return uploadInputStream(key, local, options, null, onSuccess, onError);
    }

    /** Reads the stream to its end on the background thread, then closes it. */
    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(String key, InputStream local,
            StorageUploadInputStreamOptions options, Consumer<StorageTransferProgress> onProgress,
            Consumer<StorageUploadInputStreamResult> onSuccess, Consumer<StorageException> onError) {
        StreamUpload operation = new StreamUpload(key, local, onProgress, onSuccess, onError);
        operation.start();
        return operation;
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    /** Copies the source to the key's file. Returns false (and reports) on failure, false when canceled. */
    private boolean store(String key, Source source, Consumer<StorageTransferProgress> onProgress,
                          Consumer<StorageException> onError, Cancelled cancelled) {
        File target;
        File partial = null;
        try {
            target = fileFor(key);
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            partial = new File(parent, target.getName() + ".part");
            long written = 0;
            try (InputStream in = source.open(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled.get()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    written += n;
                }
            }
            if (cancelled.get()) {
                partial.delete();
                return false;
            }
            Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Progress is reported once, after the move, with current and total both equal to the
            // bytes written; the Amplify plugin reports progress while the transfer runs.
            if (onProgress != null) {
                onProgress.accept(new StorageTransferProgress(written, written));
            }
            return true;
        } catch (StorageException e) {
            report(onError, e);
        } catch (IOException | RuntimeException e) {
            if (partial != null) {
                partial.delete();
            }
            report(onError, new StorageException("Upload of \"" + key + "\" failed: " + e.getMessage(), e,
                    "Check that the source exists and can be read."));
        }
        return false;
    }

    private File fileFor(String key) throws StorageException, IOException {
        File base = root;
        if (base == null) {
            throw new StorageException("The storage plugin is not configured.", "Call Amplify.configure first.");
        }
        if (key == null || key.isEmpty()) {
            throw new StorageException("The key is empty.", "Give the object a non-empty key.");
        }
        File target = new File(base, key);
        String basePath = base.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(basePath) || key.endsWith("/")) {
            throw new StorageException("The key \"" + key + "\" does not name an object.",
                    "Use a key such as folder/name.ext.");
        }
        return target;
    }

    private static void report(Consumer<StorageException> onError, StorageException e) {
        if (onError != null) {
            onError.accept(e);
        }
    }

    private interface Cancelled {
        boolean get();
    }

    private final class FileUpload extends StorageUploadFileOperation<String> {
        private final File local;
        private final Consumer<StorageTransferProgress> onProgress;
        private final Consumer<StorageUploadFileResult> onSuccess;
        private final Consumer<StorageException> onError;
        private volatile boolean cancelled;

        FileUpload(String key, File local, Consumer<StorageTransferProgress> onProgress,
                   Consumer<StorageUploadFileResult> onSuccess, Consumer<StorageException> onError) {
            super(key);
            this.local = local;
            this.onProgress = onProgress;
            this.onSuccess = onSuccess;
            this.onError = onError;
        }

        @Override
        public void start() {
            String key = getRequest();
            executor.execute(() -> {
                Source source = () -> {
                    if (local == null) {
                        throw new IOException("no file given");
                    }
                    return new FileInputStream(local);
                };
                if (store(key, source, onProgress, onError, () -> cancelled) && onSuccess != null) {
                    onSuccess.accept(StorageUploadFileResult.fromKey(key));
                }
            });
        }

        /** Local copies are quick: pausing has no effect. */
        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        /** Stops a copy not yet finished; no callback follows. */
        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final class StreamUpload extends StorageUploadInputStreamOperation<String> {
        private final InputStream local;
        private final Consumer<StorageTransferProgress> onProgress;
        private final Consumer<StorageUploadInputStreamResult> onSuccess;
        private final Consumer<StorageException> onError;
        private volatile boolean cancelled;

        StreamUpload(String key, InputStream local, Consumer<StorageTransferProgress> onProgress,
                     Consumer<StorageUploadInputStreamResult> onSuccess, Consumer<StorageException> onError) {
            super(key);
            this.local = local;
            this.onProgress = onProgress;
            this.onSuccess = onSuccess;
            this.onError = onError;
        }

        @Override
        public void start() {
            String key = getRequest();
            executor.execute(() -> {
                Source source = () -> {
                    if (local == null) {
                        throw new IOException("no input stream given");
                    }
                    return local;
                };
                if (store(key, source, onProgress, onError, () -> cancelled) && onSuccess != null) {
                    onSuccess.accept(StorageUploadInputStreamResult.fromKey(key));
                }
            });
        }

        /**
         * As in FileUpload, pause and resume do nothing here, whereas the Amplify plugin pauses
         * and resumes the running transfer.
         */
        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    // ---- not used by the app ----

    private static UnsupportedOperationException unsupported(String what) {
        return new UnsupportedOperationException(what + " is not provided by the S3 storage stand-in");
    }

    @Override
    public StorageGetUrlOperation<?> getUrl(String key, Consumer<StorageGetUrlResult> onSuccess,
            Consumer<StorageException> onError) {
        throw unsupported("getUrl");
    }

    @Override
    public StorageGetUrlOperation<?> getUrl(String key, StorageGetUrlOptions options,
            Consumer<StorageGetUrlResult> onSuccess, Consumer<StorageException> onError) {
        throw unsupported("getUrl");
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(String key, File local,
            Consumer<StorageDownloadFileResult> onSuccess, Consumer<StorageException> onError) {
        throw unsupported("downloadFile");
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(String key, File local, StorageDownloadFileOptions options,
            Consumer<StorageDownloadFileResult> onSuccess, Consumer<StorageException> onError) {
        throw unsupported("downloadFile");
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(String key, File local, StorageDownloadFileOptions options,
            Consumer<StorageTransferProgress> onProgress, Consumer<StorageDownloadFileResult> onSuccess,
            Consumer<StorageException> onError) {
        throw unsupported("downloadFile");
    }

    @Override
    public StorageRemoveOperation<?> remove(String key, Consumer<StorageRemoveResult> onSuccess,
            Consumer<StorageException> onError) {
        throw unsupported("remove");
    }

    @Override
    public StorageRemoveOperation<?> remove(String key, StorageRemoveOptions options,
            Consumer<StorageRemoveResult> onSuccess, Consumer<StorageException> onError) {
        throw unsupported("remove");
    }

    @Override
    public StorageListOperation<?> list(String path, Consumer<StorageListResult> onSuccess,
            Consumer<StorageException> onError) {
        throw unsupported("list");
    }

    @Override
    public StorageListOperation<?> list(String path, StorageListOptions options,
            Consumer<StorageListResult> onSuccess, Consumer<StorageException> onError) {
        throw unsupported("list");
    }
}
