/*
 * Robolectric tests of how CFMainActivity gets its game resources at start-up. Each test begins
 * with no resources.crp and no expansion file, and with nothing present the download ends as
 * unlicensed. A zip expansion file holding resources.crp is validated in the background and
 * extracted, which leads to the game screen and splash; a corrupt one fails validation. AsyncTask
 * work is queued in mBackground instead of being run, so each test decides when validation
 * happens. A last test checks where CFGoogleDownloader looks for resources for each container
 * type.
 */
package com.ixviro.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixviro.core.Constants.ResourceTypes;
import com.ixviro.misc.CFSplashDialog;
import com.welberex.me2free.CFMainActivity;
import com.welberex.me2free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Resource delivery from CFMainActivity's start: download, validation of the expansion file. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {


	/**
	 * The resource file's content: it is written into the expansion zip and compared with what
	 * extraction produces.
	 */
	private static final byte[] CRP = "resources of the game".getBytes();
	private static final String PACKAGE = "com.welberex.me2free";

	private File mCrp;
	private File mObb;
	/** Background work (validation), run by the test when it chooses. */
	private final List<Runnable> mBackground = new ArrayList<Runnable>();

	@Before
	public void setUp() {
		CFMainActivity.mStartWithSplash = true;
		CFMainActivity.mGameScreen = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		// The resources file in the app's external files folder and the main expansion file under
		// Android/obb. Both are deleted so that a test starts with nothing delivered.
		mCrp = new File(storage, "Android/data/" + PACKAGE + "/files/resources.crp");
		mObb = new File(storage, "Android/obb/" + PACKAGE + "/main.1." + PACKAGE + ".obb");
		mCrp.delete();
		mObb.delete();
		// From here on, every AsyncTask that is submitted is queued in mBackground instead of
		// being run.
		ShadowPausedAsyncTask.overrideExecutor(mBackground::add);
	}

	/** A zip holding resources.crp, stored uncompressed; corrupt flips one byte of its data. */
	private void writeObb(boolean corrupt) throws Exception {
		mObb.getParentFile().mkdirs();
		ZipEntry entry = new ZipEntry("resources.crp");
		// A STORED entry must have its size and CRC set before putNextEntry, or ZipOutputStream
		// rejects it.
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(CRP.length);
		CRC32 crc = new CRC32();
		crc.update(CRP);
		entry.setCrc(crc.getValue());
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mObb));
		zip.putNextEntry(entry);
		zip.write(CRP);
		zip.close();
		if (corrupt) {
			byte[] bytes = Files.readAllBytes(mObb.toPath());
			// A local header is 30 fixed bytes followed by the name and an extra field, empty
			// here, so the data starts at 30 + 13 = 43. Flipping that byte's low bit keeps the zip
			// readable but breaks the CRC.
			bytes[30 + "resources.crp".length()] ^= 1; // first data byte after the local header
			Files.write(mObb.toPath(), bytes);
		}
	}

	private void runValidation() {
		// Runs the oldest queued task, then idles the main looper so its results reach the UI;
		// call it only after a task has been queued.
		mBackground.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String status(CFMainActivity activity) {
		return ((TextView) activity.findViewById(R.id.textStatus)).getText().toString();
	}

	@Test
	public void withNothingDeliveredTheDownloadEndsUnlicensedAndBackAsksToCancel() {
		CFMainActivity activity = Robolectric.buildActivity(CFMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.state_connecting), status(activity));

		// Two seconds of looper time pass with no download source, ending in the unlicensed state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(activity.getString(R.string.state_failed_unlicensed), status(activity));
		assertFalse(mCrp.exists());

		// Back during the download asks for confirmation. Choosing cancel closes only the dialog,
		// leaving the download screen up and the activity running.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.text_cancel_download),
				((TextView) dialog.findViewById(R.id.text_confirmation)).getText().toString());
		dialog.findViewById(R.id.button_confirm_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNotNull(activity.findViewById(R.id.layout_downloader));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aGoodExpansionFileIsValidatedAndTheGameStarts() throws Exception {
		writeObb(false);
		CFMainActivity activity = Robolectric.buildActivity(CFMainActivity.class).setup().get();
		TextView percent = (TextView) activity.findViewById(R.id.progressAsPercentage);
		// Right after setup the status already shows verifying, before the queued validation has
		// run, and nothing has been extracted yet.
		assertEquals(activity.getString(R.string.text_verifying_download), status(activity));
		assertFalse(mCrp.exists());

		// Validation creates the game screen, shows 100%, writes resources.crp with the zip's
		// bytes, removes the download layout and shows the splash.
		runValidation();
		assertNotNull(CFMainActivity.mGameScreen);
		assertEquals("100%", percent.getText().toString());
		assertArrayEquals(CRP, Files.readAllBytes(mCrp.toPath()));
		assertNull(activity.findViewById(R.id.layout_downloader));
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash instanceof CFSplashDialog && splash.isShowing());
	}

	@Test
	public void aCorruptExpansionFileFailsValidation() throws Exception {
		writeObb(true);
		CFMainActivity activity = Robolectric.buildActivity(CFMainActivity.class).setup().get();
		// The CRC mismatch shows the validation-failed status; resources.crp is not extracted and
		// no game screen is created.
		runValidation();
		assertEquals(activity.getString(R.string.text_validation_failed), status(activity));
		assertFalse(mCrp.exists());
		assertNull(CFMainActivity.mGameScreen);
	}

	@Test
	public void resourcesAreLookedForWhereTheirContainerTypeKeepsThem() throws Exception {
		CFMainActivity activity = Robolectric.buildActivity(CFMainActivity.class).setup().get();
		CFGoogleDownloader downloader = new CFGoogleDownloader(activity, "resources.crp");
		assertFalse(downloader.isCRPExists(ResourceTypes.EXTERNAL_FOLDER));
		// Nothing counts as delivered while neither file exists.
		assertFalse(downloader.resourceFilesDelivered());

		mCrp.getParentFile().mkdirs();
		mCrp.createNewFile();
		writeObb(false);
		// With both the resources file and the expansion file in place, the external-folder lookup
		// and the delivery check both succeed.
		assertTrue(downloader.isCRPExists(ResourceTypes.EXTERNAL_FOLDER));
		assertTrue(downloader.resourceFilesDelivered());
		// the APK's assets hold no resources.crp; an asset that is there counts
		assertFalse(downloader.isCRPExists(ResourceTypes.INTERNAL_APK));
		assertTrue(new CFGoogleDownloader(activity, "moregames.properties").isCRPExists(ResourceTypes.INTERNAL_APK));
	}
}
