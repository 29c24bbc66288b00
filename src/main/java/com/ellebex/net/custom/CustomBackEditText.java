/*
 * An EditText that, while the caller has marked the keyboard as showing, takes the back key before
 * the input method sees it and reports it to a registered callback; otherwise keys are dispatched
 * as usual.
 */
package com.ellebex.net.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomBackEditText extends EditText {

	private boolean isShowing = false;
	private BackKeyBoardCallback keyBoardCallback;

	public static interface BackKeyBoardCallback {
		void onBackPressed();
	}

	public CustomBackEditText(Context context) {
		super(context);
	}

	public CustomBackEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomBackEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean eventComplete;

		// The view does not track isShowing itself; it holds only the value from the last
		// setKeyBoardShowing call.
		if(isShowing){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
				if(keyBoardCallback!=null){
					keyBoardCallback.onBackPressed();
				}

				// Returning true consumes the back key, so the input method does not handle it.
				eventComplete = true;
			} else {
				eventComplete = super.dispatchKeyEvent(event);
			}

		} else {
			eventComplete = super.dispatchKeyEvent(event);
		}

		return eventComplete;
	}

	public void setOnKeyBoardBackKeyPressed(BackKeyBoardCallback keyBoardCallback){
		this.keyBoardCallback = keyBoardCallback;
	}

	public boolean isKeyBoardShowing() {
		return isShowing;
	}

	public void setKeyBoardShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}
}
