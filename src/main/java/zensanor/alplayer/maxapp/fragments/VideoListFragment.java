/*
 * Shows videos in a RecyclerView as a vertical list or a two-column grid, taking them from the
 * main activity's full list, the play history or one folder, depending on the fragment's
 * arguments. Touches reach a gesture detector through the item touch listener: a long press starts
 * a contextual action mode and selects a row, and single taps toggle more rows while that mode is
 * open. The mode offers deletion, confirmed in a dialog and finished by a background task that
 * then refreshes the main activity, and a details dialog. The static list, adapter, action mode
 * and context are shared by these callbacks and by any other instance. When AppConfig.showAds is
 * set, a native banner ad is requested and filled into the layout.
 */
package zensanor.alplayer.maxapp.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zensanor.alplayer.maxapp.AppConfig;
import zensanor.alplayer.maxapp.Activities.ActivityUtils;
import zensanor.alplayer.maxapp.Activities.Xplayer_MainActivity;
import zensanor.alplayer.maxapp.R;
import zensanor.alplayer.maxapp.Utils.FileDeleter;
import zensanor.alplayer.maxapp.Utils.LayoutConfig;
import zensanor.alplayer.maxapp.Utils.MediaStoreHelper;
import zensanor.alplayer.maxapp.Utils.SizeFormat;
import zensanor.alplayer.maxapp.Utils.Xplayer_MyRecyclerView;
import zensanor.alplayer.maxapp.Xplayer_Last_VideoView;
import zensanor.alplayer.maxapp.adapters.VideoAdapter;
import zensanor.alplayer.maxapp.models.VideoInfo;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment implements RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {

    /**
     * Set to the hosting activity in onCreateView and read later by the adapter, the history
     * helper and the delete task, so it refers to the activity that built a view last.
     */
    public static Context context;
    /**
     * Static, so it holds the list of whichever instance ran onCreateView last; in the all-videos
     * case it is the same list object as Xplayer_MainActivity.allVideos, since plain assignment
     * does not copy.
     */
    public static List<VideoInfo> videoList = new ArrayList<>();
    /**
     * Rebuilt on each onCreateView around videoList; the selection state lives here and is read by
     * the action mode callbacks.
     */
    public static VideoAdapter adapter;
    /**
     * Non-null only from the long press that starts selection until onDestroyActionMode, and the
     * tap handling uses this to tell selection mode from normal mode.
     */
    public static ActionMode actionMode;
    private View rootView;
    /**
     * Kept from onCreateView so onResume picks the toolbar title from the same keys.
     */
    private Bundle arguments;
    private Xplayer_MyRecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;
    private LinearLayout adView;
    /**
     * Replaced on each loadNativeAd call; onAdLoaded compares replies against it and onDestroyView
     * destroys it.
     */
    private NativeBannerAd bannerAd;// native banner ad
    private RelativeLayout adContainer;


    /**
     * Starts the player with the whole list and the chosen index in one bundle under "video_info",
     * so the player can reach the other videos too. A negative position, a detached fragment or a
     * row without a path starts nothing, and the cast requires the list object to implement
     * Serializable.
     */
    private void openVideo(int position) {
        if (!isAdded()) {
            return;
        }
        if (position >= 0) {
            Intent i = new Intent(getActivity(), Xplayer_Last_VideoView.class);
            if (videoList.get(position).getPath() != null) {
                Bundle b = new Bundle();
                b.putInt("video_index", position);
                b.putSerializable("video_list", (Serializable) videoList);
                i.putExtra("video_info", b);
                startActivity(i);
            }
        }
    }

    /**
     * Sets no arguments, which onCreateView and onResume treat as the all-videos view.
     */
    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    /**
     * Must only be called while actionMode is non-null. It flips the row in the adapter and writes
     * the new count into the mode title through the selected_count format string; for example,
     * after a third row is picked the count passed is 3.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        actionMode.setTitle(getString(R.string.selected_count, adapter.getSelectedItemCount()));

    }

    // Facebook native banner ad
    public void loadNativeAd() {

        // Each call makes a new ad object and overwrites the field, which is what lets onAdLoaded
        // drop replies to earlier requests. The placement id comes from the fb_native_banner
        // string.
        bannerAd = new NativeBannerAd(getActivity(), getString(R.string.fb_native_banner));
        bannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {


                // The callback is ignored unless it belongs to the ad requested last; a reload
                // replaces bannerAd, so a late reply for an older ad does not inflate a second
                // banner. It is also ignored when the view is gone, since getView() is null
                // before onCreateView has returned and after the view is destroyed.
                if (bannerAd == null || bannerAd != ad || getView() == null) {
                    return;
                }
                // Detaches any views from an earlier registration before this ad is bound to the
                // newly inflated banner.
                bannerAd.unregisterView();

                adContainer = (RelativeLayout) getView().findViewById(R.id.native_banner_ad_container);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Inflated with attachToRoot false so the container's layout params apply, then
                // added explicitly on the next line.
                adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, adContainer, false);
                adContainer.addView(adView);

                // Add the AdChoicesView
                RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adOptionsView = new AdChoicesView(getActivity(), bannerAd, true);
                // Index 0 places the AdChoices view first among the container's children.
                adChoicesContainer.addView(adOptionsView, 0);

                // Create native UI using the ad metadata.
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIcon = adView.findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdCallToAction.setText(bannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so the banner layout does
                // not shift when there is no call to action.
                nativeAdCallToAction.setVisibility(bannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(bannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(bannerAd.getAdSocialContext());
                sponsoredLabel.setText(bannerAd.getSponsoredTranslation());

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                // Only the title and the call-to-action button go in this list; the rest of adView
                // is registered as the ad view but not as a clickable part.
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Register the Title and CTA button to listen for clicks.
                bannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        // Request an ad
        bannerAd.loadAd();
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        boolean result = false;
        // The delete handler reads this list after the dialog opens; mode.finish(), which clears
        // the adapter's selection, runs only after its loop has read every position.
        final List<Integer> selectedPositions = adapter.getSelectedItems();
        switch (item.getItemId()) {
            case R.id.menu_delete:
                final View alertLayout = LayoutInflater.from(getActivity()).inflate(R.layout.xplayer_dialog_box_delete, null);
                TextView message = (TextView) alertLayout.findViewById(R.id.message);
                TextView title = (TextView) alertLayout.findViewById(R.id.title_text);
                title.setText(getResources().getString(R.string.delete_video));
                message.setText(getResources().getString(R.string.this_will_delete_video));
                final Button ok_btn = alertLayout.findViewById(R.id.btn_ok);
                final Button cancel_btn = alertLayout.findViewById(R.id.btn_cancel);

                final Dialog deleteVideoDialog = new Dialog(getActivity(), R.style.AppTheme);
                deleteVideoDialog.setContentView(alertLayout);
                deleteVideoDialog.show();

                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.showInterstitial(getActivity());

                        List<Long> mediaStoreIds = new ArrayList<>();

                        // Walk backwards so removals do not shift the remaining positions
                        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                            int position = selectedPositions.get(i);
                            // The id is read from videoList before removeItem runs for the same
                            // position, and the entry just added is passed to removeFromHistory,
                            // so each selected video leaves the history as it leaves the list.
                            mediaStoreIds.add(videoList.get(position).getId());
                            adapter.removeItem(position);
                            MediaStoreHelper.removeFromHistory(context, mediaStoreIds.get(mediaStoreIds.size() - 1));
                        }
                        // File deletion runs off the UI thread, with all collected ids as the
                        // task's single argument; the rows are already gone from the adapter by
                        // then.
                        new DeleteVideosTask().execute(mediaStoreIds);
                        deleteVideoDialog.dismiss();
                        // Finishing the mode triggers onDestroyActionMode, which clears actionMode
                        // and the selection.
                        mode.finish();
                    }
                });
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; the action mode and its selection stay
                        // open.
                        deleteVideoDialog.dismiss();
                    }
                });


                result = true;
                break;

            case R.id.menu_details:
                final View detailslayout;


                // Exactly one selected row gets the per-video layout; any other count, including
                // zero, gets the summary layout.
                if (adapter.getSelectedItemCount() == 1) {
                    detailslayout = LayoutInflater.from(getActivity()).inflate(R.layout.xplayer_dialog_box_details_video, null);
                    TextView title1 = (TextView) detailslayout.findViewById(R.id.video_title);
                    TextView name = (TextView) detailslayout.findViewById(R.id.video_name);
                    TextView path = (TextView) detailslayout.findViewById(R.id.video_path);
                    TextView date = (TextView) detailslayout.findViewById(R.id.video_date_added);
                    TextView mime = (TextView) detailslayout.findViewById(R.id.video_mime);
                    TextView resolution = (TextView) detailslayout.findViewById(R.id.video_resolution);
                    TextView duration = (TextView) detailslayout.findViewById(R.id.video_duration);
                    TextView size = (TextView) detailslayout.findViewById(R.id.video_size);
                    final Button ok_details_btn = detailslayout.findViewById(R.id.btn_ok);


                    // With a single selection this loop runs once and fills every field from that
                    // one VideoInfo.
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        int position = selectedPositions.get(i);

                        title1.setText(videoList.get(position).getTitle());
                        name.setText(videoList.get(position).getDisplayName());
                        path.setText(videoList.get(position).getPath());
                        date.setText(videoList.get(position).getDateAdded());
                        mime.setText(videoList.get(position).getMimeType());
                        resolution.setText(videoList.get(position).getResolution());
                        duration.setText(videoList.get(position).getDuration());
                        size.setText(videoList.get(position).getFormattedSize());


                    }
                    final Dialog detailsVideoDialog = new Dialog(getActivity(), R.style.AppTheme);
                    detailsVideoDialog.setContentView(detailslayout);
                    detailsVideoDialog.show();
                    ok_details_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.showInterstitial(getActivity());
                            detailsVideoDialog.dismiss();
                        }
                    });

                } else {
                    detailslayout = LayoutInflater.from(getActivity()).inflate(R.layout.xplayer_dialog_box_details_multiple_video, null);

                    TextView totalSize = (TextView) detailslayout.findViewById(R.id.video_size);
                    final Button ok_details_btn = detailslayout.findViewById(R.id.btn_ok);
                    TextView selected = (TextView) detailslayout.findViewById(R.id.total_selected);
                    // Concatenating with an empty string turns the count into text;
                    // TextView.setText(int) would treat the number as a string resource id.
                    selected.setText("" + adapter.getSelectedItemCount());

                    // Sizes are summed as a long before formatting; for example, rows of 1000 and
                    // 2500 give 3500, which is passed to SizeFormat.format with false.
                    long size = 0;
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        int position = selectedPositions.get(i);
                        size += videoList.get(position).getSize();

                    }
                    totalSize.setText(SizeFormat.format(size, false));
                    final Dialog detailsMultipleVideoDialog = new Dialog(getActivity(), R.style.AppTheme);
                    detailsMultipleVideoDialog.setContentView(detailslayout);
                    detailsMultipleVideoDialog.show();
                    ok_details_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.showInterstitial(getActivity());
                            detailsMultipleVideoDialog.dismiss();
                        }
                    });
                }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // v is null when onSingleTapConfirmed found no row under the tap, and only a view whose id
        // is video_item is handled.
        if (v != null) {
            switch (v.getId()) {
                case R.id.video_item:
                    int p = recyclerView.getChildAdapterPosition(v);
                    // A row whose removal is still showing has no position and is ignored.
                    if (p == RecyclerView.NO_POSITION) return;
                    // While a selection mode is active a tap toggles the item, and the mode ends
                    // when the last selected item is deselected; otherwise the adapter's click
                    // listener plays the video.
                    if (actionMode != null) {
                        toggleSelection(p);
                        // invalidate makes the framework call onPrepareActionMode again for the
                        // new selection.
                        actionMode.invalidate();
                        if (adapter.getSelectedItemCount() == 0) {
                            actionMode.finish();
                        }
                    }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The items of menu_cab_videos are the ones onActionItemClicked handles; returning true
        // lets the mode start.
        mode.getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned first because the history lookup and the adapter below use it.
        context = getActivity();

        rootView = inflater.inflate(R.layout.xplayer_fragment_videos_list, container, false);

        if (AppConfig.showAds) {
            // The ad is requested before the list is built; onAdLoaded checks getView(), which
            // stays null until this method returns.
            loadNativeAd();
        }
        arguments = getArguments();

        if (arguments == null) {
            videoList = Xplayer_MainActivity.allVideos;
        } else {
            // Only the presence of the history key matters, not its value; without it, folder_path
            // picks the folder to list.
            if (arguments.getString("history") != null) {
                List<VideoInfo> history = MediaStoreHelper.getHistory(context);
                // When getHistory returns null, videoList keeps whatever list an earlier instance
                // left in the static field.
                if (history != null) {
                    videoList = history;
                }
            } else {
                videoList = new FileDeleter(getActivity()).getVideosInFolder(arguments.getString("folder_path"));
            }
        }

        // A new adapter for each view, so selections from an earlier view are not carried over.
        adapter = new VideoAdapter(context, videoList);
        recyclerView = rootView.findViewById(R.id.rv_videos);

        // LayoutConfig.isListView picks a vertical list; otherwise the rows go into a grid of 2
        // columns.
        if (LayoutConfig.isListView) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);


        }
        // Registering this fragment as an item touch listener is what feeds the detector, through
        // onInterceptTouchEvent.
        gestureDetector = new GestureDetectorCompat(context, new TapListener());
        recyclerView.addOnItemTouchListener(this);
        return rootView;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field lets the next long press start a new mode; this runs after delete,
        // after the last row is deselected and on pause alike.
        actionMode = null;
        adapter.clearSelections();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false never claims the gesture, so scrolling and the rows' own touch handling
        // go on while the detector only watches.
        gestureDetector.onTouchEvent(e);
        return false;
    }


    @Override
    public void onDestroyView() {
        // Releases this view's banner; the next onCreateView loads a new one.
        if (bannerAd != null) bannerAd.destroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Ending the mode here means a selection never survives the fragment pausing.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (adapter.getSelectedItemCount() == 1 || adapter.getSelectedItemCount() <= 1) {

        } else {

        }
        // Returning true reports the menu as updated after each invalidate.
        return true;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title follows the same argument keys as onCreateView, and the casts require the host
        // activity to be an Xplayer_MainActivity.
        if (arguments == null) {
            ((Xplayer_MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.all_videos));
        } else {
            if (arguments.getString("history") != null) {
                ((Xplayer_MainActivity) getActivity()).setToolbarTitle(context.getResources().getString(R.string.history));
            } else {
                ((Xplayer_MainActivity) getActivity()).setToolbarTitle(arguments.getString("folder_name"));
            }
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    /**
     * Turns raw touch events into long presses, which start selection, and confirmed single taps,
     * which go to onClick.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override

        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

            // A long press while a mode is already open, or over empty space, is ignored.
            if (actionMode == null && child != null) {
                // The mode must exist before toggleSelection, which writes its title.
                actionMode = getActivity().startActionMode(VideoListFragment.this);
                toggleSelection(recyclerView.getChildAdapterPosition(child));

                super.onLongPress(e);

            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This fires only once the double-tap timeout has ruled out a second tap, so single
            // taps arrive with a short delay.
            onClick(recyclerView.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Deletes the files behind the given media store ids on a background thread, then reloads the
     * main activity's data on the UI thread.
     */
    public class DeleteVideosTask extends AsyncTask<List<Long>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<Long>... mediaStoreIds) {
            // Only the first argument is used; onActionItemClicked passes exactly one list.
            new FileDeleter(getActivity()).deleteVideos(mediaStoreIds[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, so the refresh that follows may touch views.
            onVideosDeleted(aVoid);
        }

        /**
         * Runs on the UI thread after deletion and refreshes the Xplayer_MainActivity that the
         * list was last created in, since getActivity() is null once the fragment has detached.
         */
        protected void onVideosDeleted(Void aVoid) {
            ((Xplayer_MainActivity) context).refreshData(true);
        }

        @Override
        protected void onPreExecute() {
        }
    }


}
