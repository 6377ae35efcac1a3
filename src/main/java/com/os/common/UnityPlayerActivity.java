/*
 * Base activity that owns a UnityPlayer and forwards lifecycle, configuration, focus, memory, key,
 * touch and motion events to it. It forwards only once m_bInitUnity shows the player exists.
 * onCreate creates the player immediately unless DelayStartUnit ran earlier; a subclass must then
 * call StartUnity itself. Pausing and resuming follow onStop/onStart when the window is resizable,
 * and onPause/onResume otherwise.
 */
package com.os.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.MultiWindowSupport;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents
{
    protected UnityPlayer mUnityPlayer;
    /**
     * Set once StartUnity creates mUnityPlayer, which is null before then; until it is set, each
     * event falls back to Activity's default handling.
     */
    boolean m_bInitUnity   = false;
    /**
     * Read only in onCreate, so DelayStartUnit must be called before that, for example from a
     * constructor.
     */
    boolean m_bDelayInitUnity = false;
    // Setup activity layout
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Must come before setContentView, which StartUnity calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Passes the "unity" extra through the overridable hook before the player is created.
        getIntent().putExtra("unity", updateUnityCommandLineArguments(getIntent().getStringExtra("unity")));
        if (!m_bInitUnity) {
            if (!m_bDelayInitUnity) {
                Log.e("Sgame_unity ", "Sgame immediat start unity");
                StartUnity();
            }
        	else {
        		 Log.e("Sgame_unity ", "Sgame delay start unity");
        	}
        }
    }
    
    // Defers creating the Unity player until StartUnity() is called
    protected void DelayStartUnit() {
    	UnityPlayer.SetVideoSplash();
    	m_bDelayInitUnity = true;
    }
    
    /**
     * Calls the same UnityPlayer.SetVideoSplash as DelayStartUnit but leaves m_bDelayInitUnity
     * false, so onCreate still starts Unity at once.
     */
    protected void NonotUseUnitySplash() {
    	Log.e("Sgame_unity ", "Sgame NonotUseUnitySplash");
    	UnityPlayer.SetVideoSplash();
    }
    
    protected void StartUnity() {
    	// A second call only logs and keeps the existing player.
    	if (!m_bInitUnity) {
    		Log.e("Sgame_unity ", "Sgame StartUnity");
    		mUnityPlayer = new UnityPlayer(this, this);
    		setContentView(mUnityPlayer);
    		mUnityPlayer.requestFocus();
    		m_bInitUnity = true;
    	}
        else {
        	Log.e("Sgame_unity ", "Sgame skip StartUnity");
        }
    }
    
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        // Default returns the argument unchanged, including null.
        return cmdLine;
    }

    // When Unity player unloaded move task to background
    @Override public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    @Override public void onUnityPlayerQuitted() {
    }

    @Override protected void onNewIntent(Intent intent) {
        // Replace the activity's intent with the latest one and pass it on to Unity
        setIntent(intent);
    	// Before Unity starts, only the activity's own intent is replaced.
    	if (m_bInitUnity) {
    		mUnityPlayer.newIntent(intent);
    	}
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        if (m_bInitUnity) {
        	mUnityPlayer.destroy();
        }
        super.onDestroy();
    }

    // If resizing the activity is allowed, onStart/onStop (the visibility callbacks)
    // are used to pause/resume; otherwise it is done in onPause/onResume.
    @Override protected void onStop() {
        super.onStop();

        if(!MultiWindowSupport.getAllowResizableWindow(this)) return;

        if (m_bInitUnity) {
        	mUnityPlayer.pause();
        }
    }

    @Override protected void onStart() {
        super.onStart();

        if(!MultiWindowSupport.getAllowResizableWindow(this)) return;

        if (m_bInitUnity) {
        	mUnityPlayer.resume();
        }
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        MultiWindowSupport.saveMultiWindowMode(this);
        // In resizable mode onStop handles pausing, so this returns early after saving the
        // multi-window state.
        if(MultiWindowSupport.getAllowResizableWindow(this)) return;
        if (m_bInitUnity) {
        	mUnityPlayer.pause();
        }
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        // In resizable mode, resuming normally happens in onStart; it happens here only when the
        // multi-window mode has changed to true.
        if(MultiWindowSupport.getAllowResizableWindow(this) &&
           !MultiWindowSupport.isMultiWindowModeChangedToTrue(this)) return;
        if (m_bInitUnity) {
        	mUnityPlayer.resume();
        }
    }

    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        if (m_bInitUnity) {
        	mUnityPlayer.lowMemory();
        }
    }

    // Trim Memory Unity
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical level is forwarded; lighter trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
        	if (m_bInitUnity) {
        		mUnityPlayer.lowMemory();
        	}
        }
    }

    // Notify Unity of the configuration change.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (m_bInitUnity) {
        	mUnityPlayer.configurationChanged(newConfig);
        }
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (m_bInitUnity) {
        	mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    // Force event injection of multiple-type key events by overriding dispatchKeyEvent().
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (m_bInitUnity) {
        	// Only ACTION_MULTIPLE events are injected directly; other key events go through
        	// normal dispatch and may reach onKeyDown or onKeyUp.
        	if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
        		return mUnityPlayer.injectEvent(event);
        	}
        }
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)    { if (m_bInitUnity) { return mUnityPlayer.onKeyUp(keyCode, event); } else { return super.onKeyUp(keyCode, event); }}
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)  { if (m_bInitUnity) { return mUnityPlayer.onKeyDown(keyCode, event);} else { return super.onKeyDown(keyCode, event); } }
    @Override public boolean onTouchEvent(MotionEvent event)         { if (m_bInitUnity) { return mUnityPlayer.onTouchEvent(event);} else { return super.onTouchEvent(event); } }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { if (m_bInitUnity) { return mUnityPlayer.onGenericMotionEvent(event); } else { return super.onGenericMotionEvent(event); } }
	/**
	 * Does nothing in this class.
	 */
	@Override
	public void UnityReady() {
		
	}
}
