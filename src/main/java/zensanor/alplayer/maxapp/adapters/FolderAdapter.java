/*
 * Lists folders in a RecyclerView, each row showing the folder's name and its video count, with an
 * ad slot that opens on every fifth row when a network is up. The framework's create and bind
 * callbacks only forward to the typed createFolderViewHolder and bindFolderViewHolder. Selection
 * is kept by adapter position in a SparseBooleanArray that toggleSelection changes, and each bind
 * paints the row as selected or not from that map.
 */
package zensanor.alplayer.maxapp.adapters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zensanor.alplayer.maxapp.Activities.ActivityUtils;
import zensanor.alplayer.maxapp.R;
import zensanor.alplayer.maxapp.models.FolderInfo;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<FolderInfo> folders;
	private SparseBooleanArray selectedItems;

/**
 * Holds the row's views, looked up once from the inflated xplayer_folder_item layout, and paints
 * the row background for the selected and unselected states.
 */
static class FolderViewHolder extends RecyclerView.ViewHolder {
	public RelativeLayout adContainer;
		RelativeLayout itemLayout;
		TextView nameText;
		TextView totalText;
	LinearLayout adLayout;
	
	FolderViewHolder(View v) {
		super(v);
		this.itemLayout = ((RelativeLayout) v.findViewById(R.id.folder_item_layout));
		this.nameText = ((TextView) v.findViewById(R.id.tv_folder_name));
		this.totalText = ((TextView) v.findViewById(R.id.tv_total_videos));
		this.adContainer = ((RelativeLayout) v.findViewById(R.id.adView));
		this.adLayout = (LinearLayout) v.findViewById(R.id.listad);
		}

		public void deselect() {
			this.itemLayout.setBackgroundResource(R.color.colorPrimaryDark);
		}

		public void select() {
			this.itemLayout.setBackgroundResource(R.drawable.selected_item);
		}
	}

	{
		// Instance initializer, so the selection map exists before the constructor body runs.
		this.selectedItems = new SparseBooleanArray();
	}

	public FolderAdapter(Context context, List<FolderInfo> folders) {
		this.context = context;
		this.folders = folders;
	}

	public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
		return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xplayer_folder_item, parent, false));
	}

	public void removeItem(int position) {
		this.folders.remove(position);
		notifyItemRemoved(position);
	}


	public void bindFolderViewHolder(FolderViewHolder holder, int position) {

		// Every fifth item shows an ad, when a network is available. A reused holder may come from
		// an ad row, so the slot is hidden first.
		holder.adLayout.setVisibility(View.GONE);
		// (position + 1) % 5 == 0 matches positions 4, 9, 14 and so on, that is the fifth, tenth
		// and fifteenth rows.
		if (position != 0 && (position + 1) % 5 == 0) {
			if (isNetworkAvailable()) {
			holder.adLayout.setVisibility(View.VISIBLE);
			ActivityUtils.loadAd(holder.adContainer, this.context);
			}
		}
		FolderInfo folder = this.folders.get(position);
		holder.nameText.setText(folder.getName());
		// The count is appended straight after the total string, with no separator added here.
		holder.totalText.setText(this.context.getString(R.string.total) + folder.getVideoCount());
		// Both branches set the background, since a reused holder may still show the selected look
		// of another row.
		if (this.selectedItems.get(position, false)) {
			holder.select();
			return;
		}

		holder.deselect();
	}


	/**
	 * True only when there is an active network that is connected or connecting; with no active
	 * network, getActiveNetworkInfo returns null and the result stays false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean bool = false;
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			bool = false;
			if (networkInfo.isConnectedOrConnecting()) {
				bool = true;
			}
		}
		return bool;
	}

	public void clearSelection() {
		this.selectedItems.clear();
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return this.selectedItems.size();
	}

	/**
	 * SparseBooleanArray keeps its keys sorted, so positions come back in ascending order.
	 */
	public List<Integer> getSelectedPositions() {
		List<Integer> positions = new ArrayList<>(this.selectedItems.size());
		for (int i = 0; i < this.selectedItems.size(); ++i) {
			positions.add(this.selectedItems.keyAt(i));
		}
		return positions;
	}

	@Override
	public int getItemCount() {
		return this.folders.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindFolderViewHolder((FolderViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createFolderViewHolder(parent, viewType);
	}

	public void toggleSelection(int position) {
		// Deselecting deletes the key instead of storing false, so size() stays equal to the
		// number of selected rows that getSelectedCount reports.
		if (this.selectedItems.get(position, false)) {
			this.selectedItems.delete(position);
		} else {
			this.selectedItems.put(position, true);
		}
		notifyItemChanged(position);
	}



}
