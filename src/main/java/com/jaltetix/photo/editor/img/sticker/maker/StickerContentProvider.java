/*
 * Serves sticker pack metadata, sticker lists and sticker image files to other apps through a
 * content provider. Its routes are registered on a static UriMatcher in onCreate. query sends
 * metadata and sticker-list URIs to cursor builders that read from the pack and sticker DAOs
 * obtained from StickerDatabase. openFile passes stickers_asset URIs to openStickerFile, which
 * resolves the path through StickerFiles, or copies a bundled asset into the cache for the two
 * padding file names. Those padding names are added to lists by queryStickers and recognised again
 * by openStickerFile, so both places must change together.
 */
package com.jaltetix.photo.editor.img.sticker.maker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerDatabase;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerDao;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerPackDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

/**
 * 自定义贴纸内容提供者
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * Maps URIs to codes 1 to 4 once onCreate has added the routes. Until then every URI matches
     * NO_MATCH, so query and getType throw.
     */
    private static final UriMatcher uriMatcher;

    private StickerPackDao stickerPackDao;
    private StickerDao stickerDao;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    /**
     * 查询sticker pack中的贴纸
     */
    private Cursor queryStickers(@NonNull Uri uri) {
        // The identifier is the final path segment, as in stickers/<identifier> matched by code 3.
        String identifier = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
        List<Sticker> stickerList = stickerDao.getStickers(identifier);
        for (Sticker sticker : stickerList) {
            // Real stickers get an empty emoji column; only the padding rows added below carry an
            // emoji.
            cursor.addRow(new Object[]{sticker.getImageFileName(), ""});
        }
        // Pads a non-empty list up to three rows. One sticker gets both padding files (1 to 3
        // rows), two stickers get only the second (2 to 3), three or more are left alone, and an
        // empty list stays empty.
        if (cursor.getCount() >= 1) {
            if (cursor.getCount() < 2) {
                cursor.addRow(new Object[]{"getstickerpack.webp", "❤️"});
            }
            if (cursor.getCount() < 3) {
                cursor.addRow(new Object[]{"getstickerpack2.webp", "❤️"});
            }
        }
        // Clients observing this URI are told when a change is notified on it.
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    /**
     * 打开贴纸的文件缓存
     */
    private ParcelFileDescriptor openStickerFile(@NonNull Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3) {
            return null;
        }
        String fileName = segments.get(segments.size() - 1);
        String identifier = segments.get(segments.size() - 2);
        if (TextUtils.isEmpty(identifier)) {
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // The padding stickers listed by queryStickers belong to no pack; they come from assets.
        if ("getstickerpack.webp".equals(fileName) || "getstickerpack2.webp".equals(fileName)) {
            return openPaddingSticker(fileName);
        }
        try {
            // Each pack returned for the identifier is tried in turn, but the first pack usually
            // decides the result. A tray match opens the tray file; otherwise the sticker list,
            // fetched by identifier rather than by pack, is searched. The loop only moves on when
            // neither matches.
            List<StickerPack> stickerPackList = stickerPackDao.findPackList(identifier);
            for (StickerPack pack : stickerPackList) {
                if (fileName.equals(pack.getTrayImageFile())) {
                    File file;
                    // pack type 1: online pack
                    if(pack.getPackType() == 1) {
                        file = StickerFiles.getOnlineStickerFile(getContext(), identifier, fileName);
                    }else{
                        file = StickerFiles.getPackFile(getContext(), identifier, fileName);
                        // On Android 10 and later the pack root is the app's private files folder
                        // (see getStickerRootDir). A file absent there is looked up under the
                        // shared external folder instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !file.exists()) {
                            file = StickerFiles.getExternalPackFile(getContext(), identifier, fileName);
                        }
                    }

                    // ParcelFileDescriptor.open throws FileNotFoundException when the file does
                    // not exist. The catch below turns that, and any DAO error, into a null
                    // result.
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                } else {
                    // Sticker images are resolved with the same online or local rule as the tray
                    // image above.
                    List<Sticker> stickerList = stickerDao.getStickers(identifier);
                    for (Sticker sticker : stickerList) {
                        if (fileName.equals(sticker.getImageFileName())) {
                            File file;
                            if(pack.getPackType() == 1) {
                                file = StickerFiles.getOnlineStickerFile(getContext(), identifier, fileName);
                            }else{
                                file = StickerFiles.getPackFile(getContext(), identifier, fileName);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !file.exists()) {
                                    file = StickerFiles.getExternalPackFile(getContext(), identifier, fileName);
                                }
                            }

                            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An asset has no file of its own to open, so it is copied once into the cache folder and
     * served from there, read-only. The copy goes to a temporary name first, so a concurrent or
     * interrupted request never sees a partial file under the real name.
     */
    private synchronized ParcelFileDescriptor openPaddingSticker(String fileName) {
        // The method is synchronized, so only one request at a time can check for and create the
        // cached copy. Once the cache file exists, the asset is not read again.
        File file = new File(Objects.requireNonNull(getContext()).getCacheDir(), fileName);
        try {
            if (!file.exists()) {
                File tmpFile = new File(file.getPath() + ".tmp");
                try (InputStream in = getContext().getAssets().open(fileName);
                     FileOutputStream out = new FileOutputStream(tmpFile)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
                tmpFile.renameTo(file);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Codes 1 and 3 describe lists, code 2 a single metadata item, and code 4 a webp image
        // file. Any URI that does not match raises IllegalArgumentException.
        final int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case 1:
                return "vnd.android.cursor.dir/vnd.com.jaltetix.photo.editor.collage.maker.stickercontentprovider.metadata";
            case 2:
                return "vnd.android.cursor.item/vnd.com.jaltetix.photo.editor.collage.maker.stickercontentprovider.metadata";
            case 3:
                return "vnd.android.cursor.dir/vnd.com.jaltetix.photo.editor.collage.maker.stickercontentprovider.stickers";
            case 4:
                return "image/webp";
            case 5:
                return "image/png";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }


    @Override
    public boolean onCreate() {
        final String authority = "com.jaltetix.photo.editor.collage.maker.stickercontentprovider";
        // The authority is fixed here, so the app's package name must be a prefix of it; otherwise
        // the provider throws and refuses to start.
        if (!authority.startsWith(Objects.requireNonNull(getContext()).getPackageName())) {
            throw new IllegalStateException("your authority (" + authority + ") for the content provider should start with your package name: " + getContext().getPackageName());
        }
        // Both DAOs come from the StickerDatabase singleton. They must be set before any query or
        // openFile call, since those dereference them.
        stickerPackDao = StickerDatabase.getInstance(getContext()).stickerPackDao();
        stickerDao = StickerDatabase.getInstance(getContext()).stickerDao();
        //the meta data contract for getting all the sticker packs
        uriMatcher.addURI(authority, "metadata", 1);
        //the call to get the metadata for single sticker pack. * represent the identifier
        uriMatcher.addURI(authority, "metadata/*", 2);
        //gets the list of stickers for a sticker pack, * respent the identifier.
        uriMatcher.addURI(authority, "stickers/*", 3);
        //a sticker or tray file of a pack: stickers_asset/<identifier>/<file name>
        uriMatcher.addURI(authority, "stickers_asset/*/*", 4);
        // Returning true reports to the system that the provider loaded.
        return true;
    }

    /**
     * 打开文件
     *
     * @param uri  uri
     * @param mode mode
     * @return file descriptor
     */
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) {
        // Paths are routed by substring, not by the matcher, and the requested mode is not
        // consulted, so files are only ever opened read-only. Paths without stickers_asset get
        // null.
        if (uri.getPath().contains("stickers_asset")) {
            return openStickerFile(uri);
        }
        return null;
    }

    private List<StickerPack> getAllPacks() {
        return this.stickerPackDao.getAllPacks();
    }

    /**
     * 查询贴纸数据
     *
     * @param uri           uri
     * @param projection    projection
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @param sortOrder     sortOrder
     * @return Cursor
     */
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Only codes 1 to 3 return cursors. Code 4 file URIs belong to openFile and make query
        // throw like any unknown URI.
        final int code = uriMatcher.match(uri);
        if (code == 1) {
            return queryAllPacks(uri);
        } else if (code == 2) {
            return queryPackById(uri);
        } else if (code == 3) {
            return queryStickers(uri);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * 根据id查询sticker pack
     *
     * @param uri uri
     * @return Cursor
     */
    private Cursor queryPackById(@NonNull Uri uri) {
        String identifier = uri.getLastPathSegment();
        // The lookup returns a list, so the cursor gets one row per matching pack, or no rows when
        // nothing matches.
        List<StickerPack> stickerPacks = stickerPackDao.findPackList(identifier);
        return buildPackCursor(uri, stickerPacks);
    }

    /**
     * 查询所有的pack
     *
     * @param uri uri
     * @return cursor
     */
    private Cursor queryAllPacks(@NonNull Uri uri) {
        List<StickerPack> allStickerPacks = getAllPacks();
        return buildPackCursor(uri, allStickerPacks);
    }

    /**
     * 组装sticker pack的schema
     *
     * @param stickerPacks - pack
     * @return cursor
     */
    @NonNull
    private Cursor buildPackCursor(@NonNull Uri fullUri, @NonNull List<StickerPack> stickerPacks) {
        // Column names and the add calls below are positional: each builder.add must stay in the
        // same order as this array.
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers", "animated_sticker_pack"});
        for (StickerPack stickerPack : stickerPacks) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            builder.add(stickerPack.getIdentifier());
            builder.add(stickerPack.getName());
            builder.add(stickerPack.getPublisher());
            // The icon column carries the tray file name. openStickerFile later compares a
            // requested name against getTrayImageFile to serve the tray image.
            builder.add(stickerPack.getTrayImageFile());
            builder.add(stickerPack.getAndroidPlayStoreLink());
            builder.add(stickerPack.getIosAppStoreLink());
            builder.add(stickerPack.getPublisherEmail());
            builder.add(stickerPack.getPublisherWebsite());
            builder.add(stickerPack.getPrivacyPolicyWebsite());
            builder.add(stickerPack.getLicenseAgreementWebsite());
            builder.add(stickerPack.getImageDataVersion());
            // Boolean flags are written as integers, 1 for true and 0 for false.
            builder.add(stickerPack.isAvoidCache() ? 1 : 0);
            builder.add(stickerPack.isAnimated() ? 1 : 0);
        }
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), fullUri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return uri;
    }
}
