/*
 * Shows the editor's current bitmap in a CropView whose crop area is a fixed 1:1 square cut by a
 * numbered ShapeMask, and lets the user swap masks, rotate or flip the picture, then save the
 * crop. The shape buttons change the mask and keep its number in selectedIndex. The rotate and
 * flip buttons replace the inherited bitmap field with a transformed copy and reload it. saveImage
 * reads selectedIndex to decide whether a subscription is needed, then starts the crop. The
 * cropped bitmap comes back through onImageCropped, which hands it to the editor activity and
 * closes this screen and its entry fragment.
 */
package com.jaltetix.photo.editor.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.crop.AspectRatio;
import com.jaltetix.crop.CropView;
import com.jaltetix.crop.config.CropConfig;
import com.jaltetix.crop.config.ImageConfig;
import com.jaltetix.crop.config.ImagePosition;
import com.jaltetix.crop.config.SaveConfig;
import com.jaltetix.crop.result.CropResultHandler;
import com.jaltetix.crop.shape.ShapeMask;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.billing.BillingActivity;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;

public class ShapeCropFragment extends BaseCropFragment implements View.OnClickListener, CropResultHandler.Listener {
    private CropView cropView;
    private ImageView heartView;
    private ImageView cameraView;
    private ImageView starView;
    private ImageView waterView;
    private ImageView moonView;
    private ImageView flowerView;
    private ImageView shitView;
    private ImageView circleView;
    private ImageView fireView;
    private ImageView diamondView;
    private ImageView rocketView;
    private ImageView plumView;
    private ImageView bullView;
    /**
     * Number of the mask now installed, always the same value passed to ShapeMask. It starts at 1
     * to match the mask set in initViews, and saveImage reads it to gate masks 7 to 12.
     */
    private int selectedIndex;
    /**
     * Stays null when the fragment is built with the no-argument constructor; onImageCropped
     * passes it to removeFragment either way.
     */
    private ImageCropEntryFragment entryFragment;

    public ShapeCropFragment() {
    }

    /**
     * A null entry fragment falls back to the no-argument constructor, leaving entryFragment null
     * rather than failing here.
     */
    public static ShapeCropFragment newInstance(ImageCropEntryFragment entryFragment) {
        if (entryFragment == null) {
            return new ShapeCropFragment();
        }
        return new ShapeCropFragment(entryFragment);
    }

    /**
     * Builds a new bitmap from the whole source through a rotation matrix, with filtering on. For
     * ±90 degrees the width and height swap, so a 400x300 source gives 300x400. The source itself
     * is not recycled here.
     */
    private Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        int height = source.getHeight();
        int width = source.getWidth();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /**
     * A scale of -1 on one axis mirrors the image. createBitmap shifts the result back into
     * positive space, so the size stays unchanged; a 400x300 bitmap stays 400x300.
     */
    private Bitmap flipBitmap(Bitmap src, boolean horizontal) {
        Matrix matrix = new Matrix();
        int height = src.getHeight();
        int width = src.getWidth();
        if (horizontal) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            matrix.preScale(1.0f, -1.0f);
        }
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    /**
     * Called once the crop started in saveImage finishes. The result goes to the editor under the
     * tag "ShapeCrop" before both fragments are removed, so the edit is applied even though this
     * screen closes.
     */
    @Override
    public void onImageCropped(Bitmap bitmap) {
        editorActivity.onBitmapEdited("ShapeCrop", bitmap);
        editorActivity.removeFragment(ShapeCropFragment.this);
        editorActivity.removeFragment(entryFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRelease() {

    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        cropView = view.findViewById(R.id.cropImageView);
        view.findViewById(R.id.iv_rotate_left).setOnClickListener(this);
        view.findViewById(R.id.iv_rotate_right).setOnClickListener(this);
        view.findViewById(R.id.iv_flip_h).setOnClickListener(this);
        view.findViewById(R.id.iv_flip_v).setOnClickListener(this);
        // Scaling is allowed, and CENTER_INSIDE starts the image fully visible inside the view.
        ImageConfig options = cropView.getImageConfig();
        options.setScaleEnabled(true);
        options.setInitialPosition(ImagePosition.CENTER_INSIDE);
        options.apply();
        // The square ratio plus a fixed size means only the mask shape changes the crop outline.
        // Mask 1 here must agree with selectedIndex = 1 set at the end of this method.
        CropConfig config = cropView.getCropConfig();
        config.setAspectRatio(new AspectRatio(1, 1));
        config.setResizable(false);
        config.setCropShape(new ShapeMask(cropView.getCropConfig(), 1));
        config.apply();
        // Posting defers setImage until the view has been laid out and has a size. bitmap is the
        // field inherited from the base class.
        cropView.post(new Runnable() {
            @Override
            public void run() {
                cropView.setImage(bitmap);
            }
        });
        shitView = view.findViewById(R.id.iv_shit);
        circleView = view.findViewById(R.id.iv_circle);
        fireView = view.findViewById(R.id.iv_fire);
        heartView = view.findViewById(R.id.iv_heart);
        cameraView = view.findViewById(R.id.iv_camera);
        starView = view.findViewById(R.id.iv_star);
        waterView = view.findViewById(R.id.iv_water);
        moonView = view.findViewById(R.id.iv_moon);
        flowerView = view.findViewById(R.id.iv_flower);
        diamondView = view.findViewById(R.id.iv_diamond);
        rocketView = view.findViewById(R.id.iv_rocket);
        plumView = view.findViewById(R.id.iv_plum);
        bullView = view.findViewById(R.id.iv_bull);
        // One listener serves all thirteen options. For options 1 to 6 and 13 the icon itself
        // takes the click. For options 7 to 12 the surrounding rl_ layout takes it, while the icon
        // inside is the one that gets tinted.
        ShapeOptionClickListener listener = new ShapeOptionClickListener();
        heartView.setOnClickListener(listener);
        cameraView.setOnClickListener(listener);
        starView.setOnClickListener(listener);
        waterView.setOnClickListener(listener);
        moonView.setOnClickListener(listener);
        flowerView.setOnClickListener(listener);
        circleView.setOnClickListener(listener);
        view.findViewById(R.id.rl_shit).setOnClickListener(listener);
        view.findViewById(R.id.rl_fire).setOnClickListener(listener);
        view.findViewById(R.id.rl_diamond).setOnClickListener(listener);
        view.findViewById(R.id.rl_rocket).setOnClickListener(listener);
        view.findViewById(R.id.rl_plum).setOnClickListener(listener);
        view.findViewById(R.id.rl_bull).setOnClickListener(listener);
        selectedIndex = 1;
    }

    @Override
    protected void saveImage() {
        // Shapes 7 to 12 need the yearly subscription
        if (selectedIndex == 7 || selectedIndex == 8 || selectedIndex == 9 || selectedIndex == 10 || selectedIndex == 11 || selectedIndex == 12) {
            // Only the exact stored "billing" string compared below unlocks these masks. Any other
            // value, including none, opens BillingActivity with the source "shape" and returns
            // before cropping, so nothing is saved.
            String billingConfig = MMKV.defaultMMKV().decodeString("billing");
            if (!"yearly_19.99".equals(billingConfig)) {
                BillingActivity.start(editorActivity, "shape");
                return;
            }
        }
        // With returnBitmap set, the result reaches onImageCropped as a Bitmap. The analytics
        // event is logged as soon as the crop starts, before the result arrives.
        SaveConfig.Builder saveBuilder = new SaveConfig.Builder();
        saveBuilder.setReturnBitmap(true);
        cropView.crop(saveBuilder.build(), this);
        HashMap<String, String> properties = new HashMap<>();
        properties.put("attr", "shape");
        Analytics.trackEvent("ImageCrop", properties);
    }

    @Override
    public void onClick(View v) {
        // Each case keeps the transformed copy in bitmap, so transforms build on each other and
        // the later crop uses them. For example, two right rotations leave the image turned 180
        // degrees. Ids not listed are ignored.
        switch (v.getId()) {
            case R.id.iv_rotate_left:
                bitmap = rotateBitmap(bitmap, -90);
                cropView.setImage(bitmap);
                break;
            case R.id.iv_rotate_right:
                bitmap = rotateBitmap(bitmap, 90);
                cropView.setImage(bitmap);
                break;
            case R.id.iv_flip_h:
                bitmap = flipBitmap(bitmap, true);
                cropView.setImage(bitmap);
                break;
            case R.id.iv_flip_v:
                bitmap = flipBitmap(bitmap, false);
                cropView.setImage(bitmap);
                break;
            default:
                break;
        }
    }

    public ShapeCropFragment(ImageCropEntryFragment entryFragment) {
        this.entryFragment = entryFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.framgent_shape_crop;
    }

    /**
     * Resets every shape icon to black and then tints only the chosen one with the accent colour.
     * It installs a new ShapeMask with that option's number and stores the same number in
     * selectedIndex. An unknown id leaves all icons black and the selection unchanged.
     */
    class ShapeOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Resources resources = getResources();
            shitView.setColorFilter(resources.getColor(R.color.black));
            fireView.setColorFilter(resources.getColor(R.color.black));
            heartView.setColorFilter(resources.getColor(R.color.black));
            cameraView.setColorFilter(resources.getColor(R.color.black));
            starView.setColorFilter(resources.getColor(R.color.black));
            waterView.setColorFilter(resources.getColor(R.color.black));
            moonView.setColorFilter(resources.getColor(R.color.black));
            flowerView.setColorFilter(resources.getColor(R.color.black));
            diamondView.setColorFilter(resources.getColor(R.color.black));
            rocketView.setColorFilter(resources.getColor(R.color.black));
            plumView.setColorFilter(resources.getColor(R.color.black));
            bullView.setColorFilter(resources.getColor(R.color.black));
            circleView.setColorFilter(resources.getColor(R.color.black));
            // The numbers are fixed per option: heart 1, camera 2, star 3, water 4, moon 5, flower
            // 6, shit 7, fire 8, diamond 9, rocket 10, bull 11, plum 12 and circle 13. Only 7 to
            // 12 are checked in saveImage.
            switch (v.getId()) {
                case R.id.iv_heart:
                    CropConfig heartConfig = cropView.getCropConfig();
                    heartConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 1));
                    heartConfig.apply();
                    heartView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 1;
                    break;
                case R.id.iv_camera:
                    CropConfig cameraConfig = cropView.getCropConfig();
                    cameraConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 2));
                    cameraConfig.apply();
                    cameraView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 2;
                    break;
                case R.id.iv_star:
                    CropConfig starConfig = cropView.getCropConfig();
                    starConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 3));
                    starConfig.apply();
                    starView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 3;
                    break;
                case R.id.iv_water:
                    CropConfig waterConfig = cropView.getCropConfig();
                    waterConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 4));
                    waterConfig.apply();
                    waterView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 4;
                    break;
                case R.id.iv_moon:
                    CropConfig moonConfig = cropView.getCropConfig();
                    moonConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 5));
                    moonConfig.apply();
                    moonView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 5;
                    break;
                case R.id.iv_flower:
                    CropConfig flowerConfig = cropView.getCropConfig();
                    flowerConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 6));
                    flowerConfig.apply();
                    flowerView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 6;
                    break;
                case R.id.iv_circle:
                    CropConfig circleConfig = cropView.getCropConfig();
                    circleConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 13));
                    circleConfig.apply();
                    circleView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 13;
                    break;
                // The cases from here through rl_plum use numbers 7 to 12, the range that
                // saveImage sends to BillingActivity without the matching stored value.
                case R.id.rl_shit:
                    CropConfig shitConfig = cropView.getCropConfig();
                    shitConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 7));
                    shitConfig.apply();
                    shitView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 7;
                    break;
                case R.id.rl_fire:
                    CropConfig fireConfig = cropView.getCropConfig();
                    fireConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 8));
                    fireConfig.apply();
                    fireView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 8;
                    break;
                case R.id.rl_diamond:
                    CropConfig diamondConfig = cropView.getCropConfig();
                    diamondConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 9));
                    diamondConfig.apply();
                    diamondView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 9;
                    break;
                case R.id.rl_rocket:
                    CropConfig rocketConfig = cropView.getCropConfig();
                    rocketConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 10));
                    rocketConfig.apply();
                    rocketView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 10;
                    break;
                case R.id.rl_bull:
                    CropConfig bullConfig = cropView.getCropConfig();
                    bullConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 11));
                    bullConfig.apply();
                    bullView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 11;
                    break;
                case R.id.rl_plum:
                    CropConfig plumConfig = cropView.getCropConfig();
                    plumConfig.setCropShape(new ShapeMask(cropView.getCropConfig(), 12));
                    plumConfig.apply();
                    plumView.setColorFilter(resources.getColor(R.color.colorAccent));
                    selectedIndex = 12;
                    break;
                default:
                    break;
            }
        }
    }
}
