/*
 * Carries the descriptive fields of one downloadable sticker pack, with a getter and setter for
 * each, and passes them between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor handle the same fields in the same order, and CREATOR exposes that
 * constructor to the framework. The class adds no checks, so any field may be null, false or zero
 * until it is set.
 */
package com.jaltetix.photo.editor.img.sticker.online;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineStickerPack implements Parcelable {
    private String identifier;
    private String name;
    private String publisher;
    private String trayImageFile;
    private String publisherEmail;
    private String publisherWebsite;
    private String privacyPolicyWebsite;
    private String licenseAgreementWebsite;
    private String iosAppStoreLink;
    /**
     * Held as a long, so it goes through the parcel with the long methods, unlike size, which is
     * an int.
     */
    private long totalLength;
    private String androidPlayStoreLink;
    private boolean isWhitelisted;
    private boolean avoidCache;
    private boolean isAnimated;
    private boolean vip;
    private boolean isNew;
    private int size;

    public String getAndroidPlayStoreLink() {
        return androidPlayStoreLink;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getIosAppStoreLink() {
        return iosAppStoreLink;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public int getSize() {
        return size;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    public boolean isAnimated() {
        return isAnimated;
    }

    public boolean isAvoidCache() {
        return avoidCache;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isVip() {
        return vip;
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public void setAnimated(boolean animated) {
        // This setter drops the is prefix of its field, as setNew does for isNew.
        isAnimated = animated;
    }

    public void setAvoidCache(boolean avoidCache) {
        this.avoidCache = avoidCache;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIosAppStoreLink(String iosAppStoreLink) {
        this.iosAppStoreLink = iosAppStoreLink;
    }

    /**
     * Paired with getIsWhitelisted; both keep Is in their names, unlike the accessors for the
     * other flags.
     */
    public void setIsWhitelisted(boolean whitelisted) {
        isWhitelisted = whitelisted;
    }

    public void setLicenseAgreementWebsite(String licenseAgreementWebsite) {
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setPrivacyPolicyWebsite(String privacyPolicyWebsite) {
        this.privacyPolicyWebsite = privacyPolicyWebsite;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPublisherEmail(String publisherEmail) {
        this.publisherEmail = publisherEmail;
    }

    public void setPublisherWebsite(String publisherWebsite) {
        this.publisherWebsite = publisherWebsite;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setTrayImageFile(String trayImageFile) {
        this.trayImageFile = trayImageFile;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the parcel's layout. Adding, removing or moving a field means changing the
     * constructor below in the same way, or every later field is read from the wrong slot. For
     * example, totalLength sits between iosAppStoreLink and androidPlayStoreLink and must be read
     * back there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.name);
        dest.writeString(this.publisher);
        dest.writeString(this.trayImageFile);
        dest.writeString(this.publisherEmail);
        dest.writeString(this.publisherWebsite);
        dest.writeString(this.privacyPolicyWebsite);
        dest.writeString(this.licenseAgreementWebsite);
        dest.writeString(this.iosAppStoreLink);
        dest.writeLong(this.totalLength);
        dest.writeString(this.androidPlayStoreLink);
        // Each flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.isWhitelisted ? 1 : 0));
        dest.writeByte((byte) (this.avoidCache ? 1 : 0));
        dest.writeByte((byte) (this.isAnimated ? 1 : 0));
        dest.writeByte((byte) (this.vip ? 1 : 0));
        dest.writeByte((byte) (this.isNew ? 1 : 0));
        dest.writeInt(this.size);
    }

    /**
     * Private, so code outside the class gets instances from a parcel through CREATOR. It reads
     * back in writeToParcel's order, field by field.
     */
    private OnlineStickerPack(Parcel in) {
        this.identifier = in.readString();
        this.name = in.readString();
        this.publisher = in.readString();
        this.trayImageFile = in.readString();
        this.publisherEmail = in.readString();
        this.publisherWebsite = in.readString();
        this.privacyPolicyWebsite = in.readString();
        this.licenseAgreementWebsite = in.readString();
        this.iosAppStoreLink = in.readString();
        // readLong matches the writeLong used for totalLength; reading it with readInt would shift
        // every field after it.
        this.totalLength = in.readLong();
        this.androidPlayStoreLink = in.readString();
        // Any nonzero byte counts as true, which covers the 1 written for true.
        this.isWhitelisted = in.readByte() != 0;
        this.avoidCache = in.readByte() != 0;
        this.isAnimated = in.readByte() != 0;
        this.vip = in.readByte() != 0;
        this.isNew = in.readByte() != 0;
        this.size = in.readInt();
    }

    /**
     * The framework looks up this public static field by the name CREATOR to rebuild instances, so
     * the name must stay as it is.
     */
    public static final Parcelable.Creator<OnlineStickerPack> CREATOR = new Parcelable.Creator<OnlineStickerPack>() {
        @Override
        public OnlineStickerPack createFromParcel(Parcel source) {
            return new OnlineStickerPack(source);
        }

        @Override
        public OnlineStickerPack[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new OnlineStickerPack[size];
        }
    };
}
