package zensanor.alplayer.maxapp.Activities;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import zensanor.alplayer.maxapp.R;

/** The ads shown at user actions: the interstitial, and the banner of a folder row. */
public class ActivityUtils {
	/**
	 * Created on the first call and kept for the life of the process, so every later call shows
	 * and reloads the same ad object.
	 */
	private static InterstitialAd interstitialAd;

	/** Shows the loaded interstitial, if one is, and loads the next. */
	public static void showInterstitial(Context context) {
		if (interstitialAd == null) {
			// The application context is used because a static field holding an activity would
			// keep that activity alive.
			interstitialAd = new InterstitialAd(context.getApplicationContext());
			interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
		// On the first call the load has only just been requested; nothing is shown unless it has
		// already finished.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			// A new load starts right after showing, so that the next call can have an ad ready.
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	/** Puts a banner into the row's ad container, in place of the one that a reused row held. */
	public static void loadAd(RelativeLayout container, Context context) {
		AdView adView = new AdView(context);
		adView.loadAd(new AdRequest.Builder().build());
		// Clearing first means a reused row holds only the new banner and not one more for each
		// time it is bound.
		container.removeAllViews();
		container.addView(adView);
	}
}
