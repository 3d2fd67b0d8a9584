/*
 * Checks the history file and size formatting of MediaStoreHelper and SizeFormat directly against
 * the application context. History is read back as titles after each add or remove, and the tests
 * rely on getHistory returning an empty list while no history file exists.
 */
package zensanor.alplayer.maxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zensanor.alplayer.maxapp.Utils.MediaStoreHelper;
import zensanor.alplayer.maxapp.Utils.SizeFormat;
import zensanor.alplayer.maxapp.models.VideoInfo;

/** Runs without the media-store stand-in, as on a device whose store answers no cursor. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndSizesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static VideoInfo video(String title) {
        // The id comes from the title's hash and the path from the title, so two calls with one
        // title give equal ids and paths. addToHistory matches by path, and removeFromHistory
        // matches by id.
        return new VideoInfo(title.hashCode(), title, title + ".mp4", "/videos/" + title + ".mp4", "", "video/mp4", "", "00:01", 1);
    }

    private List<String> history() {
        List<String> titles = new ArrayList<>();
        for (VideoInfo video : MediaStoreHelper.getHistory(context)) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    @Test
    public void videosAreEmptyWhenTheStoreAnswersNoCursor() {
        assertTrue(MediaStoreHelper.getVideos(context).isEmpty());
    }

    @Test
    public void historyIsNewestFirstAndAReplayMovesToTheTop() {
        assertEquals(List.of(), history());
        MediaStoreHelper.addToHistory(context, video("a"));
        MediaStoreHelper.addToHistory(context, video("b"));
        assertEquals(List.of("b", "a"), history());
        // The replay removes the older "a", found by its path, and inserts the new one at index 0,
        // giving [a, b].
        MediaStoreHelper.addToHistory(context, video("a"));
        assertEquals(List.of("a", "b"), history());
    }

    @Test
    public void removeFromHistoryDropsOnlyTheVideoWithThatId() {
        MediaStoreHelper.addToHistory(context, video("a"));
        MediaStoreHelper.addToHistory(context, video("b"));
        MediaStoreHelper.addToHistory(context, video("c"));
        // No entry has d's id, so the history is written back in the same order.
        MediaStoreHelper.removeFromHistory(context, video("d").getId());
        assertEquals(List.of("c", "b", "a"), history());
        MediaStoreHelper.removeFromHistory(context, video("b").getId());
        assertEquals(List.of("c", "a"), history());
    }

    @Test
    public void sizesUse1024UnitsUnlessSi() {
        // 0 and 1023 are below the 1024 unit and print as plain bytes. 1024 gives exp = 1, so 'K';
        // 2 MiB gives exp = 2, so 'M' and 2.0. With si, 1500 gives exp 1 and 1.5 KB, and 10^9
        // gives exp 3, so 'G'.
        assertEquals("0 B", SizeFormat.format(0, false));
        assertEquals("1023 B", SizeFormat.format(1023, false));
        assertEquals("1.0 KB", SizeFormat.format(1024, false));
        assertEquals("2.0 MB", SizeFormat.format(2 * 1024 * 1024, false));
        assertEquals("1.5 KB", SizeFormat.format(1500, true));
        assertEquals("1.0 GB", SizeFormat.format(1_000_000_000, true));
    }
}
