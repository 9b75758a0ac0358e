/*
 * Asks the user to confirm leaving the app in a fullscreen translucent dialog. Confirming saves
 * game state through CFDialog's native call, clears the native cache folder, dismisses the dialog
 * and exits the process; cancelling only dismisses. A touch that reaches the dialog's onTouchEvent
 * also dismisses it, unless a click on the dialog's layout has just set a flag that absorbs one
 * such touch.
 */
package com.ixviro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixviro.core.Constants;
import com.ixviro.misc.CFButton;
import com.ixviro.misc.CFDialog;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ExitDialog extends Dialog
{

	private TextView    mCaption;
	private CFButton    mButton1;
	private CFButton    mButton2;
    private View        mDialogLayout;
	private Context     mContext;
	private Dialog      mDialog = this;
	/**
	 * Set by a click on the layout and cleared by the next ACTION_DOWN that reaches onTouchEvent.
	 */
	private boolean     mLayoutClicked;

	public ExitDialog( Context aContext )
	{
		super( aContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
		
		mContext = aContext;
		setContentView( mContext.getResources().getIdentifier( "dialog_exit",      "layout", Constants.PACKAGE_NAME ) );
		
		mDialogLayout = findViewById( mContext.getResources().getIdentifier( "layout_dialog_exit", "id", Constants.PACKAGE_NAME ) );
		mLayoutClicked = false;
        mDialogLayout.setOnClickListener( new View.OnClickListener() 
        {
            
            @Override
            public void onClick( View v )
            {
                mLayoutClicked = true;
            }
        });
		mCaption = (TextView)findViewById(          mContext.getResources().getIdentifier( "text_confirmation",      "id", Constants.PACKAGE_NAME ) );
		if ( mCaption != null )
			CFDialog.textSizeAdaptation( mContext, mCaption );

		mButton1 = (CFButton)findViewById(          mContext.getResources().getIdentifier( "button_confirm_yes",        "id", Constants.PACKAGE_NAME ) );
		mButton1.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// State is saved and the cache cleared before System.exit(0), which ends the
				// process so nothing after it runs.
				CFDialog.nativeSaveGameState();
				Cocos2dxActivity.nativeClearCacheFolder();
				mDialog.dismiss();
				System.runFinalizersOnExit(true);
				System.exit(0);
			}
		});
		
		mButton2 = (CFButton)findViewById(          mContext.getResources().getIdentifier( "button_confirm_cancel",        "id", Constants.PACKAGE_NAME ) );
		mButton2.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
	}
	
	@Override 
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled; with the flag clear it dismisses and returns true to
        // consume the event, and all other events return false.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            if (mLayoutClicked) {
                mLayoutClicked = false;    
            }
            else
            {
    		    dismiss();
    		    return true;
            }
    	}
        return false;
    }

	
}
