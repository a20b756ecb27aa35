package com.jaltetix.crop.config;

import java.util.ArrayList;
import java.util.List;

/**
 * How the image is placed and whether the user can zoom and pan it. Changes take effect on
 * {@link #apply()}.
 */
public class ImageConfig {

    private boolean scaleEnabled;
    private ImagePosition initialPosition = ImagePosition.CENTER_INSIDE;
    // Relative to the initial placement
    private float minScale = 1f;
    private float maxScale = 10f;
    private final List<ConfigChangeListener> listeners = new ArrayList<>();

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setInitialPosition(ImagePosition initialPosition) {
        this.initialPosition = initialPosition;
    }

    public ImagePosition getInitialPosition() {
        return initialPosition;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void addConfigChangeListener(ConfigChangeListener listener) {
        listeners.add(listener);
    }

    public void apply() {
        for (ConfigChangeListener listener : new ArrayList<>(listeners)) {
            listener.onConfigChanged();
        }
    }
}
