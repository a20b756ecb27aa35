package com.jaltetix.photo.editor.media.data;

import java.util.List;

/**
 * Result of a MediaLoader query, delivered on the main thread.
 */
public interface LoadCallback<T> {

    /**
     * @param data     the loaded entries
     * @param addCount the number of entries in data
     * @param hasMore  whether another page may follow
     */
    void onLoaded(List<T> data, int addCount, boolean hasMore);
}
