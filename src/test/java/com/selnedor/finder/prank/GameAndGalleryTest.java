/*
 * Checks the tap game and the gallery under Robolectric with native graphics. The game is reached
 * from the menu through its info screen. Its surface callbacks are called by hand to start and
 * stop the GameLoopThread. Frames are drawn straight into a bitmap with drawFrame, so the ghost is
 * found by its first non-black pixel. A proxy SurfaceHolder shows the loop posting frames by
 * itself. The gallery case sets last-modified times so the expected order does not depend on names
 * or folders.
 */
package com.selnedor.finder.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.selnedor.finder.prank.util.GameLoopThread;
import com.selnedor.finder.prank.util.VistaJuego;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameAndGalleryTest extends AppTest {

	/**
	 * Looks through every live thread; a GameLoopThread that is still listed means the loop was
	 * not joined.
	 */
	static boolean gameLoopRunning() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread instanceof GameLoopThread);
	}

	/** Where the game drew the ghost on a black screen: its first lit pixel. */
	static Point ghostOn(VistaJuego game, Bitmap screen) {
		// drawFrame paints black first, so an earlier frame leaves nothing behind in the bitmap.
		game.drawFrame(new Canvas(screen));
		// The scan goes row by row, so the point is the leftmost lit pixel of the ghost's top lit
		// row.
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				if (screen.getPixel(x, y) != Color.BLACK) {
					return new Point(x, y);
				}
			}
		}
		throw new AssertionError("no ghost drawn");
	}

	static void tap(View view, int x, int y) {
		// VistaJuego counts only the down event; the up is there to complete the gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void prankGameOpensAfterTheInfoAndEndsWithAScreenFullOfGhost() throws Exception {
		Elegir elegir = PhotoJobsTest.menu();
		elegir.findViewById(R.id.prank).performClick();
		PrincipalJuego info = follow(elegir, PrincipalJuego.class);
		assertEquals(1, ((ViewGroup) info.findViewById(R.id.hueco_banner)).getChildCount());
		info.findViewById(R.id.tap_game).performClick();
		// While the info panel shows, tap_game opens nothing. After close and a one-second fade,
		// it opens PrankGame.
		assertNull(startedOrNull(info, PrankGame.class));
		info.findViewById(R.id.close).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, info.findViewById(R.id.info).getVisibility());
		info.findViewById(R.id.tap_game).performClick();
		PrankGame prank = follow(info, PrankGame.class);

		VistaJuego game = prank.vistaJuego;
		// Creating the surface must start a loop thread, and destroying it must end that thread.
		for (SurfaceHolder.Callback callback : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(game.getHolder());
			assertTrue(gameLoopRunning());
			callback.surfaceDestroyed(game.getHolder());
			assertFalse(gameLoopRunning());
		}

		Bitmap screen = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
		Point ghost = ghostOn(game, screen);
		// This aims half a screen away from the ghost, wrapping with %, so the press misses. The
		// next frame must show the ghost where it was.
		tap(game, (ghost.x + game.getWidth() / 2) % game.getWidth(), (ghost.y + game.getHeight() / 2) % game.getHeight());
		assertEquals(ghost, ghostOn(game, screen));
		for (int caught = 0; caught < 5; caught++) {
			ghost = ghostOn(game, screen);
			// Ten pixels below the first lit pixel is inside the ghost's rectangle, so each press
			// is a catch and the ghost moves. On the fifth catch it is drawn over the whole
			// screen.
			tap(game, ghost.x, ghost.y + 10);
			assertNotEquals(ghost, ghostOn(game, screen));
		}
		int width = game.getWidth(), height = game.getHeight();
		// Points 5 px inside each edge are lit only when the ghost is stretched over the whole
		// canvas.
		for (Point edge : new Point[] { new Point(5, height / 2), new Point(width - 5, height / 2),
				new Point(width / 2, 5), new Point(width / 2, height - 5) }) {
			assertNotEquals(Color.BLACK, screen.getPixel(edge.x, edge.y));
		}

		prank.onBackPressed();
		started(prank, Comenzar.class);
		assertTrue(prank.isFinishing());
	}

	@Test
	public void gameLoopDrawsFramesUntilStopped() throws Exception {
		Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		// Waits for three frames to be posted.
		CountDownLatch posted = new CountDownLatch(3);
		// A dynamic proxy implements SurfaceHolder. lockCanvas returns a canvas over the bitmap,
		// unlockCanvasAndPost counts down, and every other call returns null.
		SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						return new Canvas(screen);
					}
					if (method.getName().equals("unlockCanvasAndPost")) {
						posted.countDown();
					}
					return null;
				});
		// getHolder is overridden so that anything asking this view for its holder gets the proxy.
		VistaJuego game = new VistaJuego(RuntimeEnvironment.getApplication()) {
			@Override
			public SurfaceHolder getHolder() {
				return surface;
			}
		};
		game.surfaceCreated(surface);
		assertTrue(posted.await(5, TimeUnit.SECONDS));
		game.surfaceDestroyed(surface);
		assertFalse(gameLoopRunning());
		// moveGhost picks x below the width minus the ghost width. With a ghost smaller than
		// 320x470, its right edge is at most 318, so column 319 and likewise row 469 stay black.
		assertEquals(Color.BLACK, screen.getPixel(319, 469));
	}

	@Test
	public void galleryListsBothFoldersNewestFirstAndOpensEmptyWithoutThem() throws Exception {
		// No folders exist yet, so the gallery opens with no photos.
		Galeria empty = start(Galeria.class);
		assertEquals(0, empty.photoList.getChildCount());

		File oldest = jpeg(storage("GhostInYourPhoto2/img19700101T000001.jpg"), 20, 20, Color.BLUE);
		File newest = jpeg(storage("GhostScanner/img19700101T000002.jpg"), 20, 20, Color.RED);
		File middle = jpeg(storage("GhostInYourPhoto2/img19700101T000003.jpg"), 20, 20, Color.GREEN);
		// The times put the GhostScanner photo first even though its name sorts second, and they
		// mix the two folders.
		oldest.setLastModified(1_000_000_000_000L);
		middle.setLastModified(1_100_000_000_000L);
		newest.setLastModified(1_200_000_000_000L);
		Comenzar comenzar = StartTest.launch();
		comenzar.findViewById(R.id.gallery).performClick();
		Galeria gallery = follow(comenzar, Galeria.class);
		assertEquals(3, gallery.photoList.getChildCount());
		assertEquals(newest, gallery.photoList.getChildAt(0).getTag());
		assertEquals(middle, gallery.photoList.getChildAt(1).getTag());
		assertEquals(oldest, gallery.photoList.getChildAt(2).getTag());
		gallery.onBackPressed();
		started(gallery, Comenzar.class);
	}
}
