/*
 * Builds a scrolling list of the .jpg files found directly in two external-storage folders, sorted
 * by last-modified time with the newest at the top. Each ImageView keeps its File as its tag and
 * shows a quarter-size decode. Back restarts Comenzar with no animation and finishes this screen.
 */
package com.selnedor.finder.prank;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The saved photos of GhostInYourPhoto2/ and GhostScanner/, newest first. A missing folder adds
 * none.
 */
public class Galeria extends Anuncios {
	LinearLayout photoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<File> photos = new ArrayList<File>();
		for (String folder : new String[] { "/GhostInYourPhoto2/", "/GhostScanner/" }) {
			// listFiles returns null for a missing or unreadable folder; the null check turns that
			// into no photos.
			File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder).listFiles();
			if (files != null) {
				for (File file : files) {
					// isFile skips subfolders such as temp/, and only names ending in lowercase
					// .jpg are kept.
					if (file.isFile() && file.getName().endsWith(".jpg")) {
						photos.add(file);
					}
				}
			}
		}
		Collections.sort(photos, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Putting b before a gives descending order. Long.compare avoids the overflow that
				// subtracting two timestamps could cause.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		photoList = new LinearLayout(this);
		photoList.setOrientation(LinearLayout.VERTICAL);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes a quarter of the width and height, so a 480x640 photo becomes
		// 120x160 in memory.
		options.inSampleSize = 4;
		for (File photo : photos) {
			ImageView image = new ImageView(this);
			image.setTag(photo);
			image.setAdjustViewBounds(true);
			image.setImageBitmap(BitmapFactory.decodeFile(photo.getAbsolutePath(), options));
			photoList.addView(image);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(photoList);
		setContentView(scroll);
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, Comenzar.class));
		overridePendingTransition(0, 0);
		finish();
	}
}
