/*
 * Places a rate label beside a chart container, at a height scaled from a value within a range.
 * The constructor picks a path by API level. Below 11 it adds a RateLabelDrawer that paints the
 * label. Otherwise it inflates a layout and slides its label view with a translationY animator.
 * createRateLabel must run before updateLabel or clearRateLabelFromView, because it creates the
 * views and the animator. Its size and layout callbacks also fill in the surface height used for
 * scaling. The static number formatter is shared by all instances and set through
 * setDrawerTailDigitFormater.
 */
package com.ellebex.net.drawers;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.UtilityFunctions;

import java.text.DecimalFormat;

public class RateLableDrawManager {

	
	private View labelDrawerLayoutView;
	private RelativeLayout labelDrawerView;
	private TextView smallRateTextView;
	private RateLabelDrawer customSurfaceLabelDrawer;
	private ObjectAnimator heightMoveAnimator;
	private LinearLayout smallRateBG;
	private RelativeLayout mViewContainer;
	
	private float topOffset;
	private float bottomOffset;
	private float rightOffset;
	private float lableHeightFixValue;
	
	private boolean isUseOldDrawer = false;

	private Context context;
	
	private float movingHeight;
	private float currentPosition;
	
	private int lableHeight ,lableWidth, surfaceWidth, surfaceHeight ;
	/**
	 * Each constructor replaces this shared formatter, discarding fraction-digit settings made
	 * earlier through setDrawerTailDigitFormater.
	 */
	public  static DecimalFormat smallLableViewFormater;
	private static int ANIMATION_DURATION = 170;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RateLableDrawManager(Context context) {
		
		this.context = context;
		smallLableViewFormater = new DecimalFormat("", FormaterManager.decimalSymbols);
		lableHeightFixValue = 0;
		
		if (Build.VERSION.SDK_INT<11)
			isUseOldDrawer = true;
		else
			isUseOldDrawer = false;
		
	}
	
	/**
	 * right_offset is taken in dp and converted to pixels. The label views from an earlier call
	 * are removed first, so repeated calls don't stack labels.
	 */
	@SuppressLint("NewApi")
	public void createRateLabel(RelativeLayout viewContainer,  float top_offset, float bottom_offset, int right_offset) {

		this.topOffset = top_offset;
		this.bottomOffset = bottom_offset;
		this.rightOffset = UtilityFunctions.pxFromDp(context, right_offset);
		this.mViewContainer = viewContainer; 
		
		// The old drawer is removed from the container passed in this call, which is its parent
		// only when the same container is reused.
		if (customSurfaceLabelDrawer != null && mViewContainer != null){
			mViewContainer.removeView(customSurfaceLabelDrawer);
			customSurfaceLabelDrawer = null;
		}
		
		if (labelDrawerLayoutView != null && labelDrawerLayoutView.getParent() instanceof ViewGroup)
			((ViewGroup) labelDrawerLayoutView.getParent()).removeView(labelDrawerLayoutView);
		
		if (isUseOldDrawer) {
			
			customSurfaceLabelDrawer = new RateLabelDrawer(context, rightOffset,
					new RateLabelDrawer.SurfaceCreatedListener() {

						@Override
						public void onSurfaceCreated(int width, int height) {
							
							surfaceWidth = width;
							surfaceHeight = height;
						}
					});
		
			if (Build.VERSION.SDK_INT > 10)
				customSurfaceLabelDrawer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			
			mViewContainer.addView(customSurfaceLabelDrawer, layoutParams);
			customSurfaceLabelDrawer.bringToFront();
	
		} else {
			
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			labelDrawerLayoutView = inflater.inflate(R.layout.small_rate_label_view, null, false);
			labelDrawerView = (RelativeLayout) labelDrawerLayoutView.findViewById(R.id.smallRateLabelView);
			
			// After the first layout, the listener records the measured sizes once and removes
			// itself; until then surfaceHeight and lableHeight stay 0. API 16 and up use
			// removeOnGlobalLayoutListener, and older levels use the older method name.
			ViewTreeObserver vto = labelDrawerLayoutView.getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override 
				public void onGlobalLayout() { 
				    	
				    surfaceWidth = labelDrawerLayoutView.getMeasuredWidth();
				    surfaceHeight = labelDrawerLayoutView.getMeasuredHeight();
				    lableWidth = labelDrawerView.getMeasuredWidth();
				    lableHeight = labelDrawerView.getMeasuredHeight();
				     
				    if (Build.VERSION.SDK_INT > 15)
				    	labelDrawerLayoutView.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
				    else
				    	labelDrawerLayoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				 }
			});
			
			smallRateTextView = (TextView) labelDrawerLayoutView.findViewById(R.id.smallRatView);
			smallRateBG		  = (LinearLayout) labelDrawerLayoutView.findViewById(R.id.smallRateBg);
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			
			mViewContainer.addView(labelDrawerLayoutView, layoutParams);
			
			
			LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// The right margin is set on the params object already handed to addView for the outer
			// layout.
			layoutParams.setMargins(0, 0, (int) rightOffset, 0);
			
			labelDrawerView.setLayoutParams(linLayoutParams);

			labelDrawerView.bringToFront();
			
			labelDrawerLayoutView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
		
			initAnimator();
		}
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initAnimator() {
		
		// The {0, 0} values are placeholders; updateLabel sets the real start and end before each
		// run.
		heightMoveAnimator = ObjectAnimator.ofFloat(labelDrawerView, "translationY", new float[]{0, 0});
		heightMoveAnimator.setInterpolator(new LinearInterpolator());
		heightMoveAnimator.setDuration(ANIMATION_DURATION);
	}

	@SuppressLint("NewApi")
	public void updateLabel(float currentValue, float rangeMin, float rangeMax, int color, int colorResource, boolean useAnimation) {
		
		
		// Example: surfaceHeight 500, top 20, bottom 30, fix 0, range 100 to 200 and value 150
		// leave 450 usable pixels; half of that is 225, so the height is 500 − 30 − 225 = 245.
		// rangeMin maps to 470, the bottom edge, and rangeMax to 20, the top. Equal rangeMin and
		// rangeMax divide a float by zero, which gives NaN or infinity instead of throwing.
		movingHeight = surfaceHeight - bottomOffset - lableHeightFixValue - (currentValue - rangeMin) / (rangeMax - rangeMin) * (surfaceHeight - (topOffset + bottomOffset + lableHeightFixValue));
		
		
		String rate = smallLableViewFormater.format(currentValue);
		  
				
		if (isUseOldDrawer) {
			
			customSurfaceLabelDrawer.showLabel();
			customSurfaceLabelDrawer.updateLabel(rate, movingHeight , color);

			if (smallRateTextView != null && color == AppConfigAndVars.GREEN_COLOR)
				smallRateTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.graph_rate_green));
			else if (smallRateTextView != null && color == AppConfigAndVars.RED_COLOR)
				smallRateTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.graph_rate_red));
			
		} else {
			
			if (!labelDrawerView.isShown())
				labelDrawerView.setVisibility(LinearLayout.VISIBLE);
			 
			if (rate!=null)
				smallRateTextView.setText(rate);
			
			// Only the green and red drawable ids change the background; any other value keeps the
			// current one.
			if (colorResource==R.drawable.green_color)
				smallRateTextView.setBackground(context.getResources().getDrawable(R.drawable.graph_rate_green));
			else if (colorResource==R.drawable.red_color)
				smallRateTextView.setBackground(context.getResources().getDrawable(R.drawable.graph_rate_red));
				
				
			
			// Subtracting half the label height centers the label on movingHeight. With
			// movingHeight 245 and lableHeight 40, translationY goes to 225. currentPosition
			// starts at 0 and is saved here, so the next animation starts from this spot.
			heightMoveAnimator.setFloatValues(currentPosition, movingHeight - lableHeight / 2.0f);
			currentPosition = movingHeight - lableHeight / 2.0f;
			
			// A zero duration makes start() jump straight to the end value.
			if (useAnimation) 
				heightMoveAnimator.setDuration(ANIMATION_DURATION);
			else 
				heightMoveAnimator.setDuration(0);
			
			heightMoveAnimator.start();
		}
	
	}

	
	/**
	 * The old path stops drawing and invalidates; the new path hides the view, which stays laid
	 * out, until updateLabel makes it visible again.
	 */
	public synchronized void clearRateLabelFromView() {
		
		
		if (isUseOldDrawer)
			customSurfaceLabelDrawer.removeLabel();
		else if (labelDrawerView.isShown())
			labelDrawerView.setVisibility(LinearLayout.INVISIBLE);
			
	}
	
	
	/**
	 * Equal minimum and maximum fix the fraction-digit count. With 2, 1.5 prints with two fraction
	 * digits, and 0.5 keeps its leading zero because at least one integer digit is required.
	 */
	public synchronized void setDrawerTailDigitFormater(int taildigitNum) {
		smallLableViewFormater.setMaximumFractionDigits(taildigitNum);
		smallLableViewFormater.setMinimumFractionDigits(taildigitNum);
        smallLableViewFormater.setMinimumIntegerDigits(1);
	}

}
