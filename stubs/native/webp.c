/* Empty stand-in for the native library "webp" that image/WebpEncoder loads; the encoding itself is done by the Java stand-in com.google.webp.libwebp. */
