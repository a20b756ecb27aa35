/*
 * Hosts the home screen, with a toolbar, a navigation drawer and tabbed pages, and runs several
 * start-up tasks when it is created. setupContent builds the views in order, requests storage
 * write permission, opens the billing connection, counts launches, may show an interstitial after
 * a countdown and may open the subscription screen. Subscription status is kept in the default
 * MMKV store under "billing"; onPurchasesUpdated2 writes it and start-up reads it to decide on the
 * reminder. onDestroy releases the ad listener and the billing connection.
 */
package com.jaltetix.photo.editor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltetix.photo.editor.dialog.RateDialog;
import com.jaltetix.photo.editor.ad.InterstitialAdManager;
import com.jaltetix.photo.editor.ad.view.CountdownDialogFragment;
import com.jaltetix.photo.editor.adapter.TabAdapter;
import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.img.sticker.billing.BillingActivity;
import com.jaltetix.photo.editor.img.sticker.billing.BillingManager;
import com.jaltetix.photo.editor.util.AppPreferences;
import com.tencent.mmkv.MMKV;

import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, BillingManager.BillingCallback {
    protected Toolbar toolbar;

    protected DrawerLayout drawerLayout;

    protected NavigationView navigationView;

    private BillingManager billingHelper;

    private void setupContent() {
        // The toolbar must be set up first, because setupDrawer attaches its navigation listener
        // to it.
        setupToolbar();
        setupDrawer();
        setupNavigation();
        TabAdapter adapter = new TabAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is used, and onRequestPermissionsResult ignores the outcome.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // BillingManager calls back into this activity; onBillingReady then queries subscriptions.
        billingHelper = new BillingManager(this, this);
        AppPreferences.setStartCount(this, AppPreferences.getStartCount(this) + 1);
        // The ad is shown only if it is already loaded, after a countdown dialog;
        // MainAdDismissCallback handles its dismissal.
        if (InterstitialAdManager.getInstance().isAdLoaded("YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID")) {
            CountdownDialogFragment.show(this, dialog -> InterstitialAdManager.getInstance().showInterstitialAd("YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID", this, new MainAdDismissCallback(this)));
        }
        FirebaseAnalytics.getInstance(this);
        // Users without the stored subscription marker see the billing screen at most once per 8
        // hours (28,800,000 ms); with no stored time the default of 0 makes the first launch
        // qualify.
        if (!"yearly_19.99".equals(MMKV.defaultMMKV().decodeString("billing"))) {
            if (System.currentTimeMillis() - MMKV.defaultMMKV().decodeLong("billing_Remind", 0L) > 8 * 3600 * 1000) {
                BillingActivity.start(this, "main");
                // The reminder time is stored when the screen opens, which restarts the 8-hour
                // window.
                MMKV.defaultMMKV().encode("billing_Remind", System.currentTimeMillis());
            }
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        LottieAnimationView lottieAnimationView = findViewById(R.id.lav);
        lottieAnimationView.setAnimation("vip.zip");
        lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        lottieAnimationView.playAnimation();
        lottieAnimationView.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, BillingActivity.class));
        });
    }

    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's home icon opens the drawer from the start edge.
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    private void setupNavigation() {
        navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer closes before any item is handled.
                drawerLayout.closeDrawers();
                Intent intent = new Intent();
                switch (menuItem.getItemId()) {
                    case R.id.navigation_item_rate:
                        new RateDialog(MainActivity.this, true).show();
                        break;
                    case R.id.navigation_item_share:
                        // The share intent is wrapped so a failed start, such as no app accepting
                        // plain text, is only logged.
                        try {
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, "Make stickers for WhatsApp, check our my app at: https://play.google.com/store/apps/details?id=com.example.stickermaker");
                            intent.setType("text/plain");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Returning true marks the tapped item as handled and selected, including items
                // with no case here.
                return true;
            }
        });
        // The about item's title is replaced with fixed text at start-up.
        navigationView.getMenu().findItem(R.id.navigation_item_about).setTitle("Version 1.9.5");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPurchasesUpdated2(List<Purchase> purchases) {
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                // 1 = purchased, 2 = pending
                if (purchase.getPurchaseState() == 1) {
                    MMKV.defaultMMKV().encode("billing", "yearly_19.99");
                    return;
                }

            }
        }
        MMKV.defaultMMKV().encode("billing", "");
    }

    @Override
    public void onBillingReady() {
        // Subscriptions are queried only once the billing connection reports ready.
        billingHelper.querySubscriptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // This flag is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.homePrimary));
        setContentView(R.layout.activity_main);
        setupContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered for the splash ad unit, and ends billing if it was
        // started.
        InterstitialAdManager.getInstance().removeListener("YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID");
        if (billingHelper != null) {
            billingHelper.endConnection();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
