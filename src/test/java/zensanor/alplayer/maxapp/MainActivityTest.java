/*
 * Drives the app through its main activity as a user would. Before each test, four videos in two
 * folders are written and indexed; the tests then tap nav buttons, rows, popup menus, contextual
 * action items and dialog buttons, and they read back titles, dialog texts, files on disk and
 * History. Deletions finish asynchronously through AsyncTask, so the tests poll with waitUntil
 * until the shown list changes before they check the files.
 */
package zensanor.alplayer.maxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.widget.ActionBarContextView;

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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import zensanor.alplayer.maxapp.Activities.Xplayer_MainActivity;
import zensanor.alplayer.maxapp.Utils.LayoutConfig;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    @Rule
    public VideoFiles.MediaStoreStandIn mediaStore = new VideoFiles.MediaStoreStandIn();

    private Xplayer_MainActivity activity;
    /**
     * The sizes are 1000, 2000, 3000 and 4000 bytes, so each size sum in the details dialogs can
     * be traced.
     */
    private File beach, city, dog, eel;

    @Before
    public void startWithFourVideosInTwoFolders() throws Exception {
        // isListView is static, so it survives from one test to the next; the grid test flips it,
        // and this reset gives each test one column.
        LayoutConfig.isListView = true;
        File root = storage.getRoot();
        beach = VideoFiles.write(root, "Movies/beach.mp4", 1000);
        city = VideoFiles.write(root, "Movies/city.mkv", 2000);
        dog = VideoFiles.write(root, "Camera/dog.mp4", 3000);
        eel = VideoFiles.write(root, "Camera/eel.mp4", 4000);
        // Indexing comes before the activity is built, because onCreate loads the lists only once.
        VideoFiles.index(RuntimeEnvironment.getApplication(), root);
        activity = Robolectric.buildActivity(Xplayer_MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup list(int listId) {
        return activity.findViewById(listId);
    }

    private List<String> texts(int listId, int textId) {
        // Only the rows now laid out are read, in screen order, not every adapter item.
        ViewGroup list = list(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Presses an item of the contextual action bar as a user would. */
    private void clickActionItem(int id) {
        activity.getWindow().getDecorView().findViewById(id).performClick();
        idle();
    }

    private String actionModeTitle() {
        // The title belongs to the ActionBarContextView, the view that shows the contextual action
        // mode.
        return String.valueOf(find(activity.getWindow().getDecorView(), ActionBarContextView.class).getTitle());
    }

    /**
     * Depth-first search that returns the first view of that type, or null if there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void press(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
    }

    @Test
    public void startShowsAllVideosWithTheirDetails() {
        // Rows are ordered by title, because getVideos sorts by TITLE ascending. These files are
        // under a second long, and formatDuration turns that into 00:00.
        assertEquals(List.of("beach", "city", "dog", "eel"), texts(R.id.rv_videos, R.id.tv_title));
        assertEquals(List.of("00:00", "00:00", "00:00", "00:00"), texts(R.id.rv_videos, R.id.tv_duration));
        assertEquals("All videos", activity.getTitle().toString());
    }

    @Test
    public void menuItemSwitchesBetweenListAndGrid() {
        // The menu item toggles LayoutConfig.isListView and detaches and reattaches the shown
        // list, so the list is rebuilt as a two-column grid in the same order.
        shadowOf(activity).clickMenuItem(R.id.action_list_grid);
        idle();
        assertEquals(2, ((GridView) list(R.id.rv_videos)).getNumColumns());
        assertEquals(List.of("beach", "city", "dog", "eel"), texts(R.id.rv_videos, R.id.tv_title));

        shadowOf(activity).clickMenuItem(R.id.action_list_grid);
        idle();
        assertEquals(1, ((GridView) list(R.id.rv_videos)).getNumColumns());
    }

    @Test
    public void folderOpensItsVideosAndBackReturns() {
        click(R.id.nav_folders);
        assertEquals("Folders", activity.getTitle().toString());
        // Folders keep the order in which each first appears among the title-sorted videos: beach
        // (Movies) comes before dog (Camera). Each folder counted two addVideo calls.
        assertEquals(List.of("Movies", "Camera"), texts(R.id.rv_folders, R.id.tv_folder_name));
        assertEquals(List.of("Total: 2", "Total: 2"), texts(R.id.rv_folders, R.id.tv_total_videos));

        // Row 1 is Camera, which opens a list of only its own videos, dog and eel.
        VideoFiles.tap(list(R.id.rv_folders), list(R.id.rv_folders).getChildAt(1));
        idle();
        assertEquals("Camera", activity.getTitle().toString());
        assertEquals(List.of("dog", "eel"), texts(R.id.rv_videos, R.id.tv_title));

        // Back pops the opened folder off the back stack and returns to the folder list.
        activity.onBackPressed();
        idle();
        assertEquals("Folders", activity.getTitle().toString());
        assertEquals(List.of("Movies", "Camera"), texts(R.id.rv_folders, R.id.tv_folder_name));

        // A nav button tapped in an opened folder: Back later shows one list, never two at once.
        VideoFiles.tap(list(R.id.rv_folders), list(R.id.rv_folders).getChildAt(1));
        click(R.id.nav_folders);
        VideoFiles.tap(list(R.id.rv_folders), list(R.id.rv_folders).getChildAt(0));
        assertEquals("Movies", activity.getTitle().toString());
        activity.onBackPressed();
        idle();
        assertEquals("Folders", activity.getTitle().toString());
        // flyt_show_frag holds exactly one child, which means one list is shown.
        assertEquals(1, list(R.id.flyt_show_frag).getChildCount());
        VideoFiles.tap(list(R.id.rv_folders), list(R.id.rv_folders).getChildAt(0));
        click(R.id.nav_all_videos);
        activity.onBackPressed();
        idle();
        assertEquals(1, list(R.id.flyt_show_frag).getChildCount());
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebPage() {
        click(R.id.nav_five_stars);
        // Without activity checking, the market Intent is simply recorded as started.
        assertEquals(Uri.parse("market://details?id=zensanor.alplayer.maxapp"),
                shadowOf(activity).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=zensanor.alplayer.maxapp");
        // With checkActivities on, an Intent that no activity resolves cannot start. Only the web
        // Uri is registered, so the market attempt fails and the web page is opened instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        click(R.id.nav_five_stars);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    private Dialog chooseFromVideoMenu(int row, String title) {
        // Clicking the row's image opens its popup; the item whose title matches is fired through
        // the listener, and the latest dialog is the one that choice opened.
        list(R.id.rv_videos).getChildAt(row).findViewById(R.id.image).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Taps that row of the shown list and runs the player that the tap starts. */
    private void play(int row) {
        VideoFiles.tap(list(R.id.rv_videos), list(R.id.rv_videos).getChildAt(row));
        // The tap only records the Intent. Building the player from it runs onCreate and play, and
        // play writes the history.
        Robolectric.buildActivity(Xplayer_Last_VideoView.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /** Opens History and reads its titles. */
    private List<String> history() {
        // This leaves History as the shown screen, so callers click a nav button to get back.
        click(R.id.nav_history);
        return texts(R.id.rv_videos, R.id.tv_title);
    }

    @Test
    public void videoMenuShowsDetailsAndDeletesOnlyOnOk() {
        // Rows 0 and 2 are beach and dog; History lists the newest first.
        play(0);
        play(2);
        assertEquals(List.of("dog", "beach"), history());
        click(R.id.nav_all_videos);

        Dialog details = chooseFromVideoMenu(1, "Details");
        assertEquals("city", text(details, R.id.video_title));
        assertEquals("city.mkv", text(details, R.id.video_name));
        assertEquals(city.getAbsolutePath(), text(details, R.id.video_path));
        assertEquals("video/x-matroska", text(details, R.id.video_mime));
        // city is 2000 bytes; 2000 / 1024 = 1.95, which %.1f prints as 2.0.
        assertEquals("2.0 KB", text(details, R.id.video_size));

        Dialog delete = chooseFromVideoMenu(1, "Delete");
        assertEquals("Delete video", text(delete, R.id.title_text));
        // Cancel closes the dialog without deleting.
        press(delete, R.id.btn_cancel);
        assertTrue(city.exists());

        press(chooseFromVideoMenu(1, "Delete"), R.id.btn_ok);
        VideoFiles.waitUntil("the list without city", () -> texts(R.id.rv_videos, R.id.tv_title).equals(List.of("beach", "dog", "eel")));
        assertFalse(city.exists());
        assertEquals("an unplayed video leaves History as it was", List.of("dog", "beach"), history());

        click(R.id.nav_folders);
        VideoFiles.tap(list(R.id.rv_folders), list(R.id.rv_folders).getChildAt(0));
        // Movies holds only beach by now, so deleting row 0 empties it and removes beach's history
        // entry by id.
        press(chooseFromVideoMenu(0, "Delete"), R.id.btn_ok);
        VideoFiles.waitUntil("an empty Movies folder", () -> list(R.id.rv_videos).getChildCount() == 0);
        assertFalse(beach.exists());
        assertEquals(List.of("dog"), history());

        // history() has just shown History, whose row 0 is dog, so this deletes dog from the
        // History list.
        press(chooseFromVideoMenu(0, "Delete"), R.id.btn_ok);
        // Each poll calls history(), which clicks the History nav button again.
        VideoFiles.waitUntil("an empty History", () -> history().isEmpty());
        assertFalse(dog.exists());
    }

    @Test
    public void selectedVideosShowDetailsAndAreDeleted() {
        // Row 3 is eel; it is the only video played in this test.
        play(3);
        click(R.id.nav_all_videos);
        ViewGroup videos = list(R.id.rv_videos);
        // A long press starts selection mode with beach selected.
        VideoFiles.longPress(videos, videos.getChildAt(0));
        assertEquals("1 selected", actionModeTitle());
        clickActionItem(R.id.menu_details);
        assertEquals("beach.mp4", text(ShadowDialog.getLatestDialog(), R.id.video_name));

        // In selection mode a tap toggles row 2, dog, into the selection instead of playing it.
        VideoFiles.tap(videos, videos.getChildAt(2));
        assertEquals("2 selected", actionModeTitle());
        assertNull("a tap in selection mode plays nothing", shadowOf(activity).getNextStartedActivity());
        clickActionItem(R.id.menu_details);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("2", text(details, R.id.total_selected));
        // beach and dog are 1000 + 3000 = 4000 bytes; 4000 / 1024 = 3.9 KB.
        assertEquals("3.9 KB", text(details, R.id.video_size));

        clickActionItem(R.id.menu_delete);
        press(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        VideoFiles.waitUntil("the list without beach and dog", () -> texts(R.id.rv_videos, R.id.tv_title).equals(List.of("city", "eel")));
        assertFalse(beach.exists() || dog.exists());
        assertTrue(city.exists() && eel.exists());
        assertEquals("unplayed videos leave History as it was", List.of("eel"), history());
        // history() left History shown, so this returns to All videos.
        click(R.id.nav_all_videos);

        videos = list(R.id.rv_videos);
        // Row 1 is now eel, the played video, so deleting it empties History.
        VideoFiles.longPress(videos, videos.getChildAt(1));
        clickActionItem(R.id.menu_delete);
        press(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        VideoFiles.waitUntil("the list without eel", () -> texts(R.id.rv_videos, R.id.tv_title).equals(List.of("city")));
        assertFalse(eel.exists());
        assertEquals(List.of(), history());
    }

    @Test
    public void selectedFoldersShowDetailsAndTheirVideosAreDeleted() {
        click(R.id.nav_folders);
        ViewGroup folders = list(R.id.rv_folders);
        VideoFiles.longPress(folders, folders.getChildAt(0));
        assertEquals("1 selected", actionModeTitle());
        clickActionItem(R.id.menu_details);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Movies", text(details, R.id.folder_name));
        assertEquals(beach.getParent(), text(details, R.id.folder_path));
        assertEquals("2", text(details, R.id.total_videos));
        // Movies holds 1000 + 2000 = 3000 bytes; 3000 / 1024 = 2.93, shown as 2.9 KB.
        assertEquals("2.9 KB", text(details, R.id.size));

        VideoFiles.tap(folders, folders.getChildAt(1));
        assertEquals("2 selected", actionModeTitle());
        clickActionItem(R.id.menu_details);
        assertEquals("2", text(ShadowDialog.getLatestDialog(), R.id.total_selected));
        // Both folders hold 10000 bytes; 10000 / 1024 = 9.77, shown as 9.8 KB.
        assertEquals("9.8 KB", text(ShadowDialog.getLatestDialog(), R.id.video_size));

        // Tapping a selected folder again removes it from the selection, leaving Movies alone.
        VideoFiles.tap(folders, folders.getChildAt(1));
        assertEquals("1 selected", actionModeTitle());
        clickActionItem(R.id.menu_delete);
        press(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        VideoFiles.waitUntil("the folder list without Movies", () -> texts(R.id.rv_folders, R.id.tv_folder_name).equals(List.of("Camera")));
        assertFalse(beach.exists() || city.exists());
        assertTrue(dog.exists() && eel.exists());

        // The user leaves for All videos while the deletion is still running.
        PausedExecutorService deletion = new PausedExecutorService();
        // The paused executor holds the deletion's background work until runAll, so the switch to
        // All videos happens while the deletion is still queued.
        ShadowPausedAsyncTask.overrideExecutor(deletion);
        folders = list(R.id.rv_folders);
        VideoFiles.longPress(folders, folders.getChildAt(0));
        clickActionItem(R.id.menu_delete);
        press(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        // No idle follows this click, so the navigation and the queued deletion overlap.
        activity.findViewById(R.id.nav_all_videos).performClick();
        // runAll runs the deletion; the idle that follows delivers its result on the main thread.
        deletion.runAll();
        idle();
        assertFalse(dog.exists() || eel.exists());
        // All videos, shown after the deletion started, still ends up without dog and eel, so the
        // list is empty.
        assertEquals(List.of(), texts(R.id.rv_videos, R.id.tv_title));
    }
}
