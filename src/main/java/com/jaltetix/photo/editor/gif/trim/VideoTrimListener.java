package com.jaltetix.photo.editor.gif.trim;

import android.net.Uri;

/**
 * Callbacks of VideoTrimView's buttons and of a finished trim.
 */
public interface VideoTrimListener {
    void onCancelled();

    void onSaveClicked();

    void onTrimFinished(Uri uri);
}
