package com.jaltetix.photo.editor.img.sticker.online;

import d.a0;
import d.b0;
import d.e0;
import d.g0;
import d.h0;
import d.j;
import d.k;
import d.z;

import e.h;
import e.l;
import e.t;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StickerPackDownloader {

    public static void download(String url, String outputPath, final DownloadListener downloadListener) {

        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long total, long bytes, boolean done) {
                int percentCompleted = (int) (total * 100 / bytes);
                String log = "progress: " + percentCompleted;
                downloadListener.onProgress(percentCompleted);
            }
        };


        final b0.b_2 clientBuilder = new b0.b_2();
        // Wraps each response body so that reading it reports progress
        clientBuilder.a(new z() {
            @Override
            public g0 a(z.a_2 chain) throws IOException {
                g0 originalResponse = chain.c(chain.e());
                g0.a_2 responseBuilder = originalResponse.J();
                responseBuilder.b(new ProgressResponseBody(originalResponse.h(), progressListener));
                return responseBuilder.c();
            }
        });
        clientBuilder.f(true);

        b0 client = clientBuilder.b();

        e0.a_2 requestBuilder = new e0.a_2();
        requestBuilder.g(url);
        j call = client.s(requestBuilder.a());
        call.o(new k() {
            @Override
            public void b(j call, IOException e) {
                downloadListener.onFailure();
            }

            @Override
            public void a(j call, g0 response) {

                InputStream is = null;
                FileOutputStream output = null;
                try {

                    File outputFile = new File(outputPath);

                    if (!outputFile.getParentFile().exists()) {
                        outputFile.getParentFile().mkdirs();
                    }
                    output = new FileOutputStream(outputFile);

                    is = response.h().l();
                    byte[] buff = new byte[4 * 1024];
                    int read;
                    while ((read = is.read(buff)) != -1) {
                        output.write(buff, 0, read);
                    }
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
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private static class ProgressResponseBody extends h0 {

        private final h0 delegate;
        private final ProgressListener listener;
        private e.e_2 cachedSource;

        public ProgressResponseBody(h0 responseBody, ProgressListener progressListener) {
            this.delegate = responseBody;
            this.listener = progressListener;
        }

        private t wrapSource(t source) {
            return new h(source) {
                long totalBytesRead = 0L;

                @Override
                public long f0(e.c_2 sink, long byteCount) {
                    long bytesRead = super.f0(sink, byteCount);
                    totalBytesRead += (bytesRead != -1) ? bytesRead : 0;
                    listener.onProgress(totalBytesRead, delegate.p(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }

        @Override
        public e.e_2 C() {
            if (cachedSource == null) {
                cachedSource = l.d(wrapSource(delegate.C()));
            }
            return cachedSource;
        }

        @Override
        public long p() {
            return delegate.p();
        }

        @Override
        public a0 u() {
            return delegate.u();
        }
    }

    interface ProgressListener {
        void onProgress(long total, long bytes, boolean done);
    }

    public interface DownloadListener {
        void onProgress(int progress);

        void onSuccess();

        void onFailure();
    }
}
