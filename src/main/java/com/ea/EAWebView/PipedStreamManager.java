package com.ea.EAWebView;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Answers the web view's requests for engine data: the response body is a pipe that is filled
// when the engine hands the data over (LoadNativeDataAsync's callback).
public class PipedStreamManager {
    private static final String TAG = "PipedStreamManager";

    // The requests whose pipe is open; stopWriteManager closes them.
    final Set<PipeWriter> openPipes = new HashSet<>();
    private ExecutorService writer = null;

    public PipedStreamManager(Activity activity) {
    }

    public synchronized void startWriteManager() {
        if (writer != null) return;

        // A pipe write waits for its reader, so each write gets its own thread.
        writer = Executors.newCachedThreadPool();
        Log.d(TAG, "startWriteManager");
    }

    public synchronized void stopWriteManager() {
        if (writer == null) return;

        writer.shutdownNow();
        writer = null;
        for (PipeWriter pipe : openPipes) {
            closeQuietly(pipe.output);
        }
        openPipes.clear();
        Log.d(TAG, "stopWriteManager");
    }

    // Null (the web view's own handling) while stopped.
    public WebResourceResponse loadNativeData(String url) {
        PipeWriter pipe = new PipeWriter(url);
        PipedInputStream input;
        synchronized (this) {
            if (writer == null) return null;
            try {
                input = new PipedInputStream(pipe.output);
            } catch (IOException e) {
                Log.e(TAG, "loadNativeData: " + url, e);
                return null;
            }
            openPipes.add(pipe);
        }

        EAWebView.LoadNativeDataAsync(url, pipe);

        String mimeType = URLConnection.guessContentTypeFromName(url.split("[?#]")[0]);
        return new WebResourceResponse(mimeType != null ? mimeType : "text/plain", "UTF-8", input);
    }

    private synchronized void write(final PipeWriter pipe, final String data) {
        if (writer == null || !openPipes.contains(pipe)) return;

        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
                    pipe.output.write(bytes);
                    EAWebView.totalDownloadSize += bytes.length;
                } catch (IOException e) {
                    Log.e(TAG, "write: " + pipe.url, e);
                } finally {
                    close(pipe);
                }
            }
        });
    }

    private synchronized void close(PipeWriter pipe) {
        if (openPipes.remove(pipe)) {
            closeQuietly(pipe.output);
        }
    }

    private static void closeQuietly(PipedOutputStream output) {
        try {
            output.close();
        } catch (IOException e) {
            Log.e(TAG, "close", e);
        }
    }

    // The engine's answer to one request: its data goes into the request's pipe.
    class PipeWriter implements EAWebView.LoadResourceCallback {
        private final String url;
        private final PipedOutputStream output = new PipedOutputStream();

        PipeWriter(String url) {
            this.url = url;
        }

        @Override
        public void onComplete(String data) {
            write(this, data);
        }

        @Override
        public void onError(int code) {
            Log.e(TAG, "LoadNativeDataAsync error " + code + ": " + url);
            close(this);
        }
    }
}
