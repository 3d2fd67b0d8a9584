package zensanor.alplayer.maxapp.models;

/**
 * A folder that holds videos: its name, path, how many videos sit directly in it and their summed
 * size in bytes.
 */
public class FolderInfo {
	private final String name;
	private final String path;
	private int videoCount;
	private long size;

	public FolderInfo(String name, String path) {
		this.name = name;
		this.path = path;
	}

	/**
	 * Called once per video, so the count and the summed size stay in step.
	 */
	public void addVideo(long videoSize) {
		videoCount++;
		size += videoSize;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public long getSize() {
		return size;
	}
}
