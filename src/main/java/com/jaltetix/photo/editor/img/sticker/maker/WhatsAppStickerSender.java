/*
 * Asks an installed target app to add one of this app's sticker packs by sending an
 * enable-sticker-pack intent through a chooser. addStickerPack first checks through
 * StickerPackUtils that one of the two target apps is installed. launchWhatsApp then builds the
 * intent with createAddStickerIntent and starts it.
 */
package com.jaltetix.photo.editor.img.sticker.maker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.jaltetix.photo.editor.collage.maker.R;

/**
 * WhatsApp贴纸发送者
 */
public class WhatsAppStickerSender {

    /**
     * 添加贴纸包到WhatsApp应用
     *
     * @param activity   - 当前activity
     * @param identifier - 贴纸包ID
     * @param name       - 贴纸包名
     */
    public static void addStickerPack(Activity activity, String identifier, String name) {
        // Every exception is caught and only printed, so a failure here leaves the user with no
        // message.
        try{
            if (StickerPackUtils.isWhatsAppInstalled(activity.getPackageManager())
                    || StickerPackUtils.isWhatsAppBusinessInstalled(activity.getPackageManager())) {
                launchWhatsApp(activity, identifier, name);
            } else {
                Toast.makeText(activity, "No whatsapp installed", Toast.LENGTH_LONG).show();
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    private static Intent createAddStickerIntent(String identifier, String name) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        // This authority must equal the one StickerContentProvider checks in onCreate, because the
        // pack is identified to the receiving app through that provider.
        intent.putExtra("sticker_pack_authority", "com.jaltetix.photo.editor.collage.maker.stickercontentprovider");
        intent.putExtra("sticker_pack_name", name);
        return intent;
    }

    private static void launchWhatsApp(Activity activity, String stickerPackIdentifier, String stickerPackName) {
        Intent intent = createAddStickerIntent(stickerPackIdentifier, stickerPackName);
        try {
            // Request code 200 is what the activity receives in onActivityResult for this request.
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.add_to_wa)), 200);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "please update whatsapp", Toast.LENGTH_LONG).show();
        }
    }
}
