/*
 * Once the fade ends, the next screen starts with no transition and this one finishes, so back
 * from there does not land here. Back on this screen opens Comenzar after the base back handling.
 */
package com.selnedor.finder.prank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * Info screen. Dismissing the panel fades it out and then opens Detector, the scanner.
 */
public class Splash extends Anuncios{
	private LinearLayout infoLayout;
	private Animation fadeAnimation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spalsh);
		
		infoLayout = (LinearLayout)findViewById(R.id.info);
	
		fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener (){
			@Override
		    public void onAnimationStart(Animation animation) {}

			@Override
		    public void onAnimationRepeat(Animation animation) {}

		    @Override
		    public void onAnimationEnd(Animation animation) {
		        // The panel is hidden before leaving so it does not show again once the fade is
		        // over.
		        infoLayout.setVisibility(View.GONE);
		        Intent i = new Intent(Splash.this,Detector.class);
		  		startActivity(i);
			    overridePendingTransition(0, 0);
			    finish();
		    }
		});
		}
	
	public void closeInfo(View view){
		// Its View parameter matches the signature Android uses for layout onClick handlers.
		infoLayout.startAnimation(fadeAnimation);
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
		Intent i = new Intent(Splash.this,Comenzar.class);
  		startActivity(i);
	    overridePendingTransition(0, 0);
	    finish();
	}
}
