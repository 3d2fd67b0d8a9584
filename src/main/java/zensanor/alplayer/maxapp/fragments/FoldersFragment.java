/*
 * Shows the folder list in a selectable list and places a native banner ad above it. onCreateView
 * binds the list to the activity's shared folder list and sends every touch through a gesture
 * detector. A tap opens a VideoListFragment for that folder, and a long press starts a contextual
 * action mode for selecting several rows. The action mode can delete the selected folders or show
 * their details. Selection state lives in the adapter, while actionMode being null or not decides
 * whether a tap opens a folder or toggles a row.
 */
package zensanor.alplayer.maxapp.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import zensanor.alplayer.maxapp.Utils.SizeFormat;
import zensanor.alplayer.maxapp.Utils.Xplayer_MyRecyclerView;
import zensanor.alplayer.maxapp.adapters.FolderAdapter;
import zensanor.alplayer.maxapp.models.FolderInfo;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own touch listener, action mode callback and row click handler, so those
 * three paths all share actionMode and adapter.
 */
public class FoldersFragment
        extends Fragment
        implements RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {
    InterstitialAd interstitialAd;

    private Context context;
    private View rootView;
    private FolderAdapter adapter;
    private Xplayer_MyRecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;
    private ActionMode actionMode;

    private NativeBannerAd nativeBannerAd;
    private RelativeLayout adContainer;
    private LinearLayout nativeAdView;

    /**
     * Starts out empty and is replaced in onCreateView; rows are mapped to entries of this list by
     * adapter position.
     */
    private List<FolderInfo> folders = new ArrayList<>();

    public static FoldersFragment newInstance() {
        FoldersFragment fragment = new FoldersFragment();

        return fragment;
    }

    /**
     * Builds a banner with the placement id from resources and starts loading it. The views are
     * only built later, in onAdLoaded, and only if the fragment still has a view by then.
     */
    public void loadNativeBannerAd() {
        nativeBannerAd = new NativeBannerAd(getActivity(), getString(R.string.fb_native_banner));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            // A failed load is ignored, so the banner container simply stays empty.
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the one this fragment holds. Another
                // load may have replaced nativeBannerAd in the meantime. Also ignored once the
                // fragment's view was destroyed before the ad finished loading.
                if (nativeBannerAd == null || nativeBannerAd != ad || getView() == null) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                nativeBannerAd.unregisterView();
                // The container is looked up again on each load because the view that was current
                // when loading started may have been replaced.
                adContainer = (RelativeLayout) getView().findViewById(R.id.native_banner_ad_container);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, adContainer, false);
                adContainer.addView(nativeAdView);
                RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
                AdChoicesView adOptionsView = new AdChoicesView(getActivity(), nativeBannerAd, true);
                // Index 0 places the ad choices view ahead of any other children of its container.
                adChoicesContainer.addView(adOptionsView, 0);
                TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift when there is no call to action.
                nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
                // Only the title and the call-to-action button take clicks; the icon is registered
                // as the ad's icon view.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeBannerAd.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        // Loading is asynchronous, and its result arrives through the listener set above.
        nativeBannerAd.loadAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so that work finishing after detach still has an activity to call.
        context = getActivity();
        rootView = inflater.inflate(R.layout.xplayer_fragment_folders, container, false);

        if (AppConfig.showAds) {
            loadNativeBannerAd();
        }

        // Initialize InterstitialAd
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));

        // Points at the same list object the activity holds in its static field, and the adapter
        // is built on it too.
        folders = Xplayer_MainActivity.folderList;
        adapter = new FolderAdapter(context, folders);

        recyclerView = (Xplayer_MyRecyclerView) rootView.findViewById(R.id.rv_folders);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout for them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(this);
        // onInterceptTouchEvent feeds every touch on the list to this detector, which turns them
        // into the taps and long presses handled by FolderGestureListener.
        gestureDetector = new GestureDetectorCompat(getActivity(), new FolderGestureListener());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases this view's banner; the next onCreateView loads a new one.
        if (nativeBannerAd != null) nativeBannerAd.destroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Finishing the mode runs onDestroyActionMode, which clears the selection, so no
        // half-finished selection survives leaving the screen.
        if (actionMode != null) actionMode.finish();
        super.onPause();
    }

    /**
     * Requires an active action mode, because the count of selected rows is written into its
     * title.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        actionMode.setTitle(getString(R.string.selected_count, adapter.getSelectedCount()));
    }

    @Override
    public void onClick(View view) {
        // Reached from onSingleTapConfirmed with the view under the finger, which is null when the
        // tap lands between or below the rows.
        if (view != null && view.getId() == R.id.folder_item1) {
            // Returns RecyclerView.NO_POSITION (-1) for a view that is not bound to a row, such as
            // one whose removal is still showing; the tap is then ignored.
            int position = recyclerView.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) return;
            // Shows an interstitial for taps on rows 1, 4, 7 and so on; for example, 4 % 3 is 1,
            // while rows 0 and 2 never show one.
            if (position % 3 == 1)
                ActivityUtils.showInterstitial(getActivity());
            // While selecting, a tap toggles the row instead of opening it, and removing the last
            // selected row ends the mode.
            if (actionMode != null) {
                toggleSelection(position);

                if (adapter.getSelectedCount() == 0) {
                    actionMode.finish();
                }
            } else {
                Bundle b = new Bundle();
                // VideoListFragment receives the folder through these two argument keys.
                b.putString("folder_path", folders.get(position).getPath());
                b.putString("folder_name", folders.get(position).getName());

                VideoListFragment fragment = new VideoListFragment();
                fragment.setArguments(b);

                FragmentTransaction transaction = getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, 0)
                        .replace(R.id.flyt_show_frag, fragment, "open_folder");

                // Always adds a back stack entry, so Back reverses this very replace.
                transaction.addToBackStack(null).commit();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true is what lets the action mode start with this menu.
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_folders, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False means the menu is left exactly as onCreateActionMode built it.
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                LayoutInflater inflaterDelete = LayoutInflater.from(getActivity());
                final View subView = inflaterDelete.inflate(R.layout.xplayer_dialog_box_delete, null);
                final TextView message = (TextView) subView.findViewById(R.id.message);
                final TextView titleDelete = (TextView) subView.findViewById(R.id.title_text);

                titleDelete.setText(getResources().getString(R.string.delete_folder));
                message.setText(getResources().getString(R.string.this_will_delete_folder));

                final Button yesBtn = (Button) subView.findViewById(R.id.btn_ok);
                final Button noBtn = (Button) subView.findViewById(R.id.btn_cancel);

                // The positions are captured when the dialog opens, and the confirm handler works
                // from this snapshot.
                final List<Integer> selectedPositions = adapter.getSelectedPositions();
                final Dialog deleteDialog = new Dialog(getActivity(), R.style.AppTheme);
                deleteDialog.setContentView(subView);
                deleteDialog.show();

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reading each path before removeItem matters, since a removal may shift
                        // the rows after it. Going from the end of the list means that, if the
                        // positions are ascending, the lower positions still pending keep their
                        // places.
                        ActivityUtils.showInterstitial(getActivity());

                        // Build list of selected folders
                        List<String> folderList = new ArrayList<>();
                        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                            int position = selectedPositions.get(i);

                            folderList.add(folders.get(position).getPath());
                            // Remove the folder from the adapter
                            adapter.removeItem(position);
                        }
                        // Delete folders async
                        new DeleteFoldersTask().execute(folderList);

                        // Rows leave the list straight away, while the files are removed later on
                        // the background task; finishing the mode then clears the selection.
                        deleteDialog.dismiss();
                        mode.finish();
                    }
                });

                // Cancelling only closes the dialog, so the action mode and the selection stay as
                // they were.
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });

                return true;

            case R.id.menu_details:
                LayoutInflater inflaterDetails;
                final View dialogDetails;
                final Dialog details;

                // With exactly one row selected, the dialog shows that folder's name, path, video
                // count and size. Otherwise it shows the number selected and their summed size.
                if (adapter.getSelectedCount() == 1) {
                    inflaterDetails = LayoutInflater.from(getActivity());
                    dialogDetails = inflaterDetails.inflate(R.layout.xplayer_dialog_box_details_folder, null);

                    TextView folderName = (TextView) dialogDetails.findViewById(R.id.folder_name);
                    TextView folderPath = (TextView) dialogDetails.findViewById(R.id.folder_path);
                    TextView totalVideo = (TextView) dialogDetails.findViewById(R.id.total_videos);
                    TextView folderSize = (TextView) dialogDetails.findViewById(R.id.size);
                    Button buttonOk = (Button) dialogDetails.findViewById(R.id.btn_ok);

                    List<Integer> selectedPositions1 = adapter.getSelectedPositions();
                    for (int i = selectedPositions1.size() - 1; i >= 0; i--) {
                        int position = selectedPositions1.get(i);

                        folderName.setText(folders.get(position).getName());
                        folderPath.setText(folders.get(position).getPath());
                        // Locale.US makes the count print with ASCII digits whatever the device
                        // locale is, so 12 becomes "12".
                        totalVideo.setText(String.format(Locale.US, "%d", folders.get(position).getVideoCount()));
                        folderSize.setText(SizeFormat.format(folders.get(position).getSize(), false));
                    }

                    details = new Dialog(getActivity(), R.style.AppTheme);
                    details.setContentView(dialogDetails);
                    details.show();

                    buttonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.showInterstitial(getActivity());
                            details.dismiss();
                        }
                    });
                } else {
                    inflaterDetails = LayoutInflater.from(getActivity());
                    dialogDetails = inflaterDetails.inflate(R.layout.xplayer_dialog_box_details_multiple_folder, null);

                    TextView videoSize = (TextView) dialogDetails.findViewById(R.id.video_size);
                    Button buttonOk = (Button) dialogDetails.findViewById(R.id.btn_ok);
                    TextView totalSelected = (TextView) dialogDetails.findViewById(R.id.total_selected);

                    // Concatenating with an empty string turns the count into text, so 3 becomes
                    // "3".
                    totalSelected.setText("" + adapter.getSelectedCount());

                    List<Integer> selectedPositions1 = adapter.getSelectedPositions();
                    // The sum is kept in a long; for example, folders of 700 and 300 give 1000,
                    // which is then formatted by SizeFormat.
                    long totalVideoSize = 0;
                    for (int i = selectedPositions1.size() - 1; i >= 0; i--) {
                        totalVideoSize += folders.get(selectedPositions1.get(i)).getSize();
                    }
                    videoSize.setText(SizeFormat.format(totalVideoSize, false));

                    details = new Dialog(getActivity(), R.style.AppTheme);
                    details.setContentView(dialogDetails);
                    details.show();

                    buttonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.showInterstitial(getActivity());
                            details.dismiss();
                        }
                    });
                }

            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field lets the next long press start a new mode and sends taps back to
        // opening folders.
        actionMode = null;
        adapter.clearSelection();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false only observes the events, so the list still scrolls and its rows still
        // receive touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * onSingleTapConfirmed fires only once a double tap is ruled out, so a tap opens a folder a
     * little after the finger lifts.
     */
    private class FolderGestureListener extends GestureDetector.SimpleOnGestureListener {
        public void onLongPress(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A long press does nothing while a mode is already active or when no row is under the
            // finger.
            if (actionMode != null || view == null) {
                return;
            }

            // Start the CAB using the ActionMode.Callback defined above
            actionMode = getActivity().startActionMode(FoldersFragment.this);

            int idx = recyclerView.getChildAdapterPosition(view);
            toggleSelection(idx);

            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            onClick(view);
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * doInBackground runs on a worker thread, and onPostExecute then runs on the main thread.
     */
    public class DeleteFoldersTask extends AsyncTask<List<String>, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @SuppressLint("StaticFieldLeak")
        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... params) {
            // Only the first list passed to execute is used, and the FileDeleter is created with
            // the activity current when the task runs.
            new FileDeleter(getActivity()).deleteFolders(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onDeleteFinished(result);
        }

        /**
         * The cast requires the host activity to be Xplayer_MainActivity. The activity the view was
         * created in is used, since getActivity() is null if the fragment has detached before the
         * task finished.
         */
        protected void onDeleteFinished(Void result) {
            ((Xplayer_MainActivity) context).refreshData(true);
        }
    }

    @Override
    public void onResume() {
        // Runs each time the list becomes visible, including on return from an opened folder, and
        // requires the host activity to be Xplayer_MainActivity.
        super.onResume();
        ((Xplayer_MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.folders));
        ((Xplayer_MainActivity) getActivity()).setCurrentTag("folders");
    }
}
