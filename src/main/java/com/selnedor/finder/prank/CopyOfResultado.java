/*
 * Result screen that reads the temp photo from the app folder on external storage, halves it on
 * pre-Honeycomb devices, and shows it in portrait with a banner and an interstitial. On older
 * devices the "tam" extra decides whether two extra frames are revealed. On API 14 and later the
 * two side views are hidden when a hardware menu key exists. Share sends a file from the app
 * folder through a chooser. Home, Gallery and Back each start another screen and finish this one;
 * Back releases the bitmap first.
 */
package com.selnedor.finder.prank;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.Arrays;

public class CopyOfResultado extends Anuncios {
	ImageView photoView;
	FrameLayout frameAntig1, frameAntig2;
	LinearLayout invisibilityLayout;
	/**
	 * Decoded in onCreate; onBackPressed recycles it and sets it to null.
	 */
	Bitmap photoBitmap;
	FrameLayout hLeftFrame, hRightFrame, photoFrame, leftView, rightView;
	/**
	 * Copied from the "tam" extra; it is read only on pre-Honeycomb devices, to show the two
	 * legacy frames.
	 */
	boolean sizeExtra = false;
	LinearLayout bannerLayout;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the fixed temp path, so imgTemp.jpg must be there when this screen opens.
		photoBitmap = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/GhostInYourPhoto2/temp/imgTemp.jpg");
		// Older devices get a filtered half-size copy, for example 1600x1200 becomes 800x600,
		// which is about a quarter of the pixels.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			photoBitmap = Bitmap.createScaledBitmap(photoBitmap,
					photoBitmap.getWidth() / 2, photoBitmap.getHeight() / 2,
					true);
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_resultado);
		leftView = (FrameLayout) findViewById(R.id.izqVer);
		rightView = (FrameLayout) findViewById(R.id.derVer);
		// getExtras() is used directly, so the starting intent must carry extras; a missing "tam"
		// key reads as false.
		Bundle extras = getIntent().getExtras();
		sizeExtra = extras.getBoolean("tam");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (sizeExtra) {
				frameAntig1 = (FrameLayout) findViewById(R.id.frameAntig1);
				frameAntig2 = (FrameLayout) findViewById(R.id.frameAntig2);
				frameAntig1.setVisibility(View.VISIBLE);
				frameAntig2.setVisibility(View.VISIBLE);
			}
		}
		photoView = (ImageView) findViewById(R.id.foto);
		photoFrame = (FrameLayout) findViewById(R.id.frFoto);
		invisibilityLayout = (LinearLayout) findViewById(R.id.linearInvisibilidad);
		bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
		loadBanner(bannerLayout);
		showInterstitial(this);
		// On API 14 and later, a permanent menu key hides both side views; otherwise both are
		// shown. Below API 14 the layout's own visibility stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
				leftView.setVisibility(View.GONE);
				rightView.setVisibility(View.GONE);
			} else {
				leftView.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.VISIBLE);
			}
		}
		photoView.setImageBitmap(photoBitmap);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Recycled after super.onBackPressed, once the view has let go of it so that a redraw during
		// the exit draws no recycled bitmap. The field is then nulled so the freed bitmap is not
		// reused.
		photoView.setImageDrawable(null);
		photoBitmap.recycle();
		photoBitmap = null;
		// Comenzar is started afterwards, so Back lands on the start screen.
		startActivity(new Intent(this, Comenzar.class));
		this.finish();
	}

	/**
	 * Lists the app folder, sorts the names by String order and shares the second-to-last one. For
	 * example, [IMG_1.png, IMG_2.png, temp] gives IMG_2.png, because the temp subfolder is listed
	 * too and sorts after uppercase names. The folder must exist and hold at least two entries for
	 * the index to be valid.
	 */
	public void doShare(View view) {

		File directory = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/GhostInYourPhoto2/");
		String[] files = directory.list();
		Arrays.sort(files);
		Uri uri = Uri.fromFile(new File(directory, files[files.length - 2]));
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("image/PNG");
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

		startActivity(Intent.createChooser(emailIntent, "Compartir foto"));
	}

	/**
	 * Home and Gallery start their screen and finish this one without touching the bitmap.
	 */
	public void doHome(View view) {
		startActivity(new Intent(this, Comenzar.class));
		this.finish();
	}

	public void doGallery(View view) {
		startActivity(new Intent(this, Galeria.class));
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
