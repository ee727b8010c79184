/*
 * An on-demand OpenGL view that redraws in bursts and forwards input to the renderer. A 1 ms timer
 * calls requestRender while mUpdateWindow is positive, lowering it by one per tick. Touch, key
 * presses and onResume call refresh, which resets the window to mUpdateDuration. The window is
 * written on the caller's thread and read and decremented on the timer thread. Input reaches the
 * renderer through queueEvent, so it runs on the GL thread. onPause stops the timer and onResume
 * starts a new one.
 */
package com.privador.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

public class MunchyGLSurfaceView extends GLSurfaceView {

	/**
	 * 20000 ticks of 1 ms each gives about 20 seconds of redraws after each refresh, if the timer
	 * keeps pace.
	 */
	public int mUpdateDuration = 20000;
	private int mUpdateLoopTime = 1;
	private int mUpdateWindow;

	private Timer mUpdateTimer;
	MunchyRenderer mRenderer;
	public Context mContext;

	public MunchyGLSurfaceView(Context context) {
		super(context);
		
		mContext = context;
		
		mRenderer = new MunchyRenderer();
		setRenderer(mRenderer);
		// Frames are drawn only on requestRender, so the timer alone drives redraws.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		
		mUpdateTimer = new Timer();
		// The timer starts at once, but the window is zero, so nothing renders until the first
		// refresh.
		mUpdateTimer.schedule(new UpdateTask(), 0, mUpdateLoopTime);
	}

	private class UpdateTask extends TimerTask {
		public void run() {
			if (mUpdateWindow > 0) {
				requestRender();
				mUpdateWindow -= mUpdateLoopTime;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		mRenderer.pause();

		mUpdateTimer.cancel();
		// A cancelled Timer cannot be scheduled again, so onResume builds a new one; the null
		// tells it there is nothing to cancel.
		mUpdateTimer = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		mRenderer.resume();

		// The constructor's timer is still running when the first onResume comes.
		if (mUpdateTimer != null)
			mUpdateTimer.cancel();
		mUpdateTimer = new Timer();
		mUpdateTimer.schedule(new UpdateTask(), 0, mUpdateLoopTime);
		// Starts a redraw burst so the resumed surface is repainted.
		refresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean retValue = false;
		// Every touch event restarts the burst, even an action that is not handled below.
		refresh();
		// The coordinates are copied to finals because the runnables run later on the GL thread.
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			queueEvent(new Runnable() {
				public void run() {
					mRenderer.handleActionDown(x, y);
				}
			});

			retValue = true;
			break;

		}

		case MotionEvent.ACTION_CANCEL: {

			queueEvent(new Runnable() {
				public void run() {
					mRenderer.handleActionCancel(x, y);
				}
			});
			retValue = true;
			break;
		}

		case MotionEvent.ACTION_UP: {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.handleActionUp(x, y);
				}
			});

			retValue = true;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.handleActionMove(x, y);
				}
			});
			retValue = true;
			break;
		}
		}

		// Other actions, such as a second pointer going down, return false.
		return retValue;
	}

	/**
	 * Not an override, so other code must call it directly.
	 */
	public void onKeyPress(final int key) {
		refresh();

		queueEvent(new Runnable() {
			public void run() {
				mRenderer.handleKeyPress(key);
			}
		});
	}

	public void refresh() {

		// burst of full speed rendering for mUpdateDuration timer ticks
		mUpdateWindow = mUpdateDuration;

	}

}
