package com.jaltetix.crop.config;

import android.content.Context;
import android.graphics.Color;

import com.jaltetix.crop.AspectRatio;
import com.jaltetix.crop.mask.MaskEffect;
import com.jaltetix.crop.mask.RectMask;

import java.util.ArrayList;
import java.util.List;

/**
 * The crop frame: its shape, proportion, whether the user can move or resize it, and its look.
 * Changes take effect on {@link #apply()}.
 */
public class CropConfig {

    // null means a free proportion
    private AspectRatio aspectRatio;
    private boolean resizable = true;
    private boolean dynamicCrop;
    private boolean drawGrid = true;
    private MaskEffect cropShape;

    private final int overlayColor = 0xAA000000;
    private final int borderColor = Color.WHITE;
    private final int gridColor = 0x88FFFFFF;
    private final int cornerColor = Color.WHITE;
    private final float borderWidth;
    private final float gridWidth;
    private final float cornerWidth;
    private final float cornerLength;
    private final float minCropSize;
    // Share of the image side the frame first takes
    private final float cropAreaFraction = 0.8f;
    private final List<ConfigChangeListener> listeners = new ArrayList<>();

    public CropConfig(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        borderWidth = 2 * density;
        gridWidth = 1 * density;
        cornerWidth = 3 * density;
        cornerLength = 16 * density;
        minCropSize = 48 * density;
        cropShape = new RectMask(this);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public boolean isResizable() {
        return resizable;
    }

    /**
     * A dynamic frame is moved and resized by the user over a still image; otherwise the frame
     * stays where it was laid out.
     */
    public void setDynamicCrop(boolean dynamicCrop) {
        this.dynamicCrop = dynamicCrop;
    }

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    public void setDrawGrid(boolean drawGrid) {
        this.drawGrid = drawGrid;
    }

    public boolean shouldDrawGrid() {
        return drawGrid;
    }

    public void setCropShape(MaskEffect cropShape) {
        this.cropShape = cropShape;
    }

    public MaskEffect getCropShape() {
        return cropShape;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getGridColor() {
        return gridColor;
    }

    public float getGridWidth() {
        return gridWidth;
    }

    public int getCornerColor() {
        return cornerColor;
    }

    public float getCornerWidth() {
        return cornerWidth;
    }

    public float getCornerLength() {
        return cornerLength;
    }

    public float getMinCropSize() {
        return minCropSize;
    }

    public float getCropAreaFraction() {
        return cropAreaFraction;
    }

    public void addConfigChangeListener(ConfigChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Tells the view, the window and the current shape, which refreshes its paints.
     */
    public void apply() {
        cropShape.onConfigChanged();
        for (ConfigChangeListener listener : new ArrayList<>(listeners)) {
            listener.onConfigChanged();
        }
    }
}
