/*
 * Start screen that sets up the temp folder on external storage, may hold the user behind a
 * loading dialog while an ad loads, loads a banner when settings exist, and connects to Tapjoy.
 * NetworkWaitTask shows the dialog on the UI thread, blocks its worker thread until AdManager
 * reports the ad as loaded or failed (or sleeps five seconds when offline), then dismisses the
 * dialog on the UI thread. The progressDialog field links these steps: onPreExecute creates it and
 * onPostExecute closes it. Buttons open Elegir or Galeria, and Back shows an interstitial and then
 * an exit prompt.
 */
package com.selnedor.finder.prank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.io.IOException;

public class Comenzar extends Anuncios {
	SharedPreferences prefs;
	int sessionCount = 0, attemptCount = 0;
	/**
	 * Null until NetworkWaitTask.onPreExecute creates it; the same task dismisses it when it
	 * finishes.
	 */
	ProgressDialog progressDialog;
	/**
	 * Banner container passed to loadBanner when banner settings are present.
	 */
	LinearLayout bannerLayout;

	public class NetworkWaitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Online, the worker thread polls AdManager with no pause. The dialog therefore stays
			// up until either the loaded flag or the failed flag becomes true.
			if (isNetworkAvailable(Comenzar.this)) {
				// Busy-wait until the ad has either loaded or failed
				while (!AdManager.getInstance(Comenzar.this).isAdLoaded()
						&& !AdManager.getInstance(Comenzar.this).hasAdFailed()) {
				}
			} else {
				// Offline, a fixed 5000 ms sleep keeps the dialog on screen for five seconds
				// before it is dismissed.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * No active network gives null and so false; otherwise the network must report itself both
		 * available and connected.
		 */
		private boolean isNetworkAvailable(Activity activity) {
			ConnectivityManager connectivityManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isAvailable()
					&& activeNetworkInfo.isConnected();
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgress(result);
		}

		/**
		 * Runs from onPostExecute on the UI thread, so the dialog is dismissed by the thread that
		 * showed it.
		 */
		protected void dismissProgress(Void result) {
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the AdManager instance is fetched
			// there before the worker thread polls it.
			AdManager.getInstance(Comenzar.this);
			progressDialog = new ProgressDialog(Comenzar.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			// Because the dialog cannot be cancelled, only onPostExecute can close it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comenzar);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
		// Runs on every creation, before any ad logic.
		clearTempFolder();
		// The wait dialog appears only when the first ad network is "admob", compared without
		// regard to case. Null settings become a one-element array holding an empty string, so
		// index 0 can be read afterwards.
		if (Aviso.adNetworks != null) {
			if (Aviso.adNetworks[0].equalsIgnoreCase("admob")) {
				NetworkWaitTask waitTask = new NetworkWaitTask();
				waitTask.execute();
			}
		} else {
			Aviso.adNetworks = new String[] { "" };
		}
		// A banner loads only when settings already exist; otherwise a one-element placeholder
		// array is stored.
		if (Aviso.bannerSettings != null) {
			loadBanner(bannerLayout);
		} else {
			Aviso.bannerSettings = new String[] { "" };
		}
		TapjoyConnect.requestTapjoyConnect(this.getApplicationContext(),
				"YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY");
	}

	/**
	 * Opens Elegir with no transition and finishes this screen, so this screen leaves the back
	 * stack.
	 */
	public void doStart(View view) {
		startActivity(new Intent(Comenzar.this, Elegir.class));
		overridePendingTransition(0, 0);
		this.finish();
	}

	/**
	 * If the folder exists, every file except .nomedia is deleted and then a delete of the folder
	 * itself is attempted. If the folder is absent, it is created with an empty .nomedia marker
	 * file inside.
	 */
	private void clearTempFolder() {
		File directorioTemp = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/GhostInYourPhoto2/temp");
		if (directorioTemp.exists()) {
			File[] listFiles = directorioTemp.listFiles();
			for (File file : listFiles) {
				if (!file.getName().equals(".nomedia")) {
					file.delete();
				}
			}
			directorioTemp.delete();
		} else {
			directorioTemp.mkdirs();
			File nomedia = new File(directorioTemp, ".nomedia");
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * super is not called, so Back does not close the screen by itself; only the dialog's Yes
	 * button finishes it.
	 */
	@Override
	public void onBackPressed() {
		showInterstitial(this);
		showExitDialog();
	}

	/**
	 * The dialog is not cancellable, so the user must choose Yes (finish) or No (dismiss the
	 * dialog).
	 */
	public void showExitDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(Comenzar.this);
		alert.setCancelable(false);
		alert.setMessage("Do you want to Exit?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Opens Galeria with no transition and finishes this screen.
	 */
	public void doGallery(View view) {
		startActivity(new Intent(Comenzar.this, Galeria.class));
		overridePendingTransition(0, 0);
		this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Get an Analytics tracker to report app starts & uncaught exceptions
		// etc.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

	
}
