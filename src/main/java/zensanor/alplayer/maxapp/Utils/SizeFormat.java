package zensanor.alplayer.maxapp.Utils;

import java.util.Locale;

/** Byte counts as text: "512 B", "1.5 KB", "2.0 MB"; units of 1000 when si, else 1024. */
public class SizeFormat {
	public static String format(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		// Anything below one unit, including zero and negative counts, prints as plain bytes, for
		// example "1023 B".
		if (bytes < unit) {
			return bytes + " B";
		}
		// exp is the whole power of unit, for example 1500 with si: log base 1000 is about 1.06,
		// so exp is 1 and the text is "1.5 KB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		// exp 1 picks 'K' and exp 6 picks 'E'; a long never reaches exp 7.
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), "KMGTPE".charAt(exp - 1));
	}
}
