/*
 * Lets the user place ghost and object pictures over a photo read from a temporary JPEG on
 * external storage, then saves the composed picture. doAdd and doAdd2 each create an ElementView
 * in elementsFrame, a PlacedElement record in elementos and a thumbnail in linEditar, and all
 * three share one tag made of a running counter and a letter. dropElements removes all three by
 * that tag, and onClick selects an element by it. The seek bar writes the shared static alpha and
 * each record's alpha, and doProgress loads the topmost element's alpha back into the bar. doOk
 * calls savePhoto, which renders photoFrame into a timestamped gallery JPEG and the temp image,
 * and only then opens Resultado.
 */
package com.selnedor.finder.prank;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The View.OnClickListener side handles only the thumbnails that doAdd and doAdd2 add to
 * linEditar. The banner comes from the Anuncios base class through showBanner.
 */
public class Editar extends Anuncios implements View.OnClickListener {
	FrameLayout izqVer, derVer,photoFrame, elementsFrame;
	FrameLayout objectsFrame, spare_1, spare_2;
	ImageView addCartel, activatGhost, izq, der, izq2, der2, ok, izq3, der3;
	ImageView imgProgress;
	LinearLayout linearTama, linearScroll, linearAddFantasmas, linearAddObjetos, hueco_banner, linearScroll2, linearScroll3,
					linEditar;
	ImageView foto;
	
	/*variables ex cartel*/
	FrameLayout closeFrame;
	LinearLayout textPanel;
	
	/*bitmap de la foto*/
	Bitmap photo;
	
	/*rutas to save the img*/
	File saveDir, savedFile;
	
	/*alpha shared by every placed element*/
    static int alpha = 255;
    
    SeekBar seekTam;
    
    /**
     * Holds one record per view in elementsFrame, matched by tag. The list is in the order
     * elements were added, not in z-order, so lookups always go by tag.
     */
    ArrayList<PlacedElement> elementos;
    
    /**
     * Holds the alpha that doProgress last read from a record. It keeps its previous value when no
     * record matches.
     */
    int selAlpha = 255;
    /**
     * Only ever incremented, never reset or decremented, so tags stay unique even after elements
     * are dropped. For example, the third addition of a ghost gets "3f".
     */
    int cont = 0;
    
    /**
     * Each flag mirrors whether a panel is shown, and the toggle methods read the flag to decide
     * between opening and closing: progresOpen for linearTama, addFantasmasOpen for linearScroll,
     * addObjetosOpen for linearScroll2, menuFantasmasOpen for linearAddFantasmas, and botaobj for
     * linearAddObjetos.
     */
    boolean progresOpen = false;
	boolean addFantasmasOpen = false;
	boolean addObjetosOpen = false;
	boolean menuFantasmasOpen = false;
	boolean botaobj = false;
	boolean textPanelPressed = false;
	boolean ok_pulsado = false;
	
	HorizontalScrollView scroLLH;
	HorizontalScrollView scroLLH2;
	HorizontalScrollView scroLLH3;
	
	/**
	 * Tag of the selected element. An empty string means nothing is selected, and dropElements
	 * then does nothing.
	 */
	String tag = "";
    
	FrameLayout leftFrameAnti, rightFrameAnti;
	
    /**
     * scrollPanel tracks whether linearScroll3 is shown. tamPics becomes true only for a square
     * photo below Honeycomb and reaches Resultado as the "tam" extra.
     */
    boolean scrollPanel = false;
	boolean tamPics = false;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The temp image must already exist here, because decodeFile returns null when it cannot
		// read the file and the width and height calls below need a bitmap.
		photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/GhostInYourPhoto2" + "/temp/imgTemp.jpg");
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			// Below Honeycomb both sides are halved, so a 2000x1500 photo becomes 1000x750, a
			// quarter of the pixels. The true argument asks for filtered, smooth scaling.
			photo = Bitmap.createScaledBitmap(photo, photo.getWidth()/2, photo.getHeight()/2, true);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_editar);
		
		izqVer = (FrameLayout) findViewById(R.id.izqVer);
		derVer = (FrameLayout) findViewById(R.id.derVer);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// The check runs on the possibly halved bitmap, which is fine because halving both
			// sides keeps a square photo square.
			if (photo.getHeight() == photo.getWidth()){
				tamPics = true;
				leftFrameAnti = (FrameLayout) findViewById(R.id.frameAntig1);
				rightFrameAnti = (FrameLayout) findViewById(R.id.frameAntig2);
				
				leftFrameAnti.setVisibility(View.VISIBLE);
				rightFrameAnti.setVisibility(View.VISIBLE);
			}
		}
		// Resets the static value left over from an earlier instance of this activity.
		alpha = 255;

		
		hueco_banner = (LinearLayout) findViewById(R.id.hueco_banner);
		showBanner(hueco_banner);
		
		/*foregrounds*/
		addCartel = (ImageView) findViewById(R.id.addCartel);
		activatGhost = (ImageView) findViewById(R.id.activatGhost);
		
		imgProgress = (ImageView) findViewById(R.id.imProgress);
		
		izq = (ImageView) findViewById(R.id.izq);
		der = (ImageView) findViewById(R.id.der);
		izq2 = (ImageView) findViewById(R.id.izq2);
		der2 = (ImageView) findViewById(R.id.der2);
		izq3 = (ImageView) findViewById(R.id.izq3);
		der3 = (ImageView) findViewById(R.id.der3);
		
		ok = (ImageView) findViewById(R.id.ok);
		foto = (ImageView) findViewById(R.id.foto);
		
		/*frames*/
		photoFrame = (FrameLayout) findViewById(R.id.frFoto);
		elementsFrame = (FrameLayout) findViewById(R.id.frElements);
		
		closeFrame = (FrameLayout)findViewById(R.id.exCerrar);
		
		/*Linear Panels*/
		linearTama = (LinearLayout) findViewById(R.id.linearInvisibilidad);
		linearScroll = (LinearLayout) findViewById(R.id.linearScroll);
		linearScroll2 = (LinearLayout) findViewById(R.id.linearScroll2);
		linearScroll3 = (LinearLayout) findViewById(R.id.linearScroll3);
		textPanel = (LinearLayout) findViewById(R.id.lineartext);
		scroLLH = (HorizontalScrollView) findViewById(R.id.scroLLH);
		scroLLH2 = (HorizontalScrollView) findViewById(R.id.scroLLH2);
		scroLLH3 = (HorizontalScrollView) findViewById(R.id.scroLLH3);
		linearAddFantasmas = (LinearLayout) findViewById(R.id.linearAddFantasmas);
		linearAddObjetos = (LinearLayout) findViewById(R.id.linearAddObjetos);
		linEditar = (LinearLayout) findViewById(R.id.editarObj);
		seekTam = (SeekBar) findViewById(R.id.seekBarTamanio);
		
		
		/*Frames*/
		objectsFrame = (FrameLayout) findViewById(R.id.frObjects);
		
		// From Ice Cream Sandwich on, the side frames are hidden when the device has a hardware
		// menu key and shown when it does not. On older versions they keep the visibility the
		// layout gives them.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
				izqVer.setVisibility(View.GONE);
				derVer.setVisibility(View.GONE);
			}
			else {
				izqVer.setVisibility(View.VISIBLE);
				derVer.setVisibility(View.VISIBLE);
			}
		}
		
		foto.setImageBitmap(photo);
		
		elementos = new ArrayList<PlacedElement>(); 
		
		
		// 255 matches the starting alpha. The call runs before the listener is attached, so it
		// triggers no callback.
		seekTam.setProgress(255);
		// Each change is applied to every element, not just the selected one. The listener writes
		// progress into the static alpha, invalidates each ElementView, then copies the value into
		// each record. With no elements nothing happens and alpha keeps its value.
		seekTam.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			int lastInt = 0;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				lastInt = progress;
			
				int n = elementsFrame.getChildCount();
				if(n>0){
					for(int i=0; i<n; i++){
						// The cast relies on every child of elementsFrame being an ElementView,
						// which doAdd and doAdd2 ensure.
						ElementView element = (ElementView) elementsFrame.getChildAt(i);
						alpha = progress;
						element.invalidate();
					}
					for(int i=0; i<elementos.size(); i++){
						elementos.get(i).setAlpha(alpha);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				
			}
			
		});
		
		// Sets the arrow visibility from the scroll position at touch time. The left arrow hides
		// at the start and the right arrow hides once the right edge reaches the content width.
		// For example, with 600 px of content in a 200 px view, scrollX 400 gives 400+200>=600, so
		// only the right arrow hides. Returning false lets the scroll view still handle the touch
		// itself.
		scroLLH.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				View view2 = ((HorizontalScrollView) view).getChildAt(0);
				
				if(view.getScrollX() <= 0){
					
					izq.setVisibility(View.INVISIBLE);
					der.setVisibility(View.VISIBLE);
				}
				else if(view.getScrollX() + view.getWidth() >= view2.getWidth()){
					
					izq.setVisibility(View.VISIBLE);
					der.setVisibility(View.INVISIBLE);
				}
				else{
					izq.setVisibility(View.VISIBLE);
					der.setVisibility(View.VISIBLE);
				}
				return false;
			}});
		
		// Same arrow logic as the first strip, applied to scroLLH2 with izq2 and der2.
		scroLLH2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				View view2 = ((HorizontalScrollView) view).getChildAt(0);
				
				if(view.getScrollX() <= 0){
					
					izq2.setVisibility(View.INVISIBLE);
					der2.setVisibility(View.VISIBLE);
				}
				else if(view.getScrollX() + view.getWidth() >= view2.getWidth()){
					
					izq2.setVisibility(View.VISIBLE);
					der2.setVisibility(View.INVISIBLE);
				}
				else{
					izq2.setVisibility(View.VISIBLE);
					der2.setVisibility(View.VISIBLE);
				}
				return false;
			}});
		// Same arrow logic applied to scroLLH3 with izq3 and der3.
		scroLLH3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				View view2 = ((HorizontalScrollView) view).getChildAt(0);
				
				if(view.getScrollX() <= 0){
					
					izq3.setVisibility(View.INVISIBLE);
					der3.setVisibility(View.VISIBLE);
				}
				else if(view.getScrollX() + view.getWidth() >= view2.getWidth()){
					izq3.setVisibility(View.VISIBLE);
					der3.setVisibility(View.INVISIBLE);
				}
				else{
					izq3.setVisibility(View.VISIBLE);
					der3.setVisibility(View.VISIBLE);
				}
				return false;
			}});
	}

	@Override
	public void onBackPressed(){
		
		// The bitmap is recycled after the base handling, once foto has let go of it, and then
		// dropped, so photo is null from here on.
		super.onBackPressed();
		
		this.foto.setImageDrawable(null);
		this.photo.recycle();
		this.photo = null;
		
		// Comenzar is started explicitly, and finish closes this editor.
		startActivity(new Intent(this, Comenzar.class));
		finish();
		
	}
	
	/**
	 * Swaps the ghost menu for the ghost picker strip and closes the alpha panel, keeping the
	 * flags in step with what is shown.
	 */
	public void doActivate(View v){
		
		linearAddFantasmas.setVisibility(View.GONE);
		linearTama.setVisibility(View.GONE);
		linearScroll.setVisibility(View.VISIBLE);
		
		addFantasmasOpen = true;
		progresOpen = false;
	}
	
	/**
	 * Does the same as doActivate, but for the object menu and its picker strip linearScroll2.
	 */
	public void doActivate2(View v){
		linearAddObjetos.setVisibility(View.GONE);
		linearTama.setVisibility(View.GONE);
		linearScroll2.setVisibility(View.VISIBLE);
		
		addObjetosOpen = true;
		progresOpen = false;
	}
	
	public void doAdd(View v){
		// The tapped view's tag must be a numeric string, because parseInt throws
		// NumberFormatException otherwise. A tag of "3" looks up the drawable named "fantasma3" by
		// name.
		int cod = Integer.parseInt((String) v.getTag());
		int elementDrawable = 0;
		switch(cod){
		case 1: elementDrawable = getResources().getIdentifier("fantasma1", "drawable",  getPackageName()); break;
		case 2: elementDrawable = getResources().getIdentifier("fantasma2", "drawable",  getPackageName()); break;
		case 3: elementDrawable = getResources().getIdentifier("fantasma3", "drawable",  getPackageName()); break;
		case 4: elementDrawable = getResources().getIdentifier("fantasma4", "drawable",  getPackageName()); break;
		case 5: elementDrawable = getResources().getIdentifier("fantasma5", "drawable",  getPackageName()); break;
		case 6: elementDrawable = getResources().getIdentifier("fantasma6", "drawable",  getPackageName()); break;
		case 7: elementDrawable = getResources().getIdentifier("fantasma7", "drawable",  getPackageName()); break;
		case 8: elementDrawable = getResources().getIdentifier("fantasma8", "drawable",  getPackageName()); break;
		case 9: elementDrawable = getResources().getIdentifier("fantasma9", "drawable",  getPackageName()); break;
		case 10: elementDrawable = getResources().getIdentifier("fantasma10", "drawable",  getPackageName()); break;
		case 11: elementDrawable = getResources().getIdentifier("fantasma11", "drawable",  getPackageName()); break;
		case 12: elementDrawable = getResources().getIdentifier("fantasma12", "drawable",  getPackageName()); break;
		}
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), elementDrawable);
		// Every ElementView fills the whole of elementsFrame.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		
		lp.gravity = Gravity.TOP;
		/*"f" marks ghosts, "o" marks objects*/
		String tagLetra = "f";
		
		// The counter is raised first, so with cont at 4 the new tag is "5f".
		cont++;
		String newTag = cont + tagLetra;
		ElementView element = new ElementView(this, bmp, tagLetra);
		element.setTag(newTag);
		elementsFrame.addView(element, lp);
		elementsFrame.bringToFront();
		
		PlacedElement placedElement = new PlacedElement();
		// The record takes the current shared alpha, so it matches what the seek bar last applied.
		placedElement.alpha = alpha;
		placedElement.tag = newTag;
		placedElement.theElement = element;
		
		elementos.add(placedElement);
		
		linearTama.setVisibility(View.GONE);
		progresOpen = false;
		linearScroll.setVisibility(View.GONE);
		addFantasmasOpen = false;
		
		// The thumbnail reuses the element's bitmap and tag, so a click on it reaches onClick with
		// that tag. Setting tag right after makes the newest element the selected one.
		ImageView im = new ImageView(this);

		im.setTag(newTag);
		im.setImageBitmap(bmp);
		
		LinearLayout.LayoutParams im_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		im.setAdjustViewBounds(true);
		
		im.setOnClickListener(this);
		linEditar.addView(im, im_params);
		tag = (String) im.getTag();
		
		// linearAddFantasmas was already hidden by doActivate, so only the flags are cleared here.
		botaobj = false;
		menuFantasmasOpen = false;
		
	}
	public void doAdd2(View v){
		// Works like doAdd but for objects: tags "1" to "10" map to "obj1" to "obj10", the tag
		// letter is "o", and the picker strip that closes is linearScroll2.
		int cod = Integer.parseInt((String) v.getTag());
		int elementDrawable2 = 0;
		switch(cod){
		case 1: elementDrawable2 = getResources().getIdentifier("obj1", "drawable",  getPackageName()); break;
		case 2: elementDrawable2 = getResources().getIdentifier("obj2", "drawable",  getPackageName()); break;
		case 3: elementDrawable2 = getResources().getIdentifier("obj3", "drawable",  getPackageName()); break;
		case 4: elementDrawable2 = getResources().getIdentifier("obj4", "drawable",  getPackageName()); break;
		case 5: elementDrawable2 = getResources().getIdentifier("obj5", "drawable",  getPackageName()); break;
		case 6: elementDrawable2 = getResources().getIdentifier("obj6", "drawable",  getPackageName()); break;
		case 7: elementDrawable2 = getResources().getIdentifier("obj7", "drawable",  getPackageName()); break;
		case 8: elementDrawable2 = getResources().getIdentifier("obj8", "drawable",  getPackageName()); break;
		case 9: elementDrawable2 = getResources().getIdentifier("obj9", "drawable",  getPackageName()); break;
		case 10: elementDrawable2 = getResources().getIdentifier("obj10", "drawable",  getPackageName()); break;
		}
		Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), elementDrawable2);
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		
		lp2.gravity = Gravity.TOP;
		String tagLetra = "o";
		
		cont++;
		String newTag = cont + tagLetra;
		ElementView element2 = new ElementView(this, bmp2, tagLetra);
		element2.setTag(newTag);
		elementsFrame.addView(element2, lp2);
		elementsFrame.bringToFront();
		
		PlacedElement placedObject = new PlacedElement();
		placedObject.alpha = alpha;
		placedObject.tag = newTag;
		placedObject.theElement = element2;
		
		elementos.add(placedObject);
		
		linearTama.setVisibility(View.GONE);
		progresOpen = false;
		linearScroll2.setVisibility(View.GONE);
		addObjetosOpen = false;
		
		ImageView im2 = new ImageView(this);

		im2.setTag(newTag);
		im2.setImageBitmap(bmp2);
		
		LinearLayout.LayoutParams im_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		im2.setAdjustViewBounds(true);
		
		im2.setOnClickListener(this);
		linEditar.addView(im2, im_params);
		tag = (String) im2.getTag();
		
		botaobj = false;
		menuFantasmasOpen = false;
		
	}
	
	/**
	 * Toggles the alpha panel. On opening, it finds the record of the last child of elementsFrame,
	 * which is the one drawn on top, and loads its alpha. With no elements nothing opens, but
	 * addFantasmasOpen is still cleared.
	 */
	public void doProgress(View v){
		
		int n = elementsFrame.getChildCount();
		if(n>0){
			if(!progresOpen){
				ElementView element = (ElementView) elementsFrame.getChildAt(n-1);
				String selectedTag = (String) element.getTag();
				
				for(int i=0; i<(elementos.size()); i++){
					if((elementos.get(i).getTag()).equals(selectedTag)){
						selAlpha = (elementos.get(i).getAlpha());
						break;
					}
				}
				
				linearTama.setVisibility(View.VISIBLE);
				
				// When the value differs from the bar's current one, setProgress fires the
				// listener, which applies this alpha to every element.
				seekTam.setProgress(selAlpha);
				
				linearAddFantasmas.setVisibility(View.GONE);
				progresOpen = true;
			}
			else{
				linearAddFantasmas.setVisibility(View.GONE);
				linearTama.setVisibility(View.GONE);
				progresOpen = false;
			}
		}

		addFantasmasOpen = false;
	}
	
	/**
	 * Each arrow moves the strip by the measured width of its first item; with 120 px items and
	 * scrollX 240, the left arrow goes to 120. HorizontalScrollView clamps scrollTo to its range.
	 * The move is posted, so the visibility check below still sees the old position.
	 */
	public void doSlide(View v){
		
		if (v.getId() == R.id.izq){
			scroLLH.post(new Runnable() {
		        @Override
		        public void run() {
		            // Requires the strip's only child to be a LinearLayout with at least one item.
		            scroLLH.scrollTo(scroLLH.getScrollX() - ((LinearLayout) scroLLH.getChildAt(0)).getChildAt(0).getMeasuredWidth(), 0);
		        }
		    });
		}
		else if (v.getId() == R.id.der){
			scroLLH.post(new Runnable() {
		        @Override
		        public void run() {
		        	int distance = ((LinearLayout) scroLLH.getChildAt(0)).getChildAt(0).getMeasuredWidth();
		            scroLLH.scrollTo(scroLLH.getScrollX() + distance, 0);
		        }
		    });
		}
		
		if (v.getId() == R.id.izq || v.getId() == R.id.der){
			View view2 = scroLLH.getChildAt(0);
			
			if(scroLLH.getScrollX() <= 0){
				
				izq.setVisibility(View.INVISIBLE);
				der.setVisibility(View.VISIBLE);
			}
			else if(scroLLH.getScrollX() + scroLLH.getWidth() >= view2.getWidth()){
				
				izq.setVisibility(View.VISIBLE);
				der.setVisibility(View.INVISIBLE);
			}
			else{
				izq.setVisibility(View.VISIBLE);
				der.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Same stepping and arrow logic as doSlide, for scroLLH2.
	 */
	public void doSlide2(View v){
		if (v.getId() == R.id.izq2){
			scroLLH2.post(new Runnable() {
		        @Override
		        public void run() {
		            scroLLH2.scrollTo(scroLLH2.getScrollX() - ((LinearLayout) scroLLH2.getChildAt(0)).getChildAt(0).getMeasuredWidth(), 0);
		        }
		    });
		}
		else if (v.getId() == R.id.der2){
			scroLLH2.post(new Runnable() {
		        @Override
		        public void run() {
		        	int distance = ((LinearLayout) scroLLH2.getChildAt(0)).getChildAt(0).getMeasuredWidth();
		            scroLLH2.scrollTo(scroLLH2.getScrollX() + distance, 0);
		        }
		    });
		}
		
		if (v.getId() == R.id.izq2 || v.getId() == R.id.der2){
			View view2 = scroLLH2.getChildAt(0);
			
			if(scroLLH2.getScrollX() <= 0){
				
				izq2.setVisibility(View.INVISIBLE);
				der2.setVisibility(View.VISIBLE);
			}
			else if(scroLLH2.getScrollX() + scroLLH2.getWidth() >= view2.getWidth()){
				
				izq2.setVisibility(View.VISIBLE);
				der2.setVisibility(View.INVISIBLE);
			}
			else{
				izq2.setVisibility(View.VISIBLE);
				der2.setVisibility(View.VISIBLE);
			}
		}
	}
	public void doSlide3(View v){
		// Does nothing while linEditar has no thumbnails.
		if(linEditar.getChildCount() > 0){
			if (v.getId() == R.id.izq3){
				scroLLH3.post(new Runnable() {
			        @Override
			        public void run() {
			            scroLLH3.scrollTo(scroLLH3.getScrollX() - ((LinearLayout) scroLLH3.getChildAt(0)).getChildAt(0).getMeasuredWidth(), 0);
			        }
			    });
			}
			else if (v.getId() == R.id.der3){
				scroLLH3.post(new Runnable() {
			        @Override
			        public void run() {
			        	int distance = ((LinearLayout) scroLLH3.getChildAt(0)).getChildAt(0).getMeasuredWidth();
			            scroLLH3.scrollTo(scroLLH3.getScrollX() + distance, 0);
			        }
			    });
			}
			
			if (v.getId() == R.id.izq3 || v.getId() == R.id.der3){
				View view2 = scroLLH3.getChildAt(0);
				
				if(scroLLH3.getScrollX() <= 0){
					
					izq3.setVisibility(View.INVISIBLE);
					der3.setVisibility(View.VISIBLE);
				}
				else if(scroLLH3.getScrollX() + scroLLH3.getWidth() >= view2.getWidth()){
					izq3.setVisibility(View.VISIBLE);
					der3.setVisibility(View.INVISIBLE);
				}
				else{
					izq3.setVisibility(View.VISIBLE);
					der3.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Removes the selected element from elementsFrame, elementos and linEditar by its tag. Each
	 * loop breaks on its first match, so the index shift caused by removal is never reached. The
	 * panels close whenever a tag is selected, even if no view matched.
	 */
	public void dropElements(View v){
		String selectedTag = tag; 
		if(!(selectedTag.equals(""))){

			
			int n = this.elementsFrame.getChildCount();
			
			if(n>0){
				for(int i=0; i<n; i++){
					ElementView element = (ElementView) this.elementsFrame.getChildAt(i);
					if(element.getTag().equals(selectedTag)){ 
						elementsFrame.removeView(element);

						for(int j=0; j<elementos.size(); j++){
							if((selectedTag).equals(elementos.get(j).getTag())){
								elementos.remove(j);
								break;
							}
						}
						
						for(int k=0; k<linEditar.getChildCount(); k++){
							ImageView im_element = (ImageView) linEditar.getChildAt(k);
							if(im_element.getTag().equals(selectedTag)){
								linEditar.removeView(im_element);
								break;
							}
						}

						// Counted after the removal, so x-1 and y-1 point at the current last
						// children.
						int x = elementsFrame.getChildCount();
						int y = objectsFrame.getChildCount();
						
						/*select the topmost remaining element*/
						if(elementsFrame.getChildCount() > 0){
							// The topmost remaining element becomes selected. For children "1f",
							// "2o" and "3f", dropping "2o" selects "3f".
							tag = ((String) elementsFrame.getChildAt(x-1).getTag());
						}
						else if(objectsFrame.getChildCount() > 0){
							tag = ((String) objectsFrame.getChildAt(y-1).getTag());
						}
						else{
							tag = "";
						}
						break;
					}
				}
			}
			
			
			if(progresOpen){
				linearTama.setVisibility(View.GONE);
				progresOpen = false;
			}
				linearScroll.setVisibility(View.GONE);
				linearScroll2.setVisibility(View.GONE);
				linearScroll3.setVisibility(View.GONE);
				addFantasmasOpen = false;
			}
		}
	
	/*ex cartel methods*/
	public void doClose(View view){
		// Hides the text panel and clears its flag.
		textPanel.setVisibility(View.GONE);
		textPanelPressed = false;
	}

	/**methods to save the photo in storage**/
	// Returns false when the gallery photo could not be written, so that doOk stays on the editor.
	public boolean savePhoto(){
		// The drawing cache captures photoFrame as laid out on screen, photo and elements
		// together, so the saved image has the frame's on-screen size rather than the bitmap's.
		this.photoFrame.setDrawingCacheEnabled(true);
		this.photoFrame.buildDrawingCache();
		Bitmap composedPhoto = this.photoFrame.getDrawingCache();
		
		String state = Environment.getExternalStorageState();
		// When storage is not mounted, only a toast is shown and the method still returns true, so
		// doOk carries on.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			this.saveDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/GhostInYourPhoto2/");
			// mkdir creates only this last directory level, and its result is not checked.
			saveDir.mkdir();
			Time current = new Time();
			current.setToNow();
			// The RFC 2445 basic date-time text makes file names follow the save time.
			String datetime = current.format2445();
			this.savedFile = new File(saveDir, "img" + datetime + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(this.savedFile);
				// compress returns false when a write fails, on a full storage for one.
				boolean written = composedPhoto
						.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// Turning a false result into an IOException sends both kinds of write failure
				// through notSaved.
				if (!written) throw new IOException("Image not written: " + this.savedFile);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return notSaved();
			} catch (IOException e) {
				e.printStackTrace();
				return notSaved();
			}
			
			/*savedFile is reassigned below before the scanner connects*/
			final String scanPath = this.savedFile.getAbsolutePath();
			// The anonymous client connects from its instance initializer, so scanning starts as
			// soon as it is created. Once connected it scans scanPath with a null MIME type, which
			// lets the scanner infer the type from the extension, and it disconnects when the scan
			// completes.
			MediaScannerConnection.MediaScannerConnectionClient mediaScannerClient = new MediaScannerConnection.MediaScannerConnectionClient(){
				public MediaScannerConnection scanner = null;
					{
						this.scanner = new MediaScannerConnection(getApplicationContext(), this);
						
						this.scanner.connect();
					}
				
				@Override
				public void onMediaScannerConnected() {
					this.scanner.scanFile(scanPath, null);
				}

				@Override
				public void onScanCompleted(String path, Uri uri) {
					this.scanner.disconnect();
				}
			
			};
			
			// The path shown is still the gallery file, because savedFile has not been reassigned
			// yet.
			Toast.makeText(getBaseContext(),
					"Image saved in  " + this.savedFile.getAbsolutePath(),
					Toast.LENGTH_LONG).show();
			
			this.saveDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/GhostInYourPhoto2/temp");
			this.saveDir.mkdir();
			
			// Writes the composed picture over the temp image that onCreate loads. Failures here
			// are only logged and do not change the result.
			this.savedFile = new File(this.saveDir, "imgTemp.jpg");
			
			try {
				FileOutputStream out = new FileOutputStream(this.savedFile);
				composedPhoto
						.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}else{
			Toast.makeText(getBaseContext(),"Image only can saved in External SD",Toast.LENGTH_SHORT).show();
		}
		
		// Like notSaved, this frees and disables the cache, so each way out of the method leaves
		// photoFrame without one.
		this.photoFrame.destroyDrawingCache();
		this.photoFrame.setDrawingCacheEnabled(false);
		return true;
	}
	
	/** The gallery photo was not written: the user is told, and the editor stays open. */
	private boolean notSaved() {
		Toast.makeText(getBaseContext(), "Image not saved", Toast.LENGTH_LONG).show();
		this.photoFrame.destroyDrawingCache();
		this.photoFrame.setDrawingCacheEnabled(false);
		return false;
	}
	
	/**
	 * The photo is saved before Resultado starts; if it could not be written, the editor stays
	 * open. overridePendingTransition(0, 0) turns off the transition animation.
	 */
	public void  doOk(View v){
		ok_pulsado = true;
				
		if (!savePhoto()) return;
		Intent i = new Intent(this, Resultado.class);
		// Passes tamPics on, which is true only for a square photo below Honeycomb.
		if (tamPics){
			i.putExtra("tam", true);
		}
		else{
			i.putExtra("tam", false);
		}
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}
	
	/**
	 * Toggles the ghost menu and always closes the thumbnail strip and the alpha panel. Opening it
	 * hides the object menu, and closing it also hides the ghost picker strip.
	 */
	public void doMenuFant(View v){
		linearScroll3.setVisibility(View.GONE);
		linearTama.setVisibility(View.GONE);
		progresOpen = false;
		botaobj = false;
		
		if(!(menuFantasmasOpen)){ 
			linearAddFantasmas.setVisibility(View.VISIBLE);
			menuFantasmasOpen = true;
			linearAddObjetos.setVisibility(View.GONE);
			linearScroll2.setVisibility(View.GONE);
		}
		
		else{ 
			linearAddFantasmas.setVisibility(View.GONE);
			linearScroll.setVisibility(View.GONE);
			menuFantasmasOpen = false;
			linearAddObjetos.setVisibility(View.GONE);
			linearScroll2.setVisibility(View.GONE);
		}

	}
	/**
	 * Toggles the object menu the same way. It always hides the ghost menu and its picker strip,
	 * and also hides linearScroll2 when closing.
	 */
	public void doMenuObj(View v){
		linearScroll3.setVisibility(View.GONE);
		linearTama.setVisibility(View.GONE);
		progresOpen = false;
		menuFantasmasOpen = false;
		if(!(botaobj)){
			linearAddFantasmas.setVisibility(View.GONE);
			linearScroll.setVisibility(View.GONE);
			linearAddObjetos.setVisibility(View.VISIBLE);
			botaobj = true;
		}else{
			linearAddFantasmas.setVisibility(View.GONE);
			linearScroll.setVisibility(View.GONE);
			linearAddObjetos.setVisibility(View.GONE);
			linearScroll2.setVisibility(View.GONE);
			botaobj = false;
		}
	
	}
	/**
	 * The right arrow is shown only when linEditar has thumbnails. Every other panel is closed
	 * before linearScroll3 is toggled with scrollPanel.
	 */
	public void doScroll3(View v){
		if(linEditar.getChildCount() == 0){
			der3.setVisibility(View.INVISIBLE);
		}else{
			der3.setVisibility(View.VISIBLE);
		}
		linearTama.setVisibility(View.GONE);
		linearAddFantasmas.setVisibility(View.GONE);
		linearScroll.setVisibility(View.GONE);
		linearAddObjetos.setVisibility(View.GONE);
		linearScroll2.setVisibility(View.GONE);
		
		botaobj = false;
		menuFantasmasOpen = false; 
		
		if(!(scrollPanel)){ 
			linearScroll3.setVisibility(View.VISIBLE);
			scrollPanel = true;
		}
		
		else{ 
			linearScroll3.setVisibility(View.GONE);
			scrollPanel = false;
		}
	}
	
	/**
	 * Per-element record that links a tag and an alpha to an ElementView. The alpha is set from
	 * the shared value when the element is added and overwritten by the seek bar.
	 */
	public class PlacedElement{
		
		private int alpha;
		private String tag;
		private ElementView theElement;
		
		
		public int getAlpha(){
			return alpha;
		}
		
		public void setAlpha(int alpha){
			this.alpha = alpha;
		}
		
		public String getTag(){
			return tag;
		}
	}

	/**
	 * Selecting a thumbnail makes its tag current and raises the matching ElementView.
	 * bringToFront moves that view to the last child position, which is the one doProgress reads,
	 * so the alpha panel then shows this element's value.
	 */
	@Override
	public void onClick(View v) {

		String selectedTag = (String) v.getTag();
		System.out.println(selectedTag);
		tag = selectedTag;
		this.elementsFrame.bringToFront();
		int elemCount = elementsFrame.getChildCount();
		
			for(int i=0; i<elemCount; i++){
				ElementView element = (ElementView) elementsFrame.getChildAt(i);
				if(element.getTag().equals(selectedTag)){ 
					element.bringToFront();
					break;
				}
			
			}
		
		botaobj = false;
		menuFantasmasOpen = false;
		linearScroll3.setVisibility(View.GONE);
		scrollPanel = false;
	}
	
	public void doAtras(View v){
		linearAddFantasmas.setVisibility(View.GONE);
	}
	
	public void doAtras2(View v){
		linearAddObjetos.setVisibility(View.GONE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The EasyTracker start here is paired with the stop call in onStop, so analytics records
		// the time this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
