/*
 * Tests the font install, font download and how-to screens under Robolectric. Each test builds a
 * screen, optionally granting the storage write permission first, and taps a view. It then checks
 * the dialog that the tap shows, files written under emulated external storage, toasts, permission
 * requests and started activities. Helpers drain the main looper after setup and after dialog
 * button clicks, because AdView posts its load failure there and dialog clicks are delivered
 * there. Tests that change SDK_INT restore it in finally.
 */
package themes.emui.fontfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The grant happens before the activity is built, so onCreate already sees it. When permitted
     * is false nothing is granted, and the screen starts without the permission.
     */
    private static <T extends Activity> T open(Class<T> screen, boolean permitted) {
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // Running the posted ad-load failures here means each screen's fallback is in place before
        // any assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AlertDialog tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Returns the latest dialog shown anywhere. A tap that shows no dialog yields an older
        // dialog or null, and the cast fails if the latest dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Dialog buttons report their clicks through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AlertDialog dialog) {
        // The lookup uses the AppCompat title id, so it only works for androidx AlertDialogs.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void assertCopied(Activity activity, String asset, File copy) throws Exception {
        try (InputStream in = activity.getAssets().open(asset)) {
            // Whole files are compared byte for byte, so a truncated or partial copy fails.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }

    private static void assertNothingStarted(Activity activity) {
        // Null means no start is pending; starts already taken by getNextStartedActivity do not
        // count.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installScreenCopiesEachFontToTheThemeFolder() throws Exception {
        ActivityFont activity = open(ActivityFont.class, true);
        // The permission was granted before opening, so the screen must not ask again.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        File themes = new File(Environment.getExternalStorageDirectory(), "Huawei/Themes");
        int[] cards = {R.id.font1, R.id.font2};
        String[] fonts = {"hw_fonts11.hwt", "hw_fonts22.hwt"};
        // Both cards are tapped on one screen instance; each dialog is dismissed before the next
        // tap, so title() reads the new dialog.
        for (int i = 0; i < 2; i++) {
            AlertDialog dialog = tap(activity, cards[i]);
            assertCopied(activity, fonts[i], new File(themes, fonts[i]));
            assertEquals("Succesfully Applied !", title(dialog));
            // The dialog's button colours come from the app's cancel and positive colour
            // resources.
            assertEquals(activity.getColor(R.color.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
            assertEquals(activity.getColor(R.color.positive), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
            // The interstitial failed to load, so nothing is shown over the dialog.
            assertNothingStarted(activity);
            // The negative button must close the dialog without starting anything.
            press(dialog, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void beforeAndroid8TheFontGoesToHwThemes() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // N_MR1 is the last level below Android 8, which selects the older HwThemes folder under
        // external storage.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            ActivityFont activity = open(ActivityFont.class, true);
            assertEquals("Succesfully Applied !", title(tap(activity, R.id.font1)));
            assertCopied(activity, "hw_fonts11.hwt", new File(Environment.getExternalStorageDirectory(), "HwThemes/hw_fonts11.hwt"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void openThemeManagerStartsItOnlyWhenInstalled() {
        ActivityFont activity = open(ActivityFont.class, true);
        // No theme manager app is registered yet, so the positive button must start nothing.
        press(tap(activity, R.id.font1), DialogInterface.BUTTON_POSITIVE);
        assertNothingStarted(activity);

        ComponentName themeManager = new ComponentName("com.huawei.android.thememanager", "com.huawei.android.thememanager.Home");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the theme manager's home activity with a MAIN/LAUNCHER filter, so the package
        // manager can resolve a launcher for that package. The same button must then start exactly
        // that component.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(themeManager);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(themeManager, launcher);
        press(tap(activity, R.id.font1), DialogInterface.BUTTON_POSITIVE);
        assertEquals(themeManager, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void downloadScreenSavesEachFontToDownload() throws Exception {
        ActivityFont2 activity = open(ActivityFont2.class, true);
        // The download screen shows an instructions text; only its opening words are checked.
        assertTrue(((TextView) activity.findViewById(R.id.instructions)).getText().toString().startsWith("Dear user"));
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        int[] cards = {R.id.font3, R.id.font4};
        String[] fonts = {"hw_fonts11.hwt", "hw_fonts22.hwt"};
        for (int i = 0; i < 2; i++) {
            AlertDialog dialog = tap(activity, cards[i]);
            assertCopied(activity, fonts[i], new File(download, fonts[i]));
            assertEquals("Succesfully Save !", title(dialog));
            // Unlike on the install screen, the positive button here only closes the dialog and
            // starts nothing.
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertFalse(dialog.isShowing());
            assertNothingStarted(activity);
        }
    }

    /** Opening a font screen without the permission asks for it; so does the failed write's dialog. */
    private static void assertFailedWriteAsksForPermission(Activity activity, int card) {
        // The request recorded when the screen opened without the permission.
        ShadowActivity.PermissionsRequest onOpen = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, onOpen.requestedPermissions);
        AlertDialog dialog = tap(activity, card);
        // The failed copy shows a toast and also a dialog titled Note.
        assertEquals("Failed to Install Font !", ShadowToast.getTextOfLatestToast());
        assertEquals("Note !", title(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest onAllow = shadowOf(activity).getLastRequestedPermission();
        // A different request object proves the dialog button made a new request, rather than
        // leaving the one from opening.
        assertNotSame(onOpen, onAllow);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, onAllow.requestedPermissions);
        // The dialog's request uses request code 1.
        assertEquals(1, onAllow.requestCode);
    }

    @Test
    public void failedWriteOffersThePermission() throws Exception {
        File huawei = new File(Environment.getExternalStorageDirectory(), "Huawei");
        // A plain file named Themes takes the folder's path, so the font copy into that folder
        // cannot be written.
        assertTrue(huawei.mkdirs() && new File(huawei, "Themes").createNewFile());
        assertFailedWriteAsksForPermission(open(ActivityFont.class, false), R.id.font1);

        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A directory at the font's target path blocks the download copy in the same way.
        assertTrue(new File(download, "hw_fonts11.hwt").mkdirs());
        assertFailedWriteAsksForPermission(open(ActivityFont2.class, false), R.id.font3);
    }

    @Test
    public void fontsManagerOpensTheStoreOrTheWebPage() {
        // Both screens are built once and reused, first with the market link and then with the web
        // fallback.
        Activity[] screens = {open(ActivityFont.class, true), open(ActivityFont2.class, true)};
        int[] cards = {R.id.font_manager, R.id.font_manager2};
        String page = "https://play.google.com/store/apps/details?id=fonts.manager.emui";
        for (int i = 0; i < 2; i++) {
            // Back closes the dialog without leaving for the store.
            AlertDialog dialog = tap(screens[i], cards[i]);
            // Back cancels the dialog, and the test checks it has closed before tapping the card
            // again.
            dialog.onBackPressed();
            assertFalse(dialog.isShowing());
            dialog = tap(screens[i], cards[i]);
            assertEquals("Fonts Manager", title(dialog));
            // The Fonts Manager dialog must show an icon drawable.
            assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            Intent store = shadowOf(screens[i]).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // By default the positive button opens the store's market link for the fonts manager
            // app.
            assertEquals(Uri.parse("market://details?id=fonts.manager.emui"), store.getData());
        }

        // No app handles market links; a browser handles the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, an intent nothing resolves cannot be started. Only this browser
        // entry for the web page resolves, so the screens fall back to the https page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        for (int i = 0; i < 2; i++) {
            press(tap(screens[i], cards[i]), DialogInterface.BUTTON_POSITIVE);
            // Each screen's fallback intent carries the web page URI instead of the market link.
            assertEquals(Uri.parse(page), shadowOf(screens[i]).getNextStartedActivity().getData());
        }
    }

    @Test
    public void howScreenFallsBackToTheMaxBanner() {
        ActivityHow activity = open(ActivityHow.class, false);
        LinearLayout applovin = activity.findViewById(R.id.applovin2);
        // AdView's load posts a failure that open() drained. So by now the AdMob banner is hidden
        // and the applovin2 container holds a single MaxAdView.
        assertEquals(View.GONE, activity.findViewById(R.id.adView2).getVisibility());
        assertEquals(View.VISIBLE, applovin.getVisibility());
        assertEquals(1, applovin.getChildCount());
        assertTrue(applovin.getChildAt(0) instanceof MaxAdView);
    }

    @Test
    public void backFinishesEachScreen() {
        // The raw Class array holds every screen that has an up button.
        for (Class<? extends Activity> screen : new Class[]{ActivityFont.class, ActivityFont2.class, ActivityHow.class}) {
            Activity activity = open(screen, true);
            // Clicking android.R.id.home acts like the toolbar's up arrow, which must finish each
            // screen.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
