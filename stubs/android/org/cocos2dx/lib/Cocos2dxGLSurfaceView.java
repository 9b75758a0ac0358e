/*
 * Stand-in for the cocos2d-x engine's GL view; it renders nothing. The real engine draws the
 * native game's scene here. It can be shown, paused and resumed, and hands Back presses on.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.KeyEvent;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

	private Cocos2dxEditText mTextField;
	private boolean mPaused;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
		// the engine loads its first scene with the view
		Cocos2dxActivity.mSceneLoaded = true;
	}

	public void setTextField(Cocos2dxEditText editText) {
		mTextField = editText;
	}

	/**
	 * Only sets a flag; the engine's view also pauses its GL rendering.
	 */
	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// the native side takes one Back per press
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Cocos2dxActivity.setKeyBackPressed(false);
		}
		return super.onKeyUp(keyCode, event);
	}
}
