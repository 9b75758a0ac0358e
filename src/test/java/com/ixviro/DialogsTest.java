/*
 * Robolectric tests of the dialogs and promotion entry points around CFMainActivity. The static
 * native hooks of CFPromos and CFDialog are replaced by shadows that record each call as a string
 * in CALLS. Tests can then assert what would have reached the native side, and in which order.
 * setUp resets the static promotion state, binds a DefaultBillingService fake to the billing
 * intent and creates resources.crp. Each test calls start before driving a dialog, and the After
 * method revokes GetJar licenses and signs the user out.
 */
package com.ixviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.DefaultBillingService;
import com.getjar.sdk.License;
import com.getjar.sdk.Licensing;
import com.getjar.sdk.User;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.ixviro.dialogs.CFGetJarDialog;
import com.ixviro.dialogs.ExitDialog;
import com.ixviro.misc.CFDialog;
import com.ixviro.misc.CFPromos;
import com.ixviro.promos.CFUnlockResponseListener;
import com.ixviro.promos.SendTagsHelper;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;
import com.welberex.me2free.CFMainActivity;
import com.welberex.me2free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The dialogs and promotions, from the entry points the native side calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DialogsTest.Natives.class, DialogsTest.DialogNatives.class})
public class DialogsTest {

	// Static because the shadow methods are static; cleared in setUp so each test sees only its
	// own calls.
	static final List<String> CALLS = new ArrayList<String>();
	static final String SKU = "com.welberex.me2free.full";

	// Stands in for CFPromos' native methods. A set value is recorded as "name=value", a publish
	// as "publish " followed by the value alone, and saving and hiding the buy button by their
	// names.
	@Implements(CFPromos.class)
	public static class Natives {
		@Implementation protected static void nativeLUASetValue(String n, String v) { CALLS.add(n + "=" + v); }
		@Implementation protected static void nativeSetVariable(String n, String v) { CALLS.add("publish " + v); }
		@Implementation protected static void nativeLUASave() { CALLS.add("save"); }
		@Implementation protected static void hideBuyButton() { CALLS.add("hideBuyButton"); }
	}

	// Stands in for CFDialog's native methods, recording "saveGameState" and "mainMenu".
	@Implements(CFDialog.class)
	public static class DialogNatives {
		@Implementation protected static void nativeSaveGameState() { CALLS.add("saveGameState"); }
		@Implementation protected static void nativeGoToMainMenu() { CALLS.add("mainMenu"); }
	}


	Application app;
	DefaultBillingService billing;
	CFMainActivity activity;

	@Before
	public void setUp() throws Exception {
		// These statics outlive a test, so each one is set to a fixed value before every test.
		CALLS.clear();
		CFPromos.mainMenuChartBoosted = false;
		CFPromos.mGetJarLicenses = null;
		CFPromos.mGjContext = null;
		CFPromos.mGetJarPurchased = false;
		CFMainActivity.mStartWithSplash = true;
		// Clears earlier log lines so that logged finds only this test's lines.
		ShadowLog.clear();
		app = RuntimeEnvironment.getApplication();
		billing = new DefaultBillingService(app);
		// Routes the billing bind intent to the fake created above. The activity then binds to an
		// object the test can read and change, as purchase does with mOwnedSkus.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND"),
				new ComponentName("com.android.vending", "BillingService"), billing);
		// Puts a resources.crp file at the external-storage path where the game's resources are
		// looked for.
		File crp = new File(Environment.getExternalStorageDirectory(), "Android/data/com.welberex.me2free/files/resources.crp");
		crp.getParentFile().mkdirs();
		crp.createNewFile();
	}

	@After
	public void unpaid() {
		Licensing.revokeAll();
		// Signs out the GetJar user so that a test which signs in does not leak into the next one.
		UserAuth.signIn(null);
	}

	private void start() {
		// setup drives the activity through create, start and resume; idling the looper then runs
		// whatever those steps posted.
		activity = Robolectric.buildActivity(CFMainActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The flag sets both the detailed state and isConnected; the network is always marked
		// available.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	// True when any log line under the tag contains the text as a substring.
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(text)) return true;
		return false;
	}

	@Test
	public void exitDialog() {
		start();
		ExitDialog dialog = new ExitDialog(activity);
		dialog.show();
		assertEquals("Yes", ((TextView) dialog.findViewById(R.id.button_confirm_yes)).getText().toString());
		View cancel = dialog.findViewById(R.id.button_confirm_cancel);
		// Touch down swaps the cancel button's background to its pressed drawable and touch up
		// swaps it back; the dialog is closed once the looper idles.
		cancel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.button_no_down, shadowOf(cancel.getBackground()).getCreatedFromResId());
		cancel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(R.drawable.button_no_up, shadowOf(cancel.getBackground()).getCreatedFromResId());
		idle();
		assertFalse("the tap closes it", dialog.isShowing());

		dialog = new ExitDialog(activity);
		dialog.show();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		// A click on the dialog's layout just before a dialog touch makes that touch leave the
		// dialog open; the same touch repeated without a click closes it.
		dialog.findViewById(R.id.layout_dialog_exit).performClick();
		dialog.onTouchEvent(down);
		assertTrue("a tap inside keeps it", dialog.isShowing());
		dialog.onTouchEvent(down);
		assertFalse("a tap outside closes it", dialog.isShowing());

		dialog = new ExitDialog(activity);
		dialog.show();
		try {
			// Yes saves the game state and then tries to end the process. That last step throws
			// NoSuchMethodError here, which the catch absorbs, so the assertions below check what
			// happened before it.
			dialog.findViewById(R.id.button_confirm_yes).performClick();
			fail("yes ends the process");
		} catch (NoSuchMethodError e) { // System.runFinalizersOnExit: not on Java 17
		}
		// Only the save call reached the native side, and the dialog was dismissed.
		assertEquals("[saveGameState]", CALLS.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rate() {
		start();
		CFPromos.showRateDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Rate now opens the game's market page, logs a Flurry event and closes the dialog.
		dialog.findViewById(R.id.button_rate_now).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.welberex.me2free", view.getDataString());
		assertTrue(logged("FlurryAgent", "Rate_Now_Tap"));
		assertFalse(dialog.isShowing());

		CFPromos.showRateDialog();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button_rate_later).performClick();
		assertFalse(dialog.isShowing());
		// Rate later only closes the dialog; no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		CFPromos.openRatePage();
		assertEquals("market://details?id=com.welberex.me2free", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void purchase() {
		start();
		// By the end of start, billing is connected and reports the full game's price, and nothing
		// is owned yet.
		assertTrue(CFPromos.mInAppConnected);
		assertEquals("$1.99", CFPromos.getFullGamePrice());
		assertFalse(CFPromos.isGameAlreadyPurchased());

		CFPromos.showPurchaseDialog("3");
		// The argument string "3" becomes the count of locks left.
		assertEquals(3, CFPromos.getJarLocksLeft(activity));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button_purchase).performClick();
		// The intent sender is launched with this request code, and the simulated result below
		// must carry the same code.
		assertEquals(80862618, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Intent buy = shadowOf(app).getNextStartedActivity();
		assertEquals(DefaultBillingService.PURCHASE_ACTION, buy.getAction());
		assertEquals(SKU, buy.getStringExtra("productId"));

		Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA",
				"{\"orderId\":\"1\",\"packageName\":\"com.welberex.me2free\",\"productId\":\"" + SKU + "\"}");
		// A successful result whose purchase data names the SKU shows a toast, hides the buy
		// button through the native hook and stores game_purchased in the Cocos2dx preferences.
		shadowOf(activity).callOnActivityResult(80862618, Activity.RESULT_OK, result);
		assertEquals("Purchase complete: " + SKU, ShadowToast.getTextOfLatestToast());
		assertTrue(CALLS.contains("hideBuyButton"));
		assertTrue(activity.getSharedPreferences("Cocos2dxPrefsFile", 0).getBoolean("game_purchased", false));
		// Ownership is reported once the billing fake lists the SKU.
		billing.mOwnedSkus.add(SKU);
		assertTrue(CFPromos.isGameAlreadyPurchased());

		CFPromos.showPurchaseDialog("3");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_earn).performClick();
		// Earn, instead of buying, opens the GetJar dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CFGetJarDialog);
	}

	@Test
	public void rewards() {
		// A signed-in user, one license and a connected wifi network, all set before start, let
		// GetJar accept the user and load that license.
		UserAuth.signIn(new User("tester"));
		Licensing.grant(new License("com.welberex.me2free.unlock.1", License.LicenseScope.USER));
		setWifi(true);
		start();
		assertTrue(CFPromos.mGetJarUserAccepted);
		assertEquals(1, CFPromos.mGetJarLicenses.size());

		CFPromos.showPurchaseDialog("3");
		assertEquals("3 locks less the licensed 1", 2, CFPromos.getJarLocksLeft(activity));
		CFGetJarDialog dialog = new CFGetJarDialog(activity);
		dialog.show();
		// This button is looked up by its resource name instead of through R.
		assertEquals("Full game", ((TextView) dialog.findViewById(
				activity.getResources().getIdentifier("button_earn_p4", "id", "com.welberex.me2free"))).getText().toString());
		// The second earn button opens the GetJar page for unlock.2 and closes the dialog.
		dialog.findViewById(R.id.button_earn_p2).performClick();
		assertTrue(logged("GetJarPage", "showPage: com.welberex.me2free.unlock.2"));
		assertFalse(dialog.isShowing());

		Bundle response = new Bundle();
		response.putSerializable("response", new PurchaseSucceededResponse("com.welberex.me2free.unlock.2", "Two levels"));
		// Delivers a purchase success through the GetJar context's result receiver. It must unlock
		// the matching lock, end with a save and mark a GetJar purchase.
		CFPromos.mGjContext.getResultReceiver().send(0, response);
		assertTrue(CALLS.contains("application.constants.gameLocks[5].unlocked=true"));
		assertEquals("save", CALLS.get(CALLS.size() - 1));
		assertTrue(CFPromos.mGetJarPurchased);

		CFPromos.showGetJarEarnedMsg(activity, "Two levels");
		AlertDialog earned = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("You have earned Two levels", shadowOf(earned).getMessage().toString());
		// The neutral button returns to the main menu through the native hook once the looper
		// idles.
		earned.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(CALLS.contains("mainMenu"));
	}

	@Test
	public void rewardsWithoutUserToastNotConnected() {
		// Wifi is connected but no user is signed in, so mGetJarUserAccepted stays false. Earning
		// then shows a not-connected toast and leaves the dialog open.
		setWifi(true);
		start();
		assertFalse(CFPromos.mGetJarUserAccepted);
		CFGetJarDialog dialog = new CFGetJarDialog(activity);
		dialog.show();
		dialog.findViewById(R.id.button_earn_p1).performClick();
		assertEquals(activity.getString(R.string.text_not_connected), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void offers() {
		start();
		CFUnlockResponseListener listener = CFPromos.mSponsorPayListener;
		UnlockedItemsResponse items = new UnlockedItemsResponse();
		// ME2_UNLOCK1 maps to gameLocks[1] and ME2_UNLOCK2 to gameLocks[2]. Each item's unlocked
		// flag is set in order, then the lock table is published and saved once.
		items.putItem(new UnlockedItemsResponse.Item("ME2_UNLOCK1", true));
		items.putItem(new UnlockedItemsResponse.Item("ME2_UNLOCK2", false));
		listener.onSPUnlockItemsStatusResponseReceived(items);
		assertEquals("[application.constants.gameLocks[1].unlocked=true, application.constants.gameLocks[2].unlocked=false,"
				+ " publish application.constants.gameLocks, save]", CALLS.toString());
		assertTrue(listener.responseOk());
		assertTrue(listener.checkItemUnlock("ME2_UNLOCK1"));
		// The first item that is still locked.
		assertEquals("ME2_UNLOCK2", listener.getNextLockedItemID());

		UnlockedItemsResponse error = new UnlockedItemsResponse();
		error.setError(AbstractResponse.RequestErrorType.ERROR_NO_INTERNET_CONNECTION, "0", "offline");
		// After a request error the listener reports a failed response and treats every item as
		// locked. It has no next item, so it returns "".
		listener.onSPUnlockRequestError(error);
		assertFalse(listener.responseOk());
		assertFalse(listener.checkItemUnlock("ME2_UNLOCK1"));
		assertEquals("", listener.getNextLockedItemID());
	}

	private int sendTags(SendTagsHelper helper) throws InterruptedException {
		// Submission finishes asynchronously. The loop polls up to 100 times, 20 ms apart (about 2
		// seconds), idling the main looper each time, until the helper can send again.
		helper.submitTags(activity, "ME2");
		for (int i = 0; i < 100 && !helper.canSendTags(); i++) {
			Thread.sleep(20);
			idle();
		}
		// The status is a string resource id.
		return helper.getSendTagsStatus();
	}

	@Test
	public void pushTags() throws Exception {
		start();
		SendTagsHelper helper = new SendTagsHelper();
		assertEquals(R.string.status_success, sendTags(helper));
		assertTrue(logged("PushManager", "TAG_ME2_LAUNCHED="));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the same helper reports the error status.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(R.string.status_error, sendTags(helper));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode cannot decode an image file on SDK 35
	public void adsAnalyticsGallery() throws Exception {
		start();
		// Drops the log lines from start so that only the calls below are counted.
		ShadowLog.clear();
		CFPromos.showChartBoost("Main menu");
		CFPromos.showChartBoost("Main menu");
		CFPromos.showChartBoost("Level 2");
		CFPromos.showChartBoost("Level 2");
		int mainMenu = 0, level = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost")) {
			if (item.msg.equals("interstitial: Main menu")) mainMenu++;
			if (item.msg.equals("interstitial: Level 2")) level++;
		}
		// The main-menu interstitial shows only on the first of its two calls, while Level 2 shows
		// on both. setUp clears mainMenuChartBoosted, so this holds in every test.
		assertEquals(1, mainMenu);
		assertEquals(2, level);
		CFPromos.sendFlurryEvent("Level_Won");
		assertTrue(logged("FlurryAgent", "Level_Won"));

		File image = new File(activity.getCacheDir(), "wall_01.png");
		// Writes a real 4x4 PNG so the gallery save has an image to decode.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
		assertTrue(CFPromos.saveImageToGallery(image.getPath()));
		// The display name is "Me2" plus the file name without its extension, so wall_01.png gives
		// Me2wall_01.
		assertEquals("Me2wall_01", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		// A path to a file that does not exist makes the save return false.
		assertFalse(CFPromos.saveImageToGallery(new File(activity.getCacheDir(), "none.png").getPath()));
	}
}
