/*
 * Runs a full-screen camera screen that, on a tap, plays two sounds, shows a countdown animation,
 * takes a picture and saves it with a randomly chosen translucent ghost image drawn on top.
 * onCreate picks the ghost and builds the preview, onResume opens camera 0, and onPause releases
 * it. The camera field is shared state that the countdown and the save task check for null before
 * using it. A tap disables the button, schedules the sounds on the handler and starts a
 * CountdownAnimation whose end calls takePicture. The JPEG callback hands the bytes to
 * SavePhotoTask, which rotates, overlays and writes the files, then opens the result screen or, on
 * failure, resets the detector.
 */
package com.selnedor.finder.prank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class Detector extends Activity implements View.OnClickListener{
	
	CameraPreview previewView;
	/**
	 * Null until onResume opens a camera and again after onPause releases it.
	 */
	Camera camera;
	Activity activity;
	Context context;
	Bitmap photoBitmap,overlayBitmap;
	
	ImageView photoButton, centerImageView,animationView,ghostImage;
	
	int unusedIntA = 0, unusedIntB = 0, ghostResId = 0, unusedIntC = 0;
	// Delayed sound playback
	Handler handler;
	/**
	 * Holds only the most recently scheduled sound; every scheduled runnable is also kept in
	 * pendingRunnables.
	 */
	Runnable pendingRunnable;
	ArrayList<Runnable> pendingRunnables;
	
	SoundPool soundPool;
	int soundResId;
	int soundId;
	/**
	 * Stream ID returned by SoundPool.play, where 0 means the play call did not start a sound.
	 */
	int playResult;
	
	/**
	 * Overwritten in onResume with the facing of camera 0, then used by SavePhotoTask to choose
	 * the rotation.
	 */
	int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	
	/**
	 * Passed to takePicture only to fill its argument list; only jpegCallback does any work.
	 */
	Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The decoding, compositing and file writes run in an AsyncTask instead of inside the
			// camera callback.
			new SavePhotoTask().execute(data);
			Log.d("Detector", "onPictureTaken - jpeg");
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_detector);
		animationView = (ImageView) findViewById(R.id.imageAnimation);
		photoButton = (ImageView) findViewById(R.id.photo);
		photoButton.setOnClickListener(this);

		// At most one stream plays at a time from this pool.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		handler = new Handler();
		pendingRunnables = new ArrayList<Runnable>();
		
		//Ghost
		int ghostRand = new Random().nextInt(6) + 1;
		photoButton = (ImageView) findViewById(R.id.photo);
		switch (ghostRand) {
			case 1:
				ghostResId = R.drawable.fantasma1;
				break;
			case 2:
				ghostResId = R.drawable.fantasma2;
				break;			
			case 3:
				ghostResId = R.drawable.fantasma3;
				break;
			case 4:
				ghostResId = R.drawable.fantasma4;
				break;
			case 5:
				ghostResId = R.drawable.fantasma5;
				break;
			case 6:
				ghostResId = R.drawable.fantasma6;
				break;
		}
		photoButton = (ImageView) findViewById(R.id.photo);
		centerImageView = (ImageView) findViewById(R.id.imageCenter1);
		ghostImage = centerImageView;
		ghostImage.setImageResource(ghostResId);
		// The view is kept hidden, but an invisible view still has its size and screen position,
		// which SavePhotoTask reads to place the ghost on the photo.
		ghostImage.setAlpha(100);
		ghostImage.setVisibility(View.INVISIBLE);
		
		// Preview
		previewView = new CameraPreview(this,(SurfaceView) findViewById(R.id.surfaceView));
		previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		layout.addView(previewView);
		previewView.setKeepScreenOn(true);

	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// With no cameras the field stays null, and a countdown that ends then only resets the
		// detector.
		if (Camera.getNumberOfCameras() > 0) {
			try {
				// Camera 0 is both opened and queried below, so cameraFacing describes the camera
				// actually in use; orientation 90 suits a portrait screen.
				camera = Camera.open(0);
				camera.setDisplayOrientation(90);
				camera.startPreview();
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(0,info);
				cameraFacing = info.facing;
				previewView.setCamera(camera);
			} catch (RuntimeException e) {
				Toast.makeText(context, "Camera no found", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	protected void onPause() {
		if (camera != null) {
			// The preview is stopped and detached before release, and the field is nulled so the
			// countdown and save task see that the camera is gone.
			camera.stopPreview();
			previewView.setCamera(null);
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	/**
	 * Needs a non-null camera. It is only reached through a camera null check.
	 */
	private void restartPreview() {
		camera.startPreview();
		previewView.setCamera(camera);
	}
	/**
	 * Back to the ready state: after a saved photo, or after a tap that saved none (the countdown
	 * ended with no camera, or the photo could not be written).
	 */
	private void resetDetector() {
		// The preview must be restarted because SavePhotoTask stops it before processing the
		// picture.
		if (camera != null) restartPreview();
		photoButton.setEnabled(true);
		animationView.setImageResource(R.drawable.detector00);
		photoButton.setImageResource(R.drawable.btn_det_off);
	}
	private void scanMediaFile(File photo) {
		// The broadcast asks the media scanner to index the new JPEG so gallery apps can list it.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(photo);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}
	public void doPhoto(View v) {
		// Unlike onClick, this countdown plays no sounds and leaves the button image as it is; it
		// disables the button only when the countdown ends.
		CountdownAnimation animation = new CountdownAnimation((AnimationDrawable) getResources().getDrawable(R.drawable.animationloading)) {
			@Override
			void onCountdownEnd() {
				photoButton.setEnabled(false);
				camera.takePicture(shutterCallback, rawPictureCallback,jpegCallback);
				animationView.setImageResource(R.drawable.detector00);
				
			}
		};
		animationView.setImageDrawable(animation);
		animation.start();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// After the default handling finishes this screen, the start screen is opened explicitly.
		Intent i = new Intent(this, Comenzar.class);
		startActivity(i);
		finish();
    }

	@Override
	public void onClick(View v) {
		// The button stays disabled until the save task, or a countdown that ends with no camera,
		// enables it again, so repeated taps cannot start a second capture.
		photoButton.setEnabled(false);
		photoButton.setImageResource(R.drawable.btn_det_on);
		
		int offset = 0;

		// Trace: at i = 0, search2 is scheduled at 0 ms and offset becomes 5000; at i = 1, detec
		// is scheduled at 5000 ms. The countdown below runs alongside these sounds.
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				scheduleSound(0, R.raw.search2, true);
			} else {
				scheduleSound(offset, R.raw.detec, false);
			}
			offset += 5000;
		}
	
		CountdownAnimation animation = new CountdownAnimation((AnimationDrawable) getResources().getDrawable(R.drawable.animationloading)){
			@Override
			void onCountdownEnd() throws Exception {
				// If this throws, the runnable in start catches the exception and calls
				// takePicture once more.
				camera.takePicture(shutterCallback, rawPictureCallback,jpegCallback);
			}
		};
		animationView.setImageDrawable(animation);
		animation.start();
    }
    
	/**
	 * Copies the frames of the given drawable and calls onCountdownEnd once, after the sum of all
	 * frame durations, or resets the detector if there is no camera by then. For example, 10
	 * frames of 100 ms fire after 1000 ms.
	 */
	public abstract class CountdownAnimation extends AnimationDrawable {
		Handler handler;

		public CountdownAnimation(AnimationDrawable aniDrawable) {
			// Each frame is copied with its own duration; the source drawable is never started.
			for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
				this.addFrame(aniDrawable.getFrame(i),aniDrawable.getDuration(i));
			}
		}

		@Override
		public void start() {
			super.start();
			handler = new Handler();
			// The end callback runs on this handler after the full duration, independently of how
			// the frames themselves are shown.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// With no camera (none opened, or released by onPause) no picture can be taken.
					if (camera == null) {
						resetDetector();
						return;
					}
					try {
						onCountdownEnd();
					} catch (Exception e) {
						camera.takePicture(shutterCallback,rawPictureCallback, jpegCallback);
					}

				}
			}, getTotalDuration());
		}

		abstract void onCountdownEnd() throws Exception;

		public long getTotalDuration() {
			// Frame durations are summed as an int and widened to long on return.
			int iDuration = 0;

			for (int i = 0; i < this.getNumberOfFrames(); i++) {
				iDuration += this.getDuration(i);
			}

			return iDuration;
		}
	}
	public void scheduleSound(int offset, final int resId, boolean first) {
		// resId is captured as a final value, so each runnable plays its own sound even though
		// pendingRunnable is reassigned.
		pendingRunnable = new Runnable() {
			@Override
			public void run() {
				soundResId = resId;
				playSound(soundResId);
			}
		};
		handler.postDelayed(pendingRunnable, offset);
		pendingRunnables.add(pendingRunnable);
	}
	public void playSound(int resId) {
		playResult = 0;
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float audioVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// SoundPool.load is asynchronous, so play returns 0 until loading ends; the loop calls
		// play again on the calling thread until it gets a stream ID.
		soundId = soundPool.load(this, resId, 1);
		// Retry until the sound has finished loading
		do {
			playResult = soundPool.play(soundId, audioVolume, audioVolume, 1,
					0, 1f);
		} while (playResult == 0);
	}
	private class SavePhotoTask extends AsyncTask<byte[], Void, Void> {
		@Override
		protected Void doInBackground(byte[]... jpeg)
		{
			try {
				
				// The preview stays stopped during processing; resetDetector restarts it.
				camera.stopPreview();				
				File externalStorageDir = Environment.getExternalStorageDirectory();
				
				// The JPEG bytes are written to temp.png, decoded, rotated, and then written back
				// to the same file as PNG.
				File TempDir = new File(externalStorageDir.getAbsolutePath() + "/GhostScanner/temp");
				TempDir.mkdirs();
				File imgTemp = new File(TempDir, "temp.png");
				FileOutputStream outStream = new FileOutputStream(imgTemp);
				outStream.write(jpeg[0]);
				outStream.flush();
				outStream.close();
				
				Bitmap bmp = BitmapFactory.decodeFile(imgTemp.getAbsolutePath());
				Matrix matrix = new Matrix();
				// A front camera is rotated by 270 degrees and a back camera by 90, which makes
				// the saved image portrait like the preview.
				if (cameraFacing==Camera.CameraInfo.CAMERA_FACING_FRONT) {
					matrix.postRotate(270);
				}else{
					matrix.postRotate(90);
				}
				Bitmap bmpCorrect = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				outStream = new FileOutputStream(imgTemp);
				bmpCorrect.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.close();
				
				int[] overlay = new int[2];
				// Receives the x and y of the ghost view on screen, in pixels.
				ghostImage.getLocationOnScreen(overlay);
				int imageWidth = ghostImage.getWidth();
				int imageHeight = ghostImage.getHeight();
				overlayBitmap = ((BitmapDrawable)ghostImage.getDrawable()).getBitmap();
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);				
				overlayBitmap = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
				// The photo is decoded again from the rotated PNG, so it is already upright.
				photoBitmap = BitmapFactory.decodeFile(imgTemp.getAbsolutePath());
				Matrix mtx = new Matrix();
				if (Build.MANUFACTURER.contains("amsung")) {
					matrix.postRotate(0);
					photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), mtx, true);
				}else{
					matrix.postRotate(270);
					photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), mtx, true);			
				}
				// A Canvas can only draw into a mutable bitmap, hence the ARGB_8888 copy.
				photoBitmap = photoBitmap.copy(Bitmap.Config.ARGB_8888, true);				
				overlayBitmap = ((BitmapDrawable)ghostImage.getDrawable()).getBitmap();
				overlayBitmap = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
				Bitmap transparentBitmap = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(transparentBitmap);
				Paint paint = new Paint();
				// The ghost is redrawn into a blank bitmap at alpha 75 of 255, which is about 29%
				// opacity.
				paint.setAlpha(75);
				tempCanvas.drawBitmap(overlayBitmap, 0, 0, paint);
				overlayBitmap = transparentBitmap.copy(Bitmap.Config.ARGB_8888, true);
				transparentBitmap.recycle();				
				// The ghost is scaled by the ratio of photo size to screen size: a 200 px wide
				// view on a 480 px wide screen over a 960 px wide photo gives 960 * 200 / 480 =
				// 400 px.
				overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, photoBitmap.getWidth() * imageWidth / metrics.widthPixels, photoBitmap.getHeight() * imageHeight / metrics.heightPixels, true);				
				Canvas canvas = new Canvas(photoBitmap);
				// The position uses the same ratio: a view at x = 100 on a 480 px screen lands at
				// 100 * 960 / 480 = 200 on a 960 px photo.
				canvas.drawBitmap(overlayBitmap, overlay[0] * photoBitmap.getWidth() / metrics.widthPixels, overlay[1] * photoBitmap.getHeight() / metrics.heightPixels, null);
				
				File photoDir=new File(externalStorageDir.getAbsolutePath() + "/GhostScanner/");
				photoDir.mkdirs();
				Time time = new Time();
				time.setToNow();
				// Names are unique only to the second, so a later save in the same second replaces
				// the file.
				String photoDate = time.format2445();
				String photoName = "img" + photoDate + ".jpg";
				File photoFile = new File(photoDir, photoName);
				FileOutputStream outStream2 = new FileOutputStream(photoFile);
				photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream2);
				outStream2.close();

				// Also save a copy as imgTemp.jpg
				TempDir = new File(externalStorageDir.getAbsolutePath() + "/GhostScanner/temp");
				TempDir.mkdirs();
				File aTempPhotoFile = new File(TempDir, "imgTemp.jpg");
				FileOutputStream aOutStream = new FileOutputStream(aTempPhotoFile);
				photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, aOutStream);
				aOutStream.close();

				// View changes and starting the next screen are posted to the UI thread. This is
				// skipped if onPause has already released the camera, here or by the time it runs.
				if (camera != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
								// onPause may run between the post and this runnable, so the
								// camera is checked again here.
								if (camera == null) return;
								resetDetector();
								Intent newActivity = new Intent(Detector.this,ResultadoDetector.class);
								startActivity(newActivity);
								finish();
						}
					});
				}

				Log.d("Detector", "onPictureTaken - wrote bytes: "
						+ jpeg.length + " to "
						+ imgTemp.getAbsolutePath());
				scanMediaFile(photoFile);
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				saveFailed();
			}
			catch (IOException e) {
				e.printStackTrace();
				saveFailed();
			}

			return(null);
		}

		/** Nothing was saved: the detector is ready for another try, and says so. */
		private void saveFailed() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resetDetector();
					Toast.makeText(context, "Photo not saved", Toast.LENGTH_LONG).show();
				}
			});
		}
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
