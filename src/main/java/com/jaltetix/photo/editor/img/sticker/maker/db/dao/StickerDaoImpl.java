/*
 * Implements StickerDao on a Room database. Inserts and deletes each run inside one transaction
 * through an adapter built once in the constructor. Both reads share acquireStickersQuery, which
 * binds the pack identifier, and readStickers, which turns cursor rows into Sticker objects.
 * getStickers releases its statement after one read, while the LiveData version keeps the same
 * bound statement for every re-run that a change to the Sticker table triggers.
 */
package com.jaltetix.photo.editor.img.sticker.maker.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jaltetix.photo.editor.img.sticker.maker.db.Sticker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every query here names the Sticker columns in SQL text, in index lookups and in bind
 * positions, so a renamed or added column must change in all three places.
 */
public final class StickerDaoImpl extends StickerDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Sticker> __insertionAdapterOfSticker;

    private final EntityDeletionOrUpdateAdapter<Sticker> __deletionAdapterOfSticker;

    public StickerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Each adapter is created once per DAO and builds its statement from createQuery, so the
        // SQL and the bind code below must agree on column order.
        this.__insertionAdapterOfSticker = new EntityInsertionAdapter<Sticker>(__db) {
            @Override
            public String createQuery() {
                // Every new sticker carries id 0; nullif turns it into NULL so AUTOINCREMENT
                // gives it a new row instead of replacing row 0.
                return "INSERT OR REPLACE INTO `Sticker` (`id`,`packIdentifier`,`imageFileName`,`size`,`hasBorder`) VALUES (nullif(?, 0),?,?,?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, Sticker value) {
                // Bind positions 1 to 5 follow the column list in createQuery: id, packIdentifier,
                // imageFileName, size, hasBorder.
                stmt.bindLong(1, value.getId());
                if (value.getPackIdentifier() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPackIdentifier());
                }
                if (value.getImageFileName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getImageFileName());
                }
                stmt.bindLong(4, value.getSize());
                // hasBorder is stored as the integer 1 or 0, because SQLite has no boolean type.
                final int _tmp = value.isHasBorder() ? 1 : 0;
                stmt.bindLong(5, _tmp);
            }
        };
        this.__deletionAdapterOfSticker = new EntityDeletionOrUpdateAdapter<Sticker>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Sticker` WHERE `id` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, Sticker value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void insertStickers(final Sticker... stickers) {
        __db.assertNotSuspendingTransaction();
        // All the given stickers go in together. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the whole batch back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSticker.insert(stickers);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteStickers(final Sticker... stickers) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The DELETE runs once per sticker. An id with no matching row deletes nothing and
            // raises no error.
            __deletionAdapterOfSticker.handleMultiple(stickers);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Sticker> getStickers(final String packIdentifier) {
        final RoomSQLiteQuery _statement = acquireStickersQuery(packIdentifier);
        __db.assertNotSuspendingTransaction();
        // The pooled statement is released in finally, even when the read throws.
        try {
            return readStickers(_statement);
        } finally {
            _statement.release();
        }
    }

    @Override
    public LiveData<List<Sticker>> getStickersLiveData(final String packIdentifier) {
        final RoomSQLiteQuery _statement = acquireStickersQuery(packIdentifier);
        // Only Sticker is listed, the single table this query reads.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Sticker"}, false, new Callable<List<Sticker>>() {
            @Override
            public List<Sticker> call() throws Exception {
                // Each run re-executes the same bound statement, so the statement must not be
                // released while the LiveData can still run.
                return readStickers(_statement);
            }

            // The bound statement must outlive every run of call(); it is released only when this
            // callable is finalized.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * A null identifier binds NULL, and `packIdentifier = NULL` matches no row.
     */
    private RoomSQLiteQuery acquireStickersQuery(final String packIdentifier) {
        final String _sql = "SELECT * FROM Sticker WHERE packIdentifier = ? ORDER BY id";
        // Room hands out the statement from a shared pool, sized here for one bind argument. The
        // caller must release it when done with it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (packIdentifier == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packIdentifier);
        }
        return _statement;
    }

    private List<Sticker> readStickers(final RoomSQLiteQuery _statement) {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name once per query. A column missing from the result
            // throws instead of reading the wrong index.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackIdentifier = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "packIdentifier");
            final int _cursorIndexOfImageFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "imageFileName");
            final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfHasBorder = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasBorder");
            // With zero rows, the loop never runs and an empty list is returned.
            final List<Sticker> _result = new ArrayList<Sticker>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                // Any nonzero hasBorder value reads back as true, which matches the 1 or 0 that
                // bind writes.
                final Sticker _item = new Sticker(_cursor.getInt(_cursorIndexOfId),
                        _cursor.getString(_cursorIndexOfPackIdentifier),
                        _cursor.getString(_cursorIndexOfImageFileName),
                        _cursor.getLong(_cursorIndexOfSize),
                        _cursor.getInt(_cursorIndexOfHasBorder) != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed even if building a Sticker throws.
            _cursor.close();
        }
    }
}
