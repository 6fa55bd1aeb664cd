/*
 * Drives the launcher screen under Robolectric with native graphics. It finds the launcher
 * activity through the package's launch intent, renders that activity's window to a PNG, then
 * clicks each button and reads which activity the click started. A second test lowers the emulated
 * SDK level to reach the pre-Android-11 branch, and restores it in a finally block so later tests
 * see the real value.
 */
package themes.emui.fontfix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as Android does, from its launch intent; the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("themes.emui.fontfix");
        // The class comes from the manifest's launcher component, so a change of launcher activity
        // is picked up here; asSubclass throws at once if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    private static String startedBy(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the start
        // caused by its own click.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensEachScreen() throws Exception {
        Activity activity = launch();

        View screen = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on setup() having laid out
        // the window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/launcher.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file);

        // Expects ActivityFont2, which holds only while the emulated SDK level is R or higher,
        // matching the launcher's branch.
        assertEquals(ActivityFont2.class.getName(), startedBy(activity, R.id.open_fonts));
        assertEquals(ActivityHow.class.getName(), startedBy(activity, R.id.open_how));
    }

    @Test
    public void beforeAndroid11TheFontButtonOpensTheInstallScreen() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // The launcher reads SDK_INT in onCreate, so the value must be lowered before launch()
        // builds the activity.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            assertEquals(ActivityFont.class.getName(), startedBy(launch(), R.id.open_fonts));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
