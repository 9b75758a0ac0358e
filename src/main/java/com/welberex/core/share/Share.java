/*
 * Builds a share chooser dialog from the share_services string array, taking each row's icon from
 * the matching SERVICE_PACKAGES entry. Choosing an app sends a text/plain ACTION_SEND pinned to
 * that app's package; the e-mail row opens a second dialog for an address and sends a
 * message/rfc822 intent. Every send goes through send, which first checks that some activity can
 * take the intent.
 */
package com.welberex.core.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welberex.core.R;

/**
 * Shares a text: a dialog lists the share_services; the chosen one gets the text through
 * ACTION_SEND with shareTheme as subject. The e-mail entry asks for the address first.
 */
public class Share {

	/** The app of each share_services entry, in the array's order; null is the e-mail entry. */
	private static final String[] SERVICE_PACKAGES = { "com.facebook.katana", "com.twitter.android",
			"com.google.android.apps.plus", null };

	private Activity mActivity;

	private String mText;

	public Share(Activity activity, String text) {
		mActivity = activity;
		mText = text;
	}

	public void share() {
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share);

		String[] services = mActivity.getResources().getStringArray(R.array.share_services);
		ListView list = (ListView) dialog.findViewById(R.id.share_list);
		list.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.share_item, R.id.share_service, services) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				ImageView icon = (ImageView) row.findViewById(R.id.share_img);
				// the service app's icon; the default one for e-mail or an app not installed
				icon.setImageResource(R.drawable.icon_default);
				// The position indexes SERVICE_PACKAGES directly, so the array needs an entry for
				// every share_services row.
				if (SERVICE_PACKAGES[position] != null) {
					try {
						icon.setImageDrawable(mActivity.getPackageManager().getApplicationIcon(SERVICE_PACKAGES[position]));
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				String servicePackage = SERVICE_PACKAGES[position];
				if (servicePackage == null) {
					askEmail();
				} else {
					Intent intent = createIntent("text/plain");
					// Pinning the package limits resolution to that one app; if it is not
					// installed, send shows the sorry toast instead.
					intent.setPackage(servicePackage);
					send(intent);
				}
			}
		});
		dialog.findViewById(R.id.share_cancel_btn).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void askEmail() {
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share_get_email);
		((TextView) dialog.findViewById(R.id.share_email_text)).setText(R.string.email_share_title);
		final EditText email = (EditText) dialog.findViewById(R.id.share_email);
		dialog.findViewById(R.id.share_get_email_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = createIntent("message/rfc822");
				// EXTRA_EMAIL takes an array of addresses; the field is trimmed, so an empty field
				// gives one empty address.
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email.getText().toString().trim() });
				send(intent);
			}
		});
		dialog.show();
	}

	private Intent createIntent(String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.shareTheme));
		intent.putExtra(Intent.EXTRA_TEXT, mText);
		return intent;
	}

	private void send(Intent intent) {
		// With no matching activity, startActivity would throw ActivityNotFoundException, so a
		// toast is shown instead.
		if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
			Toast.makeText(mActivity, R.string.sorryShare, Toast.LENGTH_LONG).show();
		} else {
			mActivity.startActivity(intent);
		}
	}
}
