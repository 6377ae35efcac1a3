/*
 * Starts the Unity player after its own window setup, then on Android 6.0 and above plays a
 * bundled video splash over it. On older versions or on a playback error it falls back to Unity's
 * splash. The constructor defers Unity's creation so that onCreate can set immersive mode and
 * cutout handling first; startUnity then creates the player and begins the splash.
 * closeVideoSplash releases the splash player and overlay view it shares with the other methods;
 * completion, error, a failed start and onDestroy all call it. Permission results are forwarded to
 * Unity as JSON.
 */
package com.os.common;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePlayerActivity extends UnityPlayerActivity{ 
    /**
     * Set in onCreate to the newest instance and never cleared in this class.
     */
    public static GamePlayerActivity CurrentActivity;
    private  View videoContentView ; 
    private MediaPlayer videoPlayer;
    private VideoView videoView;
    
    public GamePlayerActivity() {
		super();
		// Must run before the parent onCreate, which otherwise creates the Unity player at once.
		super.DelayStartUnit();
	}
    
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
    	Log.i("Common", "GamePlayerActivity.onCreate()");
        super.onCreate(savedInstanceState);  
        CurrentActivity= this;
        // Subclass hook that runs after the window exists but before mUnityPlayer is created.
        this.onDidCreate(savedInstanceState);

        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.P){
        	 WindowManager.LayoutParams lp = getWindow().getAttributes();
        	 lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        	 getWindow().setAttributes(lp);
        }
        
        startUnity();
    }
    
    protected  void onDidCreate(Bundle savedInstanceState) {
    	
    }
    
    @Override
    protected void onDestroy() {
        // Sent before super.onDestroy destroys the Unity player, so the player still exists when
        // the message goes out.
        UnityPlayer.UnitySendMessage("BootObj", "OnApplicationTerminated", "");
        // A splash still playing or preparing releases its player here.
        closeVideoSplash();
        super.onDestroy();
    }

    private void startUnity() {
    	Log.i("Common", "GamePlayerActivity.startUnity()");
        super.StartUnity();
        
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        	Log.i("Common", "GamePlayerActivity.startUnity() - do not use video splash.");
	        mUnityPlayer.AddSplash();
        } else {
        	try {
	        	showVideoSplash();
        	}
        	catch(Exception e){
        		Log.e("Common", "GamePlayerActivity.startUnity() - show video splash failed, " + e);
        		// Releases whatever part of the splash was created before the exception, such as a
        		// player whose data source failed.
        		closeVideoSplash();
        	}
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        notifyRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds, for example,
     * {"requestCode":1,"permissions":["android.permission.CAMERA"],"grantResults":[0]}.
     * grantResults is read at each index of permissions, so it must be at least as long.
     */
    private void notifyRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            JSONObject result = new JSONObject();
            result.put("requestCode", requestCode);

            JSONArray p = new JSONArray();
            JSONArray gr = new JSONArray();
            for (int i = 0; i < permissions.length; ++i) {
                p.put(permissions[i]);
                gr.put(grantResults[i]);
            }
            result.put("permissions", p);
            result.put("grantResults", gr);
            UnityPlayer.UnitySendMessage("BootObj/SDKManager", "OnRequestPermissionsResult", result.toString());
        } catch (JSONException e) {
            Log.e("Common", "JSON error: " + e.getMessage());
        }
    }

    private  void showVideoSplash() throws Exception {
    	Log.i("Common", "GamePlayerActivity.showVideoSplash()");
		videoPlayer = new MediaPlayer();
		videoPlayer.reset();
		// Listeners are set before prepareAsync so no preparation, completion or error event is
		// missed.
		videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				Log.i("Common", "ShowVideo onError" + what + extra);
				closeVideoSplash();
    	        mUnityPlayer.AddSplash();
				return false;
			}
		});

		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				closeVideoSplash();
                Log.i("Common", "GamePlayerActivity.showVideoSplash() - finished");
			}
		});

		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
			  
            @Override  
            public void onPrepared(MediaPlayer player) {  
            	Log.i("Common", "GamePlayerActivity.showVideoSplash() - onPrepared");
                player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                // Playback starts once preparation ends; the display may already be attached, or
                // it is attached later in surfaceCreated.
                player.start();
                player.setLooping(false);
            }  
        });

		videoPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
				Log.i("Common", "GamePlayerActivity.showVideoSplash() - size changed, width:" + player.getVideoWidth() + ", height:" + player.getVideoHeight());
			}
		});

		// Names the raw resource by its numeric id in an android.resource URI.
		String uri = "android.resource://" + getPackageName() + "/" + R.raw.videosplash;
		Log.i("Common", "GamePlayerActivity.showVideoSplash() - show video at " + uri);
		videoPlayer.setDataSource(this, Uri.parse(uri));
		videoPlayer.prepareAsync();

		// Inflated without a parent and added over the Unity view that StartUnity set, filling the
		// window.
		videoContentView = this.getLayoutInflater().inflate(R.layout.videoview, null);
		RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addContentView(videoContentView, fl);
		videoView = findViewById(R.id.videoView);
		// Places the video surface above the window so it covers Unity's rendering.
		videoView.setZOrderOnTop(true);
		videoView.setZOrderMediaOverlay(true);
		videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The surface can be created after closeVideoSplash has already released and
				// nulled the player.
				if(videoPlayer!=null){
					videoPlayer.setDisplay(holder);
				}
			}
		
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
    }
    
    /**
     * Can be called more than once, from completion, error, a failed start or destroy, because each
     * part is nulled after release.
     */
    private void closeVideoSplash() {
    	Log.i("Common", "GamePlayerActivity.closeVideoSplash()");
        if(videoPlayer!=null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer=null;
        }

        if(videoContentView!=null) {
        	// The parent is the one addContentView attached the overlay to. If there is none,
        	// removal is skipped, but both fields are still cleared.
        	ViewParent viewParent = videoContentView.getParent();
        	if (viewParent != null) {
	            try {
	                ((ViewGroup)viewParent).removeView(videoContentView);
	            }
	            catch(Exception e){
	    			Log.e("Common", "GamePlayerActivity.closeVideoSplash() - close video splash error: " + e.getMessage());
	            }
        	}
            videoContentView = null;
            videoView = null;
        }
    }
}
