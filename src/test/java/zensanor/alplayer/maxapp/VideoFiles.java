/*
 * Test helpers that stand in for the device. A JUnit rule registers a MediaStoreProvider under the
 * media store's authority before each test and shuts it down after. index and write put video
 * files on disk and rows in that store, the way a media scanner would. waitUntil and press advance
 * Robolectric's main looper clock, so delayed callbacks such as gesture timeouts fire. tap and
 * longPress build on press.
 */
package zensanor.alplayer.maxapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import device.media.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/** What the device gives the app here: the media store stand-in, video files in it, and touches. */
public final class VideoFiles {
    /**
     * Lookup keys are lower case because index lowercases the extension, so "A.MP4" still matches;
     * any extension not listed here is skipped.
     */
    private static final Map<String, String> MIME_TYPES = Map.of("mp4", "video/mp4", "mkv", "video/x-matroska",
            "avi", "video/x-msvideo", "3gp", "video/3gpp", "webm", "video/webm", "mov", "video/quicktime");

    private VideoFiles() {
    }

    /** The media-store stand-in for one test, closed after it. */
    public static final class MediaStoreStandIn extends ExternalResource {
        private MediaStoreProvider provider;

        @Override
        protected void before() {
            // MediaStore content URIs use the "media" authority, so resolver calls on
            // MediaStore.Video.Media.EXTERNAL_CONTENT_URI reach this provider.
            provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        }

        @Override
        protected void after() {
            provider.shutdown();
        }
    }

    /** Indexes every video file under dir, as the device's media scanner would; returns how many. */
    public static int index(Context context, File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a readable directory; that case counts as an
        // empty folder and returns 0.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                // Subfolders are walked depth first and their counts added, so Movies/Old/c.mp4 is
                // indexed along with Movies/a.mp4.
                count += index(context, file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // lastIndexOf takes the last dot, so "clip.v2.mp4" yields "mp4"; a name with no dot
            // gets a null type and is skipped.
            String mime = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (mime != null) {
                ContentValues row = new ContentValues();
                row.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                // The title drops the extension: "a.mp4" becomes "a".
                row.put(MediaStore.Video.Media.TITLE, name.substring(0, dot));
                row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
                row.put(MediaStore.Video.Media.SIZE, file.length());
                // DATE_ADDED is in seconds while lastModified is in milliseconds, hence the
                // division by 1000.
                row.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
                row.put(MediaStore.Video.Media.MIME_TYPE, mime);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
                count++;
            }
        }
        return count;
    }

    /** Writes a file of that many bytes at dir/relativePath, making its folders. */
    public static File write(File dir, String relativePath, int bytes) throws IOException {
        File file = new File(dir, relativePath);
        // The parent is dir plus any folders in relativePath, e.g. "Movies"; if mkdirs fails, the
        // FileOutputStream below throws instead.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A new array is all zeros, so the file holds exactly that many zero bytes.
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // At most 300 rounds: 15 seconds of looper time and about 6 seconds of real sleep before
        // the test fails.
        for (int i = 0; i < 300; i++) {
            // idleFor advances Robolectric's clock by 50 ms and runs every task that falls due, so
            // delayed callbacks fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives background threads time to post results; an interrupt
                // becomes an AssertionError so the test fails.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A finger put down on the middle of the child and lifted after holdMillis, through the list. */
    public static void press(View list, View child, long holdMillis) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        // Both events share this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Between down and up, the clock advances by the hold time, so a hold past the long-press
        // timeout lets a long-press callback fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // A GestureDetector confirms a single tap only once the double-tap timeout has passed, so
        // the clock runs past it before returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    public static void tap(View list, View child) {
        // A 50 ms hold stays well under the long-press timeout, so this counts as a tap.
        press(list, child, 50);
    }

    public static void longPress(View list, View child) {
        press(list, child, ViewConfiguration.getLongPressTimeout() + 100);
    }
}
