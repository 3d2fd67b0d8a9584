/*
 * Multiplies dp by display density; 16 dp at density 2.0 gives 32 px.
 */
package zensanor.alplayer.maxapp.Utils;

import android.content.Context;

public class DisplayUtils {
	public static float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
