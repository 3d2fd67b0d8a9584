package zensanor.alplayer.maxapp.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zensanor.alplayer.maxapp.Activities.Xplayer_MainActivity;
import zensanor.alplayer.maxapp.R;

/**
 * Home screen that swaps the content container between the folder list, all videos, history and
 * rating.
 */
public class HomeFragment extends Fragment {
    View rootView;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xplayer_fragment_home, container, false);

        RelativeLayout allVideosBtn = (RelativeLayout) rootView.findViewById(R.id.nav_all_videos);

        RelativeLayout historyBtn = (RelativeLayout) rootView.findViewById(R.id.nav_history);

        TextView ratingBtn = (TextView) rootView.findViewById(R.id.nav_five_stars);

        RelativeLayout folderBtn = rootView.findViewById(R.id.nav_folders);

        folderBtn.setOnClickListener(new FoldersClickListener());
        allVideosBtn.setOnClickListener(new AllVideosClickListener());
        historyBtn.setOnClickListener(new HistoryClickListener());
        ratingBtn.setOnClickListener(new RateAppListener());
        // Loads the all-videos list into the content container on a fresh start. A restored state
        // brings back the list the user had chosen.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.flyt_show_frag, VideoListFragment.newInstance(), "videos")
                    .commit();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Xplayer_MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.app_name));
        ((Xplayer_MainActivity) getActivity()).setCurrentTag("home");
    }

    /**
     * Inner class to handle events when the button is clicked.
     */
    class FoldersClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Show the folders list. Each button first leaves an opened folder, so that Back
            // cannot bring that folder's entry back over the new list.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getFragmentManager().beginTransaction()
                    .replace(R.id.flyt_show_frag, FoldersFragment.newInstance(), "folders")
                    .commit();
        }
    }

    /**
     * Inner class to handle events when the button is clicked.
     */
    class AllVideosClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Show the list of all videos
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getFragmentManager().beginTransaction()
                    .replace(R.id.flyt_show_frag, VideoListFragment.newInstance(), "videos")
                    .commit();
        }
    }

    /**
     * Inner class to handle events when the button is clicked.
     */
    class HistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();
            // The "history" argument tells VideoListFragment to show history. Only the key's
            // presence matters here, not its value.
            b.putString("history", "history");

            // Show the video list in history mode
            VideoListFragment fragment = VideoListFragment.newInstance();
            fragment.setArguments(b);

            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getFragmentManager().beginTransaction()
                    .replace(R.id.flyt_show_frag, fragment, "videos")
                    .commit();
        }
    }

    /**
     * Inner class to handle events when the button is clicked.
     */
    class RateAppListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            // Open Play Store for rate
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()));
            // Opens the store as a separate task that keeps no history entry.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Falls back to the web store page when no app handles the market scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }
        }
    }
}
