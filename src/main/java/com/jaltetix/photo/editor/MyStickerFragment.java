/*
 * Shows the user's saved sticker packs in a three-column grid that a database LiveData from
 * StickerViewModel keeps current, with an empty-state image and text shown while there are no
 * packs. A floating action menu offers two flows, both into AlbumActivity: a static one behind a
 * storage-permission check, and an animated one where a dialog picks GIF, video or photos as the
 * source. A pulsing oval sits behind the menu and runs only while the menu is closed and the
 * fragment is resumed. The toggle listener, onPause and onResume share fabBackground and
 * backgroundAnimation to keep that rule. A native ad banner appears only if an ad loads.
 */
package com.jaltetix.photo.editor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.nativead.NativeAd;
import com.jaltetix.photo.editor.ad.AdNativeManager;
import com.jaltetix.photo.editor.ad.NativeAdListener;
import com.jaltetix.photo.editor.ad.view.NativeBannerLayout;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPackWithStickers;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerViewModel;
import com.jaltetix.photo.editor.img.sticker.maker.ui.StickerPackAdapter;

import java.util.List;

public class MyStickerFragment extends Fragment {

    /**
     * Created in onCreateView and given a new pack list by the observer each time the database
     * list changes.
     */
    private StickerPackAdapter stickerAdapter;
    private FloatingActionMenu fabMenu;

    /**
     * Oval view behind the menu. It is null until onCreateView runs, which is why onPause and
     * onResume check it.
     */
    private View fabBackground;
    /**
     * Built once per onCreateView and restarted each time the background becomes visible again.
     */
    private AnimationSet backgroundAnimation;


    /**
     * Attaches an empty Bundle, so getArguments() is non-null but holds no keys.
     */
    public static MyStickerFragment newInstance() {
        MyStickerFragment fragment = new MyStickerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MyStickerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_my_sticker, container, false);

        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        int numberOfColumns = 3;
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), numberOfColumns);
        recyclerView.setLayoutManager(layoutManager);

        stickerAdapter = new StickerPackAdapter(getActivity());
        recyclerView.setAdapter(stickerAdapter);

        // Scoped to this fragment, so the same ViewModel instance is returned after a
        // configuration change.
        StickerViewModel mStickerViewModel = new ViewModelProvider(this).get(StickerViewModel.class);
        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so callbacks never touch the views of a destroyed layout.
        mStickerViewModel.getDatabase().getPacksWithStickers().observe(getViewLifecycleOwner(), new Observer<List<StickerPackWithStickers>>() {
            @Override
            public void onChanged(List<StickerPackWithStickers> stickerPacks) {
                // The list goes to the adapter as delivered, including null, before the empty
                // check runs.
                stickerAdapter.setPacks(stickerPacks);
                // Null and zero-size lists both count as empty and show the placeholder image and
                // text.
                if (stickerPacks == null || stickerPacks.size() == 0) {
                    view.findViewById(R.id.iv_empty).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.iv_empty).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_empty).setVisibility(View.GONE);
                }
            }
        });

        fabMenu = view.findViewById(R.id.fab_menu);
        fabMenu.setClosedOnTouchOutside(true);
        View fabStatic = fabMenu.findViewById(R.id.fab_static);
        fabStatic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is closed first so it is not left open behind the launched screen or
                // the permission prompt.
                fabMenu.close(true);
                // Permission is checked on every tap. When it is missing, the request goes through
                // the activity with request code 1, so the result reaches the activity's callback,
                // not this fragment, and no album screen opens from this tap.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getActivity(), AlbumActivity.class);
                    // An explicit false for "ToGifMaker" marks the static-sticker flow.
                    intent.putExtra("ToGifMaker", false);
                    getActivity().startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            }
        });

        View fabAnimated = fabMenu.findViewById(R.id.fab_animated);
        fabAnimated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.close(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(R.layout.dialog_make_animated_menu);
                builder.setTitle("Make animated sticker from below:");
                final AlertDialog dialog = builder.create();
                // show() must come before findViewById, because the dialog's content view is only
                // installed when it is created during show; before that the buttons would not be
                // found.
                dialog.show();
                // Each of the three buttons dismisses the dialog and opens AlbumActivity with one
                // true extra naming its source: GIF, video or photos.
                dialog.findViewById(R.id.bt_gif).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), AlbumActivity.class);
                        intent.putExtra("ToAnimatedByGif", true);
                        startActivity(intent);
                    }
                });
                dialog.findViewById(R.id.bt_video).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), AlbumActivity.class);
                        intent.putExtra("ToAnimatedByVideo", true);
                        startActivity(intent);
                    }
                });
                dialog.findViewById(R.id.bt_photos).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), AlbumActivity.class);
                        intent.putExtra("ToAnimatedByPhotos", true);
                        startActivity(intent);
                    }
                });

            }
        });

        // When the menu opens, the pulse is hidden and stopped. When it closes, the pulse is shown
        // and restarted. fabBackground is assigned a few lines below, which is before any toggle
        // can happen.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    fabBackground.setVisibility(View.INVISIBLE);
                    fabBackground.clearAnimation();
                } else {
                    fabBackground.setVisibility(View.VISIBLE);
                    fabBackground.startAnimation(backgroundAnimation);
                }
            }
        });

        fabBackground = view.findViewById(R.id.fab_bg);
        // The oval is filled with the homePrimary color.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(getResources().getColor(R.color.homePrimary));
        fabBackground.setBackground(shape);

        // Scales from nothing to full size around the view's centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);


        // Fades from opaque to transparent while the scale grows, so the oval spreads out and
        // vanishes on each cycle.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

        // Repeat counts are set on each child animation, so both loop until clearAnimation is
        // called.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        // With shareInterpolator true, the decelerate interpolator applies to both children. The
        // 2000 ms duration set on the set also applies to each child.
        backgroundAnimation = new AnimationSet(true);
        backgroundAnimation.addAnimation(scaleAnimation);
        backgroundAnimation.addAnimation(alphaAnimation);
        backgroundAnimation.setInterpolator(new DecelerateInterpolator());
        // fillAfter is false, so the view returns to its normal look once the animation is
        // cleared.
        backgroundAnimation.setFillAfter(false);
        backgroundAnimation.setDuration(2000);


        // The banner is made visible only after an ad loads and is hidden on failure.
        final NativeBannerLayout banner = view.findViewById(R.id.adBannerView);
        AdNativeManager.getInstance().requestNativeAd("ca-app-pub-0000000000000000/0000000003", new NativeAdListener() {

            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                banner.setVisibility(View.VISIBLE);
                banner.bindNativeAd(ad);
            }

            @Override
            public void onNativeAdFailed() {
                banner.setVisibility(View.GONE);
            }
        });

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Going to the background hides the oval and stops the loop.
        if (fabBackground != null) {
            fabBackground.setVisibility(View.GONE);
            fabBackground.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pulse restarts only if the menu is closed, the same rule the toggle listener
        // applies. fabMenu is set in onCreateView before fabBackground, so it is non-null whenever
        // fabBackground is.
        if (fabBackground != null && !fabMenu.isOpened()) {
            fabBackground.setVisibility(View.VISIBLE);
            fabBackground.startAnimation(backgroundAnimation);
        }
    }

}
