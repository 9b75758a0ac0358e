/*
 * Runs the expansion-file delivery for the main activity. start builds the progress screen and
 * asks the downloader library to start its service, and the stub from initializeClientStub relays
 * the service's callbacks to onServiceConnected, onDownloadStateChanged and onDownloadProgress.
 * When no download is needed, or the state reaches STATE_COMPLETED, validateResourceFiles checks
 * the archive's CRCs on an AsyncTask, copies the resource entry out and calls startGame. That task
 * feeds the same progress widgets through onDownloadProgress. The view fields are filled only by
 * showDownloaderScreen, and mCancelValidation is shared between the cancel dialog on the UI thread
 * and the worker.
 */
package com.ixviro.downloader;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.ixviro.core.Constants;
import com.ixviro.core.Settings;
import com.welberex.me2free.CFMainActivity;
import com.welberex.me2free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Delivers the game's resources: Google Play's main expansion file (a zip) is downloaded, its
 * entries are checked, and resources.crp is put where the engine reads it; then the game starts.
 */
public class CFGoogleDownloader implements IDownloaderClient {

	private static final String TAG = "CFGoogleDownloader";
	/**
	 * Resolution of the progress bar: progress is scaled to parts per thousand, so 1 MB of 4 MB
	 * shows as 250.
	 */
	private static final int PROGRESS_MAX = 1000;

	/**
	 * The constructor casts whatever Activity it gets to CFMainActivity, so any other activity
	 * throws ClassCastException here.
	 */
	private CFMainActivity mActivity;
	/**
	 * One name serves three roles: the asset looked up in the APK, the zip entry inside the
	 * expansion file, and the output file under the main resource path.
	 */
	private String mCrpFileName;

	/**
	 * Set by initializeClientStub; its messenger is handed to the service in onServiceConnected,
	 * so it must exist before the service connects.
	 */
	public IStub mDownloaderClientStub;
	public boolean mServiceConnected = false;
	/**
	 * Volatile because the cancel dialog writes it on the UI thread while the validation worker
	 * reads it between buffer reads.
	 */
	public volatile boolean mCancelValidation = false;
	/**
	 * Null until onServiceConnected runs; the cancel dialog checks for that.
	 */
	private IDownloaderService mRemoteService;

	/**
	 * These views belong to layout_downloader and are assigned only in showDownloaderScreen;
	 * before that they are null.
	 */
	private TextView mStatusText;
	private TextView mProgressPercent;
	private TextView mProgressFraction;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;
	private ProgressBar mProgressBar;
	/**
	 * The progress layer, hidden on failure states and while the cellular prompt is up.
	 */
	private View mDashboard;
	/**
	 * The prompt offering to continue the download over mobile data.
	 */
	private View mCellMessage;

	public CFGoogleDownloader(Activity activity, String crpFileName) {
		mActivity = (CFMainActivity) activity;
		mCrpFileName = crpFileName;
	}

	/**
	 * Binds this object as the client, so service messages arrive at its IDownloaderClient
	 * methods.
	 */
	public void initializeClientStub() {
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, DownloaderService.class);
	}

	public boolean isCRPExists(Constants.ResourceTypes type) {
		// For resources packed in the APK, existence is tested by opening and closing the asset;
		// an IOException counts as absent. Every other type checks the copied file that
		// validateResourceFiles writes.
		if (type == Constants.ResourceTypes.INTERNAL_APK) {
			try {
				mActivity.getAssets().open(mCrpFileName).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return getCRPFile().exists();
	}

	private File getCRPFile() {
		return new File(mActivity.getMainResourcePath(), mCrpFileName);
	}

	/**
	 * Builds the path where the downloader library saves this app version's main expansion file.
	 * If package info cannot be read, the name is built with version code 0.
	 */
	private File getExpansionFile() {
		int versionCode = 0;
		try {
			versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.e(TAG, "no package info", e);
		}
		return new File(Helpers.generateSaveFileName(mActivity, Helpers.getExpansionAPKFileName(mActivity, true, versionCode)));
	}

	/** Whether this version's main expansion file is in the obb folder; the UI test mode always downloads. */
	public boolean resourceFilesDelivered() {
		return !Settings.DOWNLOADER_UI_TEST_MODE && getExpansionFile().exists();
	}

	public void start() {
		// Shown first so that state callbacks arriving from the service already find their views.
		showDownloaderScreen();
		Intent notifierIntent = new Intent(mActivity, mActivity.getClass());
		// The notification reopens this activity; CLEAR_TOP removes activities above an existing
		// instance instead of stacking a new one.
		notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity, pendingIntent, DownloaderService.class);
		// NO_DOWNLOAD_REQUIRED means the file is already present, so validation runs at once.
		// Otherwise the service downloads, and completion arrives as STATE_COMPLETED in
		// onDownloadStateChanged.
		if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
			validateResourceFiles();
		}
	}

	private void showDownloaderScreen() {
		// Idempotent: if the layout is already the content view, the fields set earlier stay valid
		// and nothing is rebuilt. Both start and validateResourceFiles call this.
		if (mActivity.findViewById(R.id.layout_downloader) != null) {
			return;
		}
		mActivity.setContentView(R.layout.layout_downloader);
		View root = mActivity.findViewById(R.id.layout_downloader);
		mStatusText = findText(root, R.id.textStatus, Constants.DOWNLOAD_STATUS_TEXT_SIZE_MULTIPLIER);
		mProgressPercent = findText(root, R.id.progressAsPercentage, Constants.DOWNLOAD_PERCENT_TEXT_SIZE_MULTIPLIER);
		mProgressFraction = findText(root, R.id.progressAsFraction, Constants.DOWNLOAD_FRACTION_TEXT_SIZE_MULTIPLIER);
		mAverageSpeed = findText(root, R.id.progressAverageSpeed, Constants.DOWNLOAD_SPEED_TEXT_SIZE_MULTIPLIER);
		mTimeRemaining = findText(root, R.id.progressTimeRemaining, Constants.DOWNLOAD_TIME_TEXT_SIZE_MULTIPLIER);
		mProgressBar = (ProgressBar) mActivity.findViewById(R.id.progressBar);
		mProgressBar.setMax(PROGRESS_MAX);
		mDashboard = mActivity.findViewById(R.id.layer_progress);
		mCellMessage = mActivity.findViewById(R.id.approveCellular);

		mActivity.findViewById(R.id.resumeOverCellular).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prompt is shown only in response to a service state, so by then
				// mRemoteService has been set; the cellular flag is granted before the service is
				// asked to continue.
				mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
				mRemoteService.requestContinueDownload();
				mCellMessage.setVisibility(View.GONE);
			}
		});
		mActivity.findViewById(R.id.wifiSettingsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});

		View globe = mActivity.findViewById(R.id.animation_image_1);
		// With effects on, the view's background must be an AnimationDrawable, or the cast throws;
		// a one-shot animation plays once and stops.
		if (Constants.DOWNLOADER_ANIMATION_EFFECTS) {
			AnimationDrawable animation = (AnimationDrawable) globe.getBackground();
			animation.setOneShot(Constants.DOWNLOADER_ANIMATION_ONCE);
			animation.start();
		} else {
			globe.setVisibility(View.GONE);
		}
	}

	/** Text sizes follow the screen: a multiplier counts hundredths of its shorter side. */
	private TextView findText(View root, int id, float multiplier) {
		TextView text = (TextView) root.findViewById(id);
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		// For example, on a 1080×1920 screen with multiplier 3: 1080 / 100 × 3 = 32.4 px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(metrics.widthPixels, metrics.heightPixels) / 100f * multiplier);
		return text;
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Wraps the service's messenger in a proxy, then registers this client's messenger so that
		// state and progress flow back here.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
		mServiceConnected = true;
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// Callbacks can come before the screen exists; then there is nothing to update.
		if (mStatusText == null) {
			return;
		}
		mStatusText.setText(getStateText(newState));
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean indeterminate = false;
		// Connecting states get an indeterminate bar; failures hide the dashboard and leave only
		// the status text; cellular-permission pauses swap the dashboard for the prompt. Every
		// other state keeps a visible, determinate bar.
		switch (newState) {
		case STATE_IDLE:
		case STATE_CONNECTING:
		case STATE_FETCHING_URL:
			indeterminate = true;
			break;
		case STATE_FAILED_CANCELED:
		case STATE_FAILED:
		case STATE_FAILED_FETCHING_URL:
		case STATE_FAILED_UNLICENSED:
		case STATE_FAILED_SDCARD_FULL:
			showDashboard = false;
			break;
		case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			showDashboard = false;
			showCellMessage = true;
			break;
		}
		mDashboard.setVisibility(showDashboard ? View.VISIBLE : View.GONE);
		mCellMessage.setVisibility(showCellMessage ? View.VISIBLE : View.GONE);
		mProgressBar.setIndeterminate(indeterminate);
		if (newState == STATE_COMPLETED) {
			// Download completion hands over to validation, which reuses this same screen.
			validateResourceFiles();
		}
	}

	/**
	 * Maps a service state to its string resource. The two cellular-permission pauses share the
	 * texts of their wifi counterparts, and unlisted states get state_unknown.
	 */
	private static int getStateText(int state) {
		switch (state) {
		case STATE_IDLE: return R.string.state_idle;
		case STATE_FETCHING_URL: return R.string.state_fetching_url;
		case STATE_CONNECTING: return R.string.state_connecting;
		case STATE_DOWNLOADING: return R.string.state_downloading;
		case STATE_COMPLETED: return R.string.state_completed;
		case STATE_PAUSED_NETWORK_UNAVAILABLE: return R.string.state_paused_network_unavailable;
		case STATE_PAUSED_BY_REQUEST: return R.string.state_paused_by_request;
		case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case STATE_PAUSED_WIFI_DISABLED: return R.string.state_paused_wifi_disabled;
		case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case STATE_PAUSED_NEED_WIFI: return R.string.state_paused_wifi_unavailable;
		case STATE_PAUSED_ROAMING: return R.string.state_paused_roaming;
		case STATE_PAUSED_NETWORK_SETUP_FAILURE: return R.string.state_paused_network_setup_failure;
		case STATE_PAUSED_SDCARD_UNAVAILABLE: return R.string.state_paused_sdcard_unavailable;
		case STATE_FAILED_UNLICENSED: return R.string.state_failed_unlicensed;
		case STATE_FAILED_FETCHING_URL: return R.string.state_failed_fetching_url;
		case STATE_FAILED_SDCARD_FULL: return R.string.state_failed_sdcard_full;
		case STATE_FAILED_CANCELED: return R.string.state_failed_cancelled;
		case STATE_FAILED: return R.string.state_failed;
		default: return R.string.state_unknown;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// The validation task passes speed in bytes per millisecond, which equals kilobytes of
		// 1000 bytes per second.
		mAverageSpeed.setText(mActivity.getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));
		mTimeRemaining.setText(mActivity.getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));
		// Skipped when the total is unknown or zero, which avoids dividing by zero. Long
		// arithmetic multiplies first, so 3,000,000 of 12,000,000 bytes gives 250.
		if (progress.mOverallTotal > 0) {
			mProgressBar.setProgress((int) (progress.mOverallProgress * PROGRESS_MAX / progress.mOverallTotal));
		}
		mProgressPercent.setText(Helpers.getDownloadProgressPercent(progress.mOverallProgress, progress.mOverallTotal));
		mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
	}

	/**
	 * Checks every entry of the expansion file against its CRC in the background, then copies its
	 * resources.crp to where isCRPExists looks and starts the game. The rule: resources.crp is the
	 * zip's entry named exactly crpFileName (at the zip's root); a file without it is bad too.
	 */
	public void validateResourceFiles() {
		// Called directly as well as from start, so it makes sure the views exist.
		showDownloaderScreen();
		// Cleared so that a cancel from an earlier run does not stop this one.
		mCancelValidation = false;
		mStatusText.setText(R.string.text_verifying_download);
		mDashboard.setVisibility(View.VISIBLE);
		mProgressBar.setIndeterminate(false);
		final File expansionFile = getExpansionFile();
		final File crpFile = getCRPFile();

		// Result TRUE: copied and renamed; FALSE: bad archive or I/O error; null: cancelled.
		new AsyncTask<Void, DownloadProgressInfo, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				ZipFile zip = null;
				try {
					zip = new ZipFile(expansionFile);
					// The first pass sums the uncompressed sizes so that progress counts the bytes
					// actually read in the second pass.
					long total = 0;
					for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
						total += e.nextElement().getSize();
					}
					long done = 0;
					long startTime = SystemClock.uptimeMillis();
					// A 64 KB buffer shared by the CRC pass and the copy.
					byte[] buffer = new byte[64 * 1024];
					CRC32 crc = new CRC32();
					for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
						ZipEntry entry = e.nextElement();
						crc.reset();
						InputStream in = zip.getInputStream(entry);
						try {
							int read;
							while ((read = in.read(buffer)) > 0) {
								// Checked once per buffer, so a cancel takes effect within 64 KB
								// of reading; the finally blocks still close the stream and the
								// zip.
								if (mCancelValidation) {
									return null;
								}
								crc.update(buffer, 0, read);
								done += read;
								// The max of 1 keeps the first millisecond from dividing by zero.
								// For example, 6,400,000 bytes in 2,000 ms is 3,200 bytes/ms; with
								// 32,000,000 bytes left, that is 10,000 ms remaining.
								float speed = (float) done / Math.max(SystemClock.uptimeMillis() - startTime, 1);
								publishProgress(new DownloadProgressInfo(total, done, (long) ((total - done) / speed), speed));
							}
						} finally {
							in.close();
						}
						// Compared after the whole entry is read; the first mismatch fails the run
						// without checking the rest.
						if (crc.getValue() != entry.getCrc()) {
							Log.e(TAG, "CRC mismatch in " + entry.getName());
							return false;
						}
					}
					ZipEntry crpEntry = zip.getEntry(mCrpFileName);
					if (crpEntry == null) {
						Log.e(TAG, mCrpFileName + " missing in " + expansionFile);
						return false;
					}
					// copied under a temporary name first, so a broken copy never looks like resources
					File temp = new File(crpFile.getPath() + ".tmp");
					// Creates the resource folders if they do not exist yet.
					crpFile.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(crpEntry);
					OutputStream out = new FileOutputStream(temp);
					try {
						int read;
						while ((read = in.read(buffer)) > 0) {
							out.write(buffer, 0, read);
						}
					} finally {
						in.close();
						out.close();
					}
					// A failed rename is reported as a failed validation.
					return temp.renameTo(crpFile);
				} catch (IOException e) {
					Log.e(TAG, "validation failed", e);
					return false;
				} finally {
					if (zip != null) {
						try {
							zip.close();
						} catch (IOException e) {
							Log.e(TAG, "close failed", e);
						}
					}
				}
			}

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				onDownloadProgress(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Null means the cancel dialog stopped the run, and that dialog also finishes the
				// activity, so there is neither a message nor a game start.
				if (result == null) {
					return;
				}
				if (result) {
					mStatusText.setText(R.string.text_validation_complete);
					// The activity takes over from here.
					mActivity.startGame();
				} else {
					mStatusText.setText(R.string.text_validation_failed);
				}
			}
		}.execute();
	}

	/** Back on the download screen: yes stops delivery and closes the app, no keeps it going. */
	public void cancelDownloadDialog() {
		final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.dialog_cancel_download);
		View root = dialog.findViewById(R.id.layout_dialog_cancel_download);
		findText(root, R.id.text_confirmation, Constants.DOWNLOAD_CANCEL_TEXT_SIZE_MULTIPLIER);
		findText(root, R.id.button_confirm_yes, Constants.DOWNLOAD_CANCEL_TEXT_SIZE_MULTIPLIER).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The service may never have connected, for example in a validation-only run that
				// needed no download.
				if (mRemoteService != null) {
					mRemoteService.requestAbortDownload();
				}
				// Also stops a validation that is running, at its next buffer read.
				mCancelValidation = true;
				mActivity.finish();
			}
		});
		findText(root, R.id.button_confirm_cancel, Constants.DOWNLOAD_CANCEL_TEXT_SIZE_MULTIPLIER).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
