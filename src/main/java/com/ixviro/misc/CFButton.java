/*
 * A Button whose background switches between two textures by touch phase, and which can play a
 * sound on press; its XML attributes are read in init. Touch handling only swaps backgrounds and
 * then defers to Button, so clicks and listeners work as usual.
 */
package com.ixviro.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.welberex.me2free.R;

/**
 * Button drawn with a texture, another texture while pressed, and an optional sound on touch
 * (styleable com.ixviro.misc.CFButton).
 */
public class CFButton extends Button {

	private Drawable mDefaultTexture;
	private Drawable mTouchTexture;
	/**
	 * Raw resource id of the sound; 0 means no sound, because 0 is the default passed to
	 * getResourceId.
	 */
	private int mTouchSound;

	public CFButton(Context context) {
		// Buttons built in code skip init, so they have no textures or sound and keep the theme's
		// background.
		super(context);
	}

	public CFButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CFButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_ixviro_misc_CFButton);
		mDefaultTexture = a.getDrawable(R.styleable.com_ixviro_misc_CFButton_default_texture);
		mTouchTexture = a.getDrawable(R.styleable.com_ixviro_misc_CFButton_onTouch_texture);
		mTouchSound = a.getResourceId(R.styleable.com_ixviro_misc_CFButton_onTouch_sound, 0);
		a.recycle();

		if (mDefaultTexture != null)
			setBackgroundDrawable(mDefaultTexture);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN shows the touch texture and plays the sound. UP and CANCEL restore the default, so
		// a gesture taken over by a parent also resets the look.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mTouchTexture != null)
				setBackgroundDrawable(mTouchTexture);
			if (mTouchSound != 0)
				playSound();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDefaultTexture != null)
				setBackgroundDrawable(mDefaultTexture);
			break;
		}
		return super.onTouchEvent(event);
	}

	private void playSound() {
		// Each press creates its own player, released on completion, so quick presses can overlap;
		// create returns null when the resource cannot be played.
		MediaPlayer player = MediaPlayer.create(getContext(), mTouchSound);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}
}
