/*
 * Shows a menu screen with a banner from the Anuncios base class. From it the user can pick a
 * gallery image or take a photo into a temp file, crop it to 5:7 and go on to Editar, or move to
 * the prank, scanner or detector screens. Request codes 1, 2 and 3 link openArchive, capturePhoto
 * and openCropper to onActivityResult: codes 1 and 2 both leave the image in mFileTemp and open
 * the cropper, and a result of code 3 with an image path leads to Editar. A "primeraV" preference,
 * true until it is first cleared, makes the first tap of doPhoto or doCamera show StarsDialogo
 * instead of going on.
 */
package com.selnedor.finder.prank;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Elegir extends  Anuncios {
	LinearLayout hueco;

	SharedPreferences SP;

	String tempPhotoPath = "";
	boolean photoTake = false;
	/**
	 * Set only when external storage is mounted at creation; otherwise it stays null and
	 * tempPhotoPath stays empty.
	 */
	private File mFileTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elegir);

		SP = PreferenceManager.getDefaultSharedPreferences(this);

		hueco = (LinearLayout) findViewById(R.id.hueco_banner);
		// Ads setup and banner
		this.initAds(this);
		this.loadBanner(this.hueco);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File tempDir = new File(Environment.getExternalStorageDirectory()+ "/GhostInYourPhoto2/temp/");
			tempDir.mkdirs();
			tempPhotoPath = tempDir.getAbsolutePath() + "/imgTemp.jpg";
			mFileTemp = new File(tempPhotoPath);
		}
	}

	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1; neither stream is closed here,
	 * so the caller must close both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results return at once, without reaching the super call.
		if (resultCode != RESULT_OK)	return;

		switch (requestCode)
		{
			case  1:
			{
				try
				{
					// The picked image's content is copied into the temp file so the cropper can
					// be given a plain file path.
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
					copyStream(inputStream, fileOutputStream);
				    fileOutputStream.close();
				    inputStream.close();
				    this.openCropper();
				}
				catch (Exception e){Log.e("FotoGale", "Error while creating temp file", e);}
				break;
			}
			case  2:
			{
				// The camera app has already written to mFileTemp through EXTRA_OUTPUT, so only
				// cropping remains.
				this.openCropper();
				break;
			}
			case  3:
			{
				String path  = data.getStringExtra("image-path");
				// Without an image path the method returns and Editar is not opened; Editar
				// receives only the vertical flag, not the path.
				if (path == null)  return;
				Intent intento = new Intent(getBaseContext(), Editar.class);
				intento.putExtra("vertical", true);
				startActivity(intento);
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openArchive()
	{
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}

	private void openCropper()
	{
		final Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("image-path", mFileTemp.getAbsolutePath());
			intent.putExtra("scale", true);

			// Requests a 5:7 portrait crop.
			intent.putExtra("aspectX", 5);
			intent.putExtra("aspectY", 7);

		startActivityForResult(intent, 3);
	}

	private void capturePhoto()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try
		{
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				// Points the camera app at the temp file, which onActivityResult case 2 then
				// crops.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 2);
			}
		}
		catch (ActivityNotFoundException e){Log.d("FotoGale", "cannot take picture", e);}
	}

	@Override
	public void onBackPressed(){
		// Set by doPhoto: the first back press only clears it and stays on this screen, and the
		// next press returns to Comenzar.
		if(photoTake) {
			photoTake = false;
		} else {
			Intent myIntent = new Intent(this, Comenzar.class);
			startActivity(myIntent);
			overridePendingTransition(0, 0);
			finish();
		}
	}

	public void doPhoto(View v) {
		if (SP.getBoolean("primeraV", true)) {
			// commit writes the preference synchronously, so the flag is already false when the
			// dialog opens and only the first tap shows it.
			SP.edit().putBoolean("primeraV", false).commit();
			Intent dialogo = new Intent(this, StarsDialogo.class);
			startActivity(dialogo);
		}
		else {
			photoTake = true;
		}
	}
	public void doPrank(View v) {
		// Each navigation handler opens its target with no transition animation and finishes this
		// screen.
		Intent myIntent = new Intent(this, PrincipalJuego.class);
		startActivity(myIntent);
		overridePendingTransition(0, 0);
		finish();
	}
	public void doScanner (View v) {
		Intent myIntent = new Intent(this, Splash.class);
		startActivity(myIntent);
		overridePendingTransition(0, 0);
		finish();
	}
	public void openStarsDialog () {
		Intent dialogo = new Intent(this, StarsDialogo.class);
		startActivity(dialogo);
	}
	public void doCamera(View v) {
		if (SP.getBoolean("primeraV", true)) {
			SP.edit().putBoolean("primeraV", false).commit();
			openStarsDialog();
		}
		else {
			Intent myIntent = new Intent(this, Detector.class);
			startActivity(myIntent);
			overridePendingTransition(0, 0);
			finish();
		}
	}
	public void doTake(View v){
		capturePhoto();
	}
	public void doArchive(View v){
		openArchive();
	}


	@Override
	protected void onStart() {
	    super.onStart();
	    // Analytics activity tracking is started here and stopped in onStop.
	    EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
}
