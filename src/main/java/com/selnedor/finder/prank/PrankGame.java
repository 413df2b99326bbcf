/*
 * Hosts a VistaJuego as a full-screen view with no title bar. Back returns to Comenzar with no
 * transition and finishes this screen.
 */
package com.selnedor.finder.prank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.selnedor.finder.prank.util.VistaJuego;

/**
 * The tap game, drawn full screen by VistaJuego.
 */
public class PrankGame extends Activity {
	VistaJuego vistaJuego;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; Android throws if it comes
		// after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		vistaJuego = new VistaJuego(this);
		setContentView(vistaJuego);
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, Comenzar.class));
		overridePendingTransition(0, 0);
		finish();
	}
}
