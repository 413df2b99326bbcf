/*
 * Shows an info panel over the game-start screen, with a banner below. closeInfo fades the panel
 * out, and only when the fade ends does the tap area start opening PrankGame. Back leaves for
 * Comenzar instead.
 */
package com.selnedor.finder.prank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class PrincipalJuego extends Anuncios {
	private LinearLayout infoLayout, tapGameLayout;
	private Animation fadeAnimation;
	LinearLayout bannerLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_principal_juego);
	    infoLayout = (LinearLayout)findViewById(R.id.info);
		tapGameLayout = (LinearLayout)findViewById(R.id.tap_game);
	
		fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener (){
			@Override
		    public void onAnimationStart(Animation animation) {}

			@Override
		    public void onAnimationRepeat(Animation animation) {}

		    @Override
		    public void onAnimationEnd(Animation animation) {
		        infoLayout.setVisibility(View.GONE);
		        
		        // The listener is attached only here, so this code handles no taps on the game
		        // area before the panel is dismissed.
		        tapGameLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(PrincipalJuego.this,PrankGame.class);
				  		startActivity(i);
					    // Zero animations make the switch instant, and finish drops this screen so
					    // back from the game does not return to it.
					    overridePendingTransition(0, 0);
					    finish();
					}
				});
		    }
		});
		
		bannerLayout = (LinearLayout)findViewById(R.id.hueco_banner);
		addBanner(bannerLayout);
	}
	
	public void closeInfo(View view){
		infoLayout.startAnimation(fadeAnimation);
	}
	
	@Override
	public void onBackPressed () {
		Intent i = new Intent(PrincipalJuego.this,Comenzar.class);
  		startActivity(i);
	    overridePendingTransition(0, 0);
	    finish();
	}

}
