/*
 * Shows the bitmap in a GL image view and builds a horizontal list of every FilterType, each
 * previewed on a small thumbnail, with the picked filter previewed live. FilterListTask makes the
 * thumbnail off the UI thread and then installs the adapter, whose selection listener stores
 * selectedFilter and renders again. saveImage runs FilterApplyTask, which renders the full-size
 * bitmap with the chosen filter offscreen and hands it to the editor activity.
 */
package com.jaltetix.photo.editor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.StickerApp;
import com.jaltetix.photo.editor.adapter.FilterAdapter;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.render.type.FilterType;
import com.jaltetix.photo.editor.img.FilterRenderer;
import com.jaltetix.photo.editor.img.OffscreenRenderer;
import com.jaltetix.photo.editor.img.OpenGLImageView;
import com.jaltetix.photo.editor.util.DensityUtil;
import com.jaltetix.photo.editor.util.ParallelAsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends BaseCropFragment {
  private OpenGLImageView gpuImageView;
  /**
   * Stays null until the user picks a filter from the list.
   */
  private FilterType selectedFilter;
  private RecyclerView filterList;

  /**
   * Uses the larger of the two ratios, so the scaled image covers the whole 50x60dp box and keeps
   * its aspect ratio. At density 2 the box is 100x120 pixels, so a 1000x800 source scales by
   * max(0.1, 0.15) = 0.15 to 150x120.
   */
  public static Bitmap createThumbnail(Context context, Bitmap forThumb) {
    int width_dp = 50, height_dp = 60;
    int width_px = DensityUtil.dpToPx(context, width_dp);
    int height_px = DensityUtil.dpToPx(context, height_dp);
    int sw = forThumb.getWidth();
    int sh = forThumb.getHeight();
    float scale = Math.max(1.0f * width_px / sw, 1.0f * height_px / sh);
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);
    return Bitmap.createBitmap(forThumb, 0, 0, sw, sh, matrix, false);
  }

  public static FilterFragment newInstance() {
    return new FilterFragment();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    trackPageStart("ImageFilterFragment");
  }

  @Override protected int getLayoutId() {
    return R.layout.framgent_editor_filter;
  }

  @Override public void onPause() {
    super.onPause();
    gpuImageView.pause();
  }

  @Override public void onResume() {
    super.onResume();
    gpuImageView.resume();
  }

  @Override
  protected void initViews(View rootView, Bundle savedInstanceState) {
    trackPageEnd("ImageFilterFragment");
    gpuImageView = rootView.findViewById(R.id.openGLImageView);
    // The full bitmap is shown right away, while the filter list fills in later when
    // FilterListTask finishes.
    gpuImageView.getGPUImage().setBitmap(bitmap);
    filterList = rootView.findViewById(R.id.filter_list);
    LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
    layoutmanager.setOrientation(RecyclerView.HORIZONTAL);
    filterList.setLayoutManager(layoutmanager);
    new FilterListTask(this).execute(bitmap);
  }

  @Override protected void saveImage() {
    Analytics.trackEvent("ApplyFilter");
    // With no filter chosen, nothing is rendered and the fragment stays open, though the event is
    // still logged.
    if (null != selectedFilter) {
      new FilterApplyTask(this).execute(getContext());
    }
  }

  /**
   * Shows loading, renders in the background and then returns the filtered bitmap to the editor.
   * The fragment is held weakly, so if it is gone each step does nothing.
   */
  static class FilterApplyTask extends ParallelAsyncTask<Context, Void, Bitmap> {

    private WeakReference<FilterFragment> fragmentRef;

    public FilterApplyTask(FilterFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override protected void onPreExecute() {
      FilterFragment fragment = fragmentRef.get();
      if (null != fragment) {
        fragment.showLoading();
      }
    }

    @Override protected Bitmap doInBackground(Context... params) {
      FilterFragment fragment = fragmentRef.get();
      if (null != fragment) {
        // Renders offscreen at the bitmap's full size, reads back the frame and releases the
        // renderer before returning. The Context is the one getContext() supplied in saveImage.
        FilterRenderer filterRenderer =
            new FilterRenderer(params[0], fragment.bitmap, fragment.selectedFilter);
        OffscreenRenderer renderer =
            new OffscreenRenderer(fragment.bitmap.getWidth(), fragment.bitmap.getHeight());
        renderer.setRenderer(filterRenderer);
        Bitmap result = renderer.captureBitmap();
        renderer.release();
        return result;
      }
      return null;
    }

    @Override protected void onPostExecute(Bitmap result) {
      FilterFragment fragment = fragmentRef.get();
      if (null != fragment) {
        fragment.hideLoading();
        fragment.editorActivity.onBitmapEdited("filter", result);
        fragment.editorActivity.removeFragment(fragment);
      }
    }
  }

  /**
   * Builds the shared thumbnail in the background, then fills the filter list on the UI thread.
   */
  static class FilterListTask extends ParallelAsyncTask<Bitmap, Void, Bitmap> {

    private WeakReference<FilterFragment> fragmentRef;

    public FilterListTask(FilterFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override protected Bitmap doInBackground(Bitmap... params) {
      // A null or recycled bitmap yields null, and onPostExecute then returns without building a
      // list.
      if (null != params[0] && !params[0].isRecycled()) {
        // Uses the application instance as the Context, so the background work does not need the
        // fragment.
        return createThumbnail(StickerApp.getInstance(), params[0]);
      }
      return null;
    }

    @Override protected void onPostExecute(Bitmap result) {
      if (null == result) return;
      List<FilterType> filters = new ArrayList<FilterType>();
      // Lists every FilterType constant in declaration order.
      for (int i = 0; i < FilterType.values().length; i++) {
        filters.add(FilterType.values()[i]);
      }
      FilterFragment fragment = fragmentRef.get();
      if (null != fragment) {
        FilterAdapter filterAdapter = new FilterAdapter(fragment.getActivity(), filters, result);
        fragment.filterList.setAdapter(filterAdapter);
        filterAdapter.setOnFilterSelectListener(new FilterAdapter.FilterSelectListener() {
          @Override public void onFilterSelected(FilterType filter) {
            // The weak reference is read again at click time, because the fragment may be gone by
            // then.
            FilterFragment fragment = fragmentRef.get();
            if (null != fragment) {
              fragment.selectedFilter = filter;
              // Only changes the on-screen preview; the filter is applied to the bitmap by
              // FilterApplyTask when saving.
              fragment.gpuImageView.getGPUImage().getRenderer().setFilter(filter);
              fragment.gpuImageView.getGPUImage().requestRender();
            }
          }
        });
      }
    }
  }
}
