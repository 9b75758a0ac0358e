/*
 * A fullscreen dialog shows, one at a time, the drawables splash_0 onward that exist in the
 * package, each for mShowTime milliseconds or until a tap, then dismisses itself. start builds the
 * list, shows the first image and starts a SplashTask timer. A finished timer and a tap both call
 * showNextSplash, which cancels any running timer, shows the next image and starts a new timer.
 * mCurrentSplashId is the index of the next splash to show.
 */
package com.ixviro.misc;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixviro.core.Constants;

import java.util.ArrayList;
import java.util.List;

public class CFSplashDialog extends Dialog {

	private ImageView mSplashImage;
	private AsyncTask<Void, Void, Void> mSplashTask;
	
	private List<String> mSplashList = new ArrayList<String>();
	/**
	 * mSplashCount equals the list size after createSplashList.
	 */
	private int mSplashCount, mCurrentSplashId;
	
	private Context mContext;
	private int mShowTime;
	
	private static final String SPLASH_NAME_MASK = "splash_";
	
	public CFSplashDialog(Context context, int showTimeInMilliseconds) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mContext = context;		
		
		mShowTime = showTimeInMilliseconds;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	showNextSplash();
	        return true;
	    }
	    return false;
	}
	
	private void createSplashList(){
		if( mSplashList.size() > 0 )
			mSplashList.clear();
		
		mSplashCount = 0;
		for( int indx = 0; indx < Constants.SPLASH_SCREENS_COUNT; indx++ ){
			String splashName = SPLASH_NAME_MASK.concat(String.valueOf(indx));
			int splashResId = mContext.getResources().getIdentifier(
													splashName, "drawable", Constants.PACKAGE_NAME);
			// getIdentifier returns 0 for a missing drawable, so gaps are skipped: with splash_0
			// and splash_2 present, the list holds two names.
			if( splashResId > 0 ){
				mSplashList.add(splashName);
				mSplashCount++;
			}
		}	
	}
	
	public CFSplashDialog start(){	
		// Once a timer exists, later calls do nothing and return the same dialog.
		if( mSplashTask == null ){
			if( mSplashList.isEmpty() )
			//create list of splashes
				createSplashList();
			if( mSplashCount > 0 ) {			
				//setup dialog content
				setContentView(getIdentifierFromR("layout","layout_splash"));			
				
				mSplashImage = (ImageView)findViewById(getIdentifierFromR("id", "splash_image"));
				try {
					mSplashImage.setImageResource(getIdentifierFromR("drawable", mSplashList.get(mCurrentSplashId++)));
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
					return this;
				} finally {
					show();
					mSplashTask = new SplashTask().execute();
				}
			}
		}
		
		return this;
	}
	
	public void showNextSplash(){		
		
		// cancel(true) interrupts the waiting thread, and a cancelled AsyncTask skips
		// onPostExecute, so a tap advances only once.
		if( mSplashTask != null && 
			mSplashTask.getStatus() == AsyncTask.Status.RUNNING )
			mSplashTask.cancel(true);		

		if( mCurrentSplashId <  mSplashCount ){				
			try {
				mSplashImage.setImageResource(getIdentifierFromR("drawable", mSplashList.get(mCurrentSplashId)));				
				mSplashTask = new SplashTask().execute();
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
				return;
			} finally {
				// Advances even when loading fails, so a bad image is skipped rather than retried.
				mCurrentSplashId++;
			}		
		} else 
			dismiss();
	}	
	
	private class SplashTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// waits in 100 ms steps, at least once
			int indx = 0;
			do {
				try {
					synchronized(this){
						wait(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// cancelled by a tap: the next splash's timer need not wait for this one
					return null;
				}
				indx += 100;
			} while( indx < mShowTime );
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			showNextSplash();
		}		
	}
	
	/**
	 * prefix is the resource type and postfix the resource name.
	 */
	public int getIdentifierFromR(String prefix, String postfix)
	{		
		return mContext.getResources().getIdentifier(postfix, prefix, Constants.PACKAGE_NAME);
	}	
}
