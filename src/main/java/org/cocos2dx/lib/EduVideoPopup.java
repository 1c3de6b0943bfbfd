/*
 * Shows a video in a translucent dialog whose size and position come from scene coordinates passed
 * in by native code, and reports completion or dismissal through two native callbacks.
 * openVideoPopup builds the dialog on the UI thread and keeps it and its VideoView in static
 * fields, which removeVideo tears down. When loop is 1, the video restarts on completion and a
 * touch outside it closes the popup. Otherwise the popup closes itself on completion and calls
 * videoCompletedCallback.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class EduVideoPopup extends Cocos2dxActivity{

	private static final String TAG = "eduplayer"; 
	public static Cocos2dxActivity _activity = null;
	
	private static Dialog dialog = null;
	private static VideoView mVideoView = null;
		
	private static float autoPlay = 0;

	public static native void videoCompletedCallback();
	public static native void removeVideoPopupCallback();
  
    /**
     * screenW and yPopup are in the same scene units as the fixed 582x388 video size; on screen
     * they become pixels via width / screenW.
     */
    public static void openVideoPopup(final String video_url,final float screenW,final int yPopup,final int loop) {
    	_activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();

		_activity.runOnUiThread(new Runnable() {
			public void run() {
				
				Log.i(TAG, "playVideo: " + video_url);
				
				// Here autoPlay takes loop directly, so 1 means looping.
				autoPlay = loop;
													
				int videoW = 582;
				int videoH = 388;
				
				_activity.setTheme(0);
				
				DisplayMetrics displaymetrics = new DisplayMetrics();
				_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int height = displaymetrics.heightPixels;
				int width = displaymetrics.widthPixels;
				
				// scale factor from scene units to screen pixels
				float tile = width/screenW;
				Log.e(TAG,"tile: "+tile );
				
				int w = (int)(videoW * tile);
				int h = (int)(videoH * tile);
				
				// With a 1920 px screen and a screenW of 960, tile is 2: the video spans 1164 px,
				// leaving 378 px of padding on each side, and the top padding is yPopup * 2.
				int left = (int)((width - videoW * tile)/2);
				int top = (int)((yPopup) * tile);
				Log.e(TAG,"pTop 22: "+yPopup );
				Log.e(TAG,"paddingTop: "+top );
				Log.e(TAG,"paddingLeftRight: "+left );
				
				mVideoView = new VideoView(_activity);
				mVideoView.setVideoURI(Uri.parse(video_url));
				mVideoView.requestFocus();
					
				RelativeLayout layout = new RelativeLayout(_activity);
			    layout.setGravity(Gravity.TOP);
			    
			    RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			    
			    layout.setPadding(left,top,left,0);
			    layout.setLayoutParams(layout_params);
				    
			    RelativeLayout.LayoutParams video_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);  
			    video_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			    
			    layout.addView(mVideoView, video_params);
			        
			    dialog = new Dialog(_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);					
				dialog.setContentView(layout);	
				dialog.setCancelable(false);								
				dialog.show();
				
				mVideoView.start();
								
				mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {		
						Log.e(TAG, "=> videoCompletedCallback vai hang");
						
						// Looping restarts the same URL; otherwise the dialog is removed before
						// videoCompletedCallback.
						if(loop == 1){					
							if (mVideoView == null) {
								mVideoView = new VideoView(_activity);
	
							}
							mVideoView.setVideoURI(Uri.parse(video_url));
							mVideoView.requestFocus();
							mVideoView.start();
						}else{
							removeVideo();
							videoCompletedCallback();
						}			
					}
				});	
				
				
				// a touch outside the video closes the popup
				if(autoPlay == 1){
					layout.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View view, MotionEvent motionEvent){									
							// When the VideoView leaves a touch unconsumed, its listener has
							// already set the flag before this parent listener runs, so the popup
							// stays. A touch on the padding reaches only this listener, finds the
							// flag false and closes the popup.
							if(!touch_in_site){
								removeVideo();
								removeVideoPopupCallback();
								
							}
							touch_in_site = false;

							// Returning false for ACTION_DOWN means later events of the same
							// gesture do not reach this listener, so it acts once per touch.
							return false;
						}
					});
				}
							
				mVideoView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent motionEvent){                    
						touch_in_site = true;
			        	return false;
					}
				});			
												
			}
		});
    }	
	
	/**
	 * Set by the VideoView's listener and cleared by the layout's listener after each check.
	 */
	static boolean touch_in_site;

    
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
     * Unlike EduVideoHelper.VideoPause, this also notifies native code that the popup was removed.
     */
    public static void VideoPause(){
		Log.e(TAG, "=====> onPause");
		removeVideo();
		removeVideoPopupCallback();
	}
   
}
