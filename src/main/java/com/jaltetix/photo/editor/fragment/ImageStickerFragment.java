/*
 * Lets the user place stickers over the inherited bitmap and then bakes them into a new, cropped
 * image. initViews wires the image view, sticker overlay, panel buttons and both lists, then
 * starts a background fetch of sticker categories. Picking a tag swaps the sticker list's adapter,
 * and picking a sticker adds its bitmap to the StickerView. saveImage runs ComposeTask, which
 * snapshots view geometry and the sticker bank on the main thread, draws in the background, and
 * hands the result to editorActivity. The panel's look is driven by panelState through expand and
 * collapse.
 */
package com.jaltetix.photo.editor.fragment;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.StickerApp;
import com.jaltetix.photo.editor.adapter.StickerAdapter;
import com.jaltetix.photo.editor.adapter.StickerGridAdapter;
import com.jaltetix.photo.editor.adapter.StickerTagAdapter;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.image.BitmapUtils;
import com.jaltetix.photo.editor.img.sticker.StickerCategory;
import com.jaltetix.photo.editor.img.sticker.StickerItem;
import com.jaltetix.photo.editor.img.sticker.StickerView;
import com.jaltetix.photo.editor.img.view.CropImageView;
import com.jaltetix.photo.editor.img.view.ImageViewTouch;
import com.jaltetix.photo.editor.util.ParallelAsyncTask;

import okhttp3.Request;
import okhttp3.Response;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;
import okhttp3.CacheControl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Serves as the click handler for the two panel arrows and as the listener for sticker picks from
 * both adapters and for tag picks.
 */
public class ImageStickerFragment extends BaseCropFragment implements View.OnClickListener, StickerAdapter.StickerSelectListener, StickerTagAdapter.StickerTagListener, StickerGridAdapter.StickerGridListener {

	private ImageViewTouch imageView;
	private StickerView stickerView;
	private LinearLayout stickerPanel;
	private ImageView dropdownButton;
	private RecyclerView categoryList;
	private RecyclerView stickerList;
	private ArrayList<StickerCategory> categories;
	private GridLayoutManager gridLayoutManager;

	/**
	 * Holds only the height animation, so taps are ignored while it runs; the panel slide uses the
	 * view's own animator and is not tracked here.
	 */
	private ValueAnimator panelAnimator;
	// 0: normal, 1: panel moved down, 2: sticker list enlarged
	private int panelState = 0;

	public static ImageStickerFragment newInstance() {
		return new ImageStickerFragment();
	}

	/**
	 * Steps the panel one state upward: state 1 slides back to 0, and state 0 grows the list to
	 * state 2. In state 2 it does nothing, and panelState changes before the animation starts.
	 */
	private void expand() {
		if (panelAnimator != null && panelAnimator.isRunning()) {
			return;
		}
		if (panelState == 1) {
			panelState = 0;
			stickerPanel.animate()
					.translationY(0)
					.setDuration(150)
					.start();
		}
		else if (panelState == 0) {
			panelState = 2;
			// Triples the current height, for example 200px grows to 600px over 300ms, by
			// rewriting the list's layout height on every frame.
			panelAnimator = ValueAnimator.ofInt(stickerList.getHeight(), stickerList.getHeight() * 3);
			panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int val = (Integer) animation.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = stickerList.getLayoutParams();
					layoutParams.height = val;
					stickerList.setLayoutParams(layoutParams);
				}
			});
			panelAnimator.setDuration(300);
			panelAnimator.start();
		}
	}

	/**
	 * Steps the panel one state downward: state 2 shrinks back to 0, and state 0 slides down to 1.
	 * In state 1 it does nothing.
	 */
	private void collapse() {
		if (panelAnimator != null && panelAnimator.isRunning()) {
			return;
		}
		if (panelState == 2) {
			panelState = 0;
			// Divides by three, undoing expand's tripling, so 600px returns to 200px.
			panelAnimator = ValueAnimator.ofInt(stickerList.getHeight(), stickerList.getHeight() / 3);
			panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int val = (Integer) animation.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = stickerList.getLayoutParams();
					layoutParams.height = val;
					stickerList.setLayoutParams(layoutParams);
				}
			});
			panelAnimator.setDuration(200);
			panelAnimator.start();
		}
		else if (panelState == 0) {
			panelState = 1;
			// Slides the panel down by its height minus the arrow's height so only the arrow stays
			// visible; with a 400px panel and a 48px arrow it moves 352px.
			int panelHeight = stickerPanel.getHeight();
			int buttonHeight = dropdownButton.getHeight();
			stickerPanel.animate()
					.translationY(panelHeight - buttonHeight)
					.setDuration(150)
					.start();
		}
	}

	private void loadCategories() {
		LoadCategoriesTask task = new LoadCategoriesTask(this);
		task.execute();
	}
	
	@Override
    public void onBitmapSelected(int position, Bitmap bitmap) {
	    // A null bitmap from the adapter is ignored, so no empty sticker is added.
	    if (bitmap != null) {
			stickerView.addSticker(bitmap);
	    }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		stickerView.clear();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		trackPageStart("ImageStickerFragment");
	}

	@Override
	protected void initViews(View rootView, Bundle savedInstanceState) {
		trackPageEnd("ImageStickerFragment");
		imageView = rootView.findViewById(R.id.imageView);
		imageView.setDisplayType(CropImageView.DisplayType.FIT_IF_BIGGER);

		stickerView = rootView.findViewById(R.id.stickerView);

		// Shows the bitmap field inherited from the base fragment; ComposeTask later draws that
		// same bitmap.
		imageView.setImageBitmap(bitmap);
		stickerPanel = rootView.findViewById(R.id.fl_stickers);
		dropdownButton = rootView.findViewById(R.id.iv_dropdown);
		rootView.findViewById(R.id.iv_dropup).setOnClickListener(this);
		rootView.findViewById(R.id.iv_dropdown).setOnClickListener(this);

		categoryList = rootView.findViewById(R.id.rc_tag);
		// Lays out the category tags in two rows that scroll sideways.
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
		categoryList.setLayoutManager(staggeredGridLayoutManager);

		stickerList = rootView.findViewById(R.id.rv_stickers);
		stickerList.setHasFixedSize(true);
		// Lays out the sticker grid with six columns, scrolling vertically.
		gridLayoutManager = new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL, false);
		stickerList.setLayoutManager(gridLayoutManager);
		// Shows the default StickerAdapter until a tag is chosen, the same adapter the "hot" tag
		// restores.
		StickerAdapter adapter = new StickerAdapter(getContext(), this);
		stickerList.setAdapter(adapter);

		loadCategories();
	}

	@Override protected int getLayoutId() {
		return R.layout.framgent_editor_sticker;
	}

	@Override
	protected void saveImage() {
		Analytics.trackEvent("ApplySticker");
		ComposeTask task = new ComposeTask(this);
		task.execute(bitmap);
	}

	@Override
	public void onStickerSelected(int position, String sticker) {
		// Loads the sticker from app assets by the path the adapter passes, using the application
		// context.
		Bitmap image = BitmapUtils.loadAssetBitmap(StickerApp.getInstance(), sticker);
		stickerView.addSticker(image);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dropup:
                expand();
                break;
            case R.id.iv_dropdown:
                collapse();
                break;
        }
    }

	@Override
	public void onTagSelected(int position, String tag) {
		// The "hot" tag has no entry in categories, so it gets the default adapter instead of a
		// category grid.
		if ("hot".equals(tag)) {
			StickerAdapter adapter = new StickerAdapter(StickerApp.getInstance(), this);
			stickerList.setAdapter(adapter);
		}
		else {
			// Positions are offset by one against categories, so tag position 1 maps to
			// categories[0].
			StickerCategory category = categories.get(position - 1);
			StickerGridAdapter adapter = new StickerGridAdapter(StickerApp.getInstance(), this, category);
			stickerList.setAdapter(adapter);
		}
	}

	/**
	 * Keeps only a weak reference, so a pending fetch does not keep a closed fragment alive; each
	 * callback checks it first.
	 */
	static class LoadCategoriesTask extends ParallelAsyncTask<Void, Void, ArrayList<StickerCategory>> {

		private WeakReference<ImageStickerFragment> fragmentRef;

		public LoadCategoriesTask(ImageStickerFragment fragment) {
			fragmentRef = new WeakReference<ImageStickerFragment>(fragment);
		}

		@Override
		protected void onPreExecute() {
			ImageStickerFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.showLoading();
			}
		}

		@Override
		protected ArrayList<StickerCategory> doInBackground(Void... params) {
			Request.Builder bldr = new Request.Builder();
			bldr.url("https://www.photo-editor.example/alphaCamera/stickers/ConfigV2.json");
			CacheControl.Builder cacheBldr = new CacheControl.Builder();
			// Allows a cached copy up to 24 hours stale to answer the request.
			cacheBldr.maxStale(24, TimeUnit.HOURS);
			bldr.cacheControl(cacheBldr.build());
			Request req = bldr.build();
			try {
				//http call
				Response res = StickerApp.getHttpClient().newCall(req).execute();
				Type type = new TypeToken<ArrayList<StickerCategory>>() {}.getType();

				// Parses the response body as a JSON array of StickerCategory objects.
				return new Gson().fromJson(res.body().string(), type);

			}
			catch (Exception e) {
				// Any network or parse failure ends in a null result, which onPostExecute treats
				// like an empty list.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<StickerCategory> result) {
			ImageStickerFragment fragment = fragmentRef.get();
			if (fragment != null) {
				// On a null or empty result, categories and the tag list are left as they were,
				// but the loading indicator is still hidden.
				if (result != null && result.size() > 0) {
					fragment.categories = result;
					fragment.categoryList.setAdapter(new StickerTagAdapter(fragment.getContext(), fragment, result));
				}
				fragment.hideLoading();
			}
		}
	}

	/**
	 * Its fields carry view state captured on the main thread into doInBackground, which must not
	 * touch views.
	 */
	static class ComposeTask extends ParallelAsyncTask<Bitmap, Void, Bitmap> {

		private WeakReference<ImageStickerFragment> fragmentRef;

		RectF bitmapRect;
		Matrix imageMatrix;
		LinkedHashMap<Integer, StickerItem> stickerBanks;
		int bitmapWidth, bitmapHeight;

		public ComposeTask(ImageStickerFragment fragment) {
			fragmentRef = new WeakReference<ImageStickerFragment>(fragment);
		}

		/**
		 * Reads the matrix, size, bitmap bounds and sticker bank here because this step runs on
		 * the main thread before the background work.
		 */
		@Override protected void onPreExecute() {
			ImageStickerFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.showLoading();
				imageMatrix = fragment.imageView.getImageViewMatrix();
				stickerBanks = fragment.stickerView.getBank();
				bitmapWidth = fragment.imageView.getWidth();
				bitmapHeight = fragment.imageView.getHeight();
				bitmapRect = fragment.imageView.getBitmapRect();
			}
		}

		@Override protected Bitmap doInBackground(Bitmap... params) {
			if (params[0] == null) {
				return null;
			}
			// Sizes the canvas to the image view and draws with the view matrix, so the image
			// lands where it appeared on screen.
			Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			RectF rect = new RectF(bitmapRect);
			canvas.drawBitmap(params[0], imageMatrix, null);

			// Iterates the LinkedHashMap in insertion order, so stickers added later are drawn on
			// top.
			for (Integer k : stickerBanks.keySet()) {
				StickerItem item = stickerBanks.get(k);

				Matrix mat = new Matrix();
				// Copies each sticker's matrix into a new Matrix before drawing with it.
				mat.set(item.matrix);
                canvas.drawBitmap(item.bitmap, mat, null);

				// Grows the crop rectangle to cover each sticker; bitmapRect (100,200,980,1400)
				// joined with a sticker at (50,150,300,400) gives (50,150,980,1400).
				rect.union(item.dstRect);

			}

			// crop to the union of the image and all sticker bounds
			Bitmap fresult = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
			Canvas fcanvas = new Canvas(fresult);
			// Copies the cropped region to the origin; in the example above the output is
			// 930x1250, with fractions dropped by the int casts.
			fcanvas.drawBitmap(result,
					new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom),
					new RectF(0, 0, rect.width(), rect.height()), null);
			// Frees the full-size intermediate once the crop has been copied out.
			result.recycle();

			return fresult;
		}

		@Override protected void onPostExecute(Bitmap result) {
			ImageStickerFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.hideLoading();
				// Passes the result to the activity under the "sticker" key, then removes this
				// fragment.
				fragment.editorActivity.onBitmapEdited("sticker", result);
				fragment.editorActivity.removeFragment(fragment);
			}
		}
	}
}
