/*
 * Screen that copies one of two bundled font theme files from the app's assets into a themes
 * folder on external storage, then shows the steps to apply it and a button that opens the theme
 * manager app. On creation it binds three cards, asks for the write-storage permission, loads a
 * banner from AdMob and one from AppLovin MAX, and starts loading an AdMob interstitial. The load
 * callback and showInterstitialAd share the interstitial fields: the AdMob ad is shown once, and
 * after that a MAX interstitial is loaded and used for later installs. A failed copy shows a toast
 * and a dialog that asks for the permission again.
 */
package themes.emui.fontfix;

import android.Manifest;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

public class ActivityFont extends AppCompatActivity {

    /**
     * Null until bindCards runs, which is why onCreate sets the click listeners only after
     * binding.
     */
    CardView font1Card, font2Card, fontManagerCard;
    /**
     * Set by the load callback; non-null means a loaded AdMob ad that has not been shown yet, and
     * it is cleared as soon as it is shown.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created only by loadMaxInterstitial, so it stays null until the AdMob load fails or the
     * AdMob ad has been shown; each call replaces it with a new instance.
     */
    private MaxInterstitialAd maxInterstitial;
    /**
     * Built in onCreate and released in onDestroy.
     */
    private MaxAdView maxAdView;

    /**
     * Handler for the success dialog's Cancel button; it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font);

        // Enable back button in action bar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The requireNonNull on the line above makes onCreate fail at once if the theme provides
        // no action bar, so this second lookup is not checked again.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must run before the click listeners are attached at the end of onCreate, or the cards
        // would still be null.
        bindCards();

        // Asked up front on every creation; installFont does not check the permission and instead
        // treats any copy failure as the cue to ask again.
        requestStoragePermission();

        // The AdMob banner comes from the layout and is loaded unconditionally, alongside the MAX
        // banner built below.
        final AdView adView = findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The MAX banner is built in code, full width and banner_height pixels tall, and placed in
        // the applovin3 container.
        maxAdView = new MaxAdView(getString(R.string.max_banner), this);
        int height = getResources().getDimensionPixelSize( R.dimen.banner_height );
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height
        ));
        LinearLayout applovin = findViewById(R.id.applovin3);
        applovin.addView(maxAdView);
        maxAdView.loadAd();

        // The AdMob interstitial is tried first; the AppLovin MAX interstitial is created and
        // loaded only when this load fails or its one-shot ad has been shown.
        InterstitialAd.load(this, getString(R.string.admob_int), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With the field null, showInterstitialAd skips the AdMob branch and uses the MAX
                // ad once it reports ready.
                interstitialAd = null;
                loadMaxInterstitial();
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Kept for the next install tap; nothing reloads it after it is shown.
                interstitialAd = ad;
            }
        });


        // Both font cards copy a file and then try an interstitial; the third card only offers the
        // font manager app.
        font1Card.setOnClickListener(this::installFont1);
        font2Card.setOnClickListener(this::installFont2);
        fontManagerCard.setOnClickListener(this::showFontsManagerDialog);
    }

    private void bindCards() {
        font1Card = findViewById(R.id.font1);
        font2Card = findViewById(R.id.font2);
        fontManagerCard = findViewById(R.id.font_manager);
    }

    /**
     * Each call builds and loads a fresh MAX interstitial, replacing any earlier instance in the
     * field.
     */
    private void loadMaxInterstitial() {
        maxInterstitial = new MaxInterstitialAd(getString(R.string.max_interstitial), this);
        maxInterstitial.loadAd();
    }

    /**
     * Shows at most one ad per call. Trace: on the first tap after a successful AdMob load, the
     * AdMob ad is shown, the field is cleared and a MAX load starts; on a later tap the second
     * branch shows the MAX ad only if isReady is true, otherwise nothing is shown.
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
        // Releases the MAX banner created in onCreate before the activity is torn down.
        maxAdView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; super still runs and its result is returned for every
        // item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks only while WRITE_EXTERNAL_STORAGE is not granted; request code 1 is the value matched
     * in onRequestPermissionsResult.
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
        // Only request code 1, from requestStoragePermission, is handled here.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Shown after a failed copy; its one button runs the permission request again.
     */
    private void showPermissionDialog(){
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
     * Copies the named asset byte for byte into the themes folder, replacing any file of the same
     * name, and shows the success dialog once the copy returns. Any IOException, whether from
     * opening the asset, creating the output file or copying, leads to the same toast and
     * permission dialog.
     */
    private void installFont(String fontName) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            String dirPath;
            // API 26 (O) and above use the nested Themes folder path; older versions use the
            // single HwThemes folder.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Huawei/Themes";
            } else {
                dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HwThemes";
            }
            File dir = new File(dirPath);
            // mkdirs also creates missing parent folders; if it cannot, the FileOutputStream below
            // throws and the failure path runs.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            AssetManager assetManager = getAssets();
            // The asset name is also used as the output file name.
            inputStream = assetManager.open(fontName);
            File outFile = new File(dirPath, fontName);
            outputStream = new FileOutputStream(outFile);
            copyStream(inputStream, outputStream);
            // Font installed successfully, show dialog
            showSuccessDialog();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to Install Font !", Toast.LENGTH_SHORT).show();
            showPermissionDialog();
        } finally {
            // Each stream is closed in its own try, so an error closing the input still lets the
            // output be closed; either may be null if the failure came before it was opened.
            if (inputStream != null) {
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
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes each read filled; a
     * 2500-byte asset is written as 1024, 1024 and then 452 bytes.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity, and in that case the button does nothing.
     */
    private void openThemeManager(DialogInterface dialogInterface, int i) {
        PackageManager packageManager = getPackageManager();
        String myPackageName = "com.huawei.android.thememanager";
        Intent myPackageIntent = packageManager.getLaunchIntentForPackage(myPackageName);
        if (myPackageIntent != null) {
            startActivity(myPackageIntent);
        }
    }

    /**
     * The interstitial is tried after installFont returns, whether the copy worked or not, because
     * installFont reports no result.
     */
    private void installFont1(View view) {
        String fontFileName = "hw_fonts11.hwt";
        installFont(fontFileName);
        showInterstitialAd();
    }

    /**
     * Same flow as installFont1, using the second asset.
     */
    private void installFont2(View view) {
        String fontFileName = "hw_fonts22.hwt";
        installFont(fontFileName);
        showInterstitialAd();
    }

    /**
     * Handler for the Install button of the font manager dialog.
     */
    private void openFontsManagerStore(DialogInterface dialogInterface, int i) {
        String fontsManagerPackageName = "fonts.manager.emui";

        try {
            // Attempt to open the app's page in the Play Store
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fontsManagerPackageName));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app handles market links, open the page in a web browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + fontsManagerPackageName));
            startActivity(intent);
        }
    }

    /**
     * Handler for the third card; the dialog's only action leads to openFontsManagerStore.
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
     * Lists the manual steps for applying the copied font and offers to launch the theme manager.
     */
    public void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Succesfully Applied !");
        builder.setMessage("1- Font Copied Successfully\n2- Open Theme Manager\n3- Go to Me Tab\n4- Open Text Styles\n5- Select Fontfix X\n6- Click on Apply Button");
        builder.setCancelable(true);
        builder.setPositiveButton("Open Theme Manager", this::openThemeManager);
        builder.setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
        // Change the button text color
        Button buttonCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // The dialog's buttons exist only after it has been shown, so these lookups must follow
        // dialog.show() or they return null.
        Button buttonOpenThemeManager = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        buttonCancel.setTextColor(getResources().getColor(R.color.cancel));
        buttonOpenThemeManager.setTextColor(getResources().getColor(R.color.positive));
    }
}
