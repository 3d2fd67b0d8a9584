package zensanor.alplayer.maxapp.Utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zensanor.alplayer.maxapp.models.VideoInfo;

/**
 * Reads the videos from the device's media store, and keeps the history of played videos in the
 * app's private storage.
 */
public class MediaStoreHelper {
	private static final String HISTORY_FILE = "history";

	/**
	 * getVideos reads these by index (0 id through 8 size), so reordering them breaks every read.
	 */
	private static final String[] COLUMNS = {
			MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};

	/** Every video of the media store by title; empty when the store answers with no cursor. */
	public static List<VideoInfo> getVideos(Context context) {
		List<VideoInfo> videos = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS,
				null, null, MediaStore.Video.Media.TITLE + " ASC");
		if (cursor == null) {
			return videos;
		}
		try {
			while (cursor.moveToNext()) {
				videos.add(new VideoInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), DateFormat.getDateTimeInstance().format(new Date(cursor.getLong(4) * 1000)),
						cursor.getString(5), cursor.getString(6), formatDuration(cursor.getLong(7)), cursor.getLong(8)));
			}
		} finally {
			// Closed in finally, so a row that throws still releases the cursor.
			cursor.close();
		}
		return videos;
	}

	/** "01:05" under an hour, "1:02:03" from an hour on. */
	static String formatDuration(long millis) {
		// Integer division drops the sub-second part: 65,999 ms gives 65 s, shown as "01:05".
		long seconds = millis / 1000;
		if (seconds >= 3600) {
			// 3,723,000 ms gives 3723 s, shown as "1:02:03". Locale.US keeps the digits ASCII.
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The played videos, newest first; empty when none was played. */
	@SuppressWarnings("unchecked")
	public static List<VideoInfo> getHistory(Context context) {
		File file = new File(context.getFilesDir(), HISTORY_FILE);
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				return (List<VideoInfo>) in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				// An unreadable or incompatible file is treated as an empty history.
				e.printStackTrace();
			}
		}
		return new ArrayList<>();
	}

	/** Puts the video at the top of the history; one played again moves up from where it was. */
	public static void addToHistory(Context context, VideoInfo video) {
		List<VideoInfo> history = getHistory(context);
		// Walks backwards so that removing an entry does not shift the ones still to be checked;
		// every earlier entry with the same path goes.
		for (int i = history.size() - 1; i >= 0; i--) {
			if (history.get(i).getPath().equals(video.getPath())) {
				history.remove(i);
			}
		}
		// Index 0 is always the newest entry.
		history.add(0, video);
		saveHistory(context, history);
	}

	/** Drops the history entries of the video with that media-store id; the rest stay as they are. */
	public static void removeFromHistory(Context context, long videoId) {
		List<VideoInfo> history = getHistory(context);
		for (int i = history.size() - 1; i >= 0; i--) {
			// Matched by media-store id here, while addToHistory matches by path.
			if (history.get(i).getId() == videoId) {
				history.remove(i);
			}
		}
		saveHistory(context, history);
	}

	private static void saveHistory(Context context, List<VideoInfo> history) {
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new File(context.getFilesDir(), HISTORY_FILE)))) {
			// The copy makes the written object an ArrayList whatever list the caller passed,
			// which getHistory then reads back as a List.
			out.writeObject(new ArrayList<>(history));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
