/*
 * Drives one launched App per test through Robolectric and checks how it handles lifecycle calls,
 * keys, touches and calls the engine makes through the static bridge. Each test builds a fresh
 * activity in start and pauses it in stop. The tests expect bridge calls to take effect on a later
 * tick, not at once, so they poll with waitFor rather than asserting straight away. The audio
 * tests first register media info with the MediaPlayer shadow, because Robolectric's player plays
 * only sources it has been given.
 */
package com.privador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.privador.lib.MunchyActivity;
import com.privador.lib.MunchyGLSurfaceView;
import com.privador.lib.MunchyRenderer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** App as Robolectric, the Android host here, launches it; the engine is stubs/munchyapplib.c. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * The controller is kept so that stop and pauseHoldsTicksUntilResume can drive the lifecycle;
	 * app is the activity it built.
	 */
	private ActivityController<App> controller;
	private App app;

	/**
	 * setup() runs create, start and resume, so each test begins with a resumed App.
	 */
	@Before
	public void start() {
		controller = Robolectric.buildActivity(App.class).setup();
		app = controller.get();
	}

	@After
	public void stop() {
		// Cancels this App's tick, so that it can't take the next test's requests.
		controller.pause();
	}

	/**
	 * The surface view is expected as the first child of the content frame; the cast fails if
	 * anything else sits there.
	 */
	private MunchyGLSurfaceView view() {
		return (MunchyGLSurfaceView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Polls every 10 ms for up to 200 tries, about two seconds, then asserts once more, so a
	 * timeout fails the test instead of passing silently.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void startsWithStorageViewAndBridge() {
		assertTrue(new File(app.getFilesDir(), "com.privador.solitaire.full").isDirectory());
		assertTrue(view() instanceof MunchyGLSurfaceView);
		assertTrue(MunchyRenderer.mBridge != null);
		assertTrue(MunchyActivity.screenWidth > 0 && MunchyActivity.screenHeight > 0);
	}

	@Test
	public void backMenuAndSearchStayInTheApp() {
		// The back press must not finish the activity, which isFinishing checks below.
		app.onBackPressed();
		assertFalse(app.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(app.onSearchRequested());
		assertFalse(app.isFinishing());
	}

	@Test
	public void touchesAreConsumedOtherActionsNot() {
		int[] consumed = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL };
		for (int action : consumed)
			assertTrue(view().onTouchEvent(MotionEvent.obtain(0, 0, action, 10, 20, 0)));
		// ACTION_OUTSIDE is not among the four consumed actions, so the view should return false
		// for it.
		assertFalse(view().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 10, 20, 0)));
	}

	@Test
	public void rendererCallbacksReachTheEngine() {
		// A bare renderer with null GL arguments; the test passes if no callback throws.
		MunchyRenderer renderer = new MunchyRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 320);
		renderer.onDrawFrame(null);
	}

	@Test
	public void orientationFromTheEngine() throws InterruptedException {
		// Each pair maps an engine code to the orientation the app should request; code 7 is not
		// in the table and must leave the last value, sensor, in place.
		int[][] cases = { { 1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE },
				{ 2, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }, { 0, ActivityInfo.SCREEN_ORIENTATION_SENSOR } };
		for (int[] c : cases) {
			MunchyRenderer.mBridge.updateOrientation(c[0]);
			waitFor(() -> app.getRequestedOrientation() == c[1]);
		}
		MunchyRenderer.mBridge.updateOrientation(7);
		// A fixed sleep instead of waitFor, because the expected outcome is that nothing changes.
		Thread.sleep(100);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, app.getRequestedOrientation());
	}

	@Test
	public void pauseHoldsTicksUntilResume() throws InterruptedException {
		controller.pause();
		// Neither App nor its view leaves a timer thread running.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
		MunchyRenderer.mBridge.updateOrientation(1);
		Thread.sleep(100);
		// While paused the request must not be applied, so the orientation keeps the activity's
		// starting value, unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, app.getRequestedOrientation());
		controller.resume();
		// Resuming should apply the request that was held while paused.
		waitFor(() -> app.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Test
	public void upgradeOpensTheProductPage() throws InterruptedException {
		MunchyRenderer.mBridge.showUpgrade();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().contains("productId=271315"));
	}

	/** Lets Robolectric's MediaPlayer play raw/name, as the device's decoder would. */
	private void addMedia(String name) {
		// Resolves the raw resource by name into the android.resource URI used for playback;
		// MediaInfo(10000, 0) gives a 10-second duration and no preparation delay.
		int resId = app.getResources().getIdentifier(name, "raw", "com.privador.solitaire.full");
		Uri uri = Uri.parse("android.resource://com.privador.solitaire.full/" + resId);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	@Test
	public void engineSoundPlaysOnTheNextTick() throws InterruptedException {
		addMedia("tanked");
		MunchyRenderer.mBridge.playSound(5);
		// The engine's request is seen only through the "audio update" log line that the next tick
		// writes for sound 5.
		waitFor(() -> ShadowLog.getLogsForTag("audio update").stream().anyMatch(l -> l.msg.equals(">play 5")));
	}

	@Test
	public void audioRules() {
		AppAudio audio = new AppAudio(view());
		addMedia("1");
		addMedia("2");
		addMedia("3");

		audio.playSound(0, 1);
		audio.playSound(1, 0);
		audio.update();
		assertEquals(1, audio.isPlaying(0));
		audio.stopSound(0);
		audio.setVolume(1, 0);
		audio.update();
		assertEquals(0, audio.isPlaying(0));
		assertEquals(0, audio.isPlaying(1));

		// Id 99 has no loaded sound, yet playing and stopping it must not throw and must report it
		// as not playing.
		assertEquals(19, audio.loadSound("snap.wav"));
		audio.playSound(99, 0);
		audio.stopSound(99);
		assertEquals(0, audio.isPlaying(99));

		// A sound that has ended stays ended through a pause; a paused one survives an update.
		audio.playSound(0, 1);
		audio.playSound(2, 0);
		audio.update();
		// Advancing the main looper 11 seconds passes the 10-second duration set in addMedia, so
		// sound 2 ends before the pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		audio.pauseAllSounds();
		audio.resumeAllSounds();
		audio.update();
		assertEquals(0, audio.isPlaying(2));
		audio.pauseAllSounds();
		audio.update();
		audio.resumeAllSounds();
		// Sound 0 must still count as playing after the same 11 seconds and a pause, update and
		// resume, unlike sound 2.
		assertEquals(1, audio.isPlaying(0));
	}
}
