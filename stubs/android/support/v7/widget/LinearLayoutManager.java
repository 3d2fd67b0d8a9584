/*
 * Stand-in for the support library's LinearLayoutManager: a vertical list of one column, laid out
 * by the stand-in RecyclerView's GridView.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    /** The stand-in lists scroll vertically only, which is the one orientation the app sets. */
    public void setOrientation(int orientation) {
    }
}
