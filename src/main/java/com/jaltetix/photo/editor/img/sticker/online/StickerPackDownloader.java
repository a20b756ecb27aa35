/*
 * Downloads one URL to a file with OkHttp and reports percent progress, success or failure to a
 * listener. Each call builds a new client whose interceptor replaces the response body with a
 * wrapper. Reading the wrapper's source counts bytes and feeds a progress listener, which turns
 * the count into a percentage. The response callback copies the body to the output path, creating
 * parent folders as needed, and signals success once the copy loop ends.
 */
package com.jaltetix.photo.editor.img.sticker.online;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;

import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import okio.Buffer;
import okio.BufferedSource;

public class StickerPackDownloader {

    /**
     * Returns at once; the request is enqueued, so the listener is later called on OkHttp's
     * background threads, not on the caller's thread.
     */
    public static void download(String url, String outputPath, final DownloadListener downloadListener) {

        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // An unknown (-1) or zero content length reports 0 instead of dividing by it.
                int percentCompleted = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
                // The multiply is done in long before the division; for example, 512 of 2048 bytes
                // gives 51200 / 2048 = 25. It runs on every read, so the same percent can be
                // reported more than once.
                downloadListener.onProgress(percentCompleted);
            }
        };


        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Wraps each response body so that reading it reports progress
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                Response.Builder responseBuilder = originalResponse.newBuilder();
                // The wrapper passes through the original content length and type; only reading is
                // changed.
                responseBuilder.body(new ProgressResponseBody(originalResponse.body(), progressListener));
                return responseBuilder.build();
            }
        });
        clientBuilder.retryOnConnectionFailure(true);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Call call = client.newCall(requestBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {

                InputStream is = null;
                FileOutputStream output = null;
                try {
                    // An error status is a failure; its page is not saved as the file.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }

                    File outputFile = new File(outputPath);

                    if (!outputFile.getParentFile().exists()) {
                        outputFile.getParentFile().mkdirs();
                    }
                    output = new FileOutputStream(outputFile);

                    is = response.body().byteStream();
                    // Copies in 4 KB chunks. Each read pulls through the counting source, so
                    // progress arrives while the file is written.
                    byte[] buff = new byte[4 * 1024];
                    int read;
                    while ((read = is.read(buff)) != -1) {
                        output.write(buff, 0, read);
                    }
                    // Reached only after the stream reports end of data, so success means the
                    // whole body was written.
                    downloadListener.onSuccess();

                } catch (Exception e) {
                    e.printStackTrace();
                    downloadListener.onFailure();
                } finally {
                    try {
                        output.close();
                    } catch (Exception e) {
                    }
                    try {
                        response.close();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody delegate;
        private final ProgressListener listener;
        private BufferedSource cachedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.delegate = responseBody;
            this.listener = progressListener;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                // Running total across all reads of this body; for example, reads of 4096, then
                // 1000, then -1 report 4096, 5096 and 5096, the last with done set to true.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    totalBytesRead += (bytesRead != -1) ? bytesRead : 0;
                    listener.onProgress(totalBytesRead, delegate.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is built once and reused, so calling source() again does not
            // reset the running total.
            if (cachedSource == null) {
                cachedSource = Okio.buffer(wrapSource(delegate.source()));
            }
            return cachedSource;
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }
    }

    /**
     * done is true on the read that reaches end of data; the percent listener above ignores it.
     */
    interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    /**
     * The callbacks callers implement. Progress is a whole percent, success follows a full copy,
     * and failure covers network errors, an error status and write errors.
     */
    public interface DownloadListener {
        void onProgress(int progress);

        void onSuccess();

        void onFailure();
    }
}
