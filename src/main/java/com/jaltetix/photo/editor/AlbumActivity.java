/*
 * Lets the user browse device media grouped into albums and pick items, then sends the choice to a
 * follow-up screen chosen by boolean extras on the launching Intent. initViews reads those extras,
 * sets up the toolbar, the three-column media grid and the album list, sets the loader's media
 * type and requests albums. onLoaded then selects the first album, and loadAlbumMedia fills the
 * grid from page 1. Scrolling near the end calls onReachBottom, which advances the shared page
 * counter and appends further results while hasMore stays true. In multi-select mode, selectedUris
 * is kept in step with both the grid adapter and the bottom strip adapter.
 */
package com.jaltetix.photo.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.photo.editor.album.ui.AlbumListAdapter;
import com.jaltetix.photo.editor.album.ui.GridSpacingDecoration;
import com.jaltetix.photo.editor.album.ui.MediaGridAdapter;
import com.jaltetix.photo.editor.album.ui.RecyclerPreloadView;
import com.jaltetix.photo.editor.album.ui.SelectedAdapter;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.media.data.LoadCallback;
import com.jaltetix.photo.editor.media.data.MediaCategory;
import com.jaltetix.photo.editor.media.data.MediaItem;
import com.jaltetix.photo.editor.media.data.MediaLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself for its own clicks, album-list taps, grid selection, strip
 * removals, album loading and bottom-reached events, so every callback lands on this one instance
 * and shares its fields.
 */
public class AlbumActivity extends AppCompatActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        MediaGridAdapter.MediaSelectListener,
        SelectedAdapter.SelectedRemoveListener,
        LoadCallback<MediaCategory>,
        RecyclerPreloadView.ReachBottomListener {

    private TextView selectedSizeView;
    private RecyclerPreloadView recyclerPreloadView;
    private ListView albumListView;
    private AlbumListAdapter albumAdapter;
    private MediaGridAdapter mediaAdapter;
    private ImageView switchModeIcon;
    private SelectedAdapter selectedAdapter;
    /**
     * Album whose media fills the grid. onLoaded sets it first and onItemClick replaces it;
     * onReachBottom does nothing while it is null.
     */
    private MediaCategory currentAlbum;

    /**
     * Multi-select mode. Only this flag enables the bottom strip, the next button and the
     * accumulation of selections.
     */
    private boolean animatedByPhotos;
    private boolean animatedByGif;
    private boolean animatedByVideo;
    private boolean addForAnimated;
    private boolean createTrayIcon;
    /**
     * Names of the picked items in pick order; the positions in this list are the ones
     * onSelectedRemoved receives.
     */
    private ArrayList<String> selectedUris = new ArrayList<>();

    /**
     * One-based page index within currentAlbum. It is reset to 1 on each album load and
     * incremented before each further request.
     */
    private int page = 1;
    /**
     * Set from each media response; once a response reports false, onReachBottom stops requesting
     * pages until another album list load sets it back to true.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run after setContentView, since every lookup uses the inflated layout. Extras missing
     * from the Intent default to false, which leads to the single static-image path.
     */
    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            animatedByPhotos = intent.getBooleanExtra("ToAnimatedByPhotos", false);
            animatedByGif = intent.getBooleanExtra("ToAnimatedByGif", false);
            animatedByVideo = intent.getBooleanExtra("ToAnimatedByVideo", false);
            addForAnimated = intent.getBooleanExtra("AddForAnimated", false);
            createTrayIcon = intent.getBooleanExtra("createTrayIcon", false);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists here because the toolbar was just installed; the empty title
        // leaves titleView as the only visible heading.
        getSupportActionBar().setTitle("");

        TextView titleView = findViewById(R.id.titleView);
        switchModeIcon = findViewById(R.id.iv_switch_mode);
        findViewById(R.id.iv_back).setOnClickListener(this);
        switchModeIcon.setOnClickListener(this);

        recyclerPreloadView = findViewById(R.id.recyclerview);
        recyclerPreloadView.setHasFixedSize(true);
        // The column count 3 must match the 3 given to GridSpacingDecoration, or the spacing will
        // not line up with the columns.
        recyclerPreloadView.setLayoutManager(new GridLayoutManager(this, 3));
        int spacing = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
        recyclerPreloadView.addItemDecoration(new GridSpacingDecoration(3, spacing, false));
        recyclerPreloadView.setReachBottomRow(2);
        recyclerPreloadView.setOnRecyclerViewPreloadListener(this);

        albumListView = findViewById(R.id.album_listview);
        albumAdapter = new AlbumListAdapter(this);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(this);

        RecyclerView selectedView = findViewById(R.id.rv_selected);
        // The strip, counter and next button are only set up in this mode, so selectedSizeView and
        // selectedAdapter stay null otherwise. Their later uses are reached only through this
        // mode's branch or through the strip's own remove listener.
        if (animatedByPhotos) {
            selectedSizeView = findViewById(R.id.tv_selected_size);
            findViewById(R.id.iv_next).setOnClickListener(this);
            findViewById(R.id.rl_bottom_collage).setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedView.setLayoutManager(layoutManager);
            selectedAdapter = new SelectedAdapter(this, selectedView);
            selectedView.setAdapter(selectedAdapter);
            selectedAdapter.setOnRemoveListener(this);
            // Formats the counter with 0 as the initial selected count.
            String tips = getResources().getString(animatedByPhotos ? R.string.select_1_30_photos : R.string.select_1_9_photos, 0);
            selectedSizeView.setText(tips);
        }
        // If both flags are set, gif wins over video; with neither, images are used. The loader's
        // media type is set before loadAlbums, so the album list reflects that type.
        if (animatedByGif) {
            MediaLoader.getInstance(this)
                    .setMediaType(MediaLoader.TYPE_GIF);
            titleView.setText(R.string.select_a_gif);
            mediaAdapter = new MediaGridAdapter(this, recyclerPreloadView, animatedByPhotos, MediaLoader.TYPE_GIF);
        } else if (animatedByVideo) {
            titleView.setText(R.string.select_a_video);
            MediaLoader.getInstance(this)
                    .setMediaType(MediaLoader.TYPE_VIDEO);
            mediaAdapter = new MediaGridAdapter(this, recyclerPreloadView, animatedByPhotos, MediaLoader.TYPE_VIDEO);
        } else {
            MediaLoader.getInstance(this)
                    .setMediaType(MediaLoader.TYPE_IMAGE);
            mediaAdapter = new MediaGridAdapter(this, recyclerPreloadView, animatedByPhotos, MediaLoader.TYPE_IMAGE);
        }
        // The albums come back through this activity's onLoaded, which then starts loading the
        // first album's media.
        MediaLoader.getInstance(this)
                .loadAlbums(this);
        recyclerPreloadView.setAdapter(mediaAdapter);
        mediaAdapter.setOnMediaSelectListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                // The back arrow first closes an open album list and only finishes when the grid
                // is already showing; onBackPressed repeats the same rule for the system back key.
                if (albumListView.isShown()) {
                    switchModeIcon.setImageResource(R.drawable.ic_album_folder);
                    albumListView.setVisibility(View.INVISIBLE);
                } else {
                    finish();
                }
                break;
            }

            case R.id.iv_switch_mode: {
                if (!albumListView.isShown()) {
                    switchModeIcon.setImageResource(R.drawable.ic_album_all);
                    albumListView.setVisibility(View.VISIBLE);
                } else {
                    switchModeIcon.setImageResource(R.drawable.ic_album_folder);
                    albumListView.setVisibility(View.INVISIBLE);
                }
                break;
            }

            case R.id.iv_next: {
                // Nothing happens while no item is picked. The next button only gets a listener in
                // multi-select mode.
                if (selectedUris.size() > 0) {
                    if (animatedByPhotos) {
                        Intent intent = new Intent(this, AnimatedMakerActivity.class);
                        intent.putStringArrayListExtra("Uris", selectedUris);
                        // Forwards the sticker pack from the launching Intent, keyed by the
                        // class's simple name, only if one was supplied.
                        StickerPack pack = getIntent().getParcelableExtra(StickerPack.class.getSimpleName());
                        if (pack != null) {
                            intent.putExtra(StickerPack.class.getSimpleName(), pack);
                        }
                        startActivity(intent);
                    }
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Media is reloaded only when a different album id is chosen. Re-picking the current album
        // just hides the list, keeping the loaded pages and scroll position.
        MediaCategory category = albumAdapter.getAlbums().get(position);
        if (category.getId() != currentAlbum.getId()) {
            currentAlbum = category;
            loadAlbumMedia(category);
        }
        switchModeIcon.setImageResource(R.drawable.ic_album_folder);
        albumListView.setVisibility(View.INVISIBLE);
        recyclerPreloadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (albumListView.isShown()) {
            switchModeIcon.setImageResource(R.drawable.ic_album_folder);
            albumListView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A null or empty album list leaves the grid and currentAlbum unchanged. Otherwise hasMore and
     * load-more are re-armed before the first album is shown, so paging can resume after an
     * earlier album ran out.
     */
    @Override
    public void onLoaded(List<MediaCategory> albums, int addCount, boolean hasMore) {
        if (albums != null && albums.size() > 0) {
            this.hasMore = true;
            recyclerPreloadView.setEnabledLoadMore(true);
            albumAdapter.setAlbums(albums);
            currentAlbum = albums.get(0);
            loadAlbumMedia(currentAlbum);
        }
    }

    /**
     * Replaces the grid contents with page 1 of the album. The page counter is reset here, so the
     * next onReachBottom requests page 2.
     */
    private void loadAlbumMedia(MediaCategory album) {
        page = 1;
        MediaLoader.getInstance(this)
                .loadMedia(album.getId(), page, new LoadCallback<MediaItem>() {
                    @Override
                    public void onLoaded(List<MediaItem> media, int addCount, boolean hasMore) {
                        AlbumActivity.this.hasMore = hasMore;
                        mediaAdapter.setMediaList(media);
                        recyclerPreloadView.onScrolled(0, 0);
                        recyclerPreloadView.scrollToPosition(0);

                        // The album list is also hidden when loading completes, so picking from
                        // the list always ends with the grid visible.
                        switchModeIcon.setImageResource(R.drawable.ic_album_folder);
                        albumListView.setVisibility(View.INVISIBLE);
                        recyclerPreloadView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Modes are checked in this order: multi-select, return to caller, gif, video, static image.
     * In each mode the item's name is what gets passed on as the URI.
     */
    @Override
    public void onMediaSelected(MediaItem item) {
        if (animatedByPhotos) {
            // Multi-select stops accepting items at 24. Further taps are ignored, with no change
            // to the strip or the counter.
            if (selectedUris.size() < 24) {
                selectedUris.add(item.getName());
                selectedAdapter.setSelectedList(selectedUris);
                String tips = getResources().getString(R.string.select_1_30_photos, selectedUris.size());
                selectedSizeView.setText(tips);
                mediaAdapter.addSelected(item.getName());
            }
        } else if (addForAnimated) {
            Intent data = new Intent();
            data.putExtra("Uri", item.getName());
            // Returns the picked item to the caller with RESULT_FIRST_USER under the "Uri" extra.
            setResult(RESULT_FIRST_USER, data);
            finish();
        } else if (animatedByGif) {
            Intent intent = new Intent(this, StickerFromGifActivity.class);
            intent.putExtra("URI", item.getName());
            StickerPack pack = getIntent().getParcelableExtra(StickerPack.class.getSimpleName());
            if (pack != null) {
                intent.putExtra(StickerPack.class.getSimpleName(), pack);
            }
            startActivity(intent);
        } else if (animatedByVideo) {
            Intent intent = new Intent(this, TrimVideoActivity.class);
            intent.putExtra("URI", item.getName());
            intent.putExtra("Duration", item.getCreatedAt());
            StickerPack pack = getIntent().getParcelableExtra(StickerPack.class.getSimpleName());
            if (pack != null) {
                intent.putExtra(StickerPack.class.getSimpleName(), pack);
            }
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, StaticMakerActivity.class);
            intent.putExtra("URI", item.getName());
            intent.putExtra("createTrayIcon", createTrayIcon);
            StickerPack pack = getIntent().getParcelableExtra(StickerPack.class.getSimpleName());
            if (pack != null) {
                intent.putExtra(StickerPack.class.getSimpleName(), pack);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Removes the item from selectedUris by position and from the grid adapter by uri. A stale
     * position throws before any adapter is touched, so the exception is caught with all three
     * views left unchanged.
     */
    @Override
    public void onSelectedRemoved(int position, String uri) {
        try {
            selectedUris.remove(position);
            mediaAdapter.removeSelected(uri);
            selectedAdapter.setSelectedList(selectedUris);
            String tips = getResources().getString(animatedByPhotos ? R.string.select_1_30_photos : R.string.select_1_9_photos, selectedUris.size());
            selectedSizeView.setText(tips);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the adapter and an album exist and more data is expected. The page is
     * incremented before the request, which passes a size argument of 30. For example, after an
     * album load page is 1, so the first bottom reach requests page 2.
     */
    @Override
    public void onReachBottom() {
        if (mediaAdapter != null && currentAlbum != null && hasMore) {
            page++;
            MediaLoader.getInstance(this)
                    .loadMoreMedia(currentAlbum.getId(), page, 30, new LoadCallback<MediaItem>() {
                        @Override
                        public void onLoaded(List<MediaItem> media, int addCount, boolean hasMore) {
                            AlbumActivity.this.hasMore = hasMore;
                            // A response is applied only when it is flagged as having more data.
                            if (AlbumActivity.this.hasMore) {
                                int size = media.size();
                                if (size > 0) {
                                    mediaAdapter.getMediaList().addAll(media);
                                    mediaAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty page that still claims more data immediately
                                    // requests the next page. This repeats until a page has items
                                    // or the flag turns false.
                                    onReachBottom();
                                }
                                // When fewer than 10 items arrive, the view's scroll handler is
                                // called again at the current offsets without the user moving.
                                if (size < 10) {
                                    recyclerPreloadView.onScrolled(
                                            recyclerPreloadView.getScrollX(),
                                            recyclerPreloadView.getScrollY()
                                    );
                                }
                            }
                        }
                    });
        }
    }
}
