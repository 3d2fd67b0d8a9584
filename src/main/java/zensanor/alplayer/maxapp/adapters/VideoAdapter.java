/*
 * Binds a list of videos to RecyclerView rows or grid cells, each with title, duration, resolution
 * and a thumbnail loaded in the background. A tap on the row opens the player with the whole list
 * and the row's index, and a tap on the thumbnail opens a menu that can delete the video or show
 * its details. Deletion removes the row at once, drops the video from history, then deletes the
 * file on a background task whose end asks the main activity to reload. Selection is kept by
 * position and shown on bind, and the click code reads VideoListFragment's static actionMode,
 * adapter and context.
 */
package zensanor.alplayer.maxapp.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zensanor.alplayer.maxapp.Activities.ActivityUtils;
import zensanor.alplayer.maxapp.Activities.Xplayer_MainActivity;
import zensanor.alplayer.maxapp.R;
import zensanor.alplayer.maxapp.Utils.DisplayUtils;
import zensanor.alplayer.maxapp.Utils.FileDeleter;
import zensanor.alplayer.maxapp.Utils.LayoutConfig;
import zensanor.alplayer.maxapp.Utils.MediaStoreHelper;
import zensanor.alplayer.maxapp.Utils.UriHelper;
import zensanor.alplayer.maxapp.Xplayer_Last_VideoView;
import zensanor.alplayer.maxapp.models.VideoInfo;
import zensanor.alplayer.maxapp.fragments.VideoListFragment;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds video rows or grid cells. The layout is chosen from LayoutConfig.isListView at creation
 * time, so switching modes needs new holders to take effect.
 */
public class VideoAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<VideoInfo> videos;
	private SparseBooleanArray selectedItems;
	InterstitialAd interstitialAd;

	{
		this.selectedItems = new SparseBooleanArray();
	}

	public VideoAdapter(Context context, List<VideoInfo> videos) {
		this.context = context;
		this.videos = videos;

		//Initialize the Ad
		interstitialAd = new InterstitialAd(context);
		//Set the AdUnitId
		interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));
	}

	public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
		if (LayoutConfig.isListView) {
			return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xplayer_video_item, parent, false));
		} else {
			return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xplayer_video_item_grid, parent, false));
		}
	}

	public void clearSelections() {
		this.selectedItems.clear();
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		this.videos.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Cancels any Picasso load still aimed at the thumbnail and puts the default image in, so a
	 * recycled holder neither shows the last video's picture nor receives it late.
	 */
	public void releaseViewHolder(VideoViewHolder paramVideoViewHolder) {
		super.onViewRecycled(paramVideoViewHolder);
		Picasso.with(this.context).cancelRequest(paramVideoViewHolder.thumbnail);
		Picasso.with(this.context).load(R.drawable.default_video).into(paramVideoViewHolder.thumbnail);
	}

	public void bindVideoViewHolder(final VideoViewHolder holder, final int position) {
		final VideoInfo video = this.videos.get(position);
		holder.titleText.setText(video.getTitle());
		holder.durationText.setText(video.getDuration());
		holder.resolutionText.setText(video.getResolution());
		// A content URI is built from the file path here; the background task turns it back into a
		// path before Picasso loads the file.
		Uri thumbnailUri = UriHelper.getUriForFile(this.context, new File(video.getPath()));
		ThumbnailRequest request = new ThumbnailRequest();
		request.uri = thumbnailUri;
		request.target = holder.thumbnail;
		// Each holder keeps its own task so a rebind can cancel the one still running for the
		// previous video; a cancelled task does not reach the Picasso load, so a late result
		// cannot land on the reused image view.
		if (holder.thumbnailTask == null) {
			holder.thumbnailTask = new ThumbnailTask();
		} else {
			holder.thumbnailTask.cancel(true);
			holder.thumbnailTask = new ThumbnailTask();
		}
		holder.thumbnailTask.execute(new ThumbnailRequest[]{request});
		// Both states are set because holders are reused across positions.
		if (this.selectedItems.get(position, false)) {
			holder.showSelected();
		} else {
			holder.showNormal();
		}

		// Only the last row gets new layout params here: 10 dp on the sides and 3 dp above and
		// below.
		if (position == videos.size() - 1) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT
			);
			int itemMargin = (int) DisplayUtils.dpToPx(3, context);
			int sideMargin = (int) DisplayUtils.dpToPx(10, context);
			params.setMargins(sideMargin, itemMargin, sideMargin, itemMargin);
			holder.cardView.setLayoutParams(params);
		}

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// In selection mode a tap only toggles the item, which VideoListFragment does.
				if (VideoListFragment.actionMode != null) return;
				// The row's place now, which earlier removals may have moved since it was bound.
				int index = holder.getAdapterPosition();
				if (index == RecyclerView.NO_POSITION) return;
				// Positions 0, 3, 6 and so on show an interstitial before the player opens.
				if (index % 3 == 0) ActivityUtils.showInterstitial(context);

				Intent intent = new Intent(VideoAdapter.this.context, Xplayer_Last_VideoView.class);
				// Playback gets this adapter's own list, the one that index counts in.
				if (videos.get(index).getPath() != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("video_index", index);
					// The cast throws ClassCastException unless the list given to this adapter is
					// Serializable, as ArrayList is.
					bundle.putSerializable("video_list", (Serializable) videos);
					intent.putExtra("video_info", bundle);
					// Needed because context may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					context.startActivity(intent);
				}

			}

		});

		holder.imageContainer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				VideoListFragment.adapter.getSelectedItems();
				// A one-element array lets the anonymous listener below assign the Details view,
				// since captured locals cannot be reassigned.
				final View[] promptsView = new View[1];
				final PopupMenu menu = new PopupMenu(context, holder.imageContainer);
				menu.getMenuInflater().inflate(R.menu.option_menu, menu.getMenu());
				menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

							// Items are matched by their title text, so the titles in option_menu
							// must read exactly Delete and Details.
							if (item.getTitle().equals("Delete")) {
								LayoutInflater li = LayoutInflater.from(context);
								View promptsView = li.inflate(R.layout.xplayer_dialog_box_delete, null);
								TextView tv = (TextView) promptsView.findViewById(R.id.message);
								TextView t = (TextView) promptsView.findViewById(R.id.title_text);
								t.setText(context.getResources().getString(R.string.delete_video));
								tv.setText(context.getResources().getString(R.string.this_will_delete_video));

								Button btnOk = (Button) promptsView.findViewById(R.id.btn_ok);
								Button btnCancel = (Button) promptsView.findViewById(R.id.btn_cancel);

								final Dialog dialog = new Dialog(context, R.style.AppTheme);
								dialog.setContentView(promptsView);
								dialog.show();
								final ActionMode action = VideoListFragment.actionMode;

								btnOk.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ActivityUtils.showInterstitial(context);
										List<Long> videoIds = new ArrayList<>();
										// The row's place now, not the one it was bound at:
										// earlier removals may have moved it without a rebind.
										int index = holder.getAdapterPosition();
										// The id is read before the row is removed, because
										// removal shifts every later item down by one.
										videoIds.add(videos.get(index).getId());
										// Removal goes through VideoListFragment.adapter, so that
										// static field must point at this adapter for index to
										// refer to this list.
										VideoListFragment.adapter.removeItem(index);
										MediaStoreHelper.removeFromHistory(VideoListFragment.context, videoIds.get(0));
										// The file itself is deleted off the main thread;
										// DeleteVideoTask's onPostExecute then refreshes the main
										// activity.
										new DeleteVideoTask().execute(videoIds);


										dialog.dismiss();
									}
								});
								btnCancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							}
							// Details reads every field at the holder's current position, so it
							// shows the video the row holds now.
							if (item.getTitle().equals("Details")) {
								LayoutInflater li;
								li = LayoutInflater.from(context);
								promptsView[0] = li.inflate(R.layout.xplayer_dialog_box_details_video, null);
								TextView tv1 = (TextView) promptsView[0].findViewById(R.id.video_title);
								TextView tv2 = (TextView) promptsView[0].findViewById(R.id.video_name);
								TextView tv3 = (TextView) promptsView[0].findViewById(R.id.video_path);
								TextView tv4 = (TextView) promptsView[0].findViewById(R.id.video_date_added);
								TextView tv5 = (TextView) promptsView[0].findViewById(R.id.video_mime);
								TextView tv6 = (TextView) promptsView[0].findViewById(R.id.video_resolution);
								TextView tv7 = (TextView) promptsView[0].findViewById(R.id.video_duration);
								TextView tv8 = (TextView) promptsView[0].findViewById(R.id.video_size);

								Button btnOk = (Button) promptsView[0].findViewById(R.id.btn_ok);

								int pos = holder.getAdapterPosition();
								tv1.setText(videos.get(pos).getTitle());
								tv2.setText(videos.get(pos).getDisplayName());
								tv3.setText(videos.get(pos).getPath());
								tv4.setText(videos.get(pos).getDateAdded());
								tv5.setText(videos.get(pos).getMimeType());
								tv6.setText(videos.get(pos).getResolution());
								tv7.setText(videos.get(pos).getDuration());
								tv8.setText(videos.get(pos).getFormattedSize());

								final Dialog dialog = new Dialog(context, R.style.AppTheme);
								dialog.setContentView(promptsView[0]);
								dialog.show();

								btnOk.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ActivityUtils.showInterstitial(context);
										dialog.dismiss();
									}
								});
							}


						// Returning true marks every menu click as handled, including items other
						// than Delete and Details.
						return true;
					}
				});
				menu.show();




			}
		});
	}

	/**
	 * Replaces the list reference and redraws all rows; the selection map is left as it is.
	 */
	public void setVideos(List<VideoInfo> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	public int getSelectedItemCount() {
		return this.selectedItems.size();
	}

	/**
	 * Deleting rather than storing false keeps size() equal to the number of selected rows that
	 * getSelectedItemCount returns.
	 */
	public void toggleSelection(int position) {
		if (this.selectedItems.get(position, false)) {
			this.selectedItems.delete(position);
		} else {
			this.selectedItems.put(position, true);
		}
		notifyItemChanged(position);
	}

	/**
	 * Keys come back in ascending position order, as SparseBooleanArray keeps them sorted.
	 */
	public List<Integer> getSelectedItems() {
		List<Integer> positions = new ArrayList<>(this.selectedItems.size());
		for (int i = 0; i < this.selectedItems.size(); i++)
			positions.add(this.selectedItems.keyAt(i));
		return positions;
	}

	@Override
	public int getItemCount() {
		return this.videos.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindVideoViewHolder((VideoViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createVideoViewHolder(parent, viewType);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder paramViewHolder) {
		// Forwards to releaseViewHolder, which also calls the base onViewRecycled.
		releaseViewHolder((VideoViewHolder) paramViewHolder);
	}

	/*  ## Async Task DeleteVideo */

	public class DeleteVideoTask extends AsyncTask<List<Long>, Void, Void> {

		protected void onPreExecute() {
		}

		@SafeVarargs
		@Override
		protected final Void doInBackground(List<Long>... paramVarArgs) {
			// Only the first list passed to execute is used; the delete button passes one list
			// holding a single id.
			return deleteInBackground(paramVarArgs[0]);
		}

		@SafeVarargs
		protected final Void deleteInBackground(List<Long>... paramArrayOfList) {
			// Runs on the background thread, so the deletion does not block the UI.
			new zensanor.alplayer.maxapp.Utils.FileDeleter(VideoAdapter.this.context).deleteVideos(paramArrayOfList[0]);
			return null;
		}

		/**
		 * Runs on the main thread after deletion; the cast needs the adapter's context to be an
		 * Xplayer_MainActivity, or it throws ClassCastException.
		 */
		protected void onPostExecute(Void paramVoid) {
			((Xplayer_MainActivity) VideoAdapter.this.context).refreshData(true);
		}
	}

	/*  ## Async Task for Thumbnail  */
	class ThumbnailRequest {
		ImageView target;
		String path;
		Uri uri;
	}

	/**
	 * Looks up the views once for either layout, and keeps the holder's running thumbnail task so
	 * a rebind can cancel it.
	 */
	static class VideoViewHolder extends RecyclerView.ViewHolder {

		CardView cardView;
		FrameLayout imageContainer;
		RelativeLayout itemLayout;
		TextView durationText;
		TextView resolutionText;
		TextView titleText;
		ImageView thumbnail;
		ThumbnailTask thumbnailTask;

		VideoViewHolder(View v) {
			super(v);
			this.cardView = ((CardView) v.findViewById(R.id.video_item));
			this.itemLayout = ((RelativeLayout) v.findViewById(R.id.video_item_layout));
			this.titleText = ((TextView) v.findViewById(R.id.tv_title));
			this.durationText = ((TextView) v.findViewById(R.id.tv_duration));
			this.resolutionText = ((TextView) v.findViewById(R.id.tv_resolution));
			this.thumbnail = ((ImageView) v.findViewById(R.id.iv_video_thumb));
			this.imageContainer = ((FrameLayout) v.findViewById(R.id.image));

		}

		void showNormal() {
			this.itemLayout.setBackgroundResource(R.color.colorPrimaryDark);
		}

		void showSelected() {
			this.itemLayout.setBackgroundResource(R.drawable.selected_item);
		}
	}

	private class ThumbnailTask extends AsyncTask<ThumbnailRequest, Void, ThumbnailRequest> {
		/**
		 * Called from doInBackground, so the URI-to-path lookup stays off the main thread.
		 */
		protected final ThumbnailRequest loadThumbnail(ThumbnailRequest... paramArrayOfThumbnailRequest) {
			ThumbnailRequest localThumbnailRequest = paramArrayOfThumbnailRequest[0];
			localThumbnailRequest.path = UriHelper.getPath(VideoAdapter.this.context, localThumbnailRequest.uri);
			return localThumbnailRequest;
		}

		protected void onPreExecute() {
		}

		protected void showThumbnail(ThumbnailRequest paramThumbnailRequest) {
			Uri localUri = null;
			if (!isCancelled()) {
				try {
					// If path is null, new File throws NullPointerException, which is caught and
					// leaves localUri null.
					localUri = Uri.fromFile(new File(paramThumbnailRequest.path));
				} catch (Exception localException) {
					localException.printStackTrace();
				}
				// Picasso fetches and decodes the image itself and sets it on the target view.
				Picasso.with(VideoAdapter.this.context).load(localUri).into(paramThumbnailRequest.target);
			}

		}

		@Override
		protected ThumbnailRequest doInBackground(ThumbnailRequest... paramArrayOfThumbnailRequest) {
			return loadThumbnail(paramArrayOfThumbnailRequest);
		}

		@Override
		protected void onPostExecute(ThumbnailRequest paramThumbnailRequest) {
			showThumbnail(paramThumbnailRequest);
		}
	}
}
