/*
 * Holds one sticker's data and lets it pass between Android components as a Parcelable. The
 * five-argument constructor fills the fields the Sticker table stores, while the two-argument one
 * sets only the file name and emoji list. The Parcel constructor rebuilds every field in the exact
 * order writeToParcel writes them.
 */
package com.jaltetix.photo.editor.img.sticker.maker.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Sticker implements Parcelable {


    private int id;

    private String packIdentifier;


    final String imageFileName;


    long size;

    boolean hasBorder;


    public List<String> getEmojis() {
        return emojis;
    }


    /**
     * Emoji tags for the sticker. They are not among the Sticker table columns checked in
     * StickerDatabase_Impl, and they stay null when the five-argument constructor is used.
     */
    private List<String> emojis;

    public int getId() {
        return id;
    }


    public String getImageFileName() {
        return imageFileName;
    }


    public long getSize() {
        return size;
    }

    public boolean isHasBorder() {
        return hasBorder;
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them; adding, removing
        // or reordering one here without the same change there shifts every later read.
        dest.writeInt(id);
        dest.writeString(packIdentifier);
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
        dest.writeByte((byte) (hasBorder ? 1 : 0));
    }

    public Sticker(int id, String packIdentifier, String imageFileName, long size, boolean hasBorder) {
        this.id = id;
        this.packIdentifier = packIdentifier;
        this.imageFileName = imageFileName;
        this.size = size;
        this.hasBorder = hasBorder;
    }

    /**
     * Leaves id and size at 0, packIdentifier null and hasBorder false.
     */
    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    private Sticker(Parcel in) {
        id = in.readInt();
        packIdentifier = in.readString();
        imageFileName = in.readString();
        emojis = in.createStringArrayList();
        size = in.readLong();
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        hasBorder = in.readByte() != 0;
    }


    public String getPackIdentifier() {
        return packIdentifier;
    }

    public void setPackIdentifier(String packIdentifier) {
        this.packIdentifier = packIdentifier;
    }

}
