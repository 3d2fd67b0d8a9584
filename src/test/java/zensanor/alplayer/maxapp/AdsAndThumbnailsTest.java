/*
 * Drives the main activity to check the ads and the row thumbnails. Each test writes its files,
 * indexes them and then starts the activity, and it idles the main looper so that posted work and
 * delayed ad loads finish before it reads the views. The banner checks read the native banner
 * container of the shown list and the per-row banner slot of the folder grid. The interstitial
 * check counts toasts after each video tap, and the thumbnail check compares bitmap widths.
 */
package zensanor.alplayer.maxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import zensanor.alplayer.maxapp.Activities.Xplayer_MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AdsAndThumbnailsTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    @Rule
    public VideoFiles.MediaStoreStandIn mediaStore = new VideoFiles.MediaStoreStandIn();

    /**
     * Indexing comes before the activity is built, because onCreate reads the media store once
     * through refreshData(false).
     */
    private Xplayer_MainActivity start() {
        VideoFiles.index(RuntimeEnvironment.getApplication(), storage.getRoot());
        Xplayer_MainActivity activity = Robolectric.buildActivity(Xplayer_MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean hasNativeBanner(View screen) {
        // A loaded native banner is one child view that holds a call-to-action view; an empty
        // container fails this check.
        ViewGroup container = screen.findViewById(R.id.native_banner_ad_container);
        return container.getChildCount() == 1 && container.findViewById(R.id.native_ad_call_to_action) != null;
    }

    private static void waitForAds() {
        // Advances the main looper by one simulated second, so that delayed ad loads complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Each shown folder row shows the banner slot, holding one banner, exactly when it is a fifth row. */
    private static void assertBannerSlotsOnFifthRows(ViewGroup folders) {
        // Rows are numbered by adapter position: the position is the first visible position plus
        // the child index. With first 3 and child 1, position 4 gives (4 + 1) % 5 == 0, so that is
        // a fifth row. Exactly one AdView per slot holds only because ActivityUtils.loadAd empties
        // a reused row's container before it adds the new banner.
        int first = ((GridView) folders).getFirstVisiblePosition();
        for (int i = 0; i < folders.getChildCount(); i++) {
            View slot = folders.getChildAt(i).findViewById(R.id.listad);
            ViewGroup container = folders.getChildAt(i).findViewById(R.id.adView);
            boolean fifth = (first + i + 1) % 5 == 0;
            assertEquals("row " + (first + i), fifth ? View.VISIBLE : View.GONE, slot.getVisibility());
            assertTrue("row " + (first + i), !fifth || container.getChildCount() == 1 && container.getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void listsShowTheNativeBannerAndEveryFifthFolderRowItsBannerSlot() throws Exception {
        // Thirty folders with one small video each make the grid longer than the screen, so rows
        // are reused.
        for (int i = 10; i < 40; i++) {
            VideoFiles.write(storage.getRoot(), "folder" + i + "/video.mp4", 10);
        }
        Xplayer_MainActivity activity = start();
        waitForAds();
        assertTrue(hasNativeBanner(activity.findViewById(R.id.flyt_show_frag)));

        activity.findViewById(R.id.nav_folders).performClick();
        waitForAds();
        assertTrue(hasNativeBanner(activity.findViewById(R.id.flyt_show_frag)));
        GridView folders = activity.findViewById(R.id.rv_folders);
        assertBannerSlotsOnFifthRows(folders);
        // Scrolling down and back reuses the rows, the fifth row's one among them, at other places.
        for (int first = 1; first != 0; first = (first + 1) % 30) {
            folders.setSelection(first);
            shadowOf(Looper.getMainLooper()).idle();
            assertBannerSlotsOnFifthRows(folders);
        }
    }

    @Test
    public void leavingListsBeforeTheirBannersLoadKeepsTheAppRunning() {
        // The list is switched to Folders and then to History with no ad wait in between, so the
        // folder list's banners finish loading after it is gone. The test then needs only that
        // History is shown with its own banner.
        Xplayer_MainActivity activity = start();
        activity.findViewById(R.id.nav_folders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.nav_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForAds();
        assertEquals("History", activity.getTitle().toString());
        assertTrue(hasNativeBanner(activity.findViewById(R.id.flyt_show_frag)));
    }

    @Test
    public void interstitialShowsAtTheFirstVideoTapAndEveryThirdAfter() throws Exception {
        // Four videos in one folder, listed by title, so rows 0 to 3 are a to d.
        for (String name : new String[]{"a", "b", "c", "d"}) {
            VideoFiles.write(storage.getRoot(), "Movies/" + name + ".mp4", 10);
        }
        Xplayer_MainActivity activity = start();
        ViewGroup videos = activity.findViewById(R.id.rv_videos);
        int[] toastsAfterTap = new int[4];
        for (int row = 0; row < 4; row++) {
            VideoFiles.tap(videos, videos.getChildAt(row));
            toastsAfterTap[row] = ShadowToast.shownToastCount();
        }
        assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
        // Toasts after taps one to four are expected as 1, unchecked, 1 and 2, so the interstitial
        // shows at the first tap and at the fourth.
        assertEquals(1, toastsAfterTap[0]);
        assertEquals(1, toastsAfterTap[2]);
        assertEquals(2, toastsAfterTap[3]);
    }

    /**
     * Writes a PNG under a video's name, so whatever loads a row's thumbnail from its file decodes
     * this image, and the image's width shows which file a row received.
     */
    private File imageNamedLikeAVideo(String path, int width, int height) throws Exception {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int thumbnailWidth(ViewGroup videos, int row) {
        Drawable drawable = ((ImageView) videos.getChildAt(row).findViewById(R.id.iv_video_thumb)).getDrawable();
        // -1 stands for no bitmap yet, for example a placeholder, so waitUntil keeps polling.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsLoadEachRowsFileThroughPicasso() throws Exception {
        // The distinct widths, 7 and 9, prove that each row shows its own file and not the other
        // row's; NATIVE graphics mode is needed so the PNGs really encode and decode.
        imageNamedLikeAVideo("Movies/a.mp4", 7, 5);
        imageNamedLikeAVideo("Movies/b.mp4", 9, 3);
        Xplayer_MainActivity activity = start();
        ViewGroup videos = activity.findViewById(R.id.rv_videos);
        VideoFiles.waitUntil("both thumbnails", () -> thumbnailWidth(videos, 0) == 7 && thumbnailWidth(videos, 1) == 9);
    }
}
