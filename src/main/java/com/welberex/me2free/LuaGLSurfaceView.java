package com.welberex.me2free;

import android.content.Context;
import android.view.KeyEvent;

import com.ixviro.misc.CFPromos;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Game view that never passes the back key to the base view; every other key goes there unchanged.
 */
class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
	public LuaGLSurfaceView(final Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// the back key is always consumed and handed to the native side once per press
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Presses before the scene loads, or while the pressed flag is still set, are dropped.
			if(Cocos2dxActivity.isSceneLoaded() && !Cocos2dxActivity.mKeyBackPressed)
			{
				Cocos2dxActivity.setKeyBackPressed(true);
				CFPromos.nativeBackKeyAction();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
