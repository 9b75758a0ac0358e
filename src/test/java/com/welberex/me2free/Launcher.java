/*
 * Runs the game under Robolectric for about nine seconds against the local content server on port
 * 8642 and prints the resulting view tree to standard output. start creates resources.crp on
 * mounted external storage before the activity is built, pumps the main looper between short
 * sleeps, then prints the activity's decor view and, when one is showing, the latest dialog's.
 * print walks depth-first, adding two spaces per level. The server is stopped in a finally block,
 * so a failure at any step still frees the port.
 */
package com.welberex.me2free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import localserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the game under Robolectric (its host here) with the local content server, its resources
 * in place and external storage mounted, lets the splash time pass and prints the screen.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.start(8642);
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// The file is created empty; it exists before the activity is built, so it is already
			// on the path when the activity starts.
			File crp = new File(Environment.getExternalStorageDirectory(),
					"Android/data/com.welberex.me2free/files/resources.crp");
			crp.getParentFile().mkdirs();
			crp.createNewFile();
			CFMainActivity activity = Robolectric.buildActivity(CFMainActivity.class).setup().get();
			// 90 rounds of 100 ms give roughly nine seconds of real time; each round idles the
			// main looper so that work posted meanwhile, such as the splash timers, actually runs.
			for (int i = 0; i < 90; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("== screen");
			print(activity.getWindow().getDecorView(), "");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView(), "");
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		// An id is printed only when it is set and its top (package) byte is non-zero, e.g.
		// 0x7f0a0001 >>> 24 = 0x7f; ids made at runtime have a zero top byte and no resource entry
		// name to look up.
		String id = view.getId() != View.NO_ID && (view.getId() >>> 24) != 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Views that are not visible are left out of the output, but their children are still
		// walked, and each child checks its own visibility.
		if (view.getVisibility() == View.VISIBLE) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
