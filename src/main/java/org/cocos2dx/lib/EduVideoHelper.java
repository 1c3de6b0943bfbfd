/*
 * Plays a video from a URI string in a full-screen dialog over the Cocos2d-x activity and reports
 * the outcome to native code through the static native callbacks. playVideoLesson and
 * openVideoPhonic each build, on the UI thread, a dialog holding one VideoView and store both in
 * static fields, which removeVideo later suspends and dismisses. A finished video is either
 * restarted from the same URI or removed, followed by completeCallback. Swipes on the dialog's
 * layout remove the video and signal back, next or reload, and the optional close button from
 * showCloseButton signals quit. Only one dialog is tracked at a time, so a second open call
 * overwrites the fields of the first.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class EduVideoHelper extends Cocos2dxActivity{

	private static final String TAG = "eduplayer"; 
	/**
	 * Set from Cocos2dxActivity.getContext() by each open call; showCloseButton and the touch
	 * handlers read it, so they rely on an open call having run first.
	 */
	public static Cocos2dxActivity _activity = null;
	
	private static Button btnClose = null;
	private static Dialog dialog = null;
	private static VideoView mVideoView = null;
	
	/**
	 * Start point of the current touch, written on ACTION_DOWN and read on ACTION_UP; shared by
	 * the gesture handlers of both open methods.
	 */
	private static float lastX = 0;
	private static float lastY = 0;
	/**
	 * 1 means close after one play and 0 means loop; it is reset at the start of each open call.
	 */
	private static float autoPlay = 0;

	/**
	 * These native callbacks run on the UI thread; removeVideo runs before each of them, except
	 * quitCallback, which leaves removal to native code.
	 */
	public static native void reloadCallback();
	public static native void nextCallback();
	public static native void backCallback();
	public static native void quitCallback();
	public static native void completeCallback();
	
	public static void playVideoLesson(final String videoFile,final int loopVideo, final int showCloseBtn) {
		_activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		// All view work is posted to the UI thread, so this method returns before the dialog
		// exists.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				
				Log.e(TAG, "videoFile: "+videoFile);
				Log.e(TAG, "loopVideo: "+loopVideo);
				
				autoPlay = 0;
				// A loopVideo of 0 means play once; any other value loops.
				if(loopVideo == 0){
					autoPlay = 1;
				}
				
			    RelativeLayout layout = new RelativeLayout(_activity);
			    layout.setGravity(Gravity.CENTER);
			    
			    dialog = new Dialog(_activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
					
				mVideoView = new VideoView(_activity);
				mVideoView.setVideoURI(Uri.parse(videoFile));
				mVideoView.requestFocus();
		        
			    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			    layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			    
				layout.addView(mVideoView, layoutParam);
				
				mVideoView.setZOrderOnTop(true);
				mVideoView.setZOrderMediaOverlay(true);
				mVideoView.start();
				
				dialog.setContentView(layout);
								
				if (mVideoView != null) {
					mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							Log.w(TAG,"da chay xong video");		
							
							// Play-once removes the dialog before calling completeCallback, so
							// native code is notified only after the dialog is gone; looping
							// restarts the same URI.
							if(autoPlay == 1){
								removeVideo();
								completeCallback();
							}else{
								if (mVideoView == null) {
									mVideoView = new VideoView(_activity);
		
								}
								mVideoView.setVideoURI(Uri.parse(videoFile));
								mVideoView.requestFocus();
								mVideoView.start();
							}
						}
					});
				}
				
				// showCloseButton adds to the dialog's content, so it must run after the dialog
				// and its content view are set.
				if(showCloseBtn == 1){
					showCloseButton();
				}				
				dialog.show();
				
				// Gestures are enabled only when the close button is shown and the video loops.
				if(showCloseBtn == 1 && autoPlay == 0){
					if(layout != null){
						layout.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_DOWN) {
							        lastX = event.getX();
							        lastY = event.getY();
							        Log.e(TAG,"ACTION_DOWN: lastX "+lastX +" -- lastY: "+lastY);
							    }
							    if(event.getAction() == MotionEvent.ACTION_UP) {
							        DisplayMetrics displaymetrics = new DisplayMetrics();
									_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
									int height = displaymetrics.heightPixels;
									int width = displaymetrics.widthPixels;
									
									float x = event.getX();
							        float y = event.getY();
							        float dtx = x - lastX;
							        float dty = y - lastY;
							        
							        Log.e(TAG,"ACTION_UP: lastX "+dtx +" -- lastY: "+ dty);
							        
							        // Horizontal swipes take priority: on a 1920x1080 screen, a
							        // move of more than 384 px right gives back and one to the
							        // left gives next. Otherwise a vertical move of more than 360
							        // px either way reloads, and shorter moves do nothing.
							        if (Math.abs(dtx) > width / 5) {
							        	removeVideo();
							        	if (dtx > 0){  
							        		Log.d(TAG, "=====> Back");
							        		backCallback();
							        	}  
							        	else{  
							        		Log.d(TAG, "=====> Next");
							        		nextCallback();
							        	} 					        	   		            				
							        }
							        else if (Math.abs(dty) > height / 3) {
							        	Log.d(TAG, "=====> Reload");
							        	removeVideo();
							        	reloadCallback();						        
							        }
							    }
							    // Consuming ACTION_DOWN is what keeps ACTION_UP flowing to this
							    // listener; returning false there would stop the gesture.
							    return true;
							}
						});
					}
				}
			}
		});
	}
    
    /**
     * Builds a blank, image-backed button in the dialog's top-right corner that calls quitCallback
     * when clicked. It reads the static dialog, so it needs an open call to have created one.
     */
    public static void showCloseButton(){
    	btnClose = new Button(_activity);
    	btnClose.setText(" ");
    	btnClose.setClickable(false);
    	
    	String close_path =  "hdr_close.png";
        File f = new File(_activity.getCacheDir()+"/"+close_path);
        // The asset is copied to the cache directory only when the file is missing, so later calls
        // decode the cached copy; a failed copy is rethrown as an unchecked exception.
        if (!f.exists()) {
            try {
            	
                InputStream is = _activity.getAssets().open(close_path);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(buffer);
                fos.close();
            } catch (Exception e) { throw new RuntimeException(e); }
        }
        Bitmap bmp = BitmapFactory.decodeFile(f.getPath());
        Drawable d = new BitmapDrawable(bmp);
        btnClose.setBackgroundDrawable(d);
    	
        DisplayMetrics displaymetrics = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		
		// The button is a square whose side is 6.3% of the screen width; a 1920 px wide screen
		// gives (int)120.96 = 120 px.
		int xw = (int)(width * 0.063f);
		int xh = xw;
		Log.e(TAG,"closeX: "+xw );
		Log.e(TAG,"closeY: "+xh );
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitCallback();
				Log.d(TAG, "=====> Close Video");
			}
		});

		FrameLayout.LayoutParams layout_close = new FrameLayout.LayoutParams(xw,xh, Gravity.RIGHT);
		// addContentView overlays the button on the existing layout instead of replacing it.
		dialog.addContentView(btnClose, layout_close);		
    }
    
    /**
     * Suspends and drops the VideoView, then dismisses the dialog if it is showing; it does
     * nothing when no dialog is tracked.
     */
    public static void removeVideo(){
    	if(dialog != null){
			if (mVideoView != null) {
				mVideoView.suspend();
				mVideoView = null;
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
				Log.i(TAG, "===> removeVideo <===");
			}
		}
    }
    
    /**
     * Like playVideoLesson, but with a translucent dialog, a 16:9 box at the top of the screen and
     * the close button always shown. The completion branch tests loopVideo itself: 1 loops, and
     * any other value removes the video and calls completeCallback.
     */
    public static void openVideoPhonic(final String videoFile,final int loopVideo) {
		_activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				
				Log.e(TAG, "videoFile: "+videoFile);
				Log.e(TAG, "loopVideo: "+loopVideo);
				
				autoPlay = 0;
				if(loopVideo == 0){
					autoPlay = 1;
				}
				_activity.setTheme(0);
				
				DisplayMetrics displaymetrics = new DisplayMetrics();
				_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int height = displaymetrics.heightPixels;
				int width = displaymetrics.widthPixels;

				// 16:9 video area covering the top three quarters of the screen
				float h = height * 0.75f;
				float w = h / 9 * 16;
				
				// Padding confines the video to the box: on a 1920x1080 screen h = 810 and w =
				// 1440, giving 240 px on each side and 270 px at the bottom.
				int left = (int)(width - w)/2;
				int top = 0;
				int right = (int)(width - w)/2;
				int bottom = (int)(height - h);
				
				mVideoView = new VideoView(_activity);
				mVideoView.setVideoURI(Uri.parse(videoFile));
				mVideoView.requestFocus();
					
				RelativeLayout layout = new RelativeLayout(_activity);
			    layout.setGravity(Gravity.TOP);
			    
			    RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			    
			    layout.setPadding(left,top,right,bottom);
			    layout.setLayoutParams(layout_params);
				    
			    RelativeLayout.LayoutParams video_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);  
			    video_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			    layout.addView(mVideoView, video_params);
			    
			    dialog = new Dialog(_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);					
				dialog.setContentView(layout);	
				dialog.setCancelable(false);		
				
				dialog.show();
				mVideoView.start();
								
				if (mVideoView != null) {
					mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
														
							if(loopVideo == 1){					
								if (mVideoView == null) {
									mVideoView = new VideoView(_activity);
		
								}
								mVideoView.setVideoURI(Uri.parse(videoFile));
								mVideoView.requestFocus();
								mVideoView.start();
							}else{
								removeVideo();
								completeCallback();
							}	
						}
					});	
				}
				
				// Gestures are active whenever loopVideo is not 0, including values other than 1
				// that end after one play.
				if(autoPlay == 0){
					if(layout != null){
						layout.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_DOWN) {
							        lastX = event.getX();
							        lastY = event.getY();
							    }
							    if(event.getAction() == MotionEvent.ACTION_UP) {
							        DisplayMetrics displaymetrics = new DisplayMetrics();
									_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
									int height = displaymetrics.heightPixels;
									int width = displaymetrics.widthPixels;
									
									float x = event.getX();
							        float y = event.getY();
							        float dtx = x - lastX;
							        float dty = y - lastY;
							        
							        // Same thresholds as in playVideoLesson: more than a fifth of
							        // the width horizontally, otherwise more than a third of the
							        // height vertically.
							        if (Math.abs(dtx) > width / 5) {
							        	removeVideo();
							        	if (dtx > 0){  
							        		Log.d(TAG, "=====> Back");
							        		backCallback();
							        	}  
							        	else{  
							        		Log.d(TAG, "=====> Next");
							        		nextCallback();
							        	} 					        	   		            				
							        }
							        else if (Math.abs(dty) > height / 3) {
							        	Log.d(TAG, "=====> Reload");
							        	removeVideo();
							        	reloadCallback();						        
							        }
							    }
							    return true;
							}
						});
					}
				}
				
								
				showCloseButton();			
				dialog.show();
			}
		});
	}

	/**
	 * Removes the video without calling any native callback.
	 */
	public static void VideoPause(){
		Log.e(TAG, "=====> xoa video");
		removeVideo();
	}
		
}
