/*
 * Static entry points for promotions, analytics and stores: they log analytics events, open the
 * more-games, rating and newsletter screens, show interstitial ads, save images to the gallery,
 * and run the GetJar and Google Play in-app purchase flows. Most methods read their Context from
 * mMiscHelper, so it must be assigned before they are called, and mDeviceProvider selects
 * store-specific behaviour. Billing state comes from mInAppServiceConn, which keeps the bound
 * service and caches the full-game price. GetJar unlocks run from ensureGetJarUserAuth through the
 * auth listener to an asynchronous license query. Once mGetJarLicenses holds licenses,
 * getJarLocksLeft and applyGetJarUnlocks use them and write the unlocks back to the Lua state
 * through native calls.
 */
package com.ixviro.misc;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;

import com.welberex.moregames.api.LaunchEnum;
import com.welberex.moregames.api.NewContnentHelper;
import com.android.vending.billing.IInAppBillingService;
import com.arellomobile.android.push.PushManager;
import com.chartboost.sdk.Chartboost;
import com.ixviro.core.Constants;
import com.ixviro.promos.CFGetJarLicensesListener;
import com.ixviro.promos.CFGetJarRewardsReceiver;
import com.ixviro.promos.CFUnlockResponseListener;
import com.flurry.android.FlurryAgent;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.License;
import com.getjar.sdk.Licensing;
import com.getjar.sdk.User;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CFPromos {

	public static NewContnentHelper mMoreGamesHelper = null;
	public static CFStaticHelper mMiscHelper = null;

	public static ContentResolver mContentResolver = null;

	/**
	 * Selects the store-specific branch; when it is null, the rate methods fall back to the Google
	 * URL and callMoreGames only logs its event.
	 */
	public static Constants.DeviceProvider mDeviceProvider = null;

	/**
	 * Created lazily by initGetJar; the reward page, user auth and licensing objects are all built
	 * from it.
	 */
	public static GetJarContext mGjContext = null;

	public static Licensing mGetJarLicensing = null;
	/**
	 * Read by getJarLocksLeft and checkGetJarItems; while it is null, no license reduces the lock
	 * count.
	 */
	public static List<License> mGetJarLicenses = null;

	public static PushManager mPushManager = null;

	public static Chartboost mChartBoost = null;

	public static CFUnlockResponseListener mSponsorPayListener = new CFUnlockResponseListener();

	private static final String LOG_TAG = "Promos";

	public static void callMoreGames() {

		// The event is logged before branching, so it is recorded even for providers that open
		// nothing.
		FlurryAgent.logEvent("MoreGames_Tap");
		// // start 3rd party module

		if (mDeviceProvider == Constants.DeviceProvider.AMAZON) {
			mMiscHelper.openURL();
		} else if (mDeviceProvider == Constants.DeviceProvider.GOOGLE) {
			mMoreGamesHelper.startMoreGamesModule(LaunchEnum.DEFAULT);
		}
	}

	public static void callNewsletter() {

		FlurryAgent.logEvent("Subscribe_Tap");
		// // start 3rd party module
		mMiscHelper.startSubscriberActivity();
	}

	public static void sendFlurryEvent(String event) {

		FlurryAgent.logEvent(event);
	}

	public static void showRateDialog() {

		Context currentActivity = mMiscHelper.mContext;
		int appURLID = 0;
		String appURL = "";
		
		// Any provider other than Amazon, including null, uses the Google rate URL.
		if (mDeviceProvider == Constants.DeviceProvider.AMAZON) {
			appURLID = currentActivity.getResources().getIdentifier(
					"amazon_apps_url", "string",
					Constants.PACKAGE_NAME);
			
			appURL = currentActivity.getString(appURLID);
		} else {
			appURLID = currentActivity.getResources().getIdentifier(
					"google_rate_url", "string",
					Constants.PACKAGE_NAME);
			
			appURL = currentActivity.getString(appURLID);
		}

		// The package name is appended to the URL prefix read from resources, so that string
		// resource must end where the package id belongs.
		CFDialog.rateAppDialog(currentActivity, appURL + Constants.PACKAGE_NAME);
	}

	public static void openRatePage() {

		Context currentActivity = mMiscHelper.mContext;
		int appURLID = 0;
		String appURL = "";
		if (mDeviceProvider == Constants.DeviceProvider.AMAZON) {

			appURLID = currentActivity.getResources().getIdentifier(
					"amazon_apps_url", "string",
					Constants.PACKAGE_NAME);
			appURL = currentActivity.getString(appURLID);
		} else {

			appURLID = currentActivity.getResources().getIdentifier(
					"google_rate_url", "string",
					Constants.PACKAGE_NAME);
			appURL = currentActivity.getString(appURLID);
		}

		// Builds the same URL as showRateDialog but opens it directly, without a dialog.
		CFDialog.openURL(currentActivity, appURL + Constants.PACKAGE_NAME);
	}

	/**
	 * Static, so the main-menu interstitial is shown at most once per process.
	 */
	public static boolean mainMenuChartBoosted = false;

	public static void showChartBoost(String location) {

		// An empty location shows the default interstitial; a non-empty one is passed through as
		// the location.
		if (location.length() > 0) {
			// Compared case-insensitively, so "main menu" also counts as the once-only main-menu
			// location.
			if (location.compareToIgnoreCase("Main menu") == 0) {
				if (mainMenuChartBoosted)
					return;
				else
					mainMenuChartBoosted = true;
			}
			mChartBoost.showInterstitial(location);
		} else {
			mChartBoost.showInterstitial();
		}
	}

	public static boolean saveImageToGallery(String imagePath) {

		// The gallery title is app_name followed by the file's base name: for
		// "/sdcard/img/wall_3.png" it ends in "wall_3", the text between the last "/" and the last
		// ".".
		String name = mMiscHelper.mContext.getApplicationContext().getString(
				getIdentifierFromR("string", "app_name"));
		name = name.concat(imagePath.substring(
				imagePath.lastIndexOf("/") + 1,
				imagePath.lastIndexOf(".")));
		String description = mMiscHelper.mContext.getApplicationContext()
				.getString(getIdentifierFromR("string",
						"wallpaper_title"));
		boolean hasSaved = true;

		try {
			// insertImage returns null when the insert fails, which maps to false; a missing file
			// also returns false through the catch.
			hasSaved = MediaStore.Images.Media.insertImage(mContentResolver, imagePath,
					name, description) != null;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "ERROR: can't find image file in '" + imagePath
					+ "' for save in the Gallery");
			hasSaved = false;
		}

		return hasSaved;
	}
	
	/**
	 * Lock count from the last numeric showPurchaseDialog argument; getJarLocksLeft starts from
	 * it, and it is 0 until then.
	 */
	private static int mGetJarLUALocksLeft = 0;

	public static void showPurchaseDialog(String gameLock) {
		// An empty gameLock keeps the previous count, but the raw string is still passed to the
		// dialog below.
		if( gameLock.length() > 0 ){		
			try{
				mGetJarLUALocksLeft = Integer.valueOf( gameLock );
				Log.d("MyGetJar", String.format("showPurchaseDialog(): %d LUA locks left", mGetJarLUALocksLeft) );
			} catch ( NumberFormatException numE ){
				// Non-numeric input such as "abc" falls back to 5 locks.
				int defaultLocksNum = 5;
				Log.e("MyGetJar", String.format("showPurchaseDialog(): Can't get LUA locks from value '%s'! Set it to %d", gameLock, defaultLocksNum) );
				mGetJarLUALocksLeft = defaultLocksNum;
				numE.printStackTrace();
			}
		}
		CFDialog.purchaseDialog(mMiscHelper.mContext, gameLock);
	}

	public static void showSponsorPay(String levelLock) {
	}

	public static void setSPItemsLocks() {
		
	}

	/**
	 * Bodies come from a native library bound at runtime; calling these before it is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native boolean nativeBackKeyAction();
	public static native void hideBuyButton();
	
	public static native void nativeSetVariable(String name, String value);
	public static native void nativeLUASetValue(String name, String value);
	public static native void nativeLUASave();
	
	/*** Google Play in-app purchase ***/
	public static IInAppBillingService mInAppService = null;
	/**
	 * Default shown until billing reports a price; onServiceConnected overwrites it.
	 */
	public static String mFullGamePrice = "1.99";
	public static String mCurrencyCode = "USD";
	public static boolean mInAppConnected = false;
	/**
	 * Bind the billing service with this connection; the service reference and the connected flag
	 * change together, and both billing methods check both.
	 */
	public static ServiceConnection mInAppServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With both cleared, getFullGamePrice returns "" and isGameAlreadyPurchased returns
			// false until the service reconnects.
			mInAppService = null;
			mInAppConnected = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mInAppService = IInAppBillingService.Stub.asInterface(service);
			mInAppConnected = true;
			
			// Queried as soon as the service connects; on success, getFullGamePrice has already
			// stored the whole returned string in mFullGamePrice.
			String priceString = getFullGamePrice();
			if( priceString != null ){
				// The price is split at the first 0xA0 character: for "1,99" + 0xA0 + "EUR",
				// spacePos is 4, the price becomes "1,99" and the currency "EUR". If that
				// character is missing or at position 0, the full string is kept.
				int spacePos = priceString.indexOf(Character.toChars(0xA0)[0]);
				if( priceString.length() > 0 && spacePos > 0 ){
					mFullGamePrice = priceString.substring(0, spacePos);
					mFullGamePrice.trim();
					
					// A price containing "$" leaves mCurrencyCode at its previous value.
					if( !priceString.contains("$") )
						mCurrencyCode = priceString.substring(spacePos + 1);
				}
			}
		}
	};

	/**
	 * Returns "" when billing is not connected, null when it is connected but the lookup fails,
	 * and the store's price string when the full-game SKU is found.
	 */
	public static String getFullGamePrice() {
		String price = "";
		if (mInAppService != null && mInAppConnected) {
			String lFullGameID = mMiscHelper.mContext
					.getString(getIdentifierFromR("string",
							"google_inapp_item_id"));
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add(lFullGameID);
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			try {
				// API version 3, the "inapp" type and the ITEM_ID_LIST and DETAILS_LIST keys
				// follow the Play Billing AIDL contract, where RESPONSE_CODE 0 means success.
				Bundle skuDetails = mInAppService.getSkuDetails(3,
						mMiscHelper.mContext.getPackageName(), "inapp",
						querySkus);

				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> responseList = skuDetails
							.getStringArrayList("DETAILS_LIST");

					// Only the entry whose productId matches is returned; a price read from a
					// non-matching entry is dropped when price is set to null below.
					for (String thisResponse : responseList) {
						JSONObject object;
						object = new JSONObject(thisResponse);
						String sku = object.getString("productId");
						price = object.getString("price");
						if (sku.equals(lFullGameID)) {
							mFullGamePrice = price;
							return mFullGamePrice;
						}
					}
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reached on any failure: a non-zero response, no matching SKU, or a remote or JSON
			// error.
			Log.e(LOG_TAG, "Can't get Google InApp item price!");
			price = null;
		}
		return price;
	}

	/**
	 * True only when billing is connected and the owned-item list contains the full-game id; any
	 * failure yields false.
	 */
	public static boolean isGameAlreadyPurchased() {
		boolean fullVersionPurchased = false;

		if (mInAppService != null && mInAppConnected) {
			String lFullGameID = mMiscHelper.mContext
					.getString(getIdentifierFromR("string",
							"google_inapp_item_id"));

			try {
				Bundle ownedItems = mInAppService.getPurchases(3,
						mMiscHelper.mContext.getPackageName(), "inapp", null);

				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> ownedSkus = ownedItems
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

					String continuationToken = ownedItems
							.getString("INAPP_CONTINUATION_TOKEN");
					// Follows only one continuation token; when that second page succeeds, its
					// list replaces the first page's list instead of being merged with it.
					if (continuationToken != null) {
						ownedItems = mInAppService.getPurchases(3,
								mMiscHelper.mContext.getPackageName(), "inapp",
								continuationToken);

						response = ownedItems.getInt("RESPONSE_CODE");
						if (response == 0) {
							ownedSkus = ownedItems
									.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						}
					}

					if (ownedSkus.contains(lFullGameID)) {
						fullVersionPurchased = true;
					}
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return fullVersionPurchased;
	}

	/**
	 * Takes type first and name second, then passes them in getIdentifier's name, type order; it
	 * looks up a fixed package rather than Constants.PACKAGE_NAME and returns 0 when no resource
	 * matches.
	 */
	public static int getIdentifierFromR(String type, String name) {
		return mMiscHelper.mContext.getResources().getIdentifier(name, type,
				"com.welberex.me2free");
	}

	private static GetJarPage mRewardPage;

	public static GetJarPage getGetJarRewardPage() {

		return mRewardPage;
	}

	public static void setGetJarRewardPage(GetJarPage mRewardPage) {

		CFPromos.mRewardPage = mRewardPage;
	}
	
	/**
	 * Reads the app token and the encryption key from string resources, creates the GetJar context
	 * with a rewards receiver, then builds the reward page from that context.
	 */
	public static void initGetJar(Context context){
		
		try {
			mGjContext = GetJarManager.createContext(context.getString(
					context.getResources()
							.getIdentifier("getjar_app_token",
									"string",
									"com.welberex.me2free")),
					context.getString(
							context.getResources()
									.getIdentifier(
											"getjar_encryption_key",
											"string", 
											"com.welberex.me2free")),
					context, new CFGetJarRewardsReceiver());
			setGetJarRewardPage(new GetJarPage(
					mGjContext));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks getjar_product_1_id to getjar_product_4_id and packs the non-empty ones densely: if
	 * only 1 and 3 are set, the result has two elements in that order. Returns null, not an empty
	 * array, when none are set.
	 */
	public static String[] getGetJarItemIDs(Context context){
		SparseArray<String> gjItemIDs = new SparseArray<String>();
		for (int i = 1; i < 5; i++) {
			String productID = context.getString(context.getResources()
					.getIdentifier("getjar_product_" + String.valueOf(i) + "_id", "string", "com.welberex.me2free"));
			if (productID.length() > 0) {
				gjItemIDs.put(gjItemIDs.size(), productID);
			}
		}

		String [] itemIDs = null;
		if (gjItemIDs.size() > 0) {
			itemIDs = new String[gjItemIDs.size()];
			for (int i = 0; i < gjItemIDs.size(); i++) {
				itemIDs[i] = gjItemIDs.get(i);
			}			
		}
		
		return itemIDs;
	}
	
	/**
	 * Called after ensureUserAsync; on success it marks the user accepted and, if product ids
	 * exist, starts the license query whose results go to mGetJarLicensesListener.
	 */
	private static EnsureUserAuthListener playUserAuthListener = new EnsureUserAuthListener() {
		@Override
		public void userAuthCompleted(User user) {

			if (user != null) {
				// Auth succeeded
				mGetJarUserAccepted = true;
				Context context = mGjContext.getAndroidContext();				
				String[] itemIDs = getGetJarItemIDs(context);

				if (itemIDs != null) {
					// Each successful auth replaces any earlier Licensing object.
					mGetJarLicensing = new Licensing(mGjContext);
					mGetJarLicensing.getUnmanagedProductLicensesAsync(itemIDs,
							CFPromos.mGetJarLicensesListener);
				}
				Log.i("com.welberex.me2free.GetJar", "GetJar successfully accept user credentials!");
			} else {
				// Auth failed
				Log.e("com.welberex.me2free.GetJar", "Can't get user credentials for GetJar authentification!");
			}
		}
	};
	
	/**
	 * Creates the GetJar context on first use, then requests user auth with the prompt text from
	 * getjar_need_auth; the result arrives in playUserAuthListener.
	 */
	public static void ensureGetJarUserAuth(Context context){

		if (mGjContext == null) {
			initGetJar(context);
		}
		
		UserAuth userAuth = new UserAuth(mGjContext);		
		userAuth.ensureUserAsync(
				context.getString(
						context.getResources()
	                .getIdentifier("getjar_need_auth", "string", "com.welberex.me2free")),
				playUserAuthListener);
	}
	
	
	public static boolean mGetJarUserAccepted = false;
	public static CFGetJarLicensesListener mGetJarLicensesListener = new CFGetJarLicensesListener();
	
	/**
	 * Keys are dense indices 0..n-1 in mGetJarLicenses order.
	 */
	private SparseArray<String> checkGetJarItems(){
		SparseArray<String> gjItems = new SparseArray<String>();
		
		if( mGetJarLicenses != null ){
			for ( int i = 0 ; i < mGetJarLicenses.size(); i++ )
				gjItems.put(gjItems.size(), mGetJarLicenses.get(i).getItemId() );
		}
		return gjItems;
	}
	
	/**
	 * Starts from mGetJarLUALocksLeft and subtracts the trailing number of each configured id that
	 * a license matches: 5 locks and one license for an id ending ".2" give 3.
	 */
	public static int getJarLocksLeft(Context context){
		int locksLeft = mGetJarLUALocksLeft;
		
		if( mGetJarLicenses != null ){
			for( int par = 0 ; par < mGetJarLicenses.size(); par++ ){
				String[] gjItems = getGetJarItemIDs(context);
				
				// Position indx reads resource getjar_product_(indx+1)_id, so ids are matched by
				// index 1..n, where n is the number of non-empty ids.
				for( int indx = 0 ; indx < gjItems.length; indx++ ){
					String idItemID = String.format("getjar_product_%d_id", indx + 1);
					String itemID = context.getString(context.getResources()
						.getIdentifier(idItemID, "string", "com.welberex.me2free"));
					
					if (itemID.length() > 0 ){
						int res = mGetJarLicenses.get(par).getItemId().compareTo(itemID);
						if(res == 0){
							Log.d("MyGetJar", "Count " + itemID.substring(itemID.lastIndexOf(".")));
							
							// the unlock count is the part after the last dot of the item id
							locksLeft -= Integer.valueOf( itemID.substring(itemID.lastIndexOf(".") + 1) );
						}
					}
				}
			}			
		}
		
		// Clamped so that more unlocks than locks yields 0.
		if( locksLeft < 0 )
			locksLeft = 0;
		
		Log.d("MyGetJar", "locksLeft = " + String.valueOf(locksLeft) );
		return locksLeft;
	}
	
	public static void applyGetJarUnlocks(Context context, int countUnlocks){
		Log.d("MyGetJar", String.format("applyGetJarUnlocks( %d )", countUnlocks) );
		
		int locksLeft = 0;
		
		locksLeft = getJarLocksLeft(context);
		// Nothing is written when no locks remain.
		if( locksLeft >= 1 ){
			locksLeft -= countUnlocks;
			
			// Entries 1 through 5-locksLeft are set: with 3 locks left and countUnlocks 1,
			// locksLeft becomes 2 and gameLocks[1] to gameLocks[3] are unlocked.
			for( int indx = 1; indx < (5 - locksLeft + 1); indx++ ){
				Log.d("MyGetJar", "Set GetJar item " + String.format("'%sgameLocks[%d].unlocked' to TRUE", "application.constants.", indx ));
				nativeLUASetValue( String.format("%sgameLocks[%d].unlocked", "application.constants.", indx), "true" );
			}
			
			// Order matters here: each flag is written first, then the table is published as a
			// variable, then the state is saved.
			nativeSetVariable("\"gameLocks\"", "application.constants.gameLocks");
			nativeLUASave();
		}
	}
	
	public static boolean mGetJarPurchased = false;
	public static String mGetJarProductName = "";
	
	/**
	 * The title is getjar_totally_earned up to and including its first "!"; if there is no "!",
	 * indexOf returns -1 and the title is empty.
	 */
	public static void showGetJarEarnedMsg(Context context, String productName){
		String totallyEarned = context.getString(context.getResources()
				.getIdentifier("getjar_totally_earned", "string", Constants.PACKAGE_NAME));

		String earned = context.getString(context.getResources()
				.getIdentifier("getjar_earned", "string", Constants.PACKAGE_NAME));
		  
		AlertDialog.Builder getJarEarned = new AlertDialog.Builder(context);
		getJarEarned
				.setTitle(totallyEarned.substring(0, totallyEarned.indexOf("!")+1))
				.setMessage(earned + " " + productName)
				.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							// Both the OK button and cancel return to the main menu.
							public void onClick(DialogInterface dialog,
									int which) {
								CFDialog.nativeGoToMainMenu();
							}
						})
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								CFDialog.nativeGoToMainMenu();
							}
						}).show();
	}
}
