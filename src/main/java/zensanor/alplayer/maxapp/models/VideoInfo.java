package zensanor.alplayer.maxapp.models;

import java.io.Serializable;

import zensanor.alplayer.maxapp.Utils.SizeFormat;

/**
 * One video row of the media store, with its texts ready for display. Serializable, because the
 * player receives the list in an Intent and the history keeps it in a file.
 */
public class VideoInfo implements Serializable {
	/**
	 * A fixed id keeps history files and Intent extras readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private final long id;
	private final String title;
	private final String displayName;
	private final String path;
	private final String dateAdded;
	private final String mimeType;
	private final String resolution;
	private final String duration;
	private final long size;

	public VideoInfo(long id, String title, String displayName, String path, String dateAdded,
			String mimeType, String resolution, String duration, long size) {
		this.id = id;
		this.title = title;
		this.displayName = displayName;
		this.path = path;
		this.dateAdded = dateAdded;
		this.mimeType = mimeType;
		this.resolution = resolution;
		this.duration = duration;
		this.size = size;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPath() {
		return path;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getResolution() {
		return resolution;
	}

	public String getDuration() {
		return duration;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Units of 1024, for example 2000 bytes gives 1.95, shown as "2.0 KB".
	 */
	public String getFormattedSize() {
		return SizeFormat.format(size, false);
	}
}
