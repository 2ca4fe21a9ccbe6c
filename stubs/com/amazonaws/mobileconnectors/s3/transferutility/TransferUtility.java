// Stand-in for the AWS SDK's TransferUtility: S3 can't be reached, so upload copies the file into a local
// folder as <folder>/<bucket>/<key> (folder: the system property s3.upload.dir, by default
// target/s3-uploads from the working directory). The copy is made at once; its outcome is then reported
// to the observer's listener on the main thread (so the listener set after upload() returns hears it):
// progress and COMPLETED, or onError and FAILED when the copy fails.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final AmazonS3Client s3;
    private final Context context;

    public TransferUtility(AmazonS3Client s3, Context context) {
        this.s3 = s3;
        this.context = context;
    }

    public TransferObserver upload(String bucket, String key, File file) {
        final TransferObserver observer = new TransferObserver(nextId.getAndIncrement());
        final int id = observer.getId();
        File target = new File(new File(System.getProperty("s3.upload.dir", "target/s3-uploads"), bucket), key);
        long copied;
        IOException failure = null;
        try {
            copied = copy(file, target);
        } catch (IOException e) {
            copied = 0;
            failure = e;
        }
        final long bytes = copied;
        final IOException error = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TransferListener listener = observer.getTransferListener();
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(id, error);
                    listener.onStateChanged(id, TransferState.FAILED);
                } else {
                    listener.onProgressChanged(id, bytes, bytes);
                    listener.onStateChanged(id, TransferState.COMPLETED);
                }
            }
        });
        return observer;
    }

    private static long copy(File source, File target) throws IOException {
        File folder = target.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Could not create " + folder);
        }
        long total = 0;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
        }
        return total;
    }
}
