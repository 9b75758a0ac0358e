/*
 * Hosts the native game inside a Cocos2d-x activity and starts it only after storage and resource
 * checks pass. onCreate sets up the shared CFPromos helpers and the resource downloader. It then
 * shows an error dialog, starts the game when the resource container already exists, or on Google
 * devices starts or validates the download. startGame must build the edit text and GL view before
 * prepareGame lays them out, and it sets mPlayGame so that onPause and onResume only touch the GL
 * view once it exists. The analytics, ad and downloader-stub sessions are opened in onStart and
 * closed in onStop.
 */
package com.welberex.me2free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welberex.moregames.api.MoreGamesAction;
import com.welberex.moregames.api.NewContnentHelper;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.ixviro.core.Constants;
import com.ixviro.core.Settings;
import com.ixviro.downloader.CFGoogleDownloader;
import com.ixviro.misc.CFPromos;
import com.ixviro.misc.CFSplashDialog;
import com.ixviro.misc.CFStaticHelper;
import com.flurry.android.FlurryAgent;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.json.JSONException;
import org.json.JSONObject;

public class CFMainActivity extends Cocos2dxActivity implements MoreGamesAction {

	/**
	 * Static, so it lasts across new instances of this activity in the same process and the splash
	 * is shown on the first startGame call only.
	 */
	public static boolean mStartWithSplash = true;
	private CFSplashDialog mSplashScreen;

	/**
	 * Static root view assigned by startGame; changeSplashScreen advances the splash only once
	 * this is non-null.
	 */
	public static FrameLayout mGameScreen;

	private Cocos2dxEditText mEditText;
	private LuaGLSurfaceView mGLView;

	/**
	 * Becomes true at the end of startGame; before that mGLView may be null, so the pause and
	 * resume handlers skip it.
	 */
	private boolean mPlayGame = false;

	/**
	 * Static so that onDestroy, onKeyDown and the start and stop handlers reach the instance
	 * created in onCreate.
	 */
	private static CFGoogleDownloader cfGoogleDownloader;
	
	public Context mMainContext = this;

	static {
		// Loaded in this order so that the shared C++ runtime is in place before the game library
		// is loaded.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("game");
	}

	@Override
	public Resources getResources() {
		Resources res = null;

		try {
			// Looks up getBaseContext by reflection and returns that context's resources; if
			// reflection throws, it prints the trace and falls back to the superclass resources.
			Method baseContext = this.getClass().getMethod("getBaseContext");
			Context context = (Context)baseContext.invoke(this);
			res = context.getResources();
		} catch(Exception e) {
			e.printStackTrace();
			res = super.getResources();
		}
		return res;
	}

	/**
	 * Toasts for the first matching push-event extra, checked in this order; a null intent, or one
	 * with none of these extras, shows nothing.
	 */
	private void checkMessage(Intent intent){
		if(intent == null) return;
	    if(intent.hasExtra("PUSH_RECEIVE_EVENT")){
	        showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
	    } else if(intent.hasExtra("REGISTER_EVENT")){
	        showMessage("register");
	    } else if(intent.hasExtra("UNREGISTER_EVENT")){
	        showMessage("unregister");
	    } else if(intent.hasExtra("REGISTER_ERROR_EVENT")){
	        showMessage("register error");
	    } else if(intent.hasExtra("UNREGISTER_ERROR_EVENT")){
	        showMessage("unregister error");
	    }    
	}

	/**
	 * Long-duration toast on this activity; used only by checkMessage.
	 */
	private void showMessage(String message){
	    Toast.makeText(this, message, Toast.LENGTH_LONG).show();  
	}
	
	public void preparePromos() {
		// The provider is copied into CFPromos, where onResume reads it. Amazon skips the billing,
		// more-games and AppsFlyer setup, Google gets all of it, and any other provider is
		// reported through deviceProviderError. Chartboost is set up for every provider.
		CFPromos.mDeviceProvider = mDeviceProvider;		
		if (CFPromos.mDeviceProvider != Constants.DeviceProvider.AMAZON) {
			if (CFPromos.mDeviceProvider == Constants.DeviceProvider.GOOGLE) {
				// Binds the in-app billing service with auto-create; onDestroy unbinds it only
				// when CFPromos.mInAppService is set.
				Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				bindService(serviceIntent, CFPromos.mInAppServiceConn, Context.BIND_AUTO_CREATE);
				// Pushwoosh ids of the free version are read but not used
				this.getString(R.string.push_woosh_app_id_free);
				this.getString(R.string.push_woosh_sender_id_free);
				// The more-games helper is kept in CFPromos so that onDestroy can stop its service
				// connection.
				CFPromos.mMoreGamesHelper = new NewContnentHelper(this);
				CFPromos.mMoreGamesHelper.getModuleUpdates(this);
				
				AppsFlyerLib.setAppsFlyerKey(this.getString(R.string.apps_flyer_key));
				AppsFlyerLib.sendTracking(this);
			} else {
				deviceProviderError(this.toString(), "preparePromos()");
			}
		}
		
		// Initialize ChartBoost help features
		CFPromos.mChartBoost = Chartboost.sharedChartboost();
		// Chartboost is started here in onCreate because onStart and onStop call into
		// CFPromos.mChartBoost and expect it to be set.
		CFPromos.mChartBoost.onCreate(this, this.getString(R.string.chart_boost_id_free), this.getString(R.string.chart_boost_sign_free), null);
		CFPromos.mChartBoost.startSession();
	}

	/**
	 * Expects mEditText and mGLView to exist already, as startGame ensures. The edit text is added
	 * first and the GL view second, so the GL view comes later in the frame's child order.
	 */
	public FrameLayout prepareGame() {
		// get the package name
		String packageName = getApplication().getPackageName();
		super.setPackageName(packageName);

		// FrameLayout
		ViewGroup.LayoutParams framelayout_params =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		FrameLayout framelayout = new FrameLayout(this);
		framelayout.setLayoutParams(framelayout_params);

		// Cocos2dxEditText
		ViewGroup.LayoutParams edittext_layout_params =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mEditText.setLayoutParams(edittext_layout_params);
		framelayout.addView(mEditText);

		mGLView.setTextField(mEditText);
		framelayout.addView(mGLView);

		return framelayout;
	}

	/**
	 * Advances the splash only when both the splash dialog and the game screen exist.
	 */
	public void changeSplashScreen(View v) {
		if (mSplashScreen != null) {
			if (mGameScreen != null) {
				mSplashScreen.showNextSplash();
			}
		}
	}

	/**
	 * The splash dialog is created on the UI thread, while the game views are built and set as
	 * content on the calling thread.
	 */
	public void startGame() {
		if(mStartWithSplash) {
			mStartWithSplash = false;
			final Context activity = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSplashScreen = new CFSplashDialog(activity, Constants.EACH_SPLASH_TIME).start();
				}
				});
		}

		mEditText = new Cocos2dxEditText(this);
		mGLView = new LuaGLSurfaceView(this);
		mGameScreen = prepareGame();
		setContentView(mGameScreen);

		mPlayGame = true;
	}

	/**
	 * True only when the external storage state is exactly mounted; read-only media counts as
	 * absent.
	 */
	public static boolean isExternalStoragePresent()
	{
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
        PopUtils.xiaozemaliya(this);
        SDKUtils.setUnCaughtHandler(this);
        
    	// The more-apps URI is the configured store URL with this package name and a showAll
    	// parameter appended.
    	CFPromos.mMiscHelper = new CFStaticHelper(this, this.getString(R.string.app_name), getMainResourcePath(), Uri.parse(this.getString(R.string.amazon_apps_url) + this.getPackageName() + "&showAll=1"));
		CFPromos.mContentResolver = this.getContentResolver();
		// The downloader and its client stub are set up before onStart, which connects the stub
		// when it is present.
		cfGoogleDownloader = new CFGoogleDownloader(this, Constants.CRP_FILE_NAME);
		cfGoogleDownloader.initializeClientStub();
		preparePromos();

		// The checks run in order: missing external storage, then too little free internal space,
		// then the resource container. Only the last branch leads to startGame or the downloader.
		if(!isExternalStoragePresent())
		{
			(new AlertDialog.Builder(this))
            .setTitle(this.getString(R.string.app_name) + " error!")
            .setMessage("Can't read external storage! Please check that your external storage accessible, then try to launch again!")
            .setNeutralButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                	// Ok kills the process, while cancelling the dialog exits the VM instead.
                	android.os.Process.killProcess(android.os.Process.myPid());
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                	System.runFinalizersOnExit(true);
                	System.exit(0);
                }
            })
            .show();	
			
		} 
		else if (getFreeMemory(false) < Constants.SPACE_NEED_FOR_CACHE)
		{
			(new AlertDialog.Builder(this))
                            .setTitle(" ")
                            .setMessage("Insufficient internal storage!\n\nPlease, free at least " + String.valueOf(Constants.SPACE_NEED_FOR_CACHE) + " mb internal memory")
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() 
                        { 
                            @Override 
                            public void onClick(DialogInterface dialog, int which) 
                            { 
                                System.runFinalizersOnExit(true); 
                                System.exit(0); 
                            }
                        })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() 
                        { 
                            @Override 
                            public void onCancel(DialogInterface dialog) 
                            { 
                                System.runFinalizersOnExit(true); 
                                System.exit(0); 
                            }
                        })
                            .setIcon(R.drawable.ic_launcher_new)
                            .show(); 
		}
		else if (cfGoogleDownloader.isCRPExists(Settings.RESOURCE_CONTAINER_TYPE)) {
			// crp exists
			startGame();
		} else {
			// Without a resource container, only Google devices fetch resources: a fresh download
			// if the files were never delivered, otherwise validation of the delivered files.
			// Other providers only log, and the game does not start.
			if (mDeviceProvider == Constants.DeviceProvider.GOOGLE) {
				if (!cfGoogleDownloader.resourceFilesDelivered()) {
					cfGoogleDownloader.start();
				} else {
					cfGoogleDownloader.validateResourceFiles();
				}
			} else {
				Log.e("Cocos2dxActivity", "Can't find game resources for current device provider!");
			}
		}
	}
	
	@Override
	protected void onStart() {
		// Keeps the screen on while the activity is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (cfGoogleDownloader != null) {
			if (cfGoogleDownloader.mDownloaderClientStub != null) {
				cfGoogleDownloader.mDownloaderClientStub.connect(this);
			}
		}

		// Each session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key_free));
		CFPromos.mChartBoost.onStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (cfGoogleDownloader != null) {
			if (cfGoogleDownloader.mDownloaderClientStub != null) {
				// Disconnects only when the service reports it is connected, so a stop before the
				// connection completes does nothing to the stub.
				if (cfGoogleDownloader.mServiceConnected) {
					cfGoogleDownloader.mDownloaderClientStub.disconnect(this);
				}
			}
		}

		FlurryAgent.onEndSession(this);
		CFPromos.mChartBoost.onStop(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		if(mPlayGame)
		{
			mGLView.onPause();
		    PopUtils.hideWindow(this);
		}
		// Cleared on every pause; onResume repeats the GetJar authorization when Wi-Fi is
		// connected on a Google device.
		CFPromos.mGetJarUserAccepted = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mPlayGame) {
			mGLView.onResume();
	        PopUtils.showWindow(this);
		}
		
		if(isWiFiConnected(this)) {
			if (CFPromos.mDeviceProvider == Constants.DeviceProvider.GOOGLE) {		
				CFPromos.initGetJar(this);
				CFPromos.ensureGetJarUserAuth(this);
			}
		}
		
		super.onResume();
	}
	
	/**
	 * Callback from the more-games helper; the new game and news counts are ignored.
	 */
	@Override
	public void processNewData(int gamesAmount, int newsAmount) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Signals any running resource validation to stop.
		cfGoogleDownloader.mCancelValidation = true;
		
		if (CFPromos.mMoreGamesHelper != null) {
			CFPromos.mMoreGamesHelper.stopServiceConnection();
		}
		
		if (CFPromos.mInAppService != null)
		{
			unbindService(CFPromos.mInAppServiceConn);
		}
	}
	
  	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // purchase request code
	    if (requestCode == 80862618) {
	      // Read before the result code is checked. On success, the purchase is recorded and the
	      // buy button is hidden before the JSON is parsed, so a parse failure only prints a trace
	      // and skips the productId toast.
	      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	      if (resultCode == RESULT_OK) {
	    	AppsFlyerLib.setCurrencyCode(CFPromos.mCurrencyCode);	
		    AppsFlyerLib.sendTrackingWithEvent(this, this.getString(R.string.apps_flyer_key), "purchase", CFPromos.mFullGamePrice);  
	    	  
	        setGamePurchased();
	        CFPromos.hideBuyButton();
	        try {
	          JSONObject jo = new JSONObject(purchaseData);
	          String strSku = jo.getString("productId");
	          Toast.makeText(this, this.getString(R.string.purchase_complete) + " " + strSku, Toast.LENGTH_LONG).show();
	        } catch (JSONException e) {
	          e.printStackTrace();
	        }
	      }
	      else {
	          Log.e("Cocos2dxActivity", "Bought was failed!");
	      }
	    }
	    // Every result, whether or not it is a purchase, is still passed to the superclass.
	    super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The incoming intent is current only while checkMessage runs. It is then replaced with an
        // empty intent, so a later getIntent does not return the same push extras again.
        setIntent(intent);
    	checkMessage(intent);
    	Intent i = new Intent();
    	setIntent(i);
    }	
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
         // While the downloader layout is on screen, Back cancels the download dialog and is
         // consumed; otherwise the key goes to the superclass.
         if (keyCode == KeyEvent.KEYCODE_BACK)
         {
             View downloadView = findViewById(R.id.layout_downloader);
             if (downloadView != null)
             {
                 cfGoogleDownloader.cancelDownloadDialog();
                 return true;
             }
         }
         return super.onKeyDown(keyCode, event);
     }
}
