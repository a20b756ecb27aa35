package com.jaltetix.crop.config;

/**
 * Told when a config's {@code apply()} is called.
 */
public interface ConfigChangeListener {
    void onConfigChanged();
}
