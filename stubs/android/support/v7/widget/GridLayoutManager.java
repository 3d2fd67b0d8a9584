/*
 * Stand-in for the support library's GridLayoutManager: a vertical grid of spanCount columns, laid
 * out by the stand-in RecyclerView's GridView.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    int getSpanCount() {
        return spanCount;
    }
}
