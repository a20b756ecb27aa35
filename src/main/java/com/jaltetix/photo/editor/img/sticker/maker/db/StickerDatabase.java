/*
 * Gives the app one shared Room database for sticker packs and stickers, opened lazily by
 * getInstance and upgraded by the two migrations below, which Room chains so a version-1 file runs
 * both in turn.
 */
package com.jaltetix.photo.editor.img.sticker.maker.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerDao;
import com.jaltetix.photo.editor.img.sticker.maker.db.dao.StickerPackDao;

public abstract class StickerDatabase extends RoomDatabase {

    public abstract StickerPackDao stickerPackDao();

    public abstract StickerDao stickerDao();

    private static volatile StickerDatabase instance;

    public static StickerDatabase getInstance(final Context context) {
        // The volatile field lets later calls skip the lock, and the inner check stops two threads
        // that both saw null from building two instances; only the first caller's context is used.
        if (instance == null) {
            synchronized (StickerDatabase.class) {
                if (instance == null)
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    StickerDatabase.class, "sticker_db")
                            .addMigrations(MIGRATION_1_2 , MIGRATION_2_3)
                            .build();
            }
        }
        return instance;
    }


    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // DEFAULT 0 gives existing rows a value, so the NOT NULL column can be added.
            database.execSQL("ALTER TABLE StickerPack ADD COLUMN packType INTEGER NOT NULL DEFAULT 0");
        }
    };

    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // With no WHERE clause, the flag is reset on every existing pack row.
            database.execSQL("UPDATE StickerPack SET isAnimated = 0");
        }
    };

}
