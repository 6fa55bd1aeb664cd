package themes.emui.fontfix;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: opens the font screen for this Android version, or the how-to screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // From Android 11 on the font is saved to Download and moved by hand (ActivityFont2).
        Class<?> fontScreen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? ActivityFont2.class : ActivityFont.class;
        // fontScreen is picked once here, so a change to SDK_INT after onCreate does not change
        // which screen this button opens.
        findViewById(R.id.open_fonts).setOnClickListener(view -> startActivity(new Intent(this, fontScreen)));
        findViewById(R.id.open_how).setOnClickListener(view -> startActivity(new Intent(this, ActivityHow.class)));
    }
}
