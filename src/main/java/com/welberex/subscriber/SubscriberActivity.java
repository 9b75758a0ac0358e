/*
 * Newsletter sign-up screen. The subscribe button checks the e-mail's form, shows a wait dialog
 * and posts the form from a new thread. It then returns to the UI thread to swap in the thank-you
 * panel or show an error. The back and thank buttons close the screen. The server address comes
 * from ApplicationParams, which onCreate loads first.
 */
package com.welberex.subscriber;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.welberex.moregames.utils.ApplicationParams;

/** Newsletter sign-up screen: sends name, e-mail and the app's name to the newsletter server. */
public class SubscriberActivity extends Activity {

	private static final String TAG = "SubscriberActivity";

	// the extra under which CFStaticHelper.startSubscriberActivity() hands in the app name
	private static final String EXTRA_APP_NAME = "The Treasures of Mystery Island: The Gates of Fate";

	private EditText mNameEdit;
	private EditText mEmailEdit;
	private ProgressDialog mWaitDialog;
	/**
	 * May be null when the starting intent has no such extra; send then posts an empty app value.
	 */
	private String mAppName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welberex_subscriber_layout);
		// Loaded here because send reads the newsletter address from it. If no asset was ever
		// read, that address is null, the request throws inside send, and the user sees the
		// request-failed error.
		ApplicationParams.init(this);
		mAppName = getIntent().getStringExtra(EXTRA_APP_NAME);

		mNameEdit = (EditText) findViewById(R.id.welberex_subscriber_NameEditText);
		mEmailEdit = (EditText) findViewById(R.id.welberex_subscriber_EmailEditText);

		// One listener serves both buttons, since each one only finishes the activity.
		View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.welberex_subscriber_BackButton).setOnClickListener(closeListener);
		findViewById(R.id.welberex_subscriber_ThankButton).setOnClickListener(closeListener);
		findViewById(R.id.welberex_subscriber_SubscribeButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						subscribe();
					}
				});
	}

	private void subscribe() {
		final String name = mNameEdit.getText().toString().trim();
		final String email = mEmailEdit.getText().toString().trim();
		// Only the e-mail is checked; an empty name is still sent.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showError(R.string.welberex_subscriber_invalid_email_text);
			return;
		}
		// Indeterminate, and shown before the thread starts; it is dismissed only in the UI-thread
		// callback below.
		mWaitDialog = ProgressDialog.show(this, null, getString(R.string.welberex_subscriber_wait), true);
		// The request runs off the main thread, where Android forbids network calls. The result
		// comes back through runOnUiThread because views may only be touched on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean sent = send(name, email);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWaitDialog.dismiss();
						if (sent) {
							findViewById(R.id.welberex_subscriber_SubscribeLayout).setVisibility(View.GONE);
							findViewById(R.id.welberex_subscriber_ThankLayout).setVisibility(View.VISIBLE);
						} else {
							showError(R.string.welberex_subscriber_request_failed);
						}
					}
				});
			}
		}).start();
	}

	/** Posts the sign-up form; true when the server accepts it. */
	private boolean send(String name, String email) {
		HttpURLConnection connection = null;
		try {
			// Each field is UTF-8 URL-encoded; for example the name "Big Fan" is sent as
			// name=Big+Fan.
			String form = "name=" + URLEncoder.encode(name, "UTF-8")
					+ "&email=" + URLEncoder.encode(email, "UTF-8")
					+ "&app=" + URLEncoder.encode(mAppName == null ? "" : mAppName, "UTF-8");
			connection = (HttpURLConnection) new URL(ApplicationParams.getNewsletterURL()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// Only status 200 counts as accepted; any other status, or any exception on the way,
			// gives false.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e(TAG, "sign-up failed", e);
			return false;
		} finally {
			// Runs on success and failure alike, releasing the connection once the status has been
			// read.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void showError(int messageId) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.welberex_subscriber_error_title)
				.setMessage(messageId)
				.setPositiveButton(R.string.welberex_subscriber_ok, null)
				.show();
	}
}
