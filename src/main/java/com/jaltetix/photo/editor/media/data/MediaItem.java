/*
 * Describes one media entry: identity, name and path, descriptive text, timestamps, size, width,
 * preview URLs and several flags. It is Parcelable so that MediaCategory can carry lists of these
 * entries. The long constructor fills only a subset of the fields, and the rest keep their
 * defaults. writeToParcel and the Parcel constructor form a matched pair over 26 values, and every
 * value must be written and read in the same order and with the same type. If one pair shifts,
 * every value after it is read into the wrong field.
 */
package com.jaltetix.photo.editor.media.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Parcelable {

    private long id;
    private String name;
    private String path;
    private String author;
    private String license;
    private String category;
    private String description;
    private long createdAt;
    private boolean selected;
    private boolean locked;
    /**
     * type, index and favorite are public and have no setters, so callers change them directly;
     * those changes are carried through the parcel.
     */
    public int type;
    private int style;
    private String tag;
    private int width;
    private boolean visible;
    private int rank;
    private int level;
    private long size;
    private boolean enabled;

    private String thumbnailUrl;
    private String previewUrl;
    /**
     * lastPosition, index and updatedAt start at -1 rather than 0, and any object built without
     * setting them parcels that -1 as it is.
     */
    private int lastPosition = -1;
    public int index = -1;
    public boolean favorite;
    private long updatedAt = -1;

    public MediaItem() {

    }

    /**
     * Fields not listed here keep their defaults: null for author, license, category and
     * description; false for the flags; 0 for type and style; and -1 for lastPosition and index.
     */
    public MediaItem(long id, String name, String path, String thumbnailUrl, String previewUrl, long createdAt, int width, String tag, int rank, int level, long size, long updatedAt) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.thumbnailUrl = thumbnailUrl;
        this.previewUrl = previewUrl;
        this.createdAt = createdAt;
        this.width = width;
        this.tag = tag;
        this.rank = rank;
        this.level = level;
        this.size = size;
        this.updatedAt = updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the raw size value as stored, with no unit conversion.
     */
    public long getSize(){
        return this.size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.author);
        dest.writeString(this.license);
        dest.writeString(this.category);
        dest.writeString(this.description);
        dest.writeLong(this.createdAt);
        // Each boolean takes one byte, 1 for true, and the constructor treats any byte that is not
        // zero as true.
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeByte((byte) (this.locked ? 1 : 0));
        dest.writeInt(this.type);
        dest.writeInt(this.style);
        dest.writeString(this.tag);
        dest.writeInt(this.width);
        dest.writeByte((byte) (this.visible ? 1 : 0));
        dest.writeInt(this.rank);
        dest.writeInt(this.level);
        dest.writeLong(this.size);
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.previewUrl);
        dest.writeInt(this.lastPosition);
        dest.writeInt(this.index);
        dest.writeByte((byte) (this.favorite ? 1 : 0));
        // updatedAt and share come last, and the constructor reads them last in the same order.
        dest.writeLong(updatedAt);
        dest.writeByte((byte) (share ? 1 : 0));
    }

    /**
     * Declared below writeToParcel but still an ordinary instance field; only the parcel code
     * touches it here.
     */
    private boolean share;

    /**
     * Reads values in exactly the order writeToParcel wrote them. For example, reading the width
     * before the tag would put the tag's string data into an int.
     */
    protected MediaItem(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.path = in.readString();
        this.author = in.readString();
        this.license = in.readString();
        this.category = in.readString();
        this.description = in.readString();
        this.createdAt = in.readLong();
        this.selected = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.type = in.readInt();
        this.style = in.readInt();
        this.tag = in.readString();
        this.width = in.readInt();
        this.visible = in.readByte() != 0;
        this.rank = in.readInt();
        this.level = in.readInt();
        this.size = in.readLong();
        this.enabled = in.readByte() != 0;
        this.thumbnailUrl = in.readString();
        this.previewUrl = in.readString();
        this.lastPosition = in.readInt();
        this.index = in.readInt();
        this.favorite = in.readByte() != 0;
        updatedAt = in.readLong();
        share = in.readByte() != 0;
    }

    /**
     * The framework calls createFromParcel for each entry when a MediaCategory rebuilds its item
     * list.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
