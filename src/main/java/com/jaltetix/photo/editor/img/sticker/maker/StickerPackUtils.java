/*
 * Decides whether a sticker pack, given by its identifier, is already present in the installed
 * WhatsApp variants. isAdded first checks each variant's PackageManager entry. For each installed
 * variant it then asks that variant's whitelist content provider, passing this app's provider
 * authority and the identifier, and reads the first row's "result" column. Any exception in that
 * path makes isAdded return false.
 */
package com.jaltetix.photo.editor.img.sticker.maker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * WhatsApp checks: which variants are installed, and whether they already have a pack.
 */
public class StickerPackUtils {

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    private static final String WHATSAPP_BUSINESS_PACKAGE = "com.whatsapp.w4b";

    public static boolean isWhatsAppInstalled(PackageManager packageManager) {
        return isPackageInstalled(WHATSAPP_PACKAGE, packageManager);
    }

    public static boolean isWhatsAppBusinessInstalled(PackageManager packageManager) {
        return isPackageInstalled(WHATSAPP_BUSINESS_PACKAGE, packageManager);
    }

    /**
     * True when every installed WhatsApp variant has the pack; false when neither is installed or
     * a query fails.
     */
    public static boolean isAdded(Context context, String identifier) {
        try {
            PackageManager packageManager = context.getPackageManager();
            boolean consumerInstalled = isWhatsAppInstalled(packageManager);
            boolean businessInstalled = isWhatsAppBusinessInstalled(packageManager);
            // Without this, the expression below would be vacuously true when no variant is
            // installed.
            if (!consumerInstalled && !businessInstalled) {
                return false;
            }
            // A variant that is not installed counts as satisfied and is never queried. For
            // example, with the consumer app installed and whitelisted and the business app
            // absent, the result is true.
            return (!consumerInstalled || isWhitelisted(context, identifier, WHATSAPP_PACKAGE))
                    && (!businessInstalled || isWhitelisted(context, identifier, WHATSAPP_BUSINESS_PACKAGE));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // An installed but disabled app counts as not installed.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the variant's whitelist provider; an old WhatsApp without that provider gives false.
     */
    private static boolean isWhitelisted(Context context, String identifier, String whatsAppPackage) {
        String providerAuthority = whatsAppPackage + ".provider.sticker_whitelist_check";
        // Resolving the provider first avoids querying an authority that does not exist.
        if (context.getPackageManager().resolveContentProvider(providerAuthority, PackageManager.GET_META_DATA) == null) {
            return false;
        }
        Uri queryUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(providerAuthority)
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", "com.jaltetix.photo.editor.collage.maker.stickercontentprovider")
                .appendQueryParameter("identifier", identifier)
                .build();
        // Try-with-resources accepts a null cursor and closes a non-null one when the block exits.
        try (Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when there is no "result" column; through isAdded
                // that becomes false.
                return cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
            }
        }
        // A null or empty cursor lands here.
        return false;
    }
}
