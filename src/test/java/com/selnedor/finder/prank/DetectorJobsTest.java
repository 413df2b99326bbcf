/*
 * Drives the ghost-detector path under Robolectric with native graphics. The menu's camera button
 * opens Detector, a tap runs a three-second countdown, and then a JPEG is handed to the app's
 * picture callback. The ghost-merged photo saved in GhostScanner/, the media scan and the result
 * screen are then checked. Other cases cover a write that fails, the scanner splash, the older
 * copies of the screens, the choice of preview size and the countdown length. Every case starts
 * from AppTest's reset of AdManager and Aviso.
 */
package com.selnedor.finder.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectorJobsTest extends AppTest {

	/**
	 * Moves the main looper's clock forward and runs the posted and delayed tasks that fall due in
	 * that time.
	 */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The menu's Detector button, past the rating prompt, with a back camera. */
	static Detector detector() throws Exception {
		// Registers a camera with id 0 so that Camera.open finds one. The first case clears it
		// later to reach the no-camera path.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Elegir elegir = PhotoJobsTest.menu();
		// Marks the rating prompt as already shown, so the camera button goes straight to Detector
		// instead of StarsDialogo.
		PreferenceManager.getDefaultSharedPreferences(elegir).edit().putBoolean("primeraV", false).commit();
		elegir.findViewById(R.id.camera).performClick();
		return follow(elegir, Detector.class);
	}

	/** A tap, the countdown, and the camera's JPEG handed to the app's callback, until the detector is done with it. */
	static Detector detectGhost(Detector detector, int photoColor) throws Exception {
		// The app's callback is kept aside and a recorder takes its place. The camera then only
		// records that a picture was asked for, and the JPEG is delivered by hand later.
		Camera.PictureCallback appCallback = detector.jpegCallback;
		final boolean[] taken = { false };
		detector.jpegCallback = (data, camera) -> taken[0] = true;
		detector.photoButton.performClick();
		assertFalse(detector.photoButton.isEnabled());
		assertEquals(R.drawable.btn_det_on, shadowOf(detector.photoButton.getDrawable()).getCreatedFromResId());
		idle();
		assertTrue(shadowOf(detector.soundPool).wasResourcePlayed(R.raw.search2));
		assertFalse(shadowOf(detector.soundPool).wasResourcePlayed(R.raw.detec));
		// 2990 ms and then 20 ms more bracket the 3000 ms countdown: no picture is asked for
		// before it ends, and one is asked for right after.
		idleFor(2990);
		assertFalse(taken[0]);
		idleFor(20);
		assertTrue(taken[0]);
		idleFor(2000);
		assertTrue(shadowOf(detector.soundPool).wasResourcePlayed(R.raw.detec));
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(photoColor);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		// A 640x480 JPEG of one colour goes to the app's own callback as the camera's data.
		appCallback.onPictureTaken(jpeg.toByteArray(), detector.camera);
		// The picture is processed off the main thread. This polls up to 300 times at 20 ms, about
		// 6 s, until the button is enabled again, idling the looper each time so posted results
		// run.
		for (int i = 0; i < 300 && !detector.photoButton.isEnabled(); i++) {
			Thread.sleep(20);
			idle();
		}
		return detector;
	}

	@Test
	public void detectorHidesAGhostAndMergesItIntoThePicture() throws Exception {
		Detector detector = detector();
		assertTrue(shadowOf(detector.camera).isPreviewing());
		assertEquals(640, detector.camera.getParameters().getPreviewSize().width);
		assertEquals(640, detector.camera.getParameters().getPictureSize().width);
		// The ghost resource is one of six, picked when the screen opens.
		assertTrue(Arrays.asList(R.drawable.fantasma1, R.drawable.fantasma2, R.drawable.fantasma3, R.drawable.fantasma4,
				R.drawable.fantasma5, R.drawable.fantasma6).contains(detector.ghostResId));
		assertEquals(detector.findViewById(R.id.imageCenter1), detector.ghostImage);
		assertEquals(View.INVISIBLE, detector.ghostImage.getVisibility());


		detectGhost(detector, Color.RED);
		started(detector, ResultadoDetector.class);
		// Saved names are img, then date and time as yyyyMMddTHHmmss, then .jpg.
		File[] saved = storage("GhostScanner").listFiles((dir, name) -> name.matches("img\\d{8}T\\d{6}\\.jpg"));
		assertEquals(1, saved.length);
		Bitmap photo = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
		// The 640x480 landscape picture is saved as a 480x640 portrait photo.
		assertEquals(480, photo.getWidth());
		assertEquals(640, photo.getHeight());
		int[] ghostAt = new int[2];
		detector.ghostImage.getLocationOnScreen(ghostAt);
		int screenWidth = detector.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = detector.getResources().getDisplayMetrics().heightPixels;
		// The ghost's centre on screen is scaled into photo pixels by 480/screenWidth and
		// 640/screenHeight. Example: a centre x of 240 on a 480-wide screen gives 240*480/480 =
		// 240.
		int ghostX = (ghostAt[0] + detector.ghostImage.getWidth() / 2) * 480 / screenWidth;
		int ghostY = (ghostAt[1] + detector.ghostImage.getHeight() / 2) * 640 / screenHeight;
		// More blue at the ghost than in the corner shows the ghost was blended into the red
		// picture only where it stands.
		assertTrue(Color.blue(photo.getPixel(ghostX, ghostY)) > 40);
		assertTrue(Color.blue(photo.getPixel(5, 5)) < 30);
		assertEquals(480, BitmapFactory.decodeFile(storage("GhostScanner/temp/imgTemp.jpg").getAbsolutePath()).getWidth());
		// The media-scan broadcast comes from another thread; this waits up to 250 x 20 ms for it.
		List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = 0; i < 250 && scans.isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals(saved[0].getAbsolutePath(), scans.get(0).getData().getPath());

		// With no camera registered, camera stays null. A tap still ends with the button enabled
		// after 3 s, and Back returns home.
		ShadowCamera.clearCameraInfo();
		Detector noCamera = start(Detector.class);
		assertNull(noCamera.camera);
		noCamera.photoButton.performClick();
		idleFor(3000);
		assertTrue(noCamera.photoButton.isEnabled());
		noCamera.onBackPressed();
		started(noCamera, Comenzar.class);
	}

	@Test
	public void detectorThatCannotWriteThePhotoIsReadyAgain() throws Exception {
		// A plain file named temp, where the temp folder belongs, makes the write fail. The
		// detector then stays open, keeps previewing, turns the button off and shows a toast.
		assertTrue(storage("GhostScanner").mkdirs() && storage("GhostScanner/temp").createNewFile());
		Detector detector = detectGhost(detector(), Color.RED);
		assertFalse(detector.isFinishing());
		assertTrue(shadowOf(detector.camera).isPreviewing());
		assertEquals(R.drawable.btn_det_off, shadowOf(detector.photoButton.getDrawable()).getCreatedFromResId());
		assertEquals("Photo not saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detectorResultShowsSharesAndLeaves() throws Exception {
		Detector detector = detectGhost(detector(), Color.GREEN);
		// A second photo in the same folder, with an earlier name, checks that Share sends the
		// detector's photo and not just any file there.
		File older = jpeg(storage("GhostScanner/img19691231T000000.jpg"), 10, 10, Color.RED);
		Intent toResult = started(detector, ResultadoDetector.class);
		ResultadoDetector result = start(ResultadoDetector.class, toResult);
		assertEquals(480, ((BitmapDrawable) result.photoView.getDrawable()).getBitmap().getWidth());
		sharesNewestAndLeaves(result, older);
		// Back is checked on a new screen started from the same intent.
		ResultadoDetector back = start(ResultadoDetector.class, toResult);
		backGoesHome(back, back.photoView);
	}

	@Test
	public void scannerInfoFadesIntoTheDetectorAndBackGoesHome() throws Exception {
		Elegir elegir = PhotoJobsTest.menu();
		elegir.findViewById(R.id.scanner).performClick();
		Splash splash = follow(elegir, Splash.class);
		splash.findViewById(R.id.close).performClick();
		// Closing the info starts nothing at once; Detector starts only after the one-second fade.
		assertNull(startedOrNull(splash, Detector.class));
		idleFor(1000);
		assertEquals(View.GONE, splash.findViewById(R.id.info).getVisibility());
		started(splash, Detector.class);
		Splash other = start(Splash.class);
		other.onBackPressed();
		started(other, Comenzar.class);
	}

	@Test
	public void olderCopiesOpenAndDoTheirJobs() throws Exception {
		// This copy of the splash does the same on close, but its Back goes to Elegir.
		CopyOfSplash splash = start(CopyOfSplash.class);
		splash.findViewById(R.id.close).performClick();
		idleFor(1000);
		started(splash, Detector.class);
		CopyOfSplash other = start(CopyOfSplash.class);
		other.onBackPressed();
		started(other, Elegir.class);

		jpeg(storage("GhostInYourPhoto2/temp/imgTemp.jpg"), 50, 70, Color.BLUE);
		jpeg(storage("GhostInYourPhoto2/img19700101T000000.jpg"), 50, 70, Color.BLUE);
		jpeg(storage("GhostScanner/temp/imgTemp.jpg"), 60, 80, Color.RED);
		jpeg(storage("GhostScanner/img19700101T000000.jpg"), 60, 80, Color.RED);
		// tam=false is passed explicitly to the copy of the photo result screen.
		Intent noSize = new Intent(RuntimeEnvironment.getApplication(), CopyOfResultado.class).putExtra("tam", false);
		CopyOfResultado copy = start(CopyOfResultado.class, noSize);
		// The shown bitmap is 50 wide, the width of the prepared GhostInYourPhoto2 images.
		assertEquals(50, ((BitmapDrawable) copy.photoView.getDrawable()).getBitmap().getWidth());
		sharesNewestAndLeaves(copy, jpeg(storage("GhostInYourPhoto2/img19691231T000000.jpg"), 5, 5, Color.RED));
		backGoesHome(copy, copy.photoView);
		CopyOfResultadoDetector detectorCopy = start(CopyOfResultadoDetector.class);
		assertEquals(60, ((BitmapDrawable) detectorCopy.photoView.getDrawable()).getBitmap().getWidth());
		sharesNewestAndLeaves(detectorCopy, jpeg(storage("GhostScanner/img19691231T000000.jpg"), 5, 5, Color.RED));
		backGoesHome(detectorCopy, detectorCopy.photoView);
		// the second copy's showInterstitial finds the failed load of the first: the notice instead
		assertEquals(1, Aviso.triggerCount);
	}

	@Test
	public void previewSizeMatchesTheRatioElseTheNearestHeight() {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Camera camera = Camera.open(0);
		// Adds 1280x720 to the camera's sizes, so the two view shapes below choose different
		// sizes.
		shadowOf(camera.getParameters()).addSupportedPreviewSize(1280, 720);
		CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication(),
				new SurfaceView(RuntimeEnvironment.getApplication()));
		preview.setCamera(camera);
		// For a 640x480 view the chosen preview is 640 wide; for a 480x640 view it is 1280 wide.
		preview.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		assertEquals(640, preview.previewSize.width);
		preview.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		assertEquals(1280, preview.previewSize.width);
		// 1280x720 previews need a 1280x720 picture too; the camera here has none
		assertEquals(640, camera.getParameters().getPreviewSize().width);
		assertEquals(480, camera.getParameters().getPictureSize().height);
	}

	@Test
	public void countdownLastsAsLongAsItsFrames() throws Exception {
		Detector detector = start(Detector.class);
		AnimationDrawable frames = (AnimationDrawable) detector.getResources().getDrawable(R.drawable.animationloading);
		// The countdown's length is the sum of its frames' durations: 3000 ms for animationloading
		// and 0 for an empty AnimationDrawable.
		assertEquals(3000, detector.new CountdownAnimation(frames) {
			@Override
			void onCountdownEnd() {
			}
		}.getTotalDuration());
		assertEquals(0, detector.new CountdownAnimation(new AnimationDrawable()) {
			@Override
			void onCountdownEnd() {
			}
		}.getTotalDuration());
	}
}
