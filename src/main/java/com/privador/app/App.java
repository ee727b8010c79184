/*
 * Runs a fullscreen activity that hosts the native engine's GL view, hands the native renderer the
 * APK path and a private storage folder, and installs a Bridge so engine code can call back into
 * Java. Bridge callbacks that touch the UI only record a request (orientation, upgrade page,
 * render count) in static fields under the activity's lock. A Timer-driven UpdateTask applies
 * those requests every 25 ms and then ticks the audio. onPause cancels the timer and pauses
 * sounds, and onResume starts a fresh timer and resumes them. Back, menu and search keys reach the
 * view as codes 1, 2 and 4.
 */
package com.privador.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.privador.lib.MunchyActivity;
import com.privador.lib.MunchyBridge;
import com.privador.lib.MunchyGLSurfaceView;
import com.privador.lib.MunchyRenderer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class App extends MunchyActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// Turn on fullscreen		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// requestWindowFeature has to come before setContentView, or the platform throws, so the
		// window setup stays ahead of the view creation below.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Kept in a public static field, so it can be read without an App instance once onCreate
		// has run.
		packageName = this.getApplication().getPackageName();
	
		PackageManager packMgmr = this.getApplication().getPackageManager();
		ApplicationInfo applicationInfo;
		
		try {
			// Looking up the activity's own package is not expected to fail, but if it does there
			// is no APK path for the engine, so startup stops with a RuntimeException.
			applicationInfo = packMgmr.getApplicationInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		
		// sourceDir is the path of the installed APK file, which the native side receives as its
		// asset source.
		String apkFilePath = applicationInfo.sourceDir;
		Log.w("apk path", apkFilePath);
		
		String storagePath = getFilesDir().getAbsolutePath();
		// The storage path is a subfolder named after the package inside the private files folder,
		// for example ".../files" becomes ".../files/com.privador.app". mkdirs creates it when
		// missing and is harmless when it already exists.
		storagePath = storagePath.concat(String.format("/%s", packageName));
		File storageDir = new File(storagePath);
		storageDir.mkdirs();
		
		// Set before the GL view is created, so the paths are already in place before any
		// rendering starts.
		MunchyRenderer.nativeSetPaths(apkFilePath, storagePath);
		
		mGLView = new MunchyGLSurfaceView(this);
        setContentView(mGLView);     
        // The audio object keeps the view and uses its Context to look up and play raw resources.
        mAudio = new AppAudio(mGLView);
        
        // bridge contexts
        MunchyRenderer.mBridge = new Bridge(this);
        
        mUpdateTimer = new Timer();
		// The first tick runs at once, then every mUpdateLoopTime ms (25 ms, about 40 ticks a
		// second).
		mUpdateTimer.schedule(new UpdateTask(), 0, mUpdateLoopTime);
	}

	@Override
	protected void onPause() {
		super.onPause();
        mGLView.onPause();
        if(mUpdateTimer != null) {
    		mUpdateTimer.cancel();
    		mUpdateTimer = null;
    	}        	
        mAudio.pauseAllSounds();
    }

    @Override
    protected void onResume() {
    	super.onResume();
        mGLView.onResume();
        // onResume also runs right after onCreate, which has already started a timer, so that
        // timer is cancelled first to keep only one UpdateTask schedule running.
        if(mUpdateTimer != null) {
    		mUpdateTimer.cancel();
    	}
        mAudio.resumeAllSounds();
        mUpdateTimer = new Timer();
		mUpdateTimer.schedule(new UpdateTask(), 0, mUpdateLoopTime);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		
		// Only the first press counts, because repeats are filtered out by getRepeatCount() == 0.
		// Back and menu return false after being forwarded, and other keys go to the default
		// handling.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Take care of calling onBackPressed for pre-Eclair platforms.
			onBackPressed();
			ret = false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			// Forward the menu key to the view.
			mGLView.onKeyPress(2);
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode,event);
		}
		
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		mGLView.onKeyPress(1);
	}
	
	@Override
	public boolean onSearchRequested() {
		mGLView.onKeyPress(4);
		return false;
	}

	/**
	 * Callbacks from the engine. The flag-setting methods lock on the App instance, which
	 * UpdateTask also locks, while quit and playSound act immediately.
	 */
	private class Bridge extends MunchyBridge {
		
		App mApp;
		
		public Bridge(App app) {
			mApp = app;
		}
		
		@Override
		public void showUpgrade() {
			synchronized (mApp) {
				mShowUpgrade = 1;
			}
		}

		@Override
		public void quit() {
			System.exit(0);
		}

		@Override
		public void playSound(int soundId) {
			mAudio.playSound(soundId, 0);
		}

		@Override		
		public void updateOrientation(int o) {
			synchronized (mApp) {
				mOrientation = o;
			}
		}
		
		@Override
		public void requestRender() {
			synchronized (mApp) {
				// A counter rather than a flag, so N requests produce N refreshes.
				mRequestRender++;
			}
		}
	}

	private Timer mUpdateTimer;
	private int mUpdateLoopTime = 25;
	/**
	 * -1 means nothing is pending, and the timer task resets each value to -1 once it has applied
	 * it.
	 */
	static private int mOrientation = -1;
	static private int mShowUpgrade = -1;
	static private int mRequestRender = 0;
	private MunchyGLSurfaceView mGLView;
	private AppAudio mAudio;
	private class UpdateTask extends	TimerTask {
		@Override
		public void run() {
			// Bridge changes these under the same lock from the engine's thread.
			synchronized (App.this) {
				if(mOrientation != -1) {
					updateScreenOrientation(mOrientation);
					mOrientation = -1;
				}
			
				if(mShowUpgrade != -1) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.handango.com/PlatformProductDetail.jsp?siteId=2418&osId=2420&productType=2&productId=271315&sectionId=7615"));
					startActivity(intent);
					mShowUpgrade = -1;
				}
			
				// At most one refresh is done per tick, so three pending requests take three ticks
				// (about 75 ms).
				if(mRequestRender > 0) {
					mGLView.refresh();
					mRequestRender--;
				}
			}
			
			// Runs outside the activity lock, because the audio class guards its own state with a
			// lock on its sound list.
			mAudio.update();
		}
	}

	public static String packageName = "";
	
	private void updateScreenOrientation(int o) {
		// Values other than 0, 1 and 2 are ignored and leave the current orientation unchanged.
		switch(o) {
	        case 0 : // auto
	        	Log.i("orientation", "auto");
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	        break;
	        case 1 : // landscape
	        	Log.i("orientation", "landscape");
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        break;
	        case 2 : // portrait
	        	Log.i("orientation", "portrait");
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        break;
	    }
	}
	
	static {
		// The library is loaded in the static initializer, so native methods such as
		// nativeSetPaths are bound before onCreate runs.
		System.loadLibrary("munchyapplib"); 
	}
}
