package zensanor.alplayer.maxapp.Utils;

/** Whether the video lists show one column (list) or two (grid). */
public class LayoutConfig {
	/**
	 * Shared by every list and toggled by the main menu's list/grid item.
	 */
	public static boolean isListView = true;
}
