/*
 * Tests CFMainActivity's start: the two splash images and the game view behind them, Back key
 * handling, the error dialog when external storage is not mounted, and toasts for push intents.
 * resetStatics clears the activity's static fields before each test, because they outlive any
 * single activity instance. startWithResources prepares storage and starts the activity;
 * CatalogueTest reuses it. A shadow replaces CFPromos.nativeBackKeyAction, so Back presses are
 * counted instead of reaching native code.
 */
package com.welberex.me2free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ixviro.misc.CFPromos;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The game's start: splash screens, the game view, the storage check and push messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowNativePromos.class)
public class MainActivityTest {

	/** Stands in for the native game's Back handler, counting the calls. */
	@Implements(CFPromos.class)
	public static class ShadowNativePromos {
		/**
		 * Static, so it is shared by every test in the class; resetStatics sets it back to zero.
		 */
		static int backActions;

		@Implementation
		protected static boolean nativeBackKeyAction() {
			backActions++;
			return true;
		}
	}

	@Before
	public void resetStatics() throws Exception {
		// These statics survive from one test to the next in the same process, so without this
		// reset a test would start from the previous test's game screen and flags.
		CFMainActivity.mStartWithSplash = true;
		CFMainActivity.mGameScreen = null;
		Cocos2dxActivity.mKeyBackPressed = false;
		ShadowNativePromos.backActions = 0;
	}

	/** Starts the game as installed with its resources, on mounted storage. */
	public static ActivityController<CFMainActivity> startWithResources() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File crp = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.welberex.me2free/files/resources.crp");
		crp.getParentFile().mkdirs();
		crp.createNewFile();
		ActivityController<CFMainActivity> controller = Robolectric.buildActivity(CFMainActivity.class).setup();
		// Runs the work posted during setup, so it has taken effect before the caller inspects the
		// activity or its dialogs.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static int shownSplash(ImageView image) {
		// The drawable's source resource id tells which splash image is on screen, and it is
		// compared against R.drawable.splash_0 and splash_1.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void splashScreensLeadToTheGameWhoseBackKeyGoesToTheGameOncePerPress() throws Exception {
		startWithResources();
		Dialog splash = ShadowDialog.getLatestDialog();
		ImageView image = (ImageView) splash.findViewById(R.id.splash_image);
		assertTrue(splash.isShowing());
		assertEquals(R.drawable.splash_0, shownSplash(image));

		// the first splash times out after Constants.EACH_SPLASH_TIME and the second one shows
		long deadline = System.currentTimeMillis() + 8000;
		// Polls for up to 8 seconds of real time, idling the looper after each 100 ms sleep, until
		// the image stops being splash_0.
		while (shownSplash(image) == R.drawable.splash_0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(R.drawable.splash_1, shownSplash(image));
		assertTrue(splash.isShowing());

		// a tap skips the last splash and uncovers the game screen
		image.performClick();
		assertFalse(splash.isShowing());
		// The game screen holds the text-input view at index 0 and the GL view at index 1.
		assertTrue(CFMainActivity.mGameScreen.getChildAt(0) instanceof Cocos2dxEditText);
		LuaGLSurfaceView game = (LuaGLSurfaceView) CFMainActivity.mGameScreen.getChildAt(1);

		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(game.dispatchKeyEvent(down));
		// A repeat (repeat count 1) of the held key must not reach the native handler again, so
		// the count stays 1; only after the key-up does the next down press count, giving 2.
		game.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime(), 1));
		assertEquals(1, ShadowNativePromos.backActions);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(down);
		assertEquals(2, ShadowNativePromos.backActions);
	}

	@Test
	public void startWithoutExternalStorageShowsTheErrorDialog() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Robolectric.buildActivity(CFMainActivity.class).setup();
		assertEquals("Me2 error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// When storage is unmounted, the start stops at the error dialog, and the game screen is
		// never created.
		assertEquals(null, CFMainActivity.mGameScreen);
	}

	@Test
	public void pushIntentShowsItsToast() throws Exception {
		ActivityController<CFMainActivity> controller = startWithResources();
		// The toast text is the extra's value after "push message is "; an empty
		// REGISTER_ERROR_EVENT value still produces the register error toast.
		controller.newIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", "hello"));
		assertEquals("push message is hello", ShadowToast.getTextOfLatestToast());
		controller.newIntent(new Intent().putExtra("REGISTER_ERROR_EVENT", ""));
		assertEquals("register error", ShadowToast.getTextOfLatestToast());
	}
}
