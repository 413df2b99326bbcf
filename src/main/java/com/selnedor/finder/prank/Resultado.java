/*
 * Shows the photo saved at the temp path under GhostInYourPhoto2 on external storage, locked to
 * portrait, with a banner and the inherited showAd. onCreate halves the bitmap before API 11 and
 * decides which side frames are visible. onBackPressed, doHome and doGallery each open the next
 * screen and finish this one, and doShare sends a file from the saved-photos folder. onStart and
 * onStop report the visible period to EasyTracker.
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

public class Resultado extends Anuncios {
	ImageView photoView;
	FrameLayout photoFrame, leftFrame, rightFrame, spareFrame1, spareFrame2, oldFrame1, oldFrame2;
	LinearLayout invisibleLayout, bannerLayout;
	
	Bitmap photoBitmap;
	boolean largeSize = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    photoBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GhostInYourPhoto2/temp/imgTemp.jpg");
	    //compatible para API levels menores de 11
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    	// Halving both sides keeps a quarter of the pixels, so a 1280x720 photo becomes
	    	// 640x360.
	    	photoBitmap = Bitmap.createScaledBitmap(photoBitmap, photoBitmap.getWidth()/2, photoBitmap.getHeight()/2, true);
	    } 
	    
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    setContentView(R.layout.activity_resultado);
	    
	    leftFrame = (FrameLayout)findViewById(R.id.izqVer);
	    rightFrame = (FrameLayout)findViewById(R.id.derVer);
	    // Comes from the launching intent's "tam" extra; it only matters before API 11, where it
	    // shows the two extra frames.
	    largeSize = getIntent().getExtras().getBoolean("tam");
	    //compatible para API levels menores de 11
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && largeSize) {
	    	oldFrame1 = (FrameLayout)findViewById(R.id.frameAntig1);
	    	oldFrame2 = (FrameLayout)findViewById(R.id.frameAntig2);
	    	oldFrame1.setVisibility(View.VISIBLE);
	    	oldFrame2.setVisibility(View.VISIBLE);
	    } 
	    photoView = (ImageView)findViewById(R.id.foto);
	    photoFrame = (FrameLayout)findViewById(R.id.frFoto);
	    invisibleLayout = (LinearLayout) findViewById(R.id.linearInvisibilidad);
	    
		bannerLayout = (LinearLayout)findViewById(R.id.hueco_banner);
		addBanner(bannerLayout);
		showAd(this);
	    
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    // On API 14 and up, the side frames are hidden when the device has a hardware menu key
		    // and shown otherwise; below 14 they keep their layout visibility.
		    if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
		    	leftFrame.setVisibility(View.GONE);
		    	rightFrame.setVisibility(View.GONE);
		    } else {
		    	leftFrame.setVisibility(View.VISIBLE);
		    	rightFrame.setVisibility(View.VISIBLE);
		    }	
		}
		
		photoView.setImageBitmap(photoBitmap);

	}
	
	@Override
	public void onBackPressed () {
	    // Recycling frees the pixel memory now instead of waiting for garbage collection. The view
	    // lets go of the bitmap first, so a redraw during the exit draws no recycled bitmap.
	    super.onBackPressed();
	    //Desechar bitmap antiguo
	    photoView.setImageDrawable(null);
	    photoBitmap.recycle();
	    photoBitmap = null;
	
	    // After the base back handling, Comenzar is opened as the next screen.
	    Intent i = new Intent(Resultado.this, Comenzar.class);
	    startActivity(i);
	    finish();
	}
	
	public void doShare(View view) {
		//Carpeta donde lo hemos guardado
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GhostInYourPhoto2/");
		
		// The folder also holds the temp subfolder read in onCreate. Sorted by character code,
		// "temp" comes last when every other name sorts before it, and the second-to-last entry is
		// then the highest-sorting file. The list needs at least two names.
		String[] filelist = dir.list(); 
		//Ordenar archivos
		Arrays.sort(filelist);
		Uri uri = Uri.fromFile(new File(dir, filelist[filelist.length-2]));
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/PNG");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(shareIntent, "Compartir foto"));
	}
	
	public void doHome(View view) {
	    Intent i = new Intent(Resultado.this, Comenzar.class);
	    startActivity(i);
	    finish();
	}
	
	public void doGallery(View view) {
	    Intent i = new Intent(Resultado.this, Galeria.class);
	    startActivity(i);
	    finish();
	}
	
	/** Analítica */
	
	@Override
	protected void onStart() {
	    // Paired with activityStop in onStop so each visible period of the screen is reported
	    // once.
	    super.onStart();
	    // Analítica
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    // Analítica
	    EasyTracker.getInstance(this).activityStop(this);
	}

}
