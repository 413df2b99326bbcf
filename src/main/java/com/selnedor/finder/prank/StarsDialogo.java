/*
 * Asks the user to rate the app with two buttons: rate opens the store page through openMarket,
 * and no simply closes. The window has no title, and from API 11 a touch outside it does not close
 * it. Every key press is reported as unhandled without the base class seeing it.
 */
package com.selnedor.finder.prank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class StarsDialogo extends Activity implements View.OnClickListener {
	private TextView titleView;
	private TextView contentView;
	private Button rateButton;
	private Button noButton;
	
	private String questionText="";
	private String rateText="";
	private String noText;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			this.setFinishOnTouchOutside(false);
		}
		setContentView(R.layout.starsdialogo);

		// Texts come from string resources so they follow the device language.
		questionText=getResources().getString(R.string.pregunta);
		rateText=getResources().getString(R.string.rate);
		noText=getResources().getString(R.string.no);
		
		titleView = (TextView)findViewById(R.id.titulo);
		contentView = (TextView)findViewById(R.id.contenido);
		// The font is loaded from the app's assets each time the screen is created.
		contentView.setTypeface(Typeface.createFromAsset(getAssets(),"roboto.ttf"));
		
		rateButton = (Button)findViewById(R.id.btn_rate);
		noButton = (Button)findViewById(R.id.btn_no);

		contentView.setText(questionText);
		rateButton.setText(rateText);
		noButton.setText(noText);
		
		rateButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id fall through both cases and are ignored.
		switch(v.getId()){
		case R.id.btn_rate:
			openMarket();
			break;
		case R.id.btn_no:
			this.finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Activity's own key handling, which is where
		// the back key normally starts closing the activity.
		return false;
	}
	
	public void openMarket(){
		// Opens this package's store page. With no app that handles market: URIs, startActivity
		// throws ActivityNotFoundException and the prompt just closes.
		Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.selnedor.finder.prank"));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
		this.finish();
	}
	
	

}
