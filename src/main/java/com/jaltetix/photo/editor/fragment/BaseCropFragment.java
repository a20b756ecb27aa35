/*
 * Shared base for crop tool screens: onCreateView inflates the layout the subclass names in
 * getLayoutId, binds the host editor activity, wires the optional back and save buttons to
 * exitFragment and saveImage, finds an optional loading indicator and only then calls initViews.
 * The source image arrives through setBitmap, which stores it in a field that subclasses read. If
 * initViews uses that field, setBitmap must run before the view is built. Leaving the screen goes
 * through the host activity's removeFragment, and showPopup and the loading helpers are small UI
 * utilities that subclasses share.
 */
package com.jaltetix.photo.editor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.jaltetix.photo.editor.BaseStickerActivity;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.util.DensityUtil;
import com.wang.avi.AVLoadingIndicatorView;

public abstract class BaseCropFragment extends Fragment {

    /**
     * Null when the layout has no avLoading view, which is why showLoading and hideLoading check
     * it first.
     */
    private AVLoadingIndicatorView loadingView;
    /**
     * Assigned in onCreateView, so exitFragment and subclass code that use it work only after the
     * view has been created.
     */
    protected BaseStickerActivity editorActivity;
    protected Bitmap bitmap;
    /**
     * Created on the first showPopup call and reused on later calls, so its size is fixed at that
     * point.
     */
    protected PopupWindow popupWindow;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(getLayoutId(), container, false);

        // getActivity() must return a BaseStickerActivity, or this cast throws ClassCastException.
        editorActivity = (BaseStickerActivity) getActivity();
        // The back and save buttons are optional, and a layout without them simply gets no
        // listener.
        View back = v.findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitFragment();
                }
            });
        }
        View save = v.findViewById(R.id.iv_save);
        if (save != null) {
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveImage();
                }
            });
        }

        loadingView = v.findViewById(R.id.avLoading);

        // Runs last so the subclass already sees editorActivity, loadingView and both button
        // listeners when it sets up its own views.
        initViews(v, savedInstanceState);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Layout resource that onCreateView inflates for this screen.
     */
    protected abstract int getLayoutId();

    /**
     * Subclass hook that receives the inflated root view for its own setup.
     */
    protected abstract void initViews(View v, Bundle savedInstanceState);

    /**
     * Called when the save button is tapped, if the layout has one.
     */
    protected abstract void saveImage();

    /**
     * Empty analytics hooks here; a subclass has to override them to record anything.
     */
    protected void trackPageStart(String pageName) {
    }

    protected void trackPageEnd(String pageName) {
    }

    /**
     * The host activity takes this fragment off screen; back and onBackPressed both end here.
     */
    protected void exitFragment() {
        editorActivity.removeFragment(this);
    }

    /**
     * Back closes the tool without applying a result.
     */
    public void onBackPressed() {
        exitFragment();
    }

    /**
     * 显示popup
     *
     * @param anchor
     */
    protected void showPopup(View anchor) {
        if (getContext() == null) {
            return;
        }
        // With a density of 2, the 6x5 dp popup is 12x10 px. For a 100x80 px anchor, posX is 50 -
        // 6 = 44 and posY is -80 - 20 = -100. Since showAsDropDown measures from the anchor's
        // bottom-left, the popup sits centred above the anchor's top edge, with a gap the height
        // of the popup.
        int popHeight = 5;
        int popWidth = 6;
        int dpHeight = DensityUtil.dpToPx(getContext(), popHeight);
        int dpWidth = DensityUtil.dpToPx(getContext(), popWidth);

        // The inflated view has no parent because a PopupWindow supplies its own container.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the custom layout/view
            View customView = inflater.inflate(R.layout.layout_pop_selected, null);

            popupWindow = new PopupWindow(
                    customView,
                    dpWidth,
                    dpHeight, false
            );
        }

        // Dismissing first lets the next showAsDropDown place the popup at the new anchor, rather
        // than leaving it where it was.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        int posY = -anchor.getHeight() - dpHeight * 2;
        int posX = anchor.getWidth() / 2 - dpWidth / 2;
        popupWindow.showAsDropDown(anchor, posX, posY);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 显示加载动画
     */
    protected void showLoading() {
        // smoothToShow is called after making the view visible, so the indicator animates in even
        // if it was previously GONE.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.smoothToShow();
        }
    }

    /**
     * 隐藏加载动画
     */
    protected void hideLoading() {
        // Only animates the indicator out; the visibility set in showLoading is not reset here.
        if (loadingView != null) {
            loadingView.smoothToHide();
        }
    }
}
