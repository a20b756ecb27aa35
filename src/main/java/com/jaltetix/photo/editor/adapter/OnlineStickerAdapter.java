/*
 * Lists online sticker packs and inserts one ad row at position 8 once a native ad has loaded and
 * at least eight packs are listed. getItemCount, getItemViewType and onBindViewHolder all read the
 * shared nativeAd field. Type 1 rows map back to a pack index, shifted down by one after the ad,
 * while type 2 rows only get an "ad" tag. The ad callbacks change nativeAd only inside a Runnable
 * posted to the RecyclerView, then redraw the whole list. Each pack row loads five thumbnails by
 * URL and shows added, VIP and new badges. A tap opens the pack's detail screen and logs a view
 * event to two analytics services.
 */
package com.jaltetix.photo.editor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.nativead.NativeAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.StickerApp;
import com.jaltetix.photo.editor.ad.AdMarker;
import com.jaltetix.photo.editor.ad.NativeAdListener;
import com.jaltetix.photo.editor.ad.view.NativeAdLayout;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.maker.StickerPackUtils;
import com.jaltetix.photo.editor.img.sticker.maker.ui.OnlinePackDetailActivity;
import com.jaltetix.photo.editor.img.sticker.online.OnlineStickerPack;

import java.util.HashMap;
import java.util.List;

public class OnlineStickerAdapter extends RecyclerView.Adapter<OnlineStickerAdapter.OnlineStickerHolder> implements NativeAdListener, AdMarker {

    /**
     * Used to inflate rows, load images, check whether a pack is added and start the detail
     * screen.
     */
    private Activity activity;
    private List<OnlineStickerPack> packs;

    /**
     * Used only to post ad changes to the UI thread.
     */
    private RecyclerView recyclerView;
    /**
     * Null means no ad row. While it is set and at least eight packs are listed, the item count is
     * packs + 1 and position 8 is the ad.
     */
    private NativeAd nativeAd;

    public OnlineStickerAdapter(Activity a, RecyclerView rv) {
        activity = a;
        recyclerView = rv;
    }

    @Override
    public void onBindViewHolder(OnlineStickerHolder holder, int index) {

        // View type 2 is the native ad slot
        if(holder.getItemViewType() == 2) {
            // Type 2 returns here, so position 8 never reaches the index shift below.
            holder.itemView.setTag("ad");
            return;
        }

        // Items after the ad slot are shifted by one
        if(nativeAd != null && index > 8) {
            index -= 1;
        }

        // No bind happens before setPacks, because the item count is 0 while packs is null.
        final OnlineStickerPack pack = packs.get(index);
        holder.authorText.setText(pack.getPublisher());
        holder.nameText.setText(pack.getName());
        holder.sizeText.setText(pack.getSize()+"  stickers");

        String thumbTrayUrl = "http://www.photo-editor.example/alphaCamera/onlinePacks/"+pack.getIdentifier()+"/thumb/";
        // Thumbnails are numbered 0 to 4 to fill the five stickerThumbs slots.
        // DiskCacheStrategy.DATA keeps the downloaded source files on disk.
        for(int i=0;i<5;i++) {
            String imageName = pack.getIdentifier()+"_t_"+i+".webp";
            String path = thumbTrayUrl + imageName;
            Glide.with(activity)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(holder.stickerThumbs[i]);
        }

        // pack is captured per bind, so the tap opens the pack this row was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OnlinePackDetailActivity.class);
                // The pack is stored under its class's simple name, so the detail screen must read
                // it with that key.
                intent.putExtra(OnlineStickerPack.class.getSimpleName(), pack);
                activity.startActivity(intent);

                // The same event name and "name" key go to both analytics services.
                HashMap<String, String> map = new HashMap<>();
                map.put("name", pack.getName());
                Analytics.trackEvent("ViewOnlinePack", map);

                Bundle event = new Bundle();
                event.putString("name", pack.getName());
                AppEventsLogger.newLogger(StickerApp.getInstance()).logEvent("ViewOnlinePack", event);
            }
        });

        // Checked on every bind, so a pack added since the last bind shows the added icon once the
        // list rebinds.
        boolean added = StickerPackUtils.isAdded(activity, pack.getIdentifier());
        if(added){
            holder.addedIcon.setVisibility(View.VISIBLE);
            holder.addText.setVisibility(View.INVISIBLE);
        } else{
            holder.addedIcon.setVisibility(View.INVISIBLE);
            holder.addText.setVisibility(View.VISIBLE);
        }

        // The VIP badges use GONE and give up their space, while the added and new badges use
        // INVISIBLE and keep theirs.
        if(pack.isVip()){
            holder.crownIcon.setVisibility(View.VISIBLE);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else{
            holder.vipIcon.setVisibility(View.GONE);
            holder.crownIcon.setVisibility(View.GONE);
        }

        holder.newIcon.setVisibility(pack.isNew() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public OnlineStickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView;
        // Type 1 inflates a pack row; any other type gets the ad layout.
        if (viewType == 1) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_stickerpack_list, parent, false);
        } else{
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_stickerpack_ad, parent, false);
        }
        return new OnlineStickerHolder(convertView, viewType);
    }

    public void setPacks(List<OnlineStickerPack> ds){
        packs = ds;
        notifyDataSetChanged();
    }

    @Override
    public void onNativeAdLoaded(final NativeAd nativeAd) {
        // When a different native ad loads, refresh view.
        if (this.nativeAd != nativeAd) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The field is set inside the posted Runnable, so the count and view types
                    // change on the UI thread together with notifyDataSetChanged.
                    OnlineStickerAdapter.this.nativeAd = nativeAd;
                    OnlineStickerAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onNativeAdFailed() {
        // With no ad shown there is nothing to remove, so a failure then posts nothing.
        if(nativeAd != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    OnlineStickerAdapter.this.nativeAd = null;
                    OnlineStickerAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if(packs != null){
            // With exactly 8 packs the count is 9 and the ad is the last row.
            if(nativeAd != null && packs.size() >= 8){
                return packs.size() + 1;
            }
            return packs.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad slot exists only when the list reaches position 8. With fewer than eight packs the
        // ad row is never shown.
        if(nativeAd != null && position == 8 ){
            return 2;
        }
        return 1;
    }

    class OnlineStickerHolder extends RecyclerView.ViewHolder {

        /**
         * Filled only in type 1 holders; ad holders leave these fields null and set only adView.
         */
        ImageView[] stickerThumbs = new ImageView[5];
        ImageView addedIcon, crownIcon, vipIcon, newIcon;
        TextView addText, nameText, authorText, sizeText;
        NativeAdLayout adView;

        public OnlineStickerHolder(View convertView, int viewType) {
            super(convertView);
            if(viewType == 1){
                stickerThumbs[0] = convertView.findViewById(R.id.iv_sticker_0);
                stickerThumbs[1] = convertView.findViewById(R.id.iv_sticker_1);
                stickerThumbs[2] = convertView.findViewById(R.id.iv_sticker_2);
                stickerThumbs[3] = convertView.findViewById(R.id.iv_sticker_3);
                stickerThumbs[4] = convertView.findViewById(R.id.iv_sticker_4);
                addedIcon = convertView.findViewById(R.id.iv_added);
                crownIcon = convertView.findViewById(R.id.iv_crown);
                vipIcon = convertView.findViewById(R.id.iv_vip);
                newIcon = convertView.findViewById(R.id.iv_new);
                addText = convertView.findViewById(R.id.tv_add);
                nameText = convertView.findViewById(R.id.tv_name);
                authorText = convertView.findViewById(R.id.tv_author);
                sizeText = convertView.findViewById(R.id.tv_size);
            } else{
                adView = convertView.findViewById(R.id.nativeAdView);
            }
        }
    }
}
