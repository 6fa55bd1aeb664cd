/*
 * Help screen whose only logic is its banner ads. It loads an AdMob banner from the layout, and
 * only when that load fails does it hide that banner and build and show an AppLovin MAX banner in
 * its place.
 */
package themes.emui.fontfix;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Objects;

public class ActivityHow extends AppCompatActivity {
    /**
     * Stays null unless the AdMob banner fails, which is why onDestroy checks it.
     */
    MaxAdView bannerAd;
    LinearLayout adContainer;
    private AdView admobView;

    private void bindViews() {
        admobView = findViewById(R.id.adView2);
        adContainer = findViewById(R.id.applovin2);
    }

    /**
     * Builds a full-width MAX banner, banner_height pixels tall, and adds it to adContainer; each
     * call adds another view.
     */
    private void loadBannerAd() {
        bannerAd = new MaxAdView(getString(R.string.max_banner), this);
        int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
        bannerAd.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height
        ));
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how);

        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must run before the load below, since admobView is null until it is bound.
        bindViews();

        admobView.loadAd(new AdRequest.Builder().build());
        admobView.setAdListener(new AdListener() {
            // Fall back to the AppLovin banner when the AdMob banner fails
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // GONE removes the AdMob view from the layout, so the container that is now
                // visible takes its space.
                admobView.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                loadBannerAd();
            }

        });
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
