/*
 * Implements StickerDatabase's schema handling and DAO access for Room. createOpenHelper hands
 * SQLite a callback that creates the StickerPack and Sticker tables at schema version 3 and
 * records an identity hash. On open, that callback checks each table's actual columns against the
 * expected ones and rejects a mismatched schema with an Expected/Found message. The DAO getters
 * lazily build one shared instance each, and clearAllTables empties both tables. The invalidation
 * tracker watches the same two tables, so observers hear when either changes.
 */
package com.jaltetix.photo.editor.img.sticker.maker.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerDao;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerDaoImpl;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerPackDao;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerPackDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class StickerDatabase_Impl extends StickerDatabase {
    /**
     * Cached DAO instances are created on first request; volatile means a thread reading outside
     * the lock sees a fully built object.
     */
    private volatile StickerPackDao _stickerPackDao;

    private volatile StickerDao _stickerDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 3 is the schema version this helper expects. The first hash after the delegate must
        // equal the value inserted into room_master_table below, because Room compares the two
        // when opening an existing file.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `StickerPack` (`identifier` TEXT NOT NULL, `name` TEXT, `publisher` TEXT, `trayImageFile` TEXT, `publisherEmail` TEXT, `publisherWebsite` TEXT, `privacyPolicyWebsite` TEXT, `licenseAgreementWebsite` TEXT, `imageDataVersion` TEXT, `avoidCache` INTEGER NOT NULL, `isAnimated` INTEGER NOT NULL, `iosAppStoreLink` TEXT, `totalSize` INTEGER NOT NULL, `androidPlayStoreLink` TEXT, `isWhitelisted` INTEGER NOT NULL, `packType` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
                // AUTOINCREMENT makes SQLite assign ids and never reuse ones from deleted rows.
                // packIdentifier has no foreign key, so nothing ties a sticker row to an existing
                // pack.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Sticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packIdentifier` TEXT, `imageFileName` TEXT, `size` INTEGER NOT NULL, `hasBorder` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed key 42 keeps a single identity row, overwriting
                // any earlier one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bedf62566d3632fbf8e23cccd31e1ded')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Both tables are dropped before the callbacks hear of the destructive migration.
                _db.execSQL("DROP TABLE IF EXISTS `StickerPack`");
                _db.execSQL("DROP TABLE IF EXISTS `Sticker`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database reference and invalidation tracker are set before any user callback
                // runs, so those callbacks see an initialized database object.
                StickerDatabase_Impl.this.mDatabase = _db;
                StickerDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Called before any Migration runs; it drops FTS sync triggers in the open file.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected StickerPack columns; the map capacity matches its 16 columns. Column
                // arguments are name, SQL type, whether NOT NULL, primary-key position (0 for
                // none) and default value, and identifier is the only key column, at position 1.
                final HashMap<String, TableInfo.Column> _columnsStickerPack = new HashMap<String, TableInfo.Column>(16);
                _columnsStickerPack.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, 1));
                _columnsStickerPack.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsStickerPack.put("publisher", new TableInfo.Column("publisher", "TEXT", false, 0, null, 1));
                _columnsStickerPack.put("trayImageFile", new TableInfo.Column("trayImageFile", "TEXT", false, 0, null, 1));
                _columnsStickerPack.put("publisherEmail", new TableInfo.Column("publisherEmail", "TEXT", false, 0, null, 1));
                _columnsStickerPack.put("publisherWebsite", new TableInfo.Column("publisherWebsite", "TEXT", false, 0, null, 1));
                _columnsStickerPack.put("privacyPolicyWebsite", new TableInfo.Column("privacyPolicyWebsite", "TEXT", false, 0, null, 1));
                _columnsStickerPack.put("licenseAgreementWebsite", new TableInfo.Column("licenseAgreementWebsite", "TEXT", false, 0, null, 1));
                _columnsStickerPack.put("imageDataVersion", new TableInfo.Column("imageDataVersion", "TEXT", false, 0, null, 1));
                _columnsStickerPack.put("avoidCache", new TableInfo.Column("avoidCache", "INTEGER", true, 0, null, 1));
                _columnsStickerPack.put("isAnimated", new TableInfo.Column("isAnimated", "INTEGER", true, 0, null, 1));
                _columnsStickerPack.put("iosAppStoreLink", new TableInfo.Column("iosAppStoreLink", "TEXT", false, 0, null, 1));
                _columnsStickerPack.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, 1));
                _columnsStickerPack.put("androidPlayStoreLink", new TableInfo.Column("androidPlayStoreLink", "TEXT", false, 0, null, 1));
                _columnsStickerPack.put("isWhitelisted", new TableInfo.Column("isWhitelisted", "INTEGER", true, 0, null, 1));
                _columnsStickerPack.put("packType", new TableInfo.Column("packType", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStickerPack = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStickerPack = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStickerPack = new TableInfo("StickerPack", _columnsStickerPack, _foreignKeysStickerPack, _indicesStickerPack);
                // TableInfo.read takes the live layout from the file, and any difference in a
                // column, foreign key or index makes equals fail. For example, a StickerPack table
                // without the packType column fails this check.
                final TableInfo _existingStickerPack = TableInfo.read(_db, "StickerPack");
                if (!_infoStickerPack.equals(_existingStickerPack)) {
                    return new RoomOpenHelper.ValidationResult(false, "StickerPack(com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack).\n"
                            + " Expected:\n" + _infoStickerPack + "\n"
                            + " Found:\n" + _existingStickerPack);
                }
                // Same check for Sticker: five columns, with id as primary key at position 1 and
                // size and hasBorder NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsSticker = new HashMap<String, TableInfo.Column>(5);
                _columnsSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSticker.put("packIdentifier", new TableInfo.Column("packIdentifier", "TEXT", false, 0, null, 1));
                _columnsSticker.put("imageFileName", new TableInfo.Column("imageFileName", "TEXT", false, 0, null, 1));
                _columnsSticker.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                _columnsSticker.put("hasBorder", new TableInfo.Column("hasBorder", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSticker = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSticker = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSticker = new TableInfo("Sticker", _columnsSticker, _foreignKeysSticker, _indicesSticker);
                final TableInfo _existingSticker = TableInfo.read(_db, "Sticker");
                if (!_infoSticker.equals(_existingSticker)) {
                    return new RoomOpenHelper.ValidationResult(false, "Sticker(com.jaltetix.photo.editor.img.sticker.maker.db.Sticker).\n"
                            + " Expected:\n" + _infoSticker + "\n"
                            + " Found:\n" + _existingSticker);
                }
                // Reached only when both tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "bedf62566d3632fbf8e23cccd31e1ded", "08474e889e2090c91f73abc8dd5e248c");
        // The RoomOpenHelper becomes the SQLite callback, so create, open, upgrade and validation
        // for the file named in the configuration all pass through the delegate above.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openHelper);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The empty maps mean no FTS shadow tables and no views. Writes to either named table mark
        // it changed for observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "StickerPack","Sticker");
    }

    @Override
    public StickerPackDao stickerPackDao() {
        // Once the DAO exists, this path returns it without locking. The second check under the
        // lock keeps two racing threads from each building one.
        if (_stickerPackDao != null) {
            return _stickerPackDao;
        } else {
            synchronized(this) {
                if(_stickerPackDao == null) {
                    _stickerPackDao = new StickerPackDaoImpl(this);
                }
                return _stickerPackDao;
            }
        }
    }

    @Override
    public StickerDao stickerDao() {
        // Uses the same lazy double-checked creation as stickerPackDao, sharing the lock on this
        // database.
        if (_stickerDao != null) {
            return _stickerDao;
        } else {
            synchronized(this) {
                if(_stickerDao == null) {
                    _stickerDao = new StickerDaoImpl(this);
                }
                return _stickerDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because the builder in StickerDatabase does not allow
        // main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure in either leaves both tables
            // unchanged.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `StickerPack`");
            _db.execSQL("DELETE FROM `Sticker`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs even if a delete failed. endTransaction commits or rolls back, and then a
            // full checkpoint moves the write-ahead log into the main file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open on this connection. Otherwise it rebuilds the file to release freed
            // pages.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
