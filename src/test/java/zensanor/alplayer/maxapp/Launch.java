package zensanor.alplayer.maxapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import zensanor.alplayer.maxapp.Activities.Xplayer_MainActivity;

/**
 * Starts the app under Robolectric as the launcher would (README: "Start"). The video files under
 * the folder in -Dvideos are indexed into the media-store stand-in first, as the device's media
 * scanner would; with no folder the store is empty. It prints what the screen lists and saves the
 * screen as a PNG (-Dscreen, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Rule
    public VideoFiles.MediaStoreStandIn mediaStore = new VideoFiles.MediaStoreStandIn();

    @Test
    public void start() throws Exception {
        // The empty default skips indexing, so the store stays empty.
        String folder = System.getProperty("videos", "");
        if (!folder.isEmpty()) {
            System.out.println("Indexed " + VideoFiles.index(RuntimeEnvironment.getApplication(), new File(folder)) + " video files under " + folder);
        }
        Activity activity = Robolectric.buildActivity(Xplayer_MainActivity.class).setup().get();
        // A second of fake time lets delayed loads such as the ads finish before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getTitle());
        print(screen);

        // The decor view already has its size from setup, which laid it out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The default path is relative to the working directory.
        File png = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen to " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
