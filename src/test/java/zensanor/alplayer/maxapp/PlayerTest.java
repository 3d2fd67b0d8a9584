package zensanor.alplayer.maxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zensanor.alplayer.maxapp.Activities.Xplayer_MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    @Rule
    public VideoFiles.MediaStoreStandIn mediaStore = new VideoFiles.MediaStoreStandIn();

    private File first, second, third;

    @Before
    public void indexThreeVideos() throws Exception {
        // Each file is 10 zero bytes; the tests compare only paths and titles, never content.
        first = VideoFiles.write(storage.getRoot(), "Movies/a.mp4", 10);
        second = VideoFiles.write(storage.getRoot(), "Movies/b.mp4", 10);
        third = VideoFiles.write(storage.getRoot(), "Movies/c.mp4", 10);
        // Indexing runs once after all three writes, so each row's title is the file name without
        // its extension ("a", "b", "c").
        VideoFiles.index(RuntimeEnvironment.getApplication(), storage.getRoot());
    }

    private static Xplayer_MainActivity startMain() {
        Xplayer_MainActivity main = Robolectric.buildActivity(Xplayer_MainActivity.class).setup().get();
        // setup() has created and resumed the activity; idle() then runs whatever the main looper
        // has queued, so posted work is done before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String playing(Xplayer_Last_VideoView player) {
        // Robolectric's shadow reports the path last set on the VideoView, which shows which file
        // the player is on.
        return shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath();
    }

    private static void press(Xplayer_Last_VideoView player, String button) {
        // The media controller's buttons carry platform ids, so the name is looked up in the
        // "android" package, not in the app's R class.
        int id = Resources.getSystem().getIdentifier(button, "id", "android");
        player.mediaController.findViewById(id).performClick();
    }

    @Test
    public void tapPlaysThatVideoStepsThroughTheListAndRecordsHistory() {
        Xplayer_MainActivity main = startMain();
        ViewGroup videos = main.findViewById(R.id.rv_videos);
        // Row 1 is the second file; the tap goes through the list's own dispatchTouchEvent, so the
        // list's touch handling sees it as it would a finger.
        VideoFiles.tap(videos, videos.getChildAt(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        // After the first started intent is taken, a second lookup returns null only if the tap
        // started exactly one activity.
        assertNull("one tap starts one player", shadowOf(main).getNextStartedActivity());

        // Building the player from the started intent hands it whatever the main activity put in
        // that intent.
        Xplayer_Last_VideoView player = Robolectric.buildActivity(Xplayer_Last_VideoView.class, started).setup().get();
        assertEquals(second.getPath(), playing(player));
        assertEquals("b", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        press(player, "next");
        assertEquals(third.getPath(), playing(player));
        press(player, "next");
        assertEquals("next stops at the last video", third.getPath(), playing(player));
        press(player, "prev");
        press(player, "prev");
        // Two steps back from c reach a, so each press moves exactly one row.
        assertEquals(first.getPath(), playing(player));
        press(player, "prev");
        assertEquals("previous stops at the first video", first.getPath(), playing(player));

        // A fresh main activity shows history only if the plays were recorded beyond the player
        // activity that made them.
        Xplayer_MainActivity restarted = startMain();
        restarted.findViewById(R.id.nav_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("History", restarted.getTitle().toString());
        ViewGroup history = restarted.findViewById(R.id.rv_videos);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            titles.add(((TextView) history.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        // b was played first and b and c were each reached twice, yet each title appears once, in
        // the order a, b, c.
        assertEquals(List.of("a", "b", "c"), titles);
    }

    @Test
    public void historyIsEmptyWhenNothingWasPlayed() {
        Xplayer_MainActivity main = startMain();
        main.findViewById(R.id.nav_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing played, the history list has no rows at all.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.rv_videos)).getChildCount());
    }

    @Test
    public void draggingTheVolumeBarSetsTheMusicVolume() {
        Xplayer_MainActivity main = startMain();
        ViewGroup videos = main.findViewById(R.id.rv_videos);
        VideoFiles.tap(videos, videos.getChildAt(0));
        Xplayer_Last_VideoView player = Robolectric.buildActivity(Xplayer_Last_VideoView.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The test reads the volume back from the same AudioManager service the player gets.
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        View bar = player.findViewById(R.id.volume_bar);

        long down = SystemClock.uptimeMillis();
        // Down and move at y = 0 touch the top edge of the bar, which must give the full volume.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 5, 0, 0));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Halfway down gives max - max / 2, which rounds up: with a maximum of 15 that is 15 - 7 =
        // 8.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 5, bar.getHeight() / 2f, 0));
        assertEquals(max - max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A move and lift 40 pixels below the bar's bottom edge must clamp to 0 rather than go
        // negative.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 5, bar.getHeight() + 40, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 5, bar.getHeight() + 40, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
