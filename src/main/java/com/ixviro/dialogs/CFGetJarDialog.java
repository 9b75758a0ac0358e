/*
 * Shows a fullscreen translucent dialog with four earn buttons and a close button, all found by
 * resource name at runtime. A click on an earn button reads that product's id, name, description,
 * price, icon and license from string resources numbered 1 to 4 and passes them to
 * showGetJarOfferwall. That method opens the GetJar reward page only when CFPromos reports that
 * the user has accepted and at least one lock is left. It picks a licensable or consumable product
 * depending on whether a license string was given, and otherwise shows a toast. The caption
 * switches to a fully-earned text when no locks remain.
 */
package com.ixviro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviro.core.Constants;
import com.ixviro.misc.CFButton;
import com.ixviro.misc.CFDialog;
import com.ixviro.misc.CFPromos;
import com.getjar.sdk.License;

public class CFGetJarDialog extends Dialog
{

	private Context     lContext;
	private TextView    lCaption;
	private CFButton    lButton1;
	private CFButton    lButton2;
	private CFButton    lButton3;
	private CFButton    lButton4;
	private CFButton    lButton5;
	/**
	 * Alias of this, so the anonymous listeners and showGetJarOfferwall can dismiss the dialog.
	 */
	private final Dialog lDialog;

	public CFGetJarDialog( Context aContext )
	{
		super( aContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
		
		lContext = aContext;
		lDialog = this;

		// The layout and every view below are resolved by name in Constants.PACKAGE_NAME, so a
		// renamed resource breaks the lookup at runtime rather than at build time.
		lDialog.setContentView( lContext.getResources().getIdentifier( "dialog_get_jar",      "layout", Constants.PACKAGE_NAME ) );

		lCaption = (TextView)lDialog.findViewById(          lContext.getResources().getIdentifier( "text_caption",      "id", Constants.PACKAGE_NAME ) );
		// Each found view is null-checked, so a layout that leaves out the caption or a button
		// just loses that part.
		if ( lCaption != null )
		{
			CFDialog.textSizeAdaptation(lContext, lCaption);
			// With zero locks left, setText receives the identifier of the fully-earned string and
			// shows that text instead of the layout's caption.
			if (CFPromos.getJarLocksLeft(aContext) < 1)
				lCaption.setText( lContext.getResources().getIdentifier("getjar_totally_earned", "string", Constants.PACKAGE_NAME));
		}

		lButton1 = (CFButton)lDialog.findViewById(          lContext.getResources().getIdentifier( "button_earn_p1",        "id", Constants.PACKAGE_NAME ) );
		if ( lButton1 != null )
			lButton1.setOnClickListener( new View.OnClickListener()
			{
				// Held in the listener rather than in onClick and starts at 0, which is what
				// reaches the reward page when the price string is empty.
				private long price = 0;

				@Override
				public void onClick(View v)
				{
					String productName = null;
					String productDescription = null;
					String productId = null;
					String productIcon = null;
					String productLicense = null;

					// An empty price string leaves price unchanged; otherwise it is parsed as a
					// long, so "25" gives 25, and any non-numeric text throws
					// NumberFormatException out of the click.
					if (lContext.getString(lContext.getResources().getIdentifier( "getjar_product_1_price", "string", Constants.PACKAGE_NAME)).length() > 0)
						price = Long.valueOf(lContext.getString(lContext.getResources().getIdentifier( "getjar_product_1_price", "string", Constants.PACKAGE_NAME)));

					// An empty license string makes showGetJarOfferwall set a consumable product;
					// any other value must name a License.LicenseScope constant.
					productLicense = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_1_license", "string", Constants.PACKAGE_NAME));
					productId = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_1_id", "string", Constants.PACKAGE_NAME));
					productName = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_1_name", "string", Constants.PACKAGE_NAME));
					productDescription = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_1_description", "string", Constants.PACKAGE_NAME));
					// The icon string is a drawable name, looked up only when it is non-empty.
					productIcon = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_1_icon", "string", Constants.PACKAGE_NAME));

					showGetJarOfferwall(lContext, productId, productName, productDescription, price, productIcon, productLicense);
				}
			});

		// Same flow as button 1, reading the getjar_product_2_ keys.
		lButton2 = (CFButton)lDialog.findViewById(          lContext.getResources().getIdentifier( "button_earn_p2",        "id", Constants.PACKAGE_NAME ) );
		if ( lButton2 != null ) 
			lButton2.setOnClickListener( new View.OnClickListener()
			{
				private long price = 0;

				@Override
				public void onClick(View v)
				{
					String productName = null;
					String productDescription = null;
					String productId = null;
					String productIcon = null;
					String productLicense = null;

					if (lContext.getString(lContext.getResources().getIdentifier( "getjar_product_2_price", "string", Constants.PACKAGE_NAME)).length() > 0)
						price = Long.valueOf(lContext.getString(lContext.getResources().getIdentifier( "getjar_product_2_price", "string", Constants.PACKAGE_NAME)));

					productLicense = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_2_license", "string", Constants.PACKAGE_NAME));
					productId = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_2_id", "string", Constants.PACKAGE_NAME));
					productName = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_2_name", "string", Constants.PACKAGE_NAME));
					productDescription = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_2_description", "string", Constants.PACKAGE_NAME));
					productIcon = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_2_icon", "string", Constants.PACKAGE_NAME));

					showGetJarOfferwall(lContext, productId, productName, productDescription, price, productIcon, productLicense);
				}
			});

		// Same flow, reading the product 3 keys.
		lButton3 = (CFButton)lDialog.findViewById(          lContext.getResources().getIdentifier( "button_earn_p3",        "id", Constants.PACKAGE_NAME ) );
		if ( lButton3 != null ) 
			lButton3.setOnClickListener( new View.OnClickListener()
			{
				private long price = 0;

				@Override
				public void onClick(View v)
				{
					String productName = null;
					String productDescription = null;
					String productId = null;
					String productIcon = null;
					String productLicense = null;

					if (lContext.getString(lContext.getResources().getIdentifier( "getjar_product_3_price", "string", Constants.PACKAGE_NAME)).length() > 0)
						price = Long.valueOf(lContext.getString(lContext.getResources().getIdentifier( "getjar_product_3_price", "string", Constants.PACKAGE_NAME)));

					productLicense = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_3_license", "string", Constants.PACKAGE_NAME));
					productId = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_3_id", "string", Constants.PACKAGE_NAME));
					productName = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_3_name", "string", Constants.PACKAGE_NAME));
					productDescription = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_3_description", "string", Constants.PACKAGE_NAME));
					productIcon = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_3_icon", "string", Constants.PACKAGE_NAME));

					showGetJarOfferwall(lContext, productId, productName, productDescription, price, productIcon, productLicense);
				}
			});

		// Same flow, reading the product 4 keys.
		lButton4 = (CFButton)lDialog.findViewById(          lContext.getResources().getIdentifier( "button_earn_p4",        "id", Constants.PACKAGE_NAME ) );
		if ( lButton4 != null ) 
			lButton4.setOnClickListener( new View.OnClickListener()
			{
				private long price = 0;

				@Override
				public void onClick(View v)
				{
					String productName = null;
					String productDescription = null;
					String productId = null;
					String productIcon = null;
					String productLicense = null;

					if (lContext.getString(lContext.getResources().getIdentifier( "getjar_product_4_price", "string", Constants.PACKAGE_NAME)).length() > 0)
						price = Long.valueOf(lContext.getString(lContext.getResources().getIdentifier( "getjar_product_4_price", "string", Constants.PACKAGE_NAME)));

					productLicense = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_4_license", "string", Constants.PACKAGE_NAME));
					productId = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_4_id", "string", Constants.PACKAGE_NAME));
					productName = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_4_name", "string", Constants.PACKAGE_NAME));
					productDescription = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_4_description", "string", Constants.PACKAGE_NAME));
					productIcon = lContext.getString(lContext.getResources().getIdentifier( "getjar_product_4_icon", "string", Constants.PACKAGE_NAME));

					showGetJarOfferwall(lContext, productId, productName, productDescription, price, productIcon, productLicense);
				}
			});
		
		// The close button only dismisses; no product is offered.
		lButton5 = (CFButton)lDialog.findViewById(          lContext.getResources().getIdentifier( "button_close",        "id", Constants.PACKAGE_NAME ) );
		if ( lButton5 != null ) 
			lButton5.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					lDialog.dismiss();
				}
			});
		

	}

	/**
	 * Configures the shared reward page from CFPromos with one product, shows it and closes this
	 * dialog; the page is touched only when both conditions in the first check hold.
	 */
	private void showGetJarOfferwall(Context aContext, String aProductId, String aProductName, String aProductDescription, long aProductPrice, String aProductIcon, String aProductLicense)
	{
		// Both the accepted flag and at least one remaining lock are needed; with locks at 0 or
		// the flag false, the user only sees the not-connected toast and the dialog stays open.
		if (CFPromos.mGetJarUserAccepted && (CFPromos.getJarLocksLeft(aContext) > 0))
		{
			if (aProductLicense.length() > 0)
			{
				// Enum valueOf needs the exact constant name, case included; any other text throws
				// IllegalArgumentException before the page is set.
				License.LicenseScope licenseScope = License.LicenseScope.valueOf(aProductLicense);
				// A non-empty icon picks the overload that takes a drawable id, resolved by name;
				// getIdentifier returns 0 when no drawable has that name.
				if (aProductIcon.length() > 0)
					CFPromos.getGetJarRewardPage().setLicensableProduct(aProductId, aProductName, aProductDescription, aProductPrice, aContext.getResources().getIdentifier(aProductIcon, "drawable", Constants.PACKAGE_NAME), licenseScope);
				else
					CFPromos.getGetJarRewardPage().setLicensableProduct(aProductId, aProductName, aProductDescription, aProductPrice, licenseScope);
			}
			else
			{
				// The consumable branch mirrors the licensable one, without the scope.
				if (aProductIcon.length() > 0)
					CFPromos.getGetJarRewardPage().setConsumableProduct(aProductId, aProductName, aProductDescription, aProductPrice, aContext.getResources().getIdentifier(aProductIcon, "drawable", Constants.PACKAGE_NAME));
				else
					CFPromos.getGetJarRewardPage().setConsumableProduct(aProductId, aProductName, aProductDescription, aProductPrice);
			}
			// Shown only after one of the four set calls has put this product on the page.
			CFPromos.getGetJarRewardPage().showPage();
			// The price is a long, which matches the %d format.
			Log.d("GetJar1", String.format("Request to earn %s - %s (%s) for %d gold coins!", aProductId, aProductName, aProductDescription, aProductPrice));
			// Dismissed only after the page is shown.
			lDialog.dismiss();
		}
		else
		{
			// Toast.makeText here takes a string resource id, so text_not_connected must exist as
			// a string.
			Toast.makeText(aContext, aContext.getResources().getIdentifier( "text_not_connected",        "string", Constants.PACKAGE_NAME ), Toast.LENGTH_LONG ).show();
		}
	}
}
