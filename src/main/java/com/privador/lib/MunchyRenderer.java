/*
 * Adapts GLSurfaceView.Renderer callbacks and input to static native methods, passing their
 * arguments through unchanged. The surface callbacks and queued input run on the GL thread. pause
 * and resume are called directly from the view's onPause and onResume on its thread.
 */
package com.privador.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MunchyRenderer implements GLSurfaceView.Renderer {

	/**
	 * Static, so all renderers share it. It stays null unless assigned and is passed as-is to
	 * nativeRender each frame.
	 */
	public static MunchyBridge mBridge = null;
		
	public MunchyRenderer() {

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Uses MunchyActivity's static screen size rather than a size from the GL callback. The
		// surface's real size then follows through onSurfaceChanged.
		nativeInit(MunchyActivity.screenWidth, MunchyActivity.screenHeight);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		nativeResize(w, h);
	}

	public void onDrawFrame(GL10 gl) {

		// Called only when the view requests a render, during its timer-driven bursts.
		nativeRender(mBridge);
	}

	public void handleActionDown(int x, int y) {
		nativeTouchesBegin(x, y );
	}

	public void handleActionUp(int x, int y) {
		nativeTouchesEnd(x, y);
	}

	public void handleActionCancel(int x, int y) {
		nativeTouchesCancel(x,y );
	}

	public void handleActionMove(int x, int y) {
		nativeTouchesMove(x, y );
	}

	public void handleKeyPress(int key) {
		nativeKeyPress(key);
	}

	public void pause() {
		nativePause();
	}

	public void resume() {
		nativeResume();
	}

	public static native void nativeTouchesMove(int x, int y);

	public static native void nativeKeyPress(int key);

	public static native void nativeTouchesCancel(int x, int y );

	public static native void nativeTouchesBegin(int x, int y);

	public static native void nativeTouchesEnd(int x, int y);

	public static native void nativeInit(int width, int height);

	public static native void nativeRender(MunchyBridge bridge);

	public static native void nativeResize(int w, int h);

	public static native void nativePause();

	public static native void nativeResume();
	
	/**
	 * Not called from this class.
	 */
	public static native void nativeSetPaths(String apkPath, String storagePath);
}
