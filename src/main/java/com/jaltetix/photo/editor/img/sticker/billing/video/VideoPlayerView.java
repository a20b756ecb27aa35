/*
 * A scalable texture view that plays one muted, looping clip. setDataSource replaces any old
 * player, prepares the new one asynchronously and starts it in onPrepared. attachSurface binds the
 * player to the texture once both exist; it runs from setDataSource and from
 * onSurfaceTextureAvailable, so either may come first. Video size reports feed the base class's
 * scaling, and the first drawn frame notifies the PlaybackListener. The player is freed on release
 * or when the view is detached.
 */
package com.jaltetix.photo.editor.img.sticker.billing.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.jaltetix.photo.editor.databinding.AdStyleable;

import java.io.IOException;

public class VideoPlayerView extends ScalableTextureView implements TextureView.SurfaceTextureListener {

    private String tag = "SingleVideoPlayerView";
    private MediaPlayer mediaPlayer;
    /**
     * The Surface wrapping the current texture; each attach replaces it and releases the previous
     * one.
     */
    private Surface surface;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // In the layout editor preview, the attributes are not read and no texture listener is
        // set.
        if (isInEditMode()) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AdStyleable.VideoPlayerView);
        // The attribute at index 0 must hold the exact name of a ScaleType constant; a missing or
        // different value makes valueOf throw.
        setScaleType(ScaleType.valueOf(typedArray.getString(0)));
        typedArray.recycle();
        // Calls super because this class's own setSurfaceTextureListener ignores its argument.
        super.setSurfaceTextureListener(this);
    }

    private void attachSurface() {
        SurfaceTexture surfaceTexture = getSurfaceTexture();
        // If the player or the texture is still missing, this does nothing, and the other path
        // calls it again later.
        if (mediaPlayer != null && surfaceTexture != null) {
            Surface previous = surface;
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            // The old Surface is released only after the player has moved to the new one, so the
            // player never draws to a released surface.
            if (previous != null) {
                previous.release();
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Nulling the field makes repeated release calls and a later attachSurface do nothing.
        mediaPlayer = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the view stays blank until setDataSource is called again.
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        attachSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false leaves releasing the texture to this listener, so it is released here.
        surface.release();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setDataSource(String path) {
        try {
            release();
            mediaPlayer = new MediaPlayer();
            // Looping with zero volume makes the clip a silent, endless background; playback
            // starts in onPrepared.
            mediaPlayer.setLooping(true);
            PlayerListener listener = new PlayerListener();
            mediaPlayer.setOnPreparedListener(listener);
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.setOnErrorListener(listener);
            mediaPlayer.setOnVideoSizeChangedListener(listener);
            mediaPlayer.setOnInfoListener(listener);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.prepareAsync();
            // Attaches at once if the texture is already available; otherwise
            // onSurfaceTextureAvailable does it.
            attachSurface();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty and final, so outside code and subclasses cannot replace this view as its own texture
     * listener.
     */
    @Override
    public final void setSurfaceTextureListener(SurfaceTextureListener listener) {
    }

    public interface PlaybackListener {
        void onVideoStarted();
    }

    class PlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Fires when the first frame is drawn, which lets BillingActivity hide its cover
            // image.
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                if (playBackListener != null) {
                    playBackListener.onVideoStarted();
                }
            }
            handleInfoCode(what);
            return false;
        }

        private void handleInfoCode(int i) {
            switch (i) {
                case 1: {
                    String m = tag;
                    break;
                }
                case 3: {
                    String m = tag;
                    break;
                }
                case 700: {
                    String m = tag;
                    break;
                }
                case 701: {
                    String m = tag;
                    break;
                }
                case 702: {
                    String m = tag;
                    break;
                }
                case 800: {
                    String m = tag;
                    break;
                }
                case 801: {
                    String m = tag;
                    break;
                }
                case 802: {
                    String m = tag;
                    break;
                }
                case 901: {
                    String m = tag;
                    break;
                }
                case 902: {
                    String m = tag;
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts as soon as async preparation finishes; the volume is already zero by
            // then.
            mediaPlayer.start();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false means the player then calls onCompletion, which does nothing here.
            return false;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // A 0×0 report means the size is not known yet and is skipped. A report of 720×1280
            // stores those sizes, and updateTextureViewSize rescales the view using them.
            if (width != 0 && height != 0) {
                setContentWidth(width);
                setContentHeight(height);
                updateTextureViewSize();
            }
        }
    }

    @Override
    public String toString() {
        return VideoPlayerView.class.getSimpleName() + "@" + hashCode();

    }

    public void setDataSource(AssetFileDescriptor afd) {
        try {
            release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            PlayerListener listener = new PlayerListener();
            mediaPlayer.setOnPreparedListener(listener);
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.setOnErrorListener(listener);
            mediaPlayer.setOnVideoSizeChangedListener(listener);
            mediaPlayer.setOnInfoListener(listener);
            // Offset and length select the clip's bytes inside the asset file descriptor rather
            // than reading the whole file.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.prepareAsync();
            attachSurface();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be set before setDataSource; otherwise the first-frame event can arrive while it is
     * still null and be missed.
     */
    private PlaybackListener playBackListener;

    public void setPlayBackListener(PlaybackListener playBackListener) {
        this.playBackListener = playBackListener;
    }
}
