/*
 * A sticker pack's metadata, held as one object that can cross component boundaries through a
 * Parcel. Identifier, name, publisher, the contact and policy fields, avoidCache, isAnimated and
 * packType are fixed at construction. The tray image, version, store links, total size and
 * whitelist flag can change through setters or addImageVersion. The private Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and CREATOR uses it to rebuild
 * a copy.
 */
package com.jaltetix.photo.editor.img.sticker.maker.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Row of the StickerPack table, keyed by identifier, that can also be passed between components
 * as a Parcelable. packType 0 is a pack the user made, 1 a pack downloaded from the store.
 */
public class StickerPack implements Parcelable {

    private final String identifier;

    private final String name;

    private final String publisher;

    private String trayImageFile;

    private final String publisherEmail;

    private final String publisherWebsite;

    private final String privacyPolicyWebsite;

    private final String licenseAgreementWebsite;

    /**
     * WhatsApp reloads the pack's files only when this value changes, see addImageVersion.
     */
    private String imageDataVersion;

    private final boolean avoidCache;

    private final boolean isAnimated;

    private String iosAppStoreLink;

    /**
     * Neither public constructor sets this, so it is 0 until setTotalSize or a parcel supplies it.
     */
    private long totalSize;

    private String androidPlayStoreLink;

    /**
     * Stored as given by setIsWhitelisted or a parcel; nothing in this class computes it.
     */
    private boolean isWhitelisted;

    private final int packType;

    /**
     * This constructor leaves iosAppStoreLink and androidPlayStoreLink null, totalSize 0 and
     * isWhitelisted false.
     */
    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String publisherEmail, String publisherWebsite, String privacyPolicyWebsite,
                       String licenseAgreementWebsite, String imageDataVersion, boolean avoidCache,
                       boolean animated, int packType) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
        this.isAnimated = animated;
        this.packType = packType;
    }

    /**
     * A pack the user made (packType 0); the optional links and contacts are empty.
     */
    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String imageDataVersion, boolean animated) {
        // Delegates with avoidCache false and packType 0, so every pack built this way is
        // user-made.
        this(identifier, name, publisher, trayImageFile, "", "", "", "", imageDataVersion, false, animated, 0);
        // Set to empty strings here, unlike the full constructor, which leaves them null.
        this.iosAppStoreLink = "";
        this.androidPlayStoreLink = "";
    }

    /**
     * Each read must match the type and position of the corresponding write in writeToParcel; one
     * out-of-place read shifts every later field.
     */
    private StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        imageDataVersion = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        avoidCache = in.readByte() != 0;
        isAnimated = in.readByte() != 0;
        iosAppStoreLink = in.readString();
        totalSize = in.readLong();
        androidPlayStoreLink = in.readString();
        isWhitelisted = in.readByte() != 0;
        packType = in.readInt();
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances on the
     * receiving side.
     */
    public static final Parcelable.Creator<StickerPack> CREATOR = new Parcelable.Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in StickerPack(Parcel).
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(imageDataVersion);
        dest.writeByte((byte) (avoidCache ? 1 : 0));
        dest.writeByte((byte) (isAnimated ? 1 : 0));
        dest.writeString(iosAppStoreLink);
        // totalSize is the only long field; it sits between two strings, and StickerPack(Parcel)
        // reads it at the same point.
        dest.writeLong(totalSize);
        dest.writeString(androidPlayStoreLink);
        dest.writeByte((byte) (isWhitelisted ? 1 : 0));
        dest.writeInt(packType);
    }

    /**
     * Raises the numeric version by one ("1" becomes "2") so WhatsApp reloads the pack; a value
     * that is not a number starts again at "1".
     */
    public void addImageVersion() {
        try {
            // For example, "9" becomes "10". A null or non-numeric value such as "v2" makes
            // parseInt throw, and the catch resets it to "1".
            imageDataVersion = String.valueOf(Integer.parseInt(imageDataVersion) + 1);
        } catch (NumberFormatException e) {
            imageDataVersion = "1";
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    /**
     * The tray image file is settable, unlike identifier and name, which are final.
     */
    public void setTrayImageFile(String trayImageFile) {
        this.trayImageFile = trayImageFile;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public String getImageDataVersion() {
        return imageDataVersion;
    }

    public boolean isAvoidCache() {
        return avoidCache;
    }

    public boolean isAnimated() {
        return isAnimated;
    }

    public String getIosAppStoreLink() {
        return iosAppStoreLink;
    }

    public void setIosAppStoreLink(String iosAppStoreLink) {
        this.iosAppStoreLink = iosAppStoreLink;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getAndroidPlayStoreLink() {
        return androidPlayStoreLink;
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    public void setIsWhitelisted(boolean isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }

    /**
     * 0 for a pack built with the short constructor; the full and Parcel constructors take
     * whatever value they are given.
     */
    public int getPackType() {
        return packType;
    }
}
