/*
 * Lists online sticker packs vertically. On view creation it asks the shared
 * OnlineStickerListManager to load packs, with this fragment as the callback, and shows the
 * refresh spinner until onStickersLoaded hands the list to the adapter through the handler.
 * Pulling to refresh only spins for 850 ms and starts no new load. When the view is destroyed, the
 * fragment detaches from the manager and removes its native ad listener.
 */
package com.jaltetix.photo.editor;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.appevents.AppEventsLogger;
import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.ad.AdNativeManager;
import com.jaltetix.photo.editor.adapter.OnlineStickerAdapter;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.online.OnlineStickerListManager;
import com.jaltetix.photo.editor.img.sticker.online.OnlineStickerPack;

import java.util.List;

public class StoreFragment extends Fragment implements OnlineStickerListManager.OnlineStickerCallback {

    private OnlineStickerAdapter storeAdapter;

    /**
     * Created in the constructor with no looper argument, so it posts to the looper of the thread
     * that constructs the fragment.
     */
    private Handler handler;

    private RecyclerView storeList;

    private SwipeRefreshLayout swipeRefresh;

    public static StoreFragment newInstance() {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public StoreFragment() {
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);

        swipeRefresh = view.findViewById(R.id.swipefresh);
        storeList = view.findViewById(R.id.recyclerview);
        storeList.setLayoutManager(new LinearLayoutManager(getContext()));
        OnlineStickerListManager stickerManager = OnlineStickerListManager.getInstance();
        // The load starts before the adapter exists below. Results reach the adapter only through
        // handler.post, which runs after this method has returned when it is called on the main
        // thread.
        stickerManager.loadStickers(this);
        // The spinner is turned on by code so it shows during the first load, and onStickersLoaded
        // turns it off.
        swipeRefresh.setRefreshing(true);
        // A refresh gesture triggers no reload; it only stops the spinner after 850 ms.
        swipeRefresh.setOnRefreshListener(() -> swipeRefresh.postDelayed(() -> {
            swipeRefresh.setRefreshing(false);
        }, 850));

        storeAdapter = new OnlineStickerAdapter(getActivity(), storeList);
        storeList.setAdapter(storeAdapter);
        storeList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                Object tag = view.getTag();
                if (tag != null && "ad".equals(tag)) {
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches from the manager, which pairs with loadStickers(this) in onCreateView.
        OnlineStickerListManager.getInstance().detach();
        AdNativeManager.getInstance().removeListener("YOUR_STORE_NATIVE_PLACEMENT_ID");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (storeAdapter != null) {
            // Forces every visible row to rebind each time the fragment resumes.
            storeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStickersLoaded(final List<OnlineStickerPack> packs) {
        // The adapter and spinner are updated through the handler, so they change on its looper
        // thread whichever thread delivers the callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                storeAdapter.setPacks(packs);
                swipeRefresh.setRefreshing(false);
            }
        });
        // Only a non-empty list is logged, to two analytics services. This runs directly on the
        // callback's thread, outside the posted runnable.
        if (packs != null && packs.size() > 0) {
            Analytics.trackEvent("ShowStickerPacks");
            AppEventsLogger logger = AppEventsLogger.newLogger(StickerApp.getInstance());
            logger.logEvent("ShowStickerPacks");
        }
    }

    @Override
    public void onError() {

    }

}
