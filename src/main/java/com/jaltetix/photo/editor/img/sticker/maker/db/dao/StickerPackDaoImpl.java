/*
 * Implements StickerPackDao on top of a Room RoomDatabase, turning StickerPack rows into objects
 * and objects back into rows. Writes go through two adapters built once in the constructor: an
 * INSERT OR REPLACE over all sixteen columns, and a DELETE keyed on identifier. Each write runs
 * inside its own transaction. The one-shot reads (getAllPacks, findPackList) run a query on the
 * calling thread, map every row column by column and free the statement in a finally. The
 * observable reads hand a Callable to the invalidation tracker, which reruns it when the named
 * tables change. getPacksWithStickers also gathers each pack's stickers through fillStickers,
 * which batches pack identifiers into IN queries.
 */
package com.jaltetix.photo.editor.img.sticker.maker.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.collection.ArrayMap;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;
import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPackWithStickers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public final class StickerPackDaoImpl extends StickerPackDao {
    /**
     * Shared by both adapters and every query below. Each method starts, checks and ends its
     * transactions on this one object.
     */
    private final RoomDatabase __db;

    /**
     * Built once and reused for every insert() call. Its SQL text and its bind() body must agree
     * on the column order.
     */
    private final EntityInsertionAdapter<StickerPack> __insertionAdapterOfStickerPack;

    /**
     * Built once and reused for every delete() call. It binds only the identifier of each pack
     * handed to it.
     */
    private final EntityDeletionOrUpdateAdapter<StickerPack> __deletionAdapterOfStickerPack;

    /**
     * Both adapters capture the database here, so a DAO instance is tied to the RoomDatabase it
     * was constructed with.
     */
    public StickerPackDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStickerPack = new EntityInsertionAdapter<StickerPack>(__db) {
            @Override
            public String createQuery() {
                // The sixteen placeholders are filled by position in bind() below. For example,
                // index 13 is totalSize and index 16 is packType. Adding, removing or reordering a
                // column means changing this list and the bind indices together. Otherwise values
                // land in the wrong columns. Because of OR REPLACE, inserting a pack whose
                // identifier already exists overwrites that whole row instead of failing.
                return "INSERT OR REPLACE INTO `StickerPack` (`identifier`,`name`,`publisher`,`trayImageFile`,`publisherEmail`,`publisherWebsite`,`privacyPolicyWebsite`,`licenseAgreementWebsite`,`imageDataVersion`,`avoidCache`,`isAnimated`,`iosAppStoreLink`,`totalSize`,`androidPlayStoreLink`,`isWhitelisted`,`packType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, StickerPack value) {
                // Every nullable String field follows this pattern. A null getter result is stored
                // as SQL NULL rather than passed to bindString.
                if (value.getIdentifier() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getIdentifier());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getPublisher() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPublisher());
                }
                if (value.getTrayImageFile() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTrayImageFile());
                }
                if (value.getPublisherEmail() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPublisherEmail());
                }
                if (value.getPublisherWebsite() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPublisherWebsite());
                }
                if (value.getPrivacyPolicyWebsite() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPrivacyPolicyWebsite());
                }
                if (value.getLicenseAgreementWebsite() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getLicenseAgreementWebsite());
                }
                if (value.getImageDataVersion() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getImageDataVersion());
                }
                // Booleans are stored as integers 1 or 0. The readers turn them back with a != 0
                // test, so a stored 1 reads as true and 0 as false.
                final int _tmp = value.isAvoidCache() ? 1 : 0;
                stmt.bindLong(10, _tmp);
                final int _tmp_1 = value.isAnimated() ? 1 : 0;
                stmt.bindLong(11, _tmp_1);
                if (value.getIosAppStoreLink() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getIosAppStoreLink());
                }
                // totalSize and packType are primitives, so they are bound directly with no null
                // branch.
                stmt.bindLong(13, value.getTotalSize());
                if (value.getAndroidPlayStoreLink() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getAndroidPlayStoreLink());
                }
                final int _tmp_2 = value.getIsWhitelisted() ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                // packType is stored as a plain integer. getPacksWithStickers selects only rows
                // where it equals 0.
                stmt.bindLong(16, value.getPackType());
            }
        };
        this.__deletionAdapterOfStickerPack = new EntityDeletionOrUpdateAdapter<StickerPack>(__db) {
            @Override
            public String createQuery() {
                // Matching uses the identifier alone. Every other field of the pack passed to
                // delete() is ignored, so a pack object carrying just the right identifier removes
                // the whole row.
                return "DELETE FROM `StickerPack` WHERE `identifier` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, StickerPack value) {
                // A null identifier binds NULL. In SQL, "identifier = NULL" is never true, so such
                // a pack removes no row.
                if (value.getIdentifier() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getIdentifier());
                }
            }
        };
    }

    /**
     * An empty varargs call still opens and commits a transaction, with nothing deleted.
     */
    @Override
    public void delete(final StickerPack... pack) {
        // setTransactionSuccessful is reached only if handleMultiple returns without throwing, and
        // endTransaction runs in the finally either way, so a failure part way through the array
        // rolls the whole removal back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole varargs array goes to handleMultiple in one call, using the DELETE
            // statement built above.
            __deletionAdapterOfStickerPack.handleMultiple(pack);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Synchronous read on the calling thread. It returns every pack regardless of packType, as a
     * new list that is empty rather than null when the table has no rows.
     */
    @Override
    public List<StickerPack> getAllPacks() {
        // There is no WHERE or ORDER BY clause, so rows come back in whatever order SQLite yields
        // them.
        final String _sql = "SELECT * from StickerPack";
        // A fresh statement per call; it is released in the finally after the cursor closes, so
        // it is never reused.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The query runs right after the transaction check. A failure from here on still reaches
        // the finally, which closes the cursor and releases the statement.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            // getColumnIndexOrThrow fails before any row is read if a column is missing from the
            // result. This differs from fillStickers, which falls back to defaults when a column
            // is missing.
            final int _cursorIndexOfIdentifier = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPublisher = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisher");
            final int _cursorIndexOfTrayImageFile = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "trayImageFile");
            final int _cursorIndexOfPublisherEmail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisherEmail");
            final int _cursorIndexOfPublisherWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisherWebsite");
            final int _cursorIndexOfPrivacyPolicyWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "privacyPolicyWebsite");
            final int _cursorIndexOfLicenseAgreementWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "licenseAgreementWebsite");
            final int _cursorIndexOfImageDataVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageDataVersion");
            final int _cursorIndexOfAvoidCache = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avoidCache");
            final int _cursorIndexOfIsAnimated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isAnimated");
            final int _cursorIndexOfIosAppStoreLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "iosAppStoreLink");
            final int _cursorIndexOfTotalSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfAndroidPlayStoreLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "androidPlayStoreLink");
            final int _cursorIndexOfIsWhitelisted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isWhitelisted");
            final int _cursorIndexOfPackType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "packType");
            // The list is pre-sized to the row count, so it never has to grow while the loop adds
            // one pack per row.
            final List<StickerPack> _result = new ArrayList<StickerPack>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final StickerPack _item;
                final String _tmpIdentifier;
                // Cursor.getString yields null for a NULL column, so nullable text fields come
                // back as null, matching how bind() stored them.
                _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPublisher;
                _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
                final String _tmpTrayImageFile;
                _tmpTrayImageFile = _cursor.getString(_cursorIndexOfTrayImageFile);
                final String _tmpPublisherEmail;
                _tmpPublisherEmail = _cursor.getString(_cursorIndexOfPublisherEmail);
                final String _tmpPublisherWebsite;
                _tmpPublisherWebsite = _cursor.getString(_cursorIndexOfPublisherWebsite);
                final String _tmpPrivacyPolicyWebsite;
                _tmpPrivacyPolicyWebsite = _cursor.getString(_cursorIndexOfPrivacyPolicyWebsite);
                final String _tmpLicenseAgreementWebsite;
                _tmpLicenseAgreementWebsite = _cursor.getString(_cursorIndexOfLicenseAgreementWebsite);
                final String _tmpImageDataVersion;
                _tmpImageDataVersion = _cursor.getString(_cursorIndexOfImageDataVersion);
                final boolean _tmpAvoidCache;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAvoidCache);
                _tmpAvoidCache = _tmp != 0;
                final boolean _tmpIsAnimated;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnimated);
                _tmpIsAnimated = _tmp_1 != 0;
                final int _tmpPackType;
                _tmpPackType = _cursor.getInt(_cursorIndexOfPackType);
                // The constructor takes twelve of the sixteen columns. iosAppStoreLink, totalSize,
                // androidPlayStoreLink and isWhitelisted are applied through setters afterwards.
                // Mapping a new column therefore means choosing which path it takes. All four
                // readers of StickerPack rows repeat this exact split.
                _item = new StickerPack(_tmpIdentifier,_tmpName,_tmpPublisher,_tmpTrayImageFile,_tmpPublisherEmail,_tmpPublisherWebsite,_tmpPrivacyPolicyWebsite,_tmpLicenseAgreementWebsite,_tmpImageDataVersion,_tmpAvoidCache,_tmpIsAnimated,_tmpPackType);
                final String _tmpIosAppStoreLink;
                _tmpIosAppStoreLink = _cursor.getString(_cursorIndexOfIosAppStoreLink);
                _item.setIosAppStoreLink(_tmpIosAppStoreLink);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.setTotalSize(_tmpTotalSize);
                final String _tmpAndroidPlayStoreLink;
                _tmpAndroidPlayStoreLink = _cursor.getString(_cursorIndexOfAndroidPlayStoreLink);
                _item.setAndroidPlayStoreLink(_tmpAndroidPlayStoreLink);
                final boolean _tmpIsWhitelisted;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsWhitelisted);
                _tmpIsWhitelisted = _tmp_2 != 0;
                _item.setIsWhitelisted(_tmpIsWhitelisted);
                _result.add(_item);
            }
            // Only reached after the loop has walked every row. The finally runs before the list
            // is handed back.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Fills the lists already held in _map. For each key (a pack identifier), it appends one
     * Sticker per Sticker row whose packIdentifier equals that key. Nothing is returned; results
     * land in the lists the caller created. Every key therefore needs a list in place before this
     * runs. An empty map returns at once without touching the database.
     */
    private void fillStickers(final ArrayMap<String, ArrayList<Sticker>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Large maps are split into chunks of 999 keys so each query stays within the bind argument limit.
        if (_map.size() > 999) {
            ArrayMap<String, ArrayList<Sticker>> _tmpInnerMap = new ArrayMap<String, ArrayList<Sticker>>(999);
            final int _limit = _map.size();
            int _mapIndex = 0;
            int _tmpIndex = 0;
            while (_mapIndex < _limit) {
                // The chunk receives the very same list objects held by the outer map. Stickers
                // added during the recursive call therefore show up in the caller's map with no
                // copying back.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // Trace for 2500 keys: the first call is made with keys 0 to 998, and the second
                // with keys 999 to 1997. The loop then ends with _tmpIndex at 502, and that last
                // chunk is handled below.
                if (_tmpIndex == 999) {
                    fillStickers(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, ArrayList<Sticker>>(999);
                    _tmpIndex = 0;
                }
            }
            // Flushes a partly filled last chunk. For an exact multiple such as 1998 keys,
            // _tmpIndex is 0 here, so no empty recursive call is made.
            if (_tmpIndex > 0) {
                fillStickers(_tmpInnerMap);
            }
            // Without this return, the oversized map would also fall through and be sent as one
            // query with more than 999 placeholders.
            return;
        }
        final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        // For three keys, appendPlaceholders writes "?,?,?", giving "... WHERE `packIdentifier` IN
        // (?,?,?)".
        _stringBuilder.append("SELECT `id`,`packIdentifier`,`imageFileName`,`size`,`hasBorder` FROM `Sticker` WHERE `packIdentifier` IN (");
        final int _inputSize = __mapKeySet.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The keys are the only parameters, so the argument count equals the key count.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Placeholders are filled from position 1 upward in key-set order. Order does not matter
        // for an IN list, only the count does.
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // No transaction is opened here. When called from getPacksWithStickers, these sticker
        // reads run inside the transaction that method already holds.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _stmt, false, null);
        try {
            // Unlike getColumnIndexOrThrow, getColumnIndex returns -1 for a missing column.
            // Without packIdentifier no row can be matched to a pack, so the method stops and
            // leaves every list empty. The finally still closes the cursor.
            final int _itemKeyIndex = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "packIdentifier");
            if (_itemKeyIndex == -1) {
                return;
            }
            // Each remaining column is optional in the same way. A missing id or size becomes 0, a
            // missing packIdentifier or imageFileName becomes null, and a missing hasBorder
            // becomes false.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackIdentifier = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "packIdentifier");
            final int _cursorIndexOfImageFileName = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "imageFileName");
            final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "size");
            final int _cursorIndexOfHasBorder = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "hasBorder");
            while(_cursor.moveToNext()) {
                // Sticker rows with a NULL packIdentifier belong to no key and are skipped.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey;
                    _tmpKey = _cursor.getString(_itemKeyIndex);
                    // Looks up the list for this row's pack. A key with no list yields null, and
                    // that row is dropped instead of creating a new entry.
                    ArrayList<Sticker> _tmpRelation = _map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final Sticker _item_1;
                        final int _tmpId;
                        if (_cursorIndexOfId == -1) {
                            _tmpId = 0;
                        } else {
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        final String _tmpPackIdentifier;
                        if (_cursorIndexOfPackIdentifier == -1) {
                            _tmpPackIdentifier = null;
                        } else {
                            _tmpPackIdentifier = _cursor.getString(_cursorIndexOfPackIdentifier);
                        }
                        final String _tmpImageFileName;
                        if (_cursorIndexOfImageFileName == -1) {
                            _tmpImageFileName = null;
                        } else {
                            _tmpImageFileName = _cursor.getString(_cursorIndexOfImageFileName);
                        }
                        final long _tmpSize;
                        if (_cursorIndexOfSize == -1) {
                            _tmpSize = 0;
                        } else {
                            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        }
                        final boolean _tmpHasBorder;
                        final int _tmp;
                        if (_cursorIndexOfHasBorder == -1) {
                            _tmp = 0;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfHasBorder);
                        }
                        _tmpHasBorder = _tmp != 0;
                        // Arguments follow the SELECT column order. Stickers are appended in
                        // cursor order, so a pack's list keeps the order SQLite returned the rows
                        // in.
                        _item_1 = new Sticker(_tmpId,_tmpPackIdentifier,_tmpImageFileName,_tmpSize,_tmpHasBorder);
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            // Closed in the finally, so a failure while building a Sticker does not leave the
            // cursor open.
            _cursor.close();
        }
    }

    /**
     * Returns LiveData whose value lists every pack with packType 0, each paired with its
     * stickers. One run of the callable does one pack query and then one sticker query per 999
     * distinct pack identifiers. The statement is acquired here once and reused by every later
     * rerun.
     */
    @Override
    public LiveData<List<StickerPackWithStickers>> getPacksWithStickers() {
        // Packs of any other packType never appear here, and their stickers are not loaded.
        final String _sql = "SELECT * FROM StickerPack where packType= 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The value is recomputed whenever the Sticker table or the StickerPack table changes.
        // Observing both matters because the result mixes rows from each.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Sticker",
            "StickerPack"}, true, new Callable<List<StickerPackWithStickers>>() {
            @Override
            public List<StickerPackWithStickers> call() throws Exception {
                // beginTransaction comes before both the pack query and the sticker queries, and
                // setTransactionSuccessful only after both have finished, with endTransaction in
                // the outer finally, so all reads sit in one transaction.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, true, null);
                    try {
                        final int _cursorIndexOfIdentifier = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                        final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                        final int _cursorIndexOfPublisher = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisher");
                        final int _cursorIndexOfTrayImageFile = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "trayImageFile");
                        final int _cursorIndexOfPublisherEmail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisherEmail");
                        final int _cursorIndexOfPublisherWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisherWebsite");
                        final int _cursorIndexOfPrivacyPolicyWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "privacyPolicyWebsite");
                        final int _cursorIndexOfLicenseAgreementWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "licenseAgreementWebsite");
                        final int _cursorIndexOfImageDataVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageDataVersion");
                        final int _cursorIndexOfAvoidCache = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avoidCache");
                        final int _cursorIndexOfIsAnimated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isAnimated");
                        final int _cursorIndexOfIosAppStoreLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "iosAppStoreLink");
                        final int _cursorIndexOfTotalSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
                        final int _cursorIndexOfAndroidPlayStoreLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "androidPlayStoreLink");
                        final int _cursorIndexOfIsWhitelisted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isWhitelisted");
                        final int _cursorIndexOfPackType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "packType");
                        // Maps each pack identifier to the list fillStickers will fill. It is
                        // built fresh on every run of call(), so stickers from an earlier run
                        // never carry over.
                        final ArrayMap<String, ArrayList<Sticker>> _collectionStickers = new ArrayMap<String, ArrayList<Sticker>>();
                        while (_cursor.moveToNext()) {
                            // A pack row with a NULL identifier gets no entry, and its stickers
                            // are never queried.
                            if (!_cursor.isNull(_cursorIndexOfIdentifier)) {
                                final String _tmpKey;
                                _tmpKey = _cursor.getString(_cursorIndexOfIdentifier);
                                // A repeated identifier keeps its first list. Pack rows sharing an
                                // identifier then share one list object.
                                if ((!_collectionStickers.containsKey(_tmpKey))) {
                                    _collectionStickers.put(_tmpKey, new ArrayList<Sticker>());
                                }
                            }
                        }
                        // The first pass left the cursor after the last row. Moving to -1 lets the
                        // second loop's moveToNext start from row 0 again; without it that loop
                        // would not run and the result would be empty.
                        _cursor.moveToPosition(-1);
                        // Sticker lists are filled before any pack object is built. The second
                        // pass then only looks them up.
                        fillStickers(_collectionStickers);
                        // One entry is added per pack row, including rows whose pack turns out
                        // null, so the size equals the row count.
                        final List<StickerPackWithStickers> _result = new ArrayList<StickerPackWithStickers>(_cursor.getCount());
                        while(_cursor.moveToNext()) {
                            final StickerPack _tmpPack;
                            // A null pack is produced only when all sixteen columns are NULL. A
                            // row with any single non-null column builds a full StickerPack.
                            if (_cursor.isNull(_cursorIndexOfIdentifier) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPublisher) && _cursor.isNull(_cursorIndexOfTrayImageFile) && _cursor.isNull(_cursorIndexOfPublisherEmail) && _cursor.isNull(_cursorIndexOfPublisherWebsite) && _cursor.isNull(_cursorIndexOfPrivacyPolicyWebsite) && _cursor.isNull(_cursorIndexOfLicenseAgreementWebsite) && _cursor.isNull(_cursorIndexOfImageDataVersion) && _cursor.isNull(_cursorIndexOfAvoidCache) && _cursor.isNull(_cursorIndexOfIsAnimated) && _cursor.isNull(_cursorIndexOfIosAppStoreLink) && _cursor.isNull(_cursorIndexOfTotalSize) && _cursor.isNull(_cursorIndexOfAndroidPlayStoreLink) && _cursor.isNull(_cursorIndexOfIsWhitelisted) && _cursor.isNull(_cursorIndexOfPackType)) {
                                _tmpPack = null;
                            } else {
                                final String _tmpIdentifier;
                                _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                                final String _tmpName;
                                _tmpName = _cursor.getString(_cursorIndexOfName);
                                final String _tmpPublisher;
                                _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
                                final String _tmpTrayImageFile;
                                _tmpTrayImageFile = _cursor.getString(_cursorIndexOfTrayImageFile);
                                final String _tmpPublisherEmail;
                                _tmpPublisherEmail = _cursor.getString(_cursorIndexOfPublisherEmail);
                                final String _tmpPublisherWebsite;
                                _tmpPublisherWebsite = _cursor.getString(_cursorIndexOfPublisherWebsite);
                                final String _tmpPrivacyPolicyWebsite;
                                _tmpPrivacyPolicyWebsite = _cursor.getString(_cursorIndexOfPrivacyPolicyWebsite);
                                final String _tmpLicenseAgreementWebsite;
                                _tmpLicenseAgreementWebsite = _cursor.getString(_cursorIndexOfLicenseAgreementWebsite);
                                final String _tmpImageDataVersion;
                                _tmpImageDataVersion = _cursor.getString(_cursorIndexOfImageDataVersion);
                                final boolean _tmpAvoidCache;
                                final int _tmp;
                                _tmp = _cursor.getInt(_cursorIndexOfAvoidCache);
                                _tmpAvoidCache = _tmp != 0;
                                final boolean _tmpIsAnimated;
                                final int _tmp_1;
                                _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnimated);
                                _tmpIsAnimated = _tmp_1 != 0;
                                final int _tmpPackType;
                                _tmpPackType = _cursor.getInt(_cursorIndexOfPackType);
                                // Same twelve-value constructor followed by the same four setters
                                // as the other readers, so a column change must be made here too.
                                _tmpPack = new StickerPack(_tmpIdentifier,_tmpName,_tmpPublisher,_tmpTrayImageFile,_tmpPublisherEmail,_tmpPublisherWebsite,_tmpPrivacyPolicyWebsite,_tmpLicenseAgreementWebsite,_tmpImageDataVersion,_tmpAvoidCache,_tmpIsAnimated,_tmpPackType);
                                final String _tmpIosAppStoreLink;
                                _tmpIosAppStoreLink = _cursor.getString(_cursorIndexOfIosAppStoreLink);
                                _tmpPack.setIosAppStoreLink(_tmpIosAppStoreLink);
                                final long _tmpTotalSize;
                                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                                _tmpPack.setTotalSize(_tmpTotalSize);
                                final String _tmpAndroidPlayStoreLink;
                                _tmpAndroidPlayStoreLink = _cursor.getString(_cursorIndexOfAndroidPlayStoreLink);
                                _tmpPack.setAndroidPlayStoreLink(_tmpAndroidPlayStoreLink);
                                final boolean _tmpIsWhitelisted;
                                final int _tmp_2;
                                _tmp_2 = _cursor.getInt(_cursorIndexOfIsWhitelisted);
                                _tmpIsWhitelisted = _tmp_2 != 0;
                                _tmpPack.setIsWhitelisted(_tmpIsWhitelisted);
                            }
                            // The list is found by the row's identifier. For a NULL identifier no
                            // lookup is made.
                            ArrayList<Sticker> _tmpStickersCollection;
                            final String _tmpKey_1;
                            if (!_cursor.isNull(_cursorIndexOfIdentifier)) {
                                _tmpKey_1 = _cursor.getString(_cursorIndexOfIdentifier);
                                _tmpStickersCollection = _collectionStickers.get(_tmpKey_1);
                            } else {
                                _tmpStickersCollection = null;
                            }
                            // Falls back to a new empty list, so every item's stickers field is
                            // non-null even when its identifier is NULL or has no entry.
                            if (_tmpStickersCollection == null) {
                                _tmpStickersCollection = new ArrayList<Sticker>();
                            }
                            // Fields are assigned directly on the object, so pack may be null
                            // while stickers is always set.
                            final StickerPackWithStickers _item = new StickerPackWithStickers();
                            _item.pack = _tmpPack;
                            _item.stickers = _tmpStickersCollection;
                            _result.add(_item);
                        }
                        // Reached only once every row is built; an exception skips it and
                        // endTransaction still runs in the outer finally.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // The cursor closes in this inner finally before endTransaction runs in
                        // the outer one.
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // The bound statement must outlive every run of call(); it is released only when
            // this callable is finalized.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns LiveData holding the pack rows whose identifier equals the argument, as a list. The
     * list is empty when there is no match. Only changes to the StickerPack table cause it to be
     * recomputed.
     */
    @Override
    public LiveData<List<StickerPack>> observePack(final String identifier) {
        final String _sql = "SELECT * from StickerPack where identifier=?";
        // The identifier is bound once, when observePack is called. Every rerun of call() reuses
        // that binding, so the LiveData stays fixed to this one identifier.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (identifier == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, identifier);
        }
        // Only StickerPack is listed, so adding or deleting stickers does not trigger a recompute
        // here. The false flag means the callable is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"StickerPack"}, false, new Callable<List<StickerPack>>() {
            @Override
            public List<StickerPack> call() throws Exception {
                // A single query, run outside the transaction that getPacksWithStickers opens.
                final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfIdentifier = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfPublisher = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisher");
                    final int _cursorIndexOfTrayImageFile = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "trayImageFile");
                    final int _cursorIndexOfPublisherEmail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisherEmail");
                    final int _cursorIndexOfPublisherWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisherWebsite");
                    final int _cursorIndexOfPrivacyPolicyWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "privacyPolicyWebsite");
                    final int _cursorIndexOfLicenseAgreementWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "licenseAgreementWebsite");
                    final int _cursorIndexOfImageDataVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageDataVersion");
                    final int _cursorIndexOfAvoidCache = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avoidCache");
                    final int _cursorIndexOfIsAnimated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isAnimated");
                    final int _cursorIndexOfIosAppStoreLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "iosAppStoreLink");
                    final int _cursorIndexOfTotalSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
                    final int _cursorIndexOfAndroidPlayStoreLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "androidPlayStoreLink");
                    final int _cursorIndexOfIsWhitelisted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isWhitelisted");
                    final int _cursorIndexOfPackType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "packType");
                    // Pre-sized to the matched row count, which is 0 when the identifier has no
                    // row.
                    final List<StickerPack> _result = new ArrayList<StickerPack>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final StickerPack _item;
                        final String _tmpIdentifier;
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpPublisher;
                        _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
                        final String _tmpTrayImageFile;
                        _tmpTrayImageFile = _cursor.getString(_cursorIndexOfTrayImageFile);
                        final String _tmpPublisherEmail;
                        _tmpPublisherEmail = _cursor.getString(_cursorIndexOfPublisherEmail);
                        final String _tmpPublisherWebsite;
                        _tmpPublisherWebsite = _cursor.getString(_cursorIndexOfPublisherWebsite);
                        final String _tmpPrivacyPolicyWebsite;
                        _tmpPrivacyPolicyWebsite = _cursor.getString(_cursorIndexOfPrivacyPolicyWebsite);
                        final String _tmpLicenseAgreementWebsite;
                        _tmpLicenseAgreementWebsite = _cursor.getString(_cursorIndexOfLicenseAgreementWebsite);
                        final String _tmpImageDataVersion;
                        _tmpImageDataVersion = _cursor.getString(_cursorIndexOfImageDataVersion);
                        final boolean _tmpAvoidCache;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfAvoidCache);
                        _tmpAvoidCache = _tmp != 0;
                        final boolean _tmpIsAnimated;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnimated);
                        _tmpIsAnimated = _tmp_1 != 0;
                        final int _tmpPackType;
                        _tmpPackType = _cursor.getInt(_cursorIndexOfPackType);
                        _item = new StickerPack(_tmpIdentifier,_tmpName,_tmpPublisher,_tmpTrayImageFile,_tmpPublisherEmail,_tmpPublisherWebsite,_tmpPrivacyPolicyWebsite,_tmpLicenseAgreementWebsite,_tmpImageDataVersion,_tmpAvoidCache,_tmpIsAnimated,_tmpPackType);
                        final String _tmpIosAppStoreLink;
                        _tmpIosAppStoreLink = _cursor.getString(_cursorIndexOfIosAppStoreLink);
                        _item.setIosAppStoreLink(_tmpIosAppStoreLink);
                        final long _tmpTotalSize;
                        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                        _item.setTotalSize(_tmpTotalSize);
                        final String _tmpAndroidPlayStoreLink;
                        _tmpAndroidPlayStoreLink = _cursor.getString(_cursorIndexOfAndroidPlayStoreLink);
                        _item.setAndroidPlayStoreLink(_tmpAndroidPlayStoreLink);
                        final boolean _tmpIsWhitelisted;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsWhitelisted);
                        _tmpIsWhitelisted = _tmp_2 != 0;
                        _item.setIsWhitelisted(_tmpIsWhitelisted);
                        _result.add(_item);
                    }
                    // The list is returned after the finally closes the cursor. The statement
                    // stays bound for the next run.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Released here rather than after call(), because the same bound statement serves
                // every rerun while the LiveData is alive.
                _statement.release();
            }
        });
    }

    /**
     * Synchronous counterpart of observePack. It runs once on the calling thread and returns a
     * list that is empty rather than null when nothing matches.
     */
    @Override
    public List<StickerPack> findPackList(final String identifier) {
        final String _sql = "SELECT * from StickerPack where identifier=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (identifier == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, identifier);
        }
        // Checked before the query runs. The statement is acquired and bound first, and is
        // released in the finally.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIdentifier = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPublisher = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisher");
            final int _cursorIndexOfTrayImageFile = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "trayImageFile");
            final int _cursorIndexOfPublisherEmail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisherEmail");
            final int _cursorIndexOfPublisherWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publisherWebsite");
            final int _cursorIndexOfPrivacyPolicyWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "privacyPolicyWebsite");
            final int _cursorIndexOfLicenseAgreementWebsite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "licenseAgreementWebsite");
            final int _cursorIndexOfImageDataVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageDataVersion");
            final int _cursorIndexOfAvoidCache = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avoidCache");
            final int _cursorIndexOfIsAnimated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isAnimated");
            final int _cursorIndexOfIosAppStoreLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "iosAppStoreLink");
            final int _cursorIndexOfTotalSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfAndroidPlayStoreLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "androidPlayStoreLink");
            final int _cursorIndexOfIsWhitelisted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isWhitelisted");
            final int _cursorIndexOfPackType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "packType");
            // Every row matching the identifier is mapped, so callers receive a list rather than a
            // single pack.
            final List<StickerPack> _result = new ArrayList<StickerPack>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final StickerPack _item;
                final String _tmpIdentifier;
                _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPublisher;
                _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
                final String _tmpTrayImageFile;
                _tmpTrayImageFile = _cursor.getString(_cursorIndexOfTrayImageFile);
                final String _tmpPublisherEmail;
                _tmpPublisherEmail = _cursor.getString(_cursorIndexOfPublisherEmail);
                final String _tmpPublisherWebsite;
                _tmpPublisherWebsite = _cursor.getString(_cursorIndexOfPublisherWebsite);
                final String _tmpPrivacyPolicyWebsite;
                _tmpPrivacyPolicyWebsite = _cursor.getString(_cursorIndexOfPrivacyPolicyWebsite);
                final String _tmpLicenseAgreementWebsite;
                _tmpLicenseAgreementWebsite = _cursor.getString(_cursorIndexOfLicenseAgreementWebsite);
                final String _tmpImageDataVersion;
                _tmpImageDataVersion = _cursor.getString(_cursorIndexOfImageDataVersion);
                final boolean _tmpAvoidCache;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAvoidCache);
                _tmpAvoidCache = _tmp != 0;
                final boolean _tmpIsAnimated;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnimated);
                _tmpIsAnimated = _tmp_1 != 0;
                final int _tmpPackType;
                _tmpPackType = _cursor.getInt(_cursorIndexOfPackType);
                _item = new StickerPack(_tmpIdentifier,_tmpName,_tmpPublisher,_tmpTrayImageFile,_tmpPublisherEmail,_tmpPublisherWebsite,_tmpPrivacyPolicyWebsite,_tmpLicenseAgreementWebsite,_tmpImageDataVersion,_tmpAvoidCache,_tmpIsAnimated,_tmpPackType);
                final String _tmpIosAppStoreLink;
                _tmpIosAppStoreLink = _cursor.getString(_cursorIndexOfIosAppStoreLink);
                _item.setIosAppStoreLink(_tmpIosAppStoreLink);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.setTotalSize(_tmpTotalSize);
                final String _tmpAndroidPlayStoreLink;
                _tmpAndroidPlayStoreLink = _cursor.getString(_cursorIndexOfAndroidPlayStoreLink);
                _item.setAndroidPlayStoreLink(_tmpAndroidPlayStoreLink);
                final boolean _tmpIsWhitelisted;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsWhitelisted);
                _tmpIsWhitelisted = _tmp_2 != 0;
                _item.setIsWhitelisted(_tmpIsWhitelisted);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // This statement serves exactly one call, so it is released as soon as the cursor is
            // closed.
            _statement.release();
        }
    }

    @Override
    public void insert(final StickerPack pack) {
        // Same transaction sequence as delete(); the pack is written with the INSERT OR REPLACE
        // statement.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // INSERT OR REPLACE writes all sixteen columns. Saving a pack over an existing
            // identifier replaces every stored field with the new object's values, including nulls
            // and zeros.
            __insertionAdapterOfStickerPack.insert(pack);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
