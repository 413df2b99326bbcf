package com.selnedor.finder.prank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** Shared set-up: mounted storage, a fresh AdManager, and the way the app starts a screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field instance = AdManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Aviso.triggerCount = 0;
		Aviso.adNetworks = new String[] { "admob" };
		Aviso.bannerSettings = new String[] { "admob" };
	}

	static File storage(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent with which the activity started the expected screen (the notice may come first). */
	static Intent started(Activity from, Class<?> expected) {
		Intent next = startedOrNull(from, expected);
		if (next == null) {
			throw new AssertionError(expected.getSimpleName() + " was not started");
		}
		return next;
	}

	static Intent startedOrNull(Activity from, Class<?> expected) {
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null;) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName())) {
				return next;
			}
		}
		return null;
	}

	/** Starts the screen that the activity started, as Android would. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return start(expected, started(from, expected));
	}

	/**
	 * A result screen: its banner is in place, Share sends the newest photo saved beside the older one
	 * in a chooser, Gallery and Home leave.
	 */
	static void sharesNewestAndLeaves(Activity result, File older) {
		org.junit.Assert.assertEquals(1, ((android.view.ViewGroup) result.findViewById(R.id.hueco_banner)).getChildCount());
		result.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(result).getNextStartedActivity();
		org.junit.Assert.assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		org.junit.Assert.assertEquals(Intent.ACTION_SEND, share.getAction());
		File sent = new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		org.junit.Assert.assertEquals(older.getParentFile(), sent.getParentFile());
		org.junit.Assert.assertTrue(sent.getName().matches("img\\d{8}T\\d{6}\\.jpg") && !sent.equals(older));
		result.findViewById(R.id.gallery).performClick();
		started(result, Galeria.class);
		result.findViewById(R.id.home).performClick();
		started(result, Comenzar.class);
	}

	/** Back goes home, and the photo's view no longer draws the bitmap that Back recycles. */
	static void backGoesHome(Activity screen, android.widget.ImageView photo) {
		screen.onBackPressed();
		photo.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
		started(screen, Comenzar.class);
	}

	/** A real JPEG of one colour, as a camera or the gallery would hand it. */
	static File jpeg(File file, int width, int height, int color) throws Exception {
		file.getParentFile().mkdirs();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		return controller.setup().get();
	}

	static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}
}
