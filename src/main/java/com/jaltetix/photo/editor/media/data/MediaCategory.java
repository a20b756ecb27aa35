/*
 * Holds a named group of MediaItem entries along with a cover, a count and display flags. It can
 * be passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must write and read the same fields in the same order and with the same types, and CREATOR is
 * how the framework rebuilds an instance. Only some fields have accessors; depth, sortOrder,
 * version and pinned travel through the parcel but cannot be read or set from this class.
 */
package com.jaltetix.photo.editor.media.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MediaCategory implements Parcelable {

    /**
     * Stays -1 until setId is called, and that value survives parceling.
     */
    private long id = -1;
    private String title;
    private String cover;
    private int count;
    private int depth;
    private boolean expanded;
    private int sortOrder = -1;
    private boolean hidden;
    /**
     * getItems hands out this list itself, so callers who add or remove entries change the
     * category directly.
     */
    private List<MediaItem> items = new ArrayList<>();
    private int version;
    private boolean pinned;

    public MediaCategory() {
    }

    public long getId() {
        return id;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public String getCover() {
        return cover;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeInt(this.count);
        dest.writeInt(this.depth);
        // Each boolean takes one byte, 1 or 0, and is read back as true when it is not zero.
        dest.writeByte((byte) (this.expanded ? 1 : 0));
        dest.writeInt(this.sortOrder);
        dest.writeByte((byte) (this.hidden ? 1 : 0));
        // Each MediaItem writes itself through its own writeToParcel; createTypedArrayList in the
        // constructor is the matching read.
        dest.writeTypedList(this.items);
        dest.writeInt(this.version);
        dest.writeByte((byte) (this.pinned ? 1 : 0));
    }

    protected MediaCategory(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.cover = in.readString();
        this.count = in.readInt();
        this.depth = in.readInt();
        this.expanded = in.readByte() != 0;
        this.sortOrder = in.readInt();
        this.hidden = in.readByte() != 0;
        // Replaces the empty list set in the field initializer with the list rebuilt from the
        // parcel.
        this.items = in.createTypedArrayList(MediaItem.CREATOR);
        this.version = in.readInt();
        this.pinned = in.readByte() != 0;
    }

    /**
     * The framework uses createFromParcel to rebuild one category and newArray when it needs an
     * array of them.
     */
    public static final Creator<MediaCategory> CREATOR = new Creator<MediaCategory>() {
        @Override
        public MediaCategory createFromParcel(Parcel source) {
            return new MediaCategory(source);
        }

        @Override
        public MediaCategory[] newArray(int size) {
            return new MediaCategory[size];
        }
    };
}
