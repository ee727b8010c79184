package com.privador.lib;

/**
 * Calls from the native side back into the app; handed to the engine with every frame.
 */
public abstract class MunchyBridge {

	public abstract void showUpgrade();

	public abstract void quit();

	public abstract void playSound(int soundId);

	public abstract void updateOrientation(int o);

	public abstract void requestRender();
}
