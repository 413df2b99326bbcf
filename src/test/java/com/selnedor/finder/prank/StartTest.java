/*
 * Exercises the start screen as Android launches it from the manifest, checking its banner and
 * buttons, its temp-folder handling, its loading dialog, its navigation and its back-button exit
 * flow. Each test gets its screen through launch(), and the AppTest helpers drive the looper and
 * follow the started activities.
 */
package com.selnedor.finder.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class StartTest extends AppTest {

	/** The start: the manifest's launcher entry, as Android resolves it. */
	static Comenzar launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selnedor.finder.prank");
		// Reading the class name from the resolved intent makes these tests follow whatever the
		// manifest marks as launcher; asSubclass throws if that class is not a Comenzar.
		Class<?> screen = Class.forName(launcher.getComponent().getClassName());
		return (Comenzar) start(screen.asSubclass(Comenzar.class), launcher);
	}

	@Test
	public void launcherEntryOpensStartScreenWithBannerAndButtons() throws Exception {
		Comenzar comenzar = launch();
		LinearLayout banner = (LinearLayout) comenzar.findViewById(R.id.hueco_banner);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertTrue(comenzar.findViewById(R.id.start).isShown());
		assertTrue(comenzar.findViewById(R.id.gallery).isShown());
	}

	@Test
	public void startScreenClearsTempFolderAndMakesNomedia() throws Exception {
		File temp = storage("GhostInYourPhoto2/temp");
		launch();
		assertTrue(new File(temp, ".nomedia").exists());
		// The file is made only after the first launch, so the second launch must be the one that
		// deletes it while keeping .nomedia.
		File old = new File(temp, "imgTemp.jpg");
		old.createNewFile();
		launch();
		assertFalse(old.exists());
		assertTrue(new File(temp, ".nomedia").exists());
	}

	@Test
	public void loadingDialogEndsWhenTheInterstitialFails() throws Exception {
		Comenzar comenzar = launch();
		ProgressDialog loading = comenzar.progressDialog;
		assertEquals("Loading...", shadowOf(loading).getMessage().toString());
		// The interstitial's failure arrives as a posted callback, so the looper is idled
		// repeatedly: at most 250 rounds of 20 ms, about 5 seconds, before asserting.
		for (int i = 0; i < 250 && loading.isShowing(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertFalse(loading.isShowing());
		assertTrue(AdManager.getInstance(comenzar).hasAdFailed());
	}

	@Test
	public void startAndGalleryButtonsOpenTheirScreens() throws Exception {
		Comenzar comenzar = launch();
		comenzar.findViewById(R.id.start).performClick();
		follow(comenzar, Elegir.class);
		assertTrue(comenzar.isFinishing());
		comenzar = launch();
		comenzar.findViewById(R.id.gallery).performClick();
		follow(comenzar, Galeria.class);
	}

	@Test
	public void backShowsNoticeAndExitDialogWhoseYesFinishes() throws Exception {
		Comenzar comenzar = launch();
		idle();
		comenzar.onBackPressed();
		assertEquals(1, Aviso.triggerCount);
		assertEquals(StarsDialogo.class.getName(),
				shadowOf(comenzar).getNextStartedActivity().getComponent().getClassName());
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to Exit?", shadowOf(exit).getMessage().toString());
		// The negative button must leave the screen running; only the positive one finishes it.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(comenzar.isFinishing());
		comenzar.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(comenzar.isFinishing());
	}
}
