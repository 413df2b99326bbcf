/*
 * Walks the app's photo path under Robolectric with native graphics: the menu, a camera or gallery
 * request, a crop to 5:7, and the Editar editor where ghosts and objects are added, selected,
 * moved, faded and deleted. It then follows the save to GhostInYourPhoto2/ and the Resultado
 * screen. Helpers feed results back into Elegir the way the other apps would, and build
 * MotionEvents with several pointers for the element gestures. TouchTracker, Vector2,
 * Elegir.copyStream and the rating prompt are also checked on their own.
 */
package com.selnedor.finder.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest extends AppTest {

	/**
	 * Starts at Comenzar and follows its start button to the Elegir menu.
	 */
	static Elegir menu() throws Exception {
		Comenzar comenzar = StartTest.launch();
		comenzar.findViewById(R.id.start).performClick();
		return follow(comenzar, Elegir.class);
	}

	/** Hands the crop request to the crop screen, and its result back to the menu. */
	static Editar cropAndEdit(Elegir elegir) {
		// The crop is started for a result with request code 3 and an aspect ratio of 5:7.
		ShadowActivity.IntentForResult crop = shadowOf(elegir).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		assertEquals(5, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(7, crop.intent.getIntExtra("aspectY", 0));
		// The real CropImage activity is built from that intent. Its result code and data are
		// delivered to Elegir as if it had finished.
		ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImage.class, crop.intent).setup().get());
		shadowOf(elegir).receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
		return follow(elegir, Editar.class);
	}

	/** A menu button that asks another app for a result: its action and request code. */
	static ShadowActivity.IntentForResult request(Elegir elegir, int button, String action, int requestCode) {
		elegir.findViewById(button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(elegir).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		assertEquals(requestCode, request.requestCode);
		return request;
	}

	/** The camera path: capture into the temp file, crop, editor. */
	static Editar editor() throws Exception {
		Elegir elegir = menu();
		// The camera request uses code 2 and asks the camera app to write into
		// GhostInYourPhoto2/temp/imgTemp.jpg.
		ShadowActivity.IntentForResult capture = request(elegir, R.id.take, MediaStore.ACTION_IMAGE_CAPTURE, 2);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(storage("GhostInYourPhoto2/temp/imgTemp.jpg").getAbsolutePath(), output.getPath());
		// The camera app's part is played by writing an 800x600 blue JPEG to the requested output
		// file.
		jpeg(new File(output.getPath()), 800, 600, Color.BLUE);
		shadowOf(elegir).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		Editar editar = cropAndEdit(elegir);
		// Elegir finishes once it has opened the editor.
		assertTrue(elegir.isFinishing());
		return editar;
	}

	static void add(Editar editar, View menuButton, ViewGroup menu, ViewGroup strip, int index) {
		// Opens the menu, picks its first entry to show the strip, and then taps item index inside
		// the strip's first child.
		menuButton.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(0).performClick();
		((ViewGroup) strip.getChildAt(0)).getChildAt(index).performClick();
	}

	static void addGhost(Editar editar, int index) {
		add(editar, editar.activatGhost, editar.linearAddFantasmas, editar.scroLLH, index);
	}

	static void addObject(Editar editar, int index) {
		add(editar, editar.addCartel, editar.linearAddObjetos, editar.scroLLH2, index);
	}

	static String tagAt(ViewGroup group, int index) {
		return (String) group.getChildAt(index).getTag();
	}

	static MotionEvent touch(int action, float... xy) {
		return touchFrom(0, action, xy);
	}

	/** Pointers with ids from firstId on, as when the lower ones have lifted. */
	static MotionEvent touchFrom(int firstId, int action, float... xy) {
		// Each pointer takes two values from xy, and a last odd value is dropped. Example:
		// (130,110,180,110) gives ids 0 and 1 at those points.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The event has x and y precision 1 and every other field 0.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void menuShowsRatingPromptOnceThenGoesOn() throws Exception {
		Elegir elegir = menu();
		// The first photo tap shows the rating prompt and stores primeraV as false. The second tap
		// only sets photoTake and starts nothing.
		elegir.findViewById(R.id.photo).performClick();
		started(elegir, StarsDialogo.class);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(elegir).getBoolean("primeraV", true));
		elegir.findViewById(R.id.photo).performClick();
		assertTrue(elegir.photoTake);
		assertNull(shadowOf(elegir).getNextStartedActivity());
		// With photoTake set, Back clears it and keeps the menu open; a later Back leaves for
		// Comenzar.
		elegir.onBackPressed();
		assertFalse(elegir.photoTake);
		assertFalse(elegir.isFinishing());
		elegir.findViewById(R.id.camera).performClick();
		started(elegir, Detector.class);
		Elegir again = menu();
		again.onBackPressed();
		started(again, Comenzar.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void ratingPromptOpensTheStoreOrCloses() throws Exception {
		Elegir elegir = menu();
		elegir.findViewById(R.id.camera).performClick();
		StarsDialogo stars = follow(elegir, StarsDialogo.class);
		assertEquals(stars.getString(R.string.pregunta), ((TextView) stars.findViewById(R.id.contenido)).getText().toString());
		assertEquals(stars.getString(R.string.no), ((Button) stars.findViewById(R.id.btn_no)).getText().toString());
		Button rate = (Button) stars.findViewById(R.id.btn_rate);
		assertEquals(stars.getString(R.string.rate), rate.getText().toString());
		// The prompt ignores the Back key and stays open.
		stars.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		stars.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(stars.isFinishing());
		rate.performClick();
		Intent market = shadowOf(stars).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Rate opens the store page for the app's package and finishes the prompt.
		assertEquals("market://details?id=com.selnedor.finder.prank", market.getData().toString());
		assertTrue(stars.isFinishing());
		StarsDialogo other = start(StarsDialogo.class);
		other.findViewById(R.id.btn_no).performClick();
		assertTrue(other.isFinishing());
		assertNull(shadowOf(other).getNextStartedActivity());
		// checkActivities(true) makes starting an activity that nothing handles throw. Rate must
		// still close the prompt in that case.
		shadowOf(stars.getApplication()).checkActivities(true);
		StarsDialogo noStore = start(StarsDialogo.class);
		noStore.findViewById(R.id.btn_rate).performClick();
		assertTrue(noStore.isFinishing());
	}

	@Test
	public void cameraPhotoIsCroppedAndOpensTheEditor() throws Exception {
		Editar editar = editor();
		// Width over height must be 5/7 within 0.01. The height stays at the capture's 600, so the
		// width is about 428.
		assertEquals(5.0 / 7, editar.photo.getWidth() / (double) editar.photo.getHeight(), 0.01);
		assertEquals(600, editar.photo.getHeight());
		backGoesHome(editar, editar.foto);
	}

	@Test
	public void galleryPhotoIsCopiedCroppedAndEdited() throws Exception {
		Elegir elegir = menu();
		ShadowActivity.IntentForResult pick = request(elegir, R.id.archive, Intent.ACTION_PICK, 1);
		// After a cancelled pick, no crop starts and the menu stays open.
		shadowOf(elegir).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(startedOrNull(elegir, CropImage.class));
		assertFalse(elegir.isFinishing());

		pick = request(elegir, R.id.archive, Intent.ACTION_PICK, 1);
		File picked = jpeg(storage("DCIM/ghost.jpg"), 1000, 1000, Color.GREEN);
		// The picked file comes back as a file Uri. It still exists afterwards because the app
		// works on a copy.
		shadowOf(elegir).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Editar editar = cropAndEdit(elegir);
		assertEquals(1000, editar.photo.getHeight());
		assertEquals(5.0 / 7, editar.photo.getWidth() / (double) editar.photo.getHeight(), 0.01);
		assertTrue(picked.exists());
	}

	@Test
	public void editorAddsSelectsAndDeletesElements() throws Exception {
		Editar editar = editor();
		// The asserts expect tags made of a running number and f for a ghost or o for an object.
		// The element added last is current, and choosing an item hides its strip.
		addGhost(editar, 2);
		assertEquals(View.GONE, editar.linearScroll.getVisibility());
		addObject(editar, 1);
		assertEquals(View.GONE, editar.linearScroll2.getVisibility());
		assertEquals("1f", tagAt(editar.elementsFrame, 0));
		assertEquals("2o", tagAt(editar.elementsFrame, 1));
		assertEquals("1f", editar.elementos.get(0).getTag());
		assertEquals("2o", editar.elementos.get(1).getTag());
		assertEquals("1f", tagAt(editar.linEditar, 0));
		assertEquals("2o", editar.tag);

		// Choosing 1f from the list makes it current and moves its view to the top of
		// elementsFrame, index 1.
		editar.linEditar.getChildAt(0).performClick();
		assertEquals("1f", editar.tag);
		assertEquals("1f", tagAt(editar.elementsFrame, 1));

		// dropElements deletes the current element and makes the remaining one current. When none
		// is left, the list is empty and the tag is cleared.
		editar.dropElements(null);
		assertEquals(1, editar.elementsFrame.getChildCount());
		assertEquals(1, editar.elementos.size());
		assertEquals("2o", tagAt(editar.linEditar, 0));
		assertEquals("2o", editar.tag);
		editar.dropElements(null);
		assertEquals(0, editar.elementsFrame.getChildCount());
		assertEquals(0, editar.linEditar.getChildCount());
		assertEquals("", editar.tag);
	}

	@Test
	public void elementMovesWithOneFingerAndScalesAndTurnsWithTwo() throws Exception {
		Editar editar = editor();
		addGhost(editar, 0);
		ElementView element = (ElementView) editar.elementsFrame.getChildAt(0);
		float[] before = new float[9], after = new float[9];
		element.matrix.getValues(before);
		// Down at (100,100), then moves to (110,100), (130,110) and (300,110). The asserts expect
		// a net shift of (20,10), so only the step from (110,100) to (130,110) moves the element
		// and the jump to (300,110) adds nothing.
		element.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		element.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 100));
		element.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 110));
		element.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 110));
		element.matrix.getValues(after);
		assertEquals(before[Matrix.MTRANS_X] + 20, after[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] + 10, after[Matrix.MTRANS_Y], 0.01);

		// ACTION_POINTER_DOWN with pointer index 1 in the action's index bits: the second finger
		// lands.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		element.dispatchTouchEvent(touch(pointerDown, 130, 110, 180, 110));
		element.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 110, 180, 110));
		// Finger 1 moves from (180,110) to (180,160). The vector from finger 0 goes from (50,0) to
		// (50,50), its length from 50 to 70.7, and it turns by 45 degrees. The matrix then holds a
		// scale of sqrt 2 and an angle of 45 degrees.
		element.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 110, 180, 160));
		element.matrix.getValues(after);
		// The scale is the length of the matrix's first column (MSCALE_X, MSKEW_Y), and its angle
		// is the rotation.
		assertEquals(Math.sqrt(2), Math.hypot(after[Matrix.MSCALE_X], after[Matrix.MSKEW_Y]), 0.01);
		assertEquals(45, Math.toDegrees(Math.atan2(after[Matrix.MSKEW_Y], after[Matrix.MSCALE_X])), 0.1);

		// After finger 0 lifts, the remaining pointer keeps id 1. The one-finger path follows that
		// id, so the move from (180,160) to (190,165) shifts the element by (10,5).
		element.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 130, 110, 180, 160));
		element.dispatchTouchEvent(touchFrom(1, MotionEvent.ACTION_MOVE, 180, 160));
		element.dispatchTouchEvent(touchFrom(1, MotionEvent.ACTION_MOVE, 190, 165));
		float[] moved = new float[9];
		element.matrix.getValues(moved);
		assertEquals(after[Matrix.MTRANS_X] + 10, moved[Matrix.MTRANS_X], 0.01);
		assertEquals(after[Matrix.MTRANS_Y] + 5, moved[Matrix.MTRANS_Y], 0.01);
	}

	@Test
	public void menusStripsAndPanelsOpenCloseAndScroll() throws Exception {
		Editar editar = editor();
		editar.findViewById(R.id.activatGhost).performClick();
		assertEquals(View.VISIBLE, editar.linearAddFantasmas.getVisibility());
		editar.findViewById(R.id.activatGhost).performClick();
		assertEquals(View.GONE, editar.linearAddFantasmas.getVisibility());
		editar.findViewById(R.id.addCartel).performClick();
		assertEquals(View.VISIBLE, editar.linearAddObjetos.getVisibility());
		editar.linearAddObjetos.getChildAt(1).performClick();
		assertEquals(View.GONE, editar.linearAddObjetos.getVisibility());
		editar.findViewById(R.id.activatGhost).performClick();
		editar.linearAddFantasmas.getChildAt(1).performClick();
		assertEquals(View.GONE, editar.linearAddFantasmas.getVisibility());

		// The der and izq buttons scroll the ghost strip to the right and back to 0; idle lets the
		// posted scrolls run.
		editar.doActivate(null);
		idle();
		editar.findViewById(R.id.der).performClick();
		idle();
		assertTrue(editar.scroLLH.getScrollX() > 0);
		editar.findViewById(R.id.izq).performClick();
		idle();
		assertEquals(0, editar.scroLLH.getScrollX());

		// doScroll3 toggles linearScroll3 between visible and gone.
		editar.doScroll3(null);
		assertEquals(View.VISIBLE, editar.linearScroll3.getVisibility());
		editar.doScroll3(null);
		assertEquals(View.GONE, editar.linearScroll3.getVisibility());
		editar.findViewById(R.id.exCerrar).performClick();
		assertEquals(View.GONE, editar.textPanel.getVisibility());
	}

	@Test
	public void transparencyAndOkSaveTheComposedPhoto() throws Exception {
		Editar editar = editor();
		addObject(editar, 0);
		addGhost(editar, 0);
		editar.findViewById(R.id.imProgress).performClick();
		assertEquals(View.VISIBLE, editar.linearTama.getVisibility());
		// The seek bar starts at 255, fully opaque. Setting it to 100 sets Editar.alpha and both
		// listed elements to 100.
		assertEquals(255, editar.seekTam.getProgress());
		editar.seekTam.setProgress(100);
		assertEquals(100, Editar.alpha);
		assertEquals(100, editar.elementos.get(0).getAlpha());
		assertEquals(100, editar.elementos.get(1).getAlpha());
		// This drops the ghost, the element added last and so the current one, leaving the object
		// as the only view in elementsFrame.
		editar.dropElements(null);
		idle();

		ElementView object = (ElementView) editar.elementsFrame.getChildAt(0);
		// The object's bitmap centre is mapped through its matrix into frame coordinates, which
		// the asserts treat as pixels of the saved photo.
		float[] centre = { object.bitmap.getWidth() / 2f, object.bitmap.getHeight() / 2f };
		object.matrix.mapPoints(centre);
		Time now = new Time();
		now.setToNow();
		// A folder with the name the photo is about to get, such as img19700101T000000.jpg, makes
		// the save fail. OK then shows a toast, starts nothing and stays open.
		File blocked = storage("GhostInYourPhoto2/img" + now.format2445() + ".jpg");
		assertTrue(blocked.mkdirs());
		editar.findViewById(R.id.ok).performClick();
		assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
		assertNull(startedOrNull(editar, Resultado.class));
		assertFalse(editar.isFinishing());
		assertTrue(blocked.delete());
		editar.findViewById(R.id.ok).performClick();
		Intent result = started(editar, Resultado.class);
		// The editor sends tam=false to the result screen.
		assertFalse(result.getBooleanExtra("tam", true));
		File[] saved = storage("GhostInYourPhoto2").listFiles((dir, name) -> name.matches("img\\d{8}T\\d{6}\\.jpg"));
		assertEquals(1, saved.length);
		Bitmap photo = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
		// On the object the pixel is clearly mixed with red, while 60 px below it the blue photo
		// shows unchanged.
		int onObject = photo.getPixel((int) centre[0], (int) centre[1]);
		int beside = photo.getPixel((int) centre[0], (int) centre[1] + 60);
		assertTrue(Color.red(onObject) > 60 && Color.blue(onObject) < 200);
		assertTrue(Color.red(beside) < 30 && Color.blue(beside) > 200);
		// The temp copy is written at the same width as the saved photo.
		assertEquals(photo.getWidth(), BitmapFactory.decodeFile(storage("GhostInYourPhoto2/temp/imgTemp.jpg").getAbsolutePath()).getWidth());
	}

	@Test
	public void resultShowsSharesAndLeaves() throws Exception {
		Editar editar = editor();
		// OK with no elements added still saves and opens Resultado.
		editar.findViewById(R.id.ok).performClick();
		File older = jpeg(storage("GhostInYourPhoto2/img19691231T000000.jpg"), 10, 10, Color.RED);
		Intent toResult = started(editar, Resultado.class);
		Resultado resultado = start(Resultado.class, toResult);
		// Resultado starts the rating prompt as it opens.
		started(resultado, StarsDialogo.class);
		Bitmap shown = ((BitmapDrawable) resultado.photoView.getDrawable()).getBitmap();
		// The shown bitmap is as wide as the editor's photo frame.
		assertEquals(editar.photoFrame.getWidth(), shown.getWidth());
		sharesNewestAndLeaves(resultado, older);
		Resultado back = start(Resultado.class, toResult);
		backGoesHome(back, back.photoView);
		assertTrue(back.isFinishing());
	}

	@Test
	public void touchTrackerDropsJumpsClearsLiftedPointersAndGivesDeltas() {
		TouchTracker tracker = new TouchTracker(2);
		tracker.handleTouch(touch(MotionEvent.ACTION_DOWN, 100, 100));
		assertEquals(0, tracker.getDelta(0).length(), 0);
		tracker.handleTouch(touch(MotionEvent.ACTION_MOVE, 100, 100));
		// A down, a move to the same point, then a move to (103,104) give a delta of (3,4). The
		// 80-pixel jump to y=184 gives 0, and the next step to 190 counts 6 from the point it
		// jumped to.
		tracker.handleTouch(touch(MotionEvent.ACTION_MOVE, 103, 104));
		assertEquals(3, tracker.getDelta(0).getX(), 0);
		assertEquals(4, tracker.getDelta(0).getY(), 0);
		tracker.handleTouch(touch(MotionEvent.ACTION_MOVE, 103, 184));
		assertEquals(0, tracker.getDelta(0).length(), 0);
		tracker.handleTouch(touch(MotionEvent.ACTION_MOVE, 103, 190));
		assertEquals(6, tracker.getDelta(0).getY(), 0);
		// After the up, the pointer is gone, the count is 0, and a delta asked for a missing
		// pointer is 0.
		tracker.handleTouch(touch(MotionEvent.ACTION_UP, 103, 190));
		assertFalse(tracker.hasPointer(0));
		assertEquals(0, tracker.getPointerCount());
		assertEquals(0, tracker.getDelta(0).length(), 0);
	}

	@Test
	public void vectorsTurnByTheSignedAngleAndZeroNormalizesToZero() {
		// angleBetween is signed and ignores length: (0,1) to (1,0) is -π/2, and (0,3) to (-5,0)
		// is +π/2.
		assertEquals(-Math.PI / 2, Vector2.angleBetween(new Vector2(0, 1), new Vector2(1, 0)), 1e-6);
		assertEquals(Math.PI / 2, Vector2.angleBetween(new Vector2(0, 3), new Vector2(-5, 0)), 1e-6);
		// Normalizing the zero vector gives zero rather than NaN.
		Vector2 zero = Vector2.normalize(new Vector2());
		assertEquals(0, zero.getX(), 0);
		assertEquals(0, zero.getY(), 0);
		assertEquals(1, Vector2.normalize(new Vector2(3, 4)).length(), 1e-6);
	}

	@Test
	public void copyStreamCopiesEveryChunk() throws Exception {
		// 2500 bytes holding i mod 256, so any dropped, repeated or reordered chunk changes the
		// copy.
		byte[] data = new byte[2500];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Elegir.copyStream(new ByteArrayInputStream(data), out);
		assertTrue(java.util.Arrays.equals(data, out.toByteArray()));
	}
}
