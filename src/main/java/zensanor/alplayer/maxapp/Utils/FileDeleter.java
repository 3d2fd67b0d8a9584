package zensanor.alplayer.maxapp.Utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zensanor.alplayer.maxapp.models.VideoInfo;

/** Finds the videos of a folder, and deletes videos (file and media-store row) and folders' videos. */
public class FileDeleter {
	private final Context context;

	public FileDeleter(Context context) {
		this.context = context;
	}

	/** The videos whose file sits directly in that folder, not in a folder below it. */
	public List<VideoInfo> getVideosInFolder(String folderPath) {
		List<VideoInfo> videos = new ArrayList<>();
		// Queries the whole media store on each call; deleteFolders makes one call per folder.
		for (VideoInfo video : MediaStoreHelper.getVideos(context)) {
			// Exact string match on the parent path: videos in subfolders never match, and a
			// folderPath ending in a separator matches nothing.
			if (new File(video.getPath()).getParent().equals(folderPath)) {
				videos.add(video);
			}
		}
		return videos;
	}

	public void deleteVideos(List<Long> ids) {
		// Each id is looked up and deleted on its own; an empty list does nothing.
		for (Long id : ids) {
			String[] args = {String.valueOf(id)};
			// The file path is read before the row is deleted, because afterwards the id no longer
			// finds it.
			Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media._ID + "=?", args, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					new File(cursor.getString(0)).delete();
				}
				cursor.close();
			}
			// The media-store row is removed even when no path was found for the id.
			context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Video.Media._ID + "=?", args);
		}
	}

	public void deleteFolders(List<String> folderPaths) {
		// All ids are gathered first and then deleted in one pass through deleteVideos.
		List<Long> ids = new ArrayList<>();
		for (String folderPath : folderPaths) {
			for (VideoInfo video : getVideosInFolder(folderPath)) {
				ids.add(video.getId());
			}
		}
		deleteVideos(ids);
	}
}
