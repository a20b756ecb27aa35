package com.jaltetix.photo.editor.render.filter;

import android.opengl.GLES20;

import com.jaltetix.photo.editor.image.FloatBuffers;
import com.jaltetix.photo.editor.image.Rotation;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its stages one after another: each stage but the last draws into a framebuffer at input
 * size, whose texture feeds the next stage; the last stage draws into the framebuffer that was
 * bound when onDraw started, with the output viewport.
 */
public class FilterGroup extends FilterBase {

    /**
     * Stages draw into framebuffers upside down so that the framebuffer texture, like an uploaded
     * bitmap, holds the picture's top row at t = 0.
     */
    private static final FloatBuffer FLIPPED =
            FloatBuffers.toFloatBuffer(textureCoordinates(Rotation.NORMAL, true), 0);

    private final List<FilterBase> filters = new ArrayList<>();
    private FrameBuffer[] frameBuffers = new FrameBuffer[0];
    private FilterBase pendingLast;

    public FilterGroup() {
        super();
    }

    public void addFilter(FilterBase filter) {
        filters.add(filter);
    }

    /**
     * May be called on any thread: the new stage is set up, and the old one destroyed, on the GL
     * thread at the next onDraw (or at onInit if that comes first).
     */
    public synchronized void replaceLastFilter(FilterBase filter) {
        pendingLast = filter;
    }

    private synchronized FilterBase takePendingLast() {
        FilterBase filter = pendingLast;
        pendingLast = null;
        return filter;
    }

    @Override
    public void onInit() {
        FilterBase pending = takePendingLast();
        if (pending != null) {
            filters.set(filters.size() - 1, pending);
        }
        // Framebuffers of an earlier context went with it.
        frameBuffers = new FrameBuffer[0];
        for (FilterBase filter : filters) {
            filter.onInit();
        }
    }

    @Override
    public void onOutputSizeChanged(int outW, int outH, int inW, int inH) {
        outputWidth = outW;
        outputHeight = outH;
        inputWidth = inW;
        inputHeight = inH;
        for (FrameBuffer frameBuffer : frameBuffers) {
            frameBuffer.release();
        }
        int last = filters.size() - 1;
        frameBuffers = new FrameBuffer[Math.max(last, 0)];
        for (int i = 0; i < last; i++) {
            frameBuffers[i] = new FrameBuffer(inW, inH);
            filters.get(i).onOutputSizeChanged(inW, inH, inW, inH);
        }
        filters.get(last).onOutputSizeChanged(outW, outH, inW, inH);
    }

    @Override
    public void onDraw(int textureId) {
        int last = filters.size() - 1;
        FilterBase pending = takePendingLast();
        if (pending != null) {
            FilterBase old = filters.set(last, pending);
            pending.onInit();
            pending.onOutputSizeChanged(outputWidth, outputHeight, inputWidth, inputHeight);
            old.destroy();
        }
        int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int texture = textureId;
        for (int i = 0; i < last; i++) {
            FilterBase filter = filters.get(i);
            frameBuffers[i].bind();
            filter.onDraw(texture, filter.cubeBuffer, FLIPPED);
            texture = frameBuffers[i].getTextureId();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        filters.get(last).onDraw(texture);
    }
}
