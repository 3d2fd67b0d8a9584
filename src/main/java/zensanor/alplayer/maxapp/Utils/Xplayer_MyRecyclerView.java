/*
 * A RecyclerView with no behaviour of its own; its three constructors pass straight to
 * RecyclerView's, so it can be built in code or inflated from XML.
 */
package zensanor.alplayer.maxapp.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class Xplayer_MyRecyclerView extends RecyclerView {
	public Xplayer_MyRecyclerView(Context context) {
		super(context);
	}

	public Xplayer_MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Xplayer_MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
