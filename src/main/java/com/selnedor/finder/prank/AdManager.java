/*
 * Keeps one shared ad helper for the app. The first getInstance call builds it and starts loading
 * an interstitial, and later calls only swap in the caller's context. Banners are created and
 * requested on demand in addBanner. The interstitial is requested again after each close, and its
 * load outcome is kept in two volatile flags. showInterstitial shows the loaded ad; once loading
 * has failed, it instead counts the miss in Aviso.triggerCount and shows the Anuncios ad.
 */
package com.selnedor.finder.prank;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
	
	private Context context;
	private InterstitialAd interstitialAd;
	/**
	 * Written by the ad listener; volatile so a read on another thread sees the latest value.
	 */
	private volatile boolean adLoaded = false, adFailed = false;
	
    private static AdManager instance;
	
	public static AdManager getInstance(Context context) {
	   if (instance==null) {
	      instance = new AdManager(context);
	   } else {
	      // The interstitial keeps the context from the first call; only banners and the fallback
	      // ad use the replaced one.
	      instance.context = context;
	   }
	   
	   return instance;
	}
    
    private AdManager(Context context){
    	this.context = context;
    	setUpAds();
    }
    
    public void addBanner(LinearLayout layout){
    	AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        layout.addView(adView);
        AdRequest adRequestBasura = new AdRequest.Builder()
			.build();
				
		adView.loadAd(adRequestBasura);
    }
    
	private void setUpAds(){
		adLoaded = false;
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder()
			.build();
				
		interstitialAd.loadAd(adRequest);
				
		interstitialAd.setAdListener(new AdListener() {
			//Funciones adListener
			@Override
			public void onAdClosed() {
				AdRequest adRequest1 = new AdRequest.Builder()
					.build();
			
					// Requesting again after each close lets a later showInterstitial call find a
					// fresh ad.
					interstitialAd.loadAd(adRequest1);
			}
					
			@Override
			public void onAdFailedToLoad(int errorCode) {
				adFailed = true;
			}
					
			@Override
			public void onAdLoaded() {
				adLoaded = true;
			}
					
			@Override
			public void onAdOpened() {
				Aviso.triggerCount = 0;
				super.onAdOpened();
			}
		});
	}

	public boolean isAdLoaded(){
		return adLoaded;
	}
	
	public boolean hasAdFailed(){
		return adFailed;
	}
	
	public void showInterstitial(){
	    if (instance !=null){
		    if(interstitialAd.isLoaded()){
		    	interstitialAd.show();
		    }// se muestra aviso solo si está cargado
		    else{
		    	if (hasAdFailed()){ //si ha fallado la carga del anuncio mostraremos el aviso
			        Aviso.triggerCount++;
			    	Anuncios anuncios = new Anuncios();
			    	anuncios.showAd((Activity) context);
		    	}
		    }
	    }
	}
	
}
