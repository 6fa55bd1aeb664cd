/*
 * Like ActivityFont, this screen saves one of two bundled font theme files from the assets, but it
 * writes to the public Download folder and shows written steps for moving the file into the themes
 * folder by hand. Setup is the same: bind the views, request the write-storage permission, load an
 * AdMob banner and a MAX banner, and start an AdMob interstitial load. The interstitial is not
 * shown when a card is tapped. It is shown when the user presses OK in the success dialog, which
 * cannot be cancelled, so only a successful save leads to an ad.
 */
package themes.emui.fontfix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class ActivityFont2 extends AppCompatActivity {

    /**
     * Null until bindViews runs; onCreate sets listeners and text only after binding.
     */
    CardView font3Card, font4Card, fontManagerCard2;
    /**
     * Receives the hard-coded instructions string in onCreate.
     */
    TextView instructionsText;
    /**
     * Set by the load callback and cleared once shown; non-null means an AdMob ad is ready.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created only by loadMaxInterstitial, after the AdMob load fails or its ad is shown.
     */
    private MaxInterstitialAd maxInterstitial;
    private MaxAdView maxAdView;

    /**
     * SetTextI18n is suppressed because the instructions are set from a literal string, not a
     * string resource.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font2);

        // Enable back button in action bar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must come before the listeners and setText below, which would otherwise hit null views.
        bindViews();

        // Requested up front; installFont does not check the permission and asks again only after
        // a failed save.
        requestStoragePermission();

        // The AdMob banner from the layout and the MAX banner built below are both loaded.
        final AdView adView = findViewById(R.id.adView4);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The MAX banner is full width, banner_height pixels tall, and placed in the applovin4
        // container.
        maxAdView = new MaxAdView(getString(R.string.max_banner), this);
        int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height
        ));
        LinearLayout applovin = findViewById(R.id.applovin4);
        applovin.addView(maxAdView);
        maxAdView.loadAd();

        // The AdMob interstitial is tried first; the MAX interstitial is created only after it
        // fails or its one-shot ad has been shown.
        InterstitialAd.load(this, getString(R.string.admob_int), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With the field null, showInterstitialAd falls through to the MAX ad once it is
                // ready.
                interstitialAd = null;
                loadMaxInterstitial();
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Kept until the OK button of the success dialog shows it.
                interstitialAd = ad;
            }
        });

        // Both cards only save a file; the ad is tied to the success dialog, not to the tap.
        font3Card.setOnClickListener(this::installFont1);
        font4Card.setOnClickListener(this::installFont2);
        fontManagerCard2.setOnClickListener(this::showFontsManagerDialog);

        // A literal message shown in the instructions view; it names the Download folder that
        // installFont writes to.
        String instructions = "Dear user, because you are using Android-11 or above, thats why you need to fix your font manually\n\n1- Apply any of the font formula give below\n2- This will generate a hw_fontsxx.hwt file in your Download folder\n3- Go to File manager and browse to Download folder\n4- Copy this file and paste in Huawei -> Themes folder\n5- Now open Themes App from your Phone's App Drawer\n6- Go to Me Tab, there Click on Text Styles\n7- Select this Font and Apply It\nThats it.";
        instructionsText.setText(instructions);
    }

    private void bindViews() {
        font3Card = findViewById(R.id.font3);
        font4Card = findViewById(R.id.font4);
        fontManagerCard2 = findViewById(R.id.font_manager2);
        instructionsText = findViewById(R.id.instructions);
    }

    /**
     * Each call replaces the field with a newly loaded MAX interstitial.
     */
    private void loadMaxInterstitial() {
        maxInterstitial = new MaxInterstitialAd(getString(R.string.max_interstitial), this);
        maxInterstitial.loadAd();
    }

    /**
     * At most one ad per call: the AdMob ad on the first success after it loads, then the MAX ad
     * only if isReady is true; otherwise nothing.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd = null;
            loadMaxInterstitial();
        } else if (maxInterstitial != null && maxInterstitial.isReady()) {
            maxInterstitial.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the MAX banner built in onCreate.
        maxAdView.destroy();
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

    /**
     * Asks only while WRITE_EXTERNAL_STORAGE is not granted, with request code 1.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, from requestStoragePermission, is handled.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Shown after a failed save; its button re-runs the permission request.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder fail = new AlertDialog.Builder(this);
        fail.setTitle("Note !");
        fail.setMessage("We need Permission to be allowed to install the theme");
        fail.setCancelable(true);
        fail.setPositiveButton("Allow Permission", this::onAllowPermissionClicked);
        fail.show();
    }

    private void onAllowPermissionClicked(DialogInterface dialogInterface, int i) {
        requestStoragePermission();
    }

    /**
     * No folder is created here; if the Download directory cannot be written, opening the output
     * throws and the failure path runs. Any IOException shows the toast and the permission dialog.
     */
    private void installFont(String fontFileName) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // Get the Download directory
            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

            // Open the font file from assets
            AssetManager assetManager = getAssets();
            // The asset name also becomes the output file name, so saving the same font again
            // replaces the earlier copy.
            inputStream = assetManager.open(fontFileName);

            // Create the destination file in the Download directory
            File outFile = new File(dirPath, fontFileName);
            // FileOutputStream truncates an existing file with this name before the copy starts.
            outputStream = new FileOutputStream(outFile);

            // Copy the bytes from input stream to output stream
            copyStream(inputStream, outputStream);

            // Font saved successfully, show dialog
            showSuccessDialog();
        } catch (IOException e) {
            // Handle exceptions
            e.printStackTrace();
            // Reached for every IOException, including a missing asset, not only for a denied
            // permission.
            Toast.makeText(this, "Failed to Install Font !", Toast.LENGTH_SHORT).show();
            showPermissionDialog();
        } finally {
            // Close the streams
            if (inputStream != null) {
                // Each close has its own try, so a failure closing the input still lets the output
                // be closed.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads 1024 bytes at a time until -1, writing only the bytes each read filled; 2500 bytes go
     * out as 1024, 1024, 452.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * This is the only place this screen shows an interstitial: OK shows it and then closes the
     * dialog.
     */
    private void onSuccessOkClicked(DialogInterface dialogInterface, int i) {
        showInterstitialAd();
        dialogInterface.dismiss();
    }

    /**
     * No ad here; it waits for OK in the success dialog.
     */
    private void installFont1(View view) {
        String fontFileName = "hw_fonts11.hwt";
        installFont(fontFileName);
    }

    private void installFont2(View view) {
        String fontFileName = "hw_fonts22.hwt";
        installFont(fontFileName);
    }

    /**
     * If no app handles the market: link, startActivity throws ActivityNotFoundException and the
     * same listing opens as an https link.
     */
    private void openFontsManagerStore(DialogInterface dialogInterface, int i) {
        String fontsManagerPackageName = "fonts.manager.emui";

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fontsManagerPackageName));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + fontsManagerPackageName));
            startActivity(intent);
        }
    }

    /**
     * Handler for the third card; its only action leads to openFontsManagerStore.
     */
    private void showFontsManagerDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Fonts Manager");
        Drawable img = ContextCompat.getDrawable(this, R.drawable.fonts);
        builder.setIcon(img);
        builder.setCancelable(true);
        builder.setMessage("Install Fonts manager app Free from Google Play Store");
        builder.setPositiveButton("Install !", this::openFontsManagerStore);
        builder.show();
    }

    /**
     * Because the dialog cannot be cancelled, it can only be closed with OK, so onSuccessOkClicked
     * runs after every successful save.
     */
    public void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Succesfully Save !");
        builder.setMessage("Font formula successfully saved in your Download folder\nNow read instruction to Apply it.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK !", this::onSuccessOkClicked);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
