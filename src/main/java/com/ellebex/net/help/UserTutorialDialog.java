/*
 * Hosts the tutorial overlay in a full-screen translucent dialog that the user cannot cancel. The
 * constructor reads the display size, shifts the caller's target rectangles into the dialog's
 * coordinates, and adds a HelpImageView plus a bottom-right Next button. Each Next click advances
 * the overlay one step. The overlay then calls back into onTextViewSet, which places the caption
 * for that step. On step 7 it dismisses the dialog and notifies FinishTutorialCallBack.
 */
package com.ellebex.net.help;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ellebex.net.R;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.UtilityFunctions;

public class UserTutorialDialog extends Dialog implements View.OnClickListener,HelpImageView.SetTextViewCallBack{
	private HelpImageView helpImageView;
	private AutofitTextView textTitleView;
	private Button nextButton;
	private Context context;
	private FrameLayout container;
	private RelativeLayout relativeLayout;
	private int displayWidth;
	private int displayHeight;
	private FinishTutorialCallBack finishTutorialCallBack;
	/**
	 * Extra pixels added around some spotlight rectangles so the hole slightly overlaps the
	 * control's edges.
	 */
	private static final int MARGIN = 1;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public UserTutorialDialog(Context context,Rect bottomButtonsContainerRect,Rect bottomPutButtonRect
			,Rect leftContainer,Rect leftPlus, Rect rightContainer,Rect rightOpen,Rect assetInfo,Rect slidingUserHandle,Rect topBarButton,FinishTutorialCallBack finishTutorialCallBack) {
		// A translucent theme with no title bar lets the real screen show through the overlay's
		// clear holes.
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		this.context=context;
		this.finishTutorialCallBack=finishTutorialCallBack;
		// Not cancelable, so Back cannot close the dialog; the only way out is stepping to screen
		// 7.
		setCancelable(false);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// getSize is used from HONEYCOMB_MR2 on, and older releases fall back to the display's
		// getWidth and getHeight.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			displayWidth = wm.getDefaultDisplay().getWidth();
			displayHeight = wm.getDefaultDisplay().getHeight();
		} else {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			displayWidth = size.x;
			displayHeight = size.y;
		}

		setContentView(R.layout.help_dialog_activity_layout);
		// Treated as a 25 dp title-bar offset; at density 2.0 this is ceil(50.0) = 50 px.
		int titleBarHeight = (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);

		container=(FrameLayout) findViewById(R.id.helpDrawerContainer1);		
		relativeLayout=(RelativeLayout) findViewById(R.id.textAndBtContainer);

		// These edits change the caller's Rect objects in place. Example: a top of 300 with a 50
		// px offset becomes 300 − 50 − 1 = 249. The put, plus and open button rectangles are left
		// as they are because HelpImageView only reads their widths.
		leftContainer.top=leftContainer.top-titleBarHeight-MARGIN;
		leftContainer.bottom=leftContainer.bottom-titleBarHeight+MARGIN;
		leftContainer.left=leftContainer.left-MARGIN;
		leftContainer.right=leftContainer.right+MARGIN;
		rightContainer.top=rightContainer.top-titleBarHeight-MARGIN;
		rightContainer.bottom=rightContainer.bottom-titleBarHeight+MARGIN;
		rightContainer.left=rightContainer.left-MARGIN;
		rightContainer.right=rightContainer.right+MARGIN;
		bottomButtonsContainerRect.top=bottomButtonsContainerRect.top-titleBarHeight-MARGIN;
		bottomButtonsContainerRect.bottom=bottomButtonsContainerRect.bottom-titleBarHeight+MARGIN;
		bottomButtonsContainerRect.left=bottomButtonsContainerRect.left-MARGIN;
		bottomButtonsContainerRect.right=bottomButtonsContainerRect.right+MARGIN;

		// The banner and slider handle are shifted up but not widened by MARGIN.
		assetInfo.top=assetInfo.top-titleBarHeight;
		assetInfo.bottom=assetInfo.bottom-titleBarHeight;
		slidingUserHandle.top=slidingUserHandle.top-titleBarHeight;
		slidingUserHandle.bottom=slidingUserHandle.bottom-titleBarHeight;
		topBarButton.top=topBarButton.top-titleBarHeight-MARGIN;
		topBarButton.bottom=topBarButton.bottom-titleBarHeight+MARGIN;
		topBarButton.left=topBarButton.left-MARGIN;
		topBarButton.right=topBarButton.right+MARGIN;
		
		// Passing this dialog as the callback links the overlay's per-step captions to
		// onTextViewSet.
		helpImageView=new HelpImageView(context,this,bottomButtonsContainerRect,bottomPutButtonRect,leftContainer, leftPlus, rightContainer, rightOpen, assetInfo, slidingUserHandle, topBarButton);
		container.addView(helpImageView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		nextButton= new Button(context);
		nextButton.setText(LanguageManager.getLanguageStringValue("next"));
		nextButton.setTextColor(Color.WHITE);
		nextButton.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		nextButton.setOnClickListener(this);
		nextButton.setBackgroundResource(R.drawable.help_next_button_bg);
		nextButton.setPadding(UtilityFunctions.pxFromDp(context, 15),UtilityFunctions.pxFromDp(context, 12),UtilityFunctions.pxFromDp(context, 15),UtilityFunctions.pxFromDp(context, 12));
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bottom margin is the bottom strip's height plus 15 dp, which keeps the button above
		// the spotlighted strip.
		params.setMargins(0, 0,UtilityFunctions.pxFromDp(context, 30), (bottomButtonsContainerRect.bottom-bottomButtonsContainerRect.top)+UtilityFunctions.pxFromDp(context, 15));
		relativeLayout.addView(nextButton,params);
	}

	@Override
	public void onClick(View v) {
		// Only the Next button is registered with this listener.
		if(v==nextButton){
			helpImageView.showNextScreen();
		}
	}


	public interface FinishTutorialCallBack{
		public void onTutorialFinish();
	}

	/**
	 * Called from HelpImageView.onDraw once per step; all margins are in pixels.
	 */
	@Override
	public void onTextViewSet(String text, int leftMargin, int topMargin, int rightMargin,
			int bottomMargin,int screeNum) {
		RelativeLayout.LayoutParams params = null;
		// The single caption view is detached and re-added each step, because its layout rules,
		// such as bottom alignment on screens 3 and 5, change between steps.
		relativeLayout.removeView(textTitleView);
		// Created and styled only on the first call, then reused.
		if(textTitleView==null){
			textTitleView= new AutofitTextView(context);
			textTitleView.setTextColor(Color.WHITE);
			textTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			textTitleView.setTypeface(Typeface.DEFAULT_BOLD,Typeface.ITALIC);
			textTitleView.setMinTextSize(19);
		}
		
		// Widths are fractions of the display width, such as 60%, 90% or 70%, and each screen adds
		// its own dp inset to the left margin.
		switch(screeNum){

		case 1:
			textTitleView.setGravity(9);
			params= new RelativeLayout.LayoutParams(displayWidth*60/100,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(UtilityFunctions.pxFromDp(context, 8)+leftMargin, topMargin, rightMargin, bottomMargin);
			break;

		case 2:
			textTitleView.setGravity(9);
			params= new RelativeLayout.LayoutParams(displayWidth*90/100,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(UtilityFunctions.pxFromDp(context, 25)+leftMargin, topMargin, rightMargin, bottomMargin);
			break;

		case 3:
			textTitleView.setGravity(8);
			params= new RelativeLayout.LayoutParams(displayWidth*90/100,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Bottom-aligned, so the bottom margin passed in from the overlay decides how high the
			// caption sits.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins(UtilityFunctions.pxFromDp(context, 8)+leftMargin, topMargin, rightMargin, bottomMargin);
			break;

		case 4:
			textTitleView.setGravity(9);
			params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(UtilityFunctions.pxFromDp(context, 8)+leftMargin, topMargin, UtilityFunctions.pxFromDp(context, 8)+leftMargin, bottomMargin);
			break;

		case 5:
			textTitleView.setGravity(9);
			params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins(UtilityFunctions.pxFromDp(context, 10)+leftMargin, topMargin, UtilityFunctions.pxFromDp(context, 10)+rightMargin, bottomMargin);
			break;
		case 6:
			textTitleView.setGravity(9);
			params= new RelativeLayout.LayoutParams(displayWidth*70/100,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(UtilityFunctions.pxFromDp(context, 8)+leftMargin, topMargin, rightMargin, bottomMargin);
			break;
		// Dismissal and the finish callback are handed to the handler rather than run directly
		// from inside the overlay's draw callback.
		case 7:
			UtilityFunctions.GeneralHandler generalHandler = new UtilityFunctions.GeneralHandler();
			generalHandler.post(new Runnable() {
				
				@Override
				public void run() {
					dismiss();
					if(finishTutorialCallBack!=null){
						finishTutorialCallBack.onTutorialFinish();
					}
				}
			});
			break;
		}
		// Step 7 leaves the caption detached, since its params stay null and the dialog is
		// closing.
		if(screeNum!=7){
			relativeLayout.addView(textTitleView, params);
			textTitleView.setText(text);
		}
	}
}
