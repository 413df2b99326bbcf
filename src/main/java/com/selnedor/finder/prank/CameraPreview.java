/*
 * Hosts a camera preview inside a custom layout: it picks preview and picture sizes, centres its
 * first child at the preview's aspect ratio, and runs the preview along with the surface's life.
 * setCamera reads the supported sizes, writes the chosen sizes on API 12 and up, and asks for a
 * new layout. onMeasure then picks previewSize for the view, and onLayout uses it to scale the
 * child. The SurfaceHolder callbacks attach the display when the surface is created, set fixed
 * sizes on older devices and start the preview when it changes, and stop the preview when it is
 * destroyed.
 */
package com.selnedor.finder.prank;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    private final String logTag = "Preview";

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    List<Size> supportedPreviewSizes, supportedPictureSizes;
    Camera camera;
    Size previewSize;

    CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        this.surfaceView = surfaceView;
        surfaceHolder = this.surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are needed for camera preview surfaces on old Android versions; newer
        // versions set the type themselves and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        if (this.camera != null) {
            supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
            supportedPictureSizes = this.camera.getParameters().getSupportedPictureSizes();
            // Strictly greater, so API level 11 itself skips this block and also the fixed-size
            // block in surfaceChanged, leaving the camera's own sizes.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            	//Seleccion de tamaño: 1280x720, 960x540 o 640x480
            	Camera.Parameters parameters = this.camera.getParameters();
            	int widthPreviewPreference = 1280;
            	int heightPreviewPreference = 720;
            	
            	try{
	            	//Comprobar si los tamaños que pedimos están soportados
            		boolean preview1280x720Supported = false;
            		boolean preview960x540Supported = false;
            		boolean picture1280x720Supported = false;
            		boolean picture960x540Supported = false;
	            	// Each loop sets the flag of every listed size, so with a list
	            	// [960x540, 1280x720] both flags are set.
	            	for(int i = 0; i < supportedPreviewSizes.size(); i++){
	            		if(1280==supportedPreviewSizes.get(i).width && 720==supportedPreviewSizes.get(i).height){
	            			preview1280x720Supported = true;
	            		}else if(960==supportedPreviewSizes.get(i).width && 540 ==supportedPreviewSizes.get(i).height){
	            			preview960x540Supported = true;
	            		}
	            	}
	            	for(int i = 0; i < supportedPictureSizes.size(); i++){
	            		if(1280==supportedPictureSizes.get(i).width && 720==supportedPictureSizes.get(i).height){
	            			picture1280x720Supported = true;
	            		}else if(960==supportedPictureSizes.get(i).width && 540 ==supportedPictureSizes.get(i).height){
	            			picture960x540Supported = true;
	            		}
	            	}
	            	
	            	// The 1280x720 branch needs both preview and picture support; a 960x540 preview
	            	// takes the 1280x720 picture where there is one, else 960x540. The final
	            	// 640x480 fallback is not checked against the supported lists.
	            	if(preview1280x720Supported && picture1280x720Supported){
	            		parameters.setPreviewSize(widthPreviewPreference, heightPreviewPreference);
	            		parameters.setPictureSize(widthPreviewPreference, heightPreviewPreference);
	            	}else if(preview960x540Supported && (picture960x540Supported || picture1280x720Supported)){
	            		parameters.setPreviewSize(960, 540);
	            		parameters.setPictureSize(picture1280x720Supported ? widthPreviewPreference : 960, picture1280x720Supported ? heightPreviewPreference : 540);
	            	}else{
	            		parameters.setPreviewSize(640, 480);
	            		parameters.setPictureSize(640, 480);
	            	}
	            	
	            	camera.setParameters(parameters);
            	}catch(Exception e){
            		parameters.setPreviewSize(640, 480);
            		parameters.setPictureSize(640, 480);
            		camera.setParameters(parameters);
            	}
            }
            // A new layout pass makes onMeasure pick previewSize from the lists just read.
            requestLayout();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize takes the parent's size when it is exact and otherwise the suggested
        // minimum, capped by the spec.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (supportedPreviewSizes != null) {
            // previewSize only drives the child's aspect ratio in onLayout; it is not written to
            // the camera here.
            previewSize = getOptimalSize(supportedPreviewSizes, width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed && getChildCount() > 0) {
            final View child = getChildAt(0);
            final int width = r - l;
            final int height = b - t;
            int previewWidth = width;
            int previewHeight = height;

            if (previewSize != null) {
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
            }

            // center the child SurfaceView within the parent
            if (width * previewHeight > height * previewWidth) {
                final int scaledChildWidth = previewWidth * height / previewHeight;
                child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
            } else {
                final int scaledChildHeight = previewHeight * width / previewWidth;
                child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display must be attached before surfaceChanged calls startPreview; on
            // IOException only a log line is written.
            if (camera != null)
                camera.setPreviewDisplay(holder);
        } catch (IOException exception) {
            Log.e(logTag, "IOException caused by setPreviewDisplay()", exception);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Only the preview stops; the camera itself is not released here.
            camera.stopPreview();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            //Solo para versiones de android < HoneyComb(3.0 android): tamaño fijo 640x480
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
	            try{
	            	parameters.setPreviewSize(640, 480);
	            	parameters.setPictureSize(640, 480);       
	            	camera.setParameters(parameters);
	            }catch(Exception e){
	            	parameters.setPreviewSize(supportedPreviewSizes.get(0).width, supportedPreviewSizes.get(0).height);
	            	camera.setParameters(parameters);
	            }
            }
        	requestLayout();
            
            
            camera.startPreview();
        }
    }
    
    /**
     * Picks the size whose height is closest to h among sizes whose width/height ratio is within
     * 0.2 of w/h, and by height alone if none is. For a 1920x1080 view, 1280x720 (ratio 1.78, off
     * by 360) beats 960x540 (off by 540), while 640x480 (1.33) is skipped. Ties keep the earlier
     * size, an empty list gives null, and a view 0 high ends up with the smallest height.
     */
    private Size getOptimalSize(List<Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.2;
        double targetRatio = (double) w / h;
        
        if (sizes == null) {
			return null;
		}

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        boolean foundRatioMatch = false;
        // Try to find a size match aspect ratio and size
        for (Size size : sizes) {
        	double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            foundRatioMatch = true;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (!foundRatioMatch) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }
    
}
