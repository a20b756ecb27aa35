package com.jaltetix.photo.editor.album.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that reports when the last visible item comes within reachBottomRow rows of the
 * end, so the next page can be loaded before the user gets there.
 */
public class RecyclerPreloadView extends RecyclerView {

    public interface ReachBottomListener {
        void onReachBottom();
    }

    private int reachBottomRow = 1;
    private boolean enabledLoadMore;
    private boolean inBottom;
    private ReachBottomListener reachBottomListener;

    public RecyclerPreloadView(Context context) {
        super(context);
    }

    public RecyclerPreloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReachBottomRow(int reachBottomRow) {
        this.reachBottomRow = reachBottomRow;
    }

    public void setEnabledLoadMore(boolean enabledLoadMore) {
        this.enabledLoadMore = enabledLoadMore;
    }

    public void setOnRecyclerViewPreloadListener(ReachBottomListener listener) {
        this.reachBottomListener = listener;
    }

    /**
     * A scroll reports only on entering the bottom zone; a call with dy 0 (a layout change or a
     * call by hand after a load) reports whenever the view is in it.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (!enabledLoadMore || reachBottomListener == null
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int spanCount = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (lastVisible != NO_POSITION
                && lastVisible >= layoutManager.getItemCount() - reachBottomRow * spanCount) {
            if (!inBottom || dy == 0) {
                inBottom = true;
                reachBottomListener.onReachBottom();
            }
        } else {
            inBottom = false;
        }
    }
}
