/*
 * Robolectric tests of the newsletter sign-up screen, with a local ContentServer on port 8642
 * started before each case and stopped after it. openNewsletter starts the game activity, calls
 * CFPromos.callNewsletter() and builds SubscriberActivity from the intent that call started.
 * subscribe fills in the name and e-mail and taps the button, and await polls while running the
 * main looper until the screen reacts. The cases cover a sign-up that is stored and thanked, a
 * rejected e-mail address, and a server that is down.
 */
package com.welberex.subscriber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import com.ixviro.misc.CFPromos;
import com.welberex.me2free.CFMainActivity;
import com.welberex.me2free.MainActivityTest;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import localserver.ContentServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The newsletter screen, each case from CFPromos.callNewsletter() with the local server. */
@RunWith(RobolectricTestRunner.class)
public class SubscriberTest {

	/**
	 * Sign-ups are read back from this file, relative to the working directory; setUp deletes it
	 * so each case sees only its own sign-up.
	 */
	private static final File STORE = new File("target/signups.txt");
	private ContentServer mServer;

	@Before
	public void setUp() {
		STORE.delete();
		mServer = ContentServer.start(8642);
	}

	@After
	public void tearDown() {
		if (mServer != null) {
			mServer.stop();
		}
	}

	/** Starts the game activity, taps the newsletter and opens the screen it asks for. */
	private SubscriberActivity openNewsletter() throws Exception {
		ActivityController<CFMainActivity> main = MainActivityTest.startWithResources();
		// Drops activities started while the game activity came up, so the next started activity
		// is the one the newsletter call asks for.
		shadowOf(main.get()).clearNextStartedActivities();
		CFPromos.callNewsletter();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SubscriberActivity.class.getName(), intent.getComponent().getClassName());
		// Built from that intent so the screen gets whatever extras the call put in it.
		return Robolectric.buildActivity(SubscriberActivity.class, intent).setup().get();
	}

	private void subscribe(SubscriberActivity activity, String name, String email) {
		((EditText) activity.findViewById(R.id.welberex_subscriber_NameEditText)).setText(name);
		((EditText) activity.findViewById(R.id.welberex_subscriber_EmailEditText)).setText(email);
		activity.findViewById(R.id.welberex_subscriber_SubscribeButton).performClick();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds of 25 ms, about 10 seconds; idling the main looper each round runs
		// work posted to the main thread.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static String latestAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null until an alert has been shown, so an await on a message keeps polling.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void validSignUpIsStoredAndThanked() throws Exception {
		SubscriberActivity activity = openNewsletter();
		subscribe(activity, "Ann Lee", "ann@example.com");
		// The wait dialog shows that a request was started.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		View thanks = activity.findViewById(R.id.welberex_subscriber_ThankLayout);
		await(() -> thanks.getVisibility() == View.VISIBLE);
		String stored = new String(Files.readAllBytes(STORE.toPath()), "UTF-8");
		// Each sign-up is stored tab-separated as name, e-mail and the game's app_name string.
		assertTrue(stored, stored.contains("Ann Lee\tann@example.com\t"
				+ activity.getString(com.welberex.me2free.R.string.app_name)));
		assertEquals(View.GONE, activity.findViewById(R.id.welberex_subscriber_SubscribeLayout).getVisibility());
		activity.findViewById(R.id.welberex_subscriber_ThankButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void invalidEmailShowsErrorAndSendsNothing() throws Exception {
		SubscriberActivity activity = openNewsletter();
		subscribe(activity, "Ann", "ann@");
		// Runs posted work so the error alert is shown before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.welberex_subscriber_invalid_email_text), latestAlertMessage());
		// no wait dialog: no request was started
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
		assertFalse(STORE.exists());
		activity.findViewById(R.id.welberex_subscriber_BackButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serverDownShowsRequestFailed() throws Exception {
		SubscriberActivity activity = openNewsletter();
		// Stopped only after the screen is open, so just the sign-up request finds no server;
		// nulling the field keeps tearDown from stopping it twice.
		mServer.stop();
		mServer = null;
		subscribe(activity, "Ann", "ann@example.com");
		String failed = activity.getString(R.string.welberex_subscriber_request_failed);
		await(() -> failed.equals(latestAlertMessage()));
		assertEquals(View.GONE, activity.findViewById(R.id.welberex_subscriber_ThankLayout).getVisibility());
	}
}
