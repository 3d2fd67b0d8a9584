package zensanor.alplayer.maxapp.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zensanor.alplayer.maxapp.R;
import zensanor.alplayer.maxapp.Utils.LayoutConfig;
import zensanor.alplayer.maxapp.Utils.MediaStoreHelper;
import zensanor.alplayer.maxapp.fragments.HomeFragment;
import zensanor.alplayer.maxapp.models.FolderInfo;
import zensanor.alplayer.maxapp.models.VideoInfo;

/**
 * Loads the videos and their folders from the media store and shows the home screen. The lists
 * are static and refilled in place, because the fragments hold them by reference.
 */
public class Xplayer_MainActivity extends Activity {
	/**
	 * Fragments keep these exact list objects, so they are never replaced; refreshData clears and
	 * refills them.
	 */
	public static List<VideoInfo> allVideos = new ArrayList<>();
	public static List<FolderInfo> folderList = new ArrayList<>();

	private String currentTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are filled before any fragment is added, so the home fragment finds data on
		// its first bind.
		refreshData(false);
		// After a recreation the fragment manager restores the shown fragment itself; adding again
		// would stack a second list.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, HomeFragment.newInstance(), "home")
					.commit();
		}
	}

	/**
	 * Reloads allVideos and folderList from the media store; when recreate is true, the list shown
	 * in flyt_show_frag is created again so that it shows the new data.
	 */
	public void refreshData(boolean recreate) {
		allVideos.clear();
		allVideos.addAll(MediaStoreHelper.getVideos(this));

		// A LinkedHashMap keeps folders in the order their first video appears. Videos come by
		// title, so beach, city (Movies), dog, eel (Camera) give Movies, Camera.
		Map<String, FolderInfo> folders = new LinkedHashMap<>();
		for (VideoInfo video : allVideos) {
			File folder = new File(video.getPath()).getParentFile();
			FolderInfo info = folders.get(folder.getPath());
			if (info == null) {
				info = new FolderInfo(folder.getName(), folder.getPath());
				folders.put(folder.getPath(), info);
			}
			// Each video adds one to its folder's count and its bytes to the folder's size.
			info.addVideo(video.getSize());
		}
		// The list is cleared and refilled in place, never reassigned, so references held
		// elsewhere see the new folders.
		folderList.clear();
		folderList.addAll(folders.values());

		if (recreate) {
			recreateShownList();
		}
	}

	private void recreateShownList() {
		// Does nothing when flyt_show_frag holds no fragment.
		Fragment shown = getFragmentManager().findFragmentById(R.id.flyt_show_frag);
		if (shown != null) {
			// The detach runs before the attach is committed; run together they change nothing.
			getFragmentManager().beginTransaction().detach(shown).commit();
			getFragmentManager().executePendingTransactions();
			getFragmentManager().beginTransaction().attach(shown).commit();
		}
	}

	/** Back leaves an opened folder first; said here as well, since a host may only finish. */
	@Override
	public void onBackPressed() {
		// popBackStackImmediate returns false on an empty back stack; only then does Back finish
		// the activity.
		if (!getFragmentManager().popBackStackImmediate()) {
			super.onBackPressed();
		}
	}

	public void setToolbarTitle(String title) {
		setTitle(title);
	}

	public void setCurrentTag(String tag) {
		currentTag = tag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_list_grid) {
			// The flag is global, so the shown list is rebuilt at once to pick up the new column
			// count.
			LayoutConfig.isListView = !LayoutConfig.isListView;
			recreateShownList();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
