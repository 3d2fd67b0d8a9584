package zensanor.alplayer.maxapp;

/**
 * Build-time switches that the rest of the app reads.
 */
public class AppConfig {
	/** Whether the lists load their native banner ads. */
	public static final boolean showAds = true;
}
