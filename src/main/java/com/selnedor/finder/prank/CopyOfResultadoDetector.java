/*
 * Result screen like CopyOfResultado, but reading from the GhostScanner folder. It loads the temp
 * photo, halves it before Honeycomb, and shows it in portrait with a banner and an interstitial.
 * On pre-Honeycomb devices the legacy frames are shown only when the photo is square. On API 14
 * and later both side views are always made visible. Share, Home, Gallery and Back start another
 * screen; Back releases the bitmap before leaving.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.Arrays;

public class CopyOfResultadoDetector extends Anuncios {
	ImageView photoView;
	FrameLayout legacyFrame1, legacyFrame2, photoFrame, leftView, rightView;
	LinearLayout invisibilityLayout, bannerLayout;
	/**
	 * Decoded in onCreate; recycled and set to null in onBackPressed.
	 */
	Bitmap photoBitmap;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the fixed GhostScanner temp path, so imgTemp.jpg must exist there.
		photoBitmap = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/GhostScanner/temp/imgTemp.jpg");
		// Pre-Honeycomb devices get a half-size copy, for example 1024x768 becomes 512x384.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			photoBitmap = Bitmap.createScaledBitmap(photoBitmap,
					photoBitmap.getWidth() / 2, photoBitmap.getHeight() / 2,
					true);
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_resultado);
		leftView = (FrameLayout) findViewById(R.id.izqVer);
		rightView = (FrameLayout) findViewById(R.id.derVer);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Squareness is tested after halving, which keeps equal sides equal; for example,
			// 1024x1024 becomes 512x512 and still shows the frames.
			if (photoBitmap.getHeight() == photoBitmap.getWidth()) {
				legacyFrame1 = (FrameLayout) findViewById(R.id.frameAntig1);
				legacyFrame2 = (FrameLayout) findViewById(R.id.frameAntig2);
				legacyFrame1.setVisibility(View.VISIBLE);
				legacyFrame2.setVisibility(View.VISIBLE);
			}
		}
		photoView = (ImageView) findViewById(R.id.foto);
		photoFrame = (FrameLayout) findViewById(R.id.frFoto);
		invisibilityLayout = (LinearLayout) findViewById(R.id.linearInvisibilidad);
		bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
		loadBanner(bannerLayout);
		showInterstitial(this);
		// Unlike the menu-key check in CopyOfResultado, API 14 and later always shows both side
		// views here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			leftView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.VISIBLE);
		}
		photoView.setImageBitmap(photoBitmap);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Recycled after super.onBackPressed, once the view has let go of it, and the field is
		// nulled.
		photoView.setImageDrawable(null);
		photoBitmap.recycle();
		photoBitmap = null;
		// Comenzar is started next, so Back ends on the start screen.
		startActivity(new Intent(this, Comenzar.class));
		this.finish();
	}

	/**
	 * Shares the second-to-last name after sorting the GhostScanner folder listing, which includes
	 * the temp subfolder. For example, [IMG_1.png, IMG_2.png, temp] gives IMG_2.png. The folder
	 * must exist and list at least two entries.
	 */
	public void doShare(View view) {
		File directory = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/GhostScanner/");
		String[] files = directory.list();
		Arrays.sort(files);
		Uri uri = Uri.fromFile(new File(directory, files[files.length - 2]));
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("image/PNG");
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(emailIntent, "Compartir foto"));
	}

	/**
	 * Home and Gallery finish this screen after starting the next one.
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
