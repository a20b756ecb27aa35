/*
 * Rating prompt that first plays a demo: a hand icon slides across while an animator sweeps the
 * stars from 1 to 5 twice, then clears them to zero. While the animator runs, rating changes are
 * ignored. A real rating sets the title, description and emoji and enables the rate button.
 * Submitting sends 4 or 5 stars to the store and lower ratings to feedback, records that the user
 * rated, and dismisses the dialog.
 */
package com.jaltetix.photo.editor.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.microsoft.appcenter.analytics.Analytics;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.util.AppPreferences;
import com.jaltetix.photo.editor.util.RateHelper;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RateDialog extends Dialog implements View.OnClickListener, MaterialRatingBar.OnRatingChangeListener, View.OnTouchListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private Context context;
    private TextView titleText;
    private TextView rateButton;
    private TextView descText;
    private ImageView emojiImage;
    private MaterialRatingBar ratingBar;
    /**
     * Drives the star demo. onRatingChanged checks whether it is running so that demo-driven
     * changes are ignored.
     */
    private ValueAnimator rateAnimator;
    private View handIcon;
    /**
     * When true, the dialog was opened from the menu and the rate time is not recorded.
     */
    private boolean fromMenu;

    /**
     * Last rating chosen by the user, from 0 to 5, truncated from the bar's float value.
     */
    private int rating;

    public RateDialog(Context context, boolean fromMenu) {
        super(context);
        this.context = context;
        this.fromMenu = fromMenu;
    }

    private void initViews() {
        descText = findViewById(R.id.tv_desc);
        titleText = findViewById(R.id.tv_title);
        emojiImage = findViewById(R.id.iv_emoji);

        findViewById(R.id.iv_close).setOnClickListener(this);
        rateButton = findViewById(R.id.tv_rate);
        rateButton.setOnClickListener(this);

        // The button stays unclickable until a rating of at least 1 is chosen.
        rateButton.setClickable(false);

        handIcon = findViewById(R.id.iv_hand);

        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setOnRatingChangeListener(this);
        ratingBar.setOnTouchListener(this);

        // Slides the hand from one parent width to the left into its resting position,
        // horizontally only.
        TranslateAnimation handAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        // A repeat count of 1 plays the slide twice, 2 × 1400 = 2800 ms, matching the two star
        // sweeps.
        handAnimation.setRepeatCount(1);
        handAnimation.setRepeatMode(Animation.RESTART);
        handAnimation.setDuration(1400);
        handIcon.startAnimation(handAnimation);

        // A single int value animates from 0 to 10. onAnimationUpdate turns these values into 1 to
        // 5 stars.
        rateAnimator = ValueAnimator.ofInt(10);
        // One repeat gives two sweeps of 1400 ms each, starting after a 120 ms delay.
        rateAnimator.setRepeatCount(1);
        rateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rateAnimator.setDuration(1400);
        rateAnimator.addUpdateListener(this);
        rateAnimator.setStartDelay(120);
        rateAnimator.addListener(this);
        rateAnimator.start();

        // The rate time is recorded only when the dialog was not opened from the menu.
        if (!fromMenu) {
            AppPreferences.setRateTimeNow(getContext());
        }
        // Logged each time the dialog is created, including when opened from the menu.
        Analytics.trackEvent("ShowRateDialog");
    }

    private void submitRating() {
        // A rating of 4 or 5 opens the store, and 1 to 3 opens feedback. Zero cannot reach here
        // because the button is unclickable then.
        if (this.rating >= 4) {
            RateHelper.openStore(context);
        } else {
            RateHelper.sendFeedback(context);
        }
        // Marked as rated on both branches.
        AppPreferences.setHasRated(context, true);
        dismiss();
    }

    @Override
    public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
        // setRating calls from onAnimationUpdate also arrive here, and this return keeps the demo
        // from enabling the button or changing the text.
        if (rateAnimator.isRunning()) return;
        // The cast truncates, so 3.5 becomes 3.
        this.rating = (int) rating;
        // Zero puts the button back to its disabled colors and restores the default title,
        // description and hidden emoji.
        if (this.rating < 1) {
            rateButton.setClickable(false);
            rateButton.setTextColor(context.getResources().getColor(R.color.disable));
            rateButton.setBackgroundResource(R.color.cancel);

            titleText.setText(R.string.rate_title);
            descText.setText(R.string.rate_desc);
            emojiImage.setVisibility(View.INVISIBLE);
        } else {
            rateButton.setClickable(true);
            rateButton.setTextColor(context.getResources().getColor(R.color.white));
            rateButton.setBackgroundResource(R.color.rate_enable);
            emojiImage.setVisibility(View.VISIBLE);

            // Each rating from 1 to 5 gets its own title and emoji. Only 5 stars gets a different
            // description.
            if (this.rating == 1) {
                titleText.setText(R.string.hate_it);
                descText.setText(R.string.rate_feedback);
                emojiImage.setImageResource(R.drawable.rate_1);
            } else if (this.rating == 2) {
                titleText.setText(R.string.disliked_it);
                descText.setText(R.string.rate_feedback);
                emojiImage.setImageResource(R.drawable.rate_2);
            } else if (this.rating == 3) {
                titleText.setText(R.string.it_is_ok);
                descText.setText(R.string.rate_feedback);
                emojiImage.setImageResource(R.drawable.rate_3);
            } else if (this.rating == 4) {
                titleText.setText(R.string.liked_it);
                descText.setText(R.string.rate_feedback);
                emojiImage.setImageResource(R.drawable.rate_4);
            } else if (this.rating == 5) {
                titleText.setText(R.string.loved_it);
                descText.setText(R.string.rate_five_stars);
                emojiImage.setImageResource(R.drawable.rate_5);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves touch handling to the rating bar itself.
        return false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Values map to stars in pairs: 0–2 gives 1, 3–4 gives 2, 5–6 gives 3, 7–8 gives 4, and
        // 9–10 gives 5. For example, 7 shows 4 stars.
        int value = (Integer) valueAnimator.getAnimatedValue();
        if (value <= 2) {
            ratingBar.setRating(1);
        } else if (value <= 4) {
            ratingBar.setRating(2);
        } else if (value <= 6) {
            ratingBar.setRating(3);
        } else if (value <= 8) {
            ratingBar.setRating(4);
        } else {
            ratingBar.setRating(5);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // At the end of the demo, the hand is hidden and the stars cleared, so the user starts
        // from zero.
        handIcon.setVisibility(View.INVISIBLE);
        ratingBar.setRating(0);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancelling does the same cleanup as ending normally.
        handIcon.setVisibility(View.INVISIBLE);
        ratingBar.setRating(0);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onClick(View view) {
        // The close icon just dismisses the dialog, and the rate button submits. No other view
        // registers this listener.
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_rate:
                submitRating();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The no-title feature must be requested before setContentView. The transparent window
        // background lets the layout's own shape show through.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_rate);
        // Outside taps do not dismiss the dialog; only the close icon or submitting does.
        setCanceledOnTouchOutside(false);
        initViews();
    }
}
