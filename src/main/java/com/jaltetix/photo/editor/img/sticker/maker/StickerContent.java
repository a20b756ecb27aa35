/*
 * Bundles a version number with a list of sticker packs so the pair can travel through a Parcel;
 * CREATOR rebuilds an instance by calling the Parcel constructor below.
 */
package com.jaltetix.photo.editor.img.sticker.maker;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltetix.photo.editor.img.sticker.maker.db.StickerPack;

import java.util.List;

class StickerContent implements Parcelable {

    int version;
    List<StickerPack> stickerPacks;

    public static final Parcelable.Creator<StickerContent> CREATOR
            = new Parcelable.Creator<StickerContent>() {
        public StickerContent createFromParcel(Parcel in) {
            return new StickerContent(in);
        }

        public StickerContent[] newArray(int size) {
            return new StickerContent[size];
        }
    };

    public StickerContent(int version,
                          List<StickerPack> stickerPacks) {
        this.version = version;
        this.stickerPacks = stickerPacks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeTypedList(this.stickerPacks);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, the int version first and then
     * the typed pack list. Reordering either side would misread the data. A null list written by
     * writeTypedList comes back as null.
     */
    protected StickerContent(Parcel in) {
        this.version = in.readInt();
        this.stickerPacks = in.createTypedArrayList(StickerPack.CREATOR);
    }
}
