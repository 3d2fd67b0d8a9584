package zensanor.alplayer.maxapp.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UriHelper {
	/**
	 * Wraps the path as a file scheme Uri.
	 */
	public static Uri getUriForFile(Context context, File file) {
		return Uri.fromFile(file);
	}

	/** The file path of a file Uri, or the _data column of a content Uri; null when there is none. */
	public static String getPath(Context context, Uri uri) {
		// Both checks compare with the constant first, so a Uri with no scheme falls through to
		// null.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			// Only the _data column is requested; the first row gives the path.
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		// Other schemes, a null cursor and an empty cursor all end here.
		return null;
	}
}
