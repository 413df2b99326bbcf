/*
 * Shows an info panel until the user taps close. closeInfo runs a fade-out, and when the animation
 * ends the panel is hidden, Detector opens with no transition and this screen finishes. The
 * listener is attached in onCreate, so the screen change always waits for the fade to complete.
 * Back leads to Elegir instead.
 */
package com.selnedor.finder.prank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * Info screen that fades out and then opens Detector, the scanner.
 */
public class CopyOfSplash extends Anuncios {
	private LinearLayout infoLayout;
	private Animation fadeOutAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spalsh);
		infoLayout = (LinearLayout) findViewById(R.id.info);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		// onAnimationEnd is the only callback with work; the start and repeat callbacks are empty.
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				infoLayout.setVisibility(View.GONE);
				Intent cambioPantalla = new Intent(CopyOfSplash.this,
						Detector.class);
				startActivity(cambioPantalla);
				overridePendingTransition(0, 0);
				finish();
			}
		});

	}

	public void closeInfo(View view) {
		// Starting the animation is all this does; navigation happens later, in onAnimationEnd.
		infoLayout.startAnimation(fadeOutAnimation);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this screen, and Elegir is then opened with no transition.
		startActivity(new Intent(this, Elegir.class));
		overridePendingTransition(0, 0);
		this.finish();
	}
}
