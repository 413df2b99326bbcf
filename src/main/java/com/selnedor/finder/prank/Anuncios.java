package com.selnedor.finder.prank;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

/**
 * Base screen with the ad calls. AdManager also builds one with new Anuncios() to show the app's
 * own notice, so every method works from its parameters alone.
 */
public class Anuncios extends Activity {

	public void addBanner(LinearLayout layout) {
		AdManager.getInstance(layout.getContext()).addBanner(layout);
	}

	public void loadBanner(LinearLayout layout) {
		addBanner(layout);
	}

	public void showBanner(LinearLayout layout) {
		addBanner(layout);
	}

	public void initAds(Activity activity) {
		AdManager.getInstance(activity);
	}

	public void showInterstitial(Activity activity) {
		AdManager.getInstance(activity).showInterstitial();
	}

	/**
	 * The app's own notice, shown where no interstitial could be loaded: the rating prompt.
	 */
	public void showAd(Activity activity) {
		activity.startActivity(new Intent(activity, StarsDialogo.class));
	}
}
