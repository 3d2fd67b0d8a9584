package zensanor.alplayer.maxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zensanor.alplayer.maxapp.Utils.FileDeleter;
import zensanor.alplayer.maxapp.Utils.MediaStoreHelper;
import zensanor.alplayer.maxapp.models.VideoInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoStoreTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    @Rule
    public VideoFiles.MediaStoreStandIn mediaStore = new VideoFiles.MediaStoreStandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    private File video(String path, long durationMillis) throws Exception {
        // 1536 bytes is 1.5 × 1024, which the size test expects to read as "1.5 KB".
        File file = VideoFiles.write(storage.getRoot(), path, 1536);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.TITLE, file.getName().replace(".mp4", ""));
        row.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        row.put(MediaStore.Video.Media.RESOLUTION, "1280x720");
        row.put(MediaStore.Video.Media.DURATION, durationMillis);
        row.put(MediaStore.Video.Media.SIZE, file.length());
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    private static List<String> titles(List<VideoInfo> videos) {
        List<String> titles = new ArrayList<>();
        for (VideoInfo video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    @Test
    public void videosCarryTheStoresColumnsWithDurationAndSizeAsText() throws Exception {
        File short1 = video("Movies/short.mp4", 65_000);
        video("Movies/long.mp4", 3_723_000);
        List<VideoInfo> videos = MediaStoreHelper.getVideos(context);

        // short was inserted first, yet the expected list puts long first.
        assertEquals(List.of("long", "short"), titles(videos));
        // Given that order, index 1 is the short video.
        VideoInfo first = videos.get(1);
        assertEquals(short1.getPath(), first.getPath());
        assertEquals("short.mp4", first.getDisplayName());
        assertEquals("video/mp4", first.getMimeType());
        assertEquals("1280x720", first.getResolution());
        // 65,000 ms is 65 s, shown as "01:05". 3,723,000 ms is 3,723 s, or 1 h 2 min 3 s, shown as
        // "1:02:03", with hours only in the longer one.
        assertEquals("01:05", first.getDuration());
        assertEquals("1:02:03", videos.get(0).getDuration());
        assertEquals(1536, first.getSize());
        assertEquals("1.5 KB", first.getFormattedSize());
    }

    @Test
    public void folderVideosAreOnlyThoseDirectlyInIt() throws Exception {
        File a = video("Movies/a.mp4", 0);
        video("Movies/b.mp4", 0);
        video("Movies/Old/c.mp4", 0);
        // c sits in Movies/Old, a subfolder of a's folder, and is left out, so the folder match is
        // not recursive.
        assertEquals(List.of("a", "b"), titles(new FileDeleter(context).getVideosInFolder(a.getParent())));
    }

    @Test
    public void deletingRemovesTheFilesAndRowsOfThoseVideosOnly() throws Exception {
        File a = video("Movies/a.mp4", 0);
        File b = video("Movies/b.mp4", 0);
        File c = video("Movies/Old/c.mp4", 0);
        File d = video("Camera/d.mp4", 0);
        FileDeleter deleter = new FileDeleter(context);

        // Index 3 of the listing is d, as the remaining a, b, c and the missing file d confirm.
        deleter.deleteVideos(List.of(MediaStoreHelper.getVideos(context).get(3).getId()));
        assertEquals(List.of("a", "b", "c"), titles(MediaStoreHelper.getVideos(context)));
        assertFalse(d.exists());

        // Deleting the Movies folder removes a and b, files and rows, but not c in its subfolder.
        deleter.deleteFolders(List.of(a.getParent()));
        assertEquals(List.of("c"), titles(MediaStoreHelper.getVideos(context)));
        assertFalse(a.exists() || b.exists());
        assertTrue(c.exists());
    }
}
