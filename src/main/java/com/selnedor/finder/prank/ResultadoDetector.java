/*
 * Shows the photo saved at the temp path under GhostScanner on external storage, locked to
 * portrait, with a banner and the inherited showAd. It reuses the activity_resultado layout.
 * Before API 11 a square photo shows the two extra frames, and from API 14 the side frames are
 * always shown. Back, doHome and doGallery open the next screen and finish this one, doShare sends
 * a file from the saved-photos folder, and onStart and onStop report the visible period to
 * EasyTracker.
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

public class ResultadoDetector extends Anuncios {
	ImageView photoView;
	FrameLayout photoFrame, leftFrame, rightFrame, oldFrame1, oldFrame2;
	LinearLayout bannerLayout;
	
	Bitmap photoBitmap;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    photoBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GhostScanner/temp/imgTemp.jpg");
	    //compatible para API levels menores de 11
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    	// Halving both sides keeps a quarter of the pixels; a 960x960 photo becomes 480x480,
	    	// so the square check below still holds after halving.
	    	photoBitmap = Bitmap.createScaledBitmap(photoBitmap, photoBitmap.getWidth()/2, photoBitmap.getHeight()/2, true);
	    } 
	    
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    setContentView(R.layout.activity_resultado);
	    
	    leftFrame = (FrameLayout)findViewById(R.id.izqVer);
	    rightFrame = (FrameLayout)findViewById(R.id.derVer);
	    //compatible para API levels menores de 11
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && photoBitmap.getHeight() == photoBitmap.getWidth()) {
	    	oldFrame1 = (FrameLayout)findViewById(R.id.frameAntig1);
	    	oldFrame2 = (FrameLayout)findViewById(R.id.frameAntig2);
	    	oldFrame1.setVisibility(View.VISIBLE);
	    	oldFrame2.setVisibility(View.VISIBLE);
	    } 
	    photoView = (ImageView)findViewById(R.id.foto);
		photoFrame = (FrameLayout)findViewById(R.id.frFoto);
	    
		bannerLayout = (LinearLayout)findViewById(R.id.hueco_banner);
		addBanner(bannerLayout);
		showAd(this);
	    
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    // No menu-key check is made here, so both side frames are shown on every device at this
	    // level.
	    leftFrame.setVisibility(View.VISIBLE);
	    rightFrame.setVisibility(View.VISIBLE);	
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
	
	    Intent i = new Intent(ResultadoDetector.this, Comenzar.class);
	    startActivity(i);
	    finish();
	}
	
	public void doShare(View view) {
		//Carpeta donde lo hemos guardado
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GhostScanner/");
		
		String[] filelist = dir.list(); 
		//Ordenar archivos
		Arrays.sort(filelist);
		// The folder also holds the temp subfolder read in onCreate. When every other name sorts
		// before "temp", the second-to-last sorted name is the highest-sorting file. At least two
		// names are needed.
		Uri uri = Uri.fromFile(new File(dir, filelist[filelist.length-2]));
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/PNG");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(shareIntent, "Compartir foto"));
	}
	
	public void doHome(View view) {
	    Intent i = new Intent(ResultadoDetector.this, Comenzar.class);
	    startActivity(i);
	    finish();
	}
	
	public void doGallery(View view) {
	    Intent i = new Intent(ResultadoDetector.this, Galeria.class);
	    startActivity(i);
	    finish();
	}
	
	/** Analítica */
	
	@Override
	protected void onStart() {
	    // Paired with activityStop in onStop so each visible period is reported once.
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
