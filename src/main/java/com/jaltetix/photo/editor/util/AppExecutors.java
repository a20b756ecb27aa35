package com.jaltetix.photo.editor.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One single-thread executor for the database writes. The work runs in submission order, so a
 * pack row is written before its stickers.
 */
public class AppExecutors {

    private static final AppExecutors INSTANCE = new AppExecutors();

    private final Executor diskExecutor = Executors.newSingleThreadExecutor();

    private AppExecutors() {
    }

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return diskExecutor;
    }
}
