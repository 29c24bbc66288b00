/*
 * Shows a dimmed full-screen tutorial overlay that spotlights one control per step. Each draw
 * fills the view with translucent black, clears a rectangle over the current target so it shows
 * through, and draws a pointing hand bitmap (sometimes rotated) plus an arrow bitmap beside it.
 * SCREEN_NUM picks the step and isUpdate marks its first draw. On that first draw the step decodes
 * its arrow if needed and reports its caption and margins once through SetTextViewCallBack.
 * showNextScreen advances the step and requests a redraw; step 7 draws nothing and sends a null
 * caption so the listener can finish.
 */
package com.ellebex.net.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellebex.net.R;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.UtilityFunctions;

/**
 * All target rectangles are in this view's own coordinates; the caller shifts them before passing
 * them in.
 */
public class HelpImageView extends ImageView{

	/**
	 * Shared decode options for the hand and every arrow bitmap, with dithering turned off.
	 */
	BitmapFactory.Options bfOptions;
	private Paint bgPaint;
	private Paint erasePaint;
	private Paint bitmapDrawPaint;
	private Bitmap hand;
	private Bitmap helpArrow;
	/**
	 * Current step, from 1 to 7; it only goes up, by one per showNextScreen call.
	 */
	private int SCREEN_NUM=1;
	/**
	 * True until the current step has been drawn once; it gates the arrow decode and the callback
	 * so both happen once per step rather than on every redraw.
	 */
	private boolean isUpdate=true;
	private Rect leftContainerRect;
	private Rect leftPlusButtonRect;
	private Rect rightContainerRect;
	private Rect rightOpenButtonRect;
	private Rect bottomButtonsContainerRect;
	private Rect bottomPutButtonRect;
	private Rect centralAssetInfoBannerRect;
	private Rect userInfoSliderHandleRect;
	private Rect topBarButtonRect;
	private SetTextViewCallBack setTextViewCallBack;
	private Context context;
	
	/**
	 * The layout-inflation constructors only call super and set up no paints, rectangles, options
	 * or callback, all of which onDraw relies on; the full constructor below is the one that
	 * prepares drawing.
	 */
	public HelpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public HelpImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Stores the target rectangles by reference, sets up the paints, and decodes the hand bitmap
	 * right away.
	 */
	public HelpImageView(Context context,SetTextViewCallBack setTextViewCallBack,Rect buttonsContainer,Rect bottomPutButtonRect,
			Rect leftContainer,Rect leftPlus, Rect rightContainer,Rect rightOpen,Rect assetInfo,Rect slidingUserHandle,Rect topBarButton) {
		super(context);
		this.context=context;
		this.setTextViewCallBack=setTextViewCallBack;
		this.bottomButtonsContainerRect=buttonsContainer;
		this.bottomPutButtonRect=bottomPutButtonRect;
		this.leftContainerRect=leftContainer;
		this.leftPlusButtonRect=leftPlus;
		this.rightContainerRect=rightContainer;
		this.rightOpenButtonRect=rightOpen;
		this.centralAssetInfoBannerRect=assetInfo;
		this.userInfoSliderHandleRect=slidingUserHandle;
		this.topBarButtonRect=topBarButton;
		bgPaint=new Paint();
		bgPaint.setColor(Color.BLACK);
		bgPaint.setAntiAlias(true);
		bgPaint.setDither(true);
		// An alpha of 190 out of 255 dims the screen while keeping the interface under it faintly
		// visible.
		bgPaint.setAlpha(190);
		erasePaint=new Paint();
		erasePaint.setColor(Color.TRANSPARENT);
		erasePaint.setAntiAlias(true);
		erasePaint.setDither(true);
		// The CLEAR mode makes drawRect wipe pixels to fully transparent instead of painting
		// colour, which cuts the spotlight hole out of the dim layer.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		bitmapDrawPaint=new Paint();
		erasePaint.setAntiAlias(true);
		erasePaint.setDither(true);
		bfOptions= new BitmapFactory.Options();
		bfOptions.inDither=false;
		// If this decode returns null, getHandImageWithLazyLoading tries again on the next call.
		hand = BitmapFactory.decodeResource(getResources(),R.drawable.helping_hand, bfOptions);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Wipes whatever was drawn before, then lays down the dim layer; the hole and pointers
		// must come after it or the dim would cover them.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawPaint(bgPaint);
		drawHelpScreen(canvas);

	}


	/**
	 * Returns the cached hand bitmap, decoding it first only when the field is still null.
	 */
	private Bitmap getHandImageWithLazyLoading(){
		if(hand==null){
			hand = BitmapFactory.decodeResource(getResources(), R.drawable.helping_hand, bfOptions);
			return hand;
		}else{
			return hand;
		}
	}


	private void drawHelpScreen(Canvas canvas) {
		switch(SCREEN_NUM){
		//------------------------------SCREEN1--------------------------------------------//
		case 1:
			// Only screens 1, 3, 5 and 6 decode an arrow. Screen 2 reuses the arrow from screen 1
			// and screen 4 reuses the one from screen 3, so the steps must be shown in order.
			if(isUpdate){
				helpArrow = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow1, bfOptions);
			}
			// Hole over the left container.
			canvas.drawRect(leftContainerRect, erasePaint);
			canvas.save();
			// The pivot is the same point the bitmap is drawn at, so the hand turns -45 degrees
			// about its own top-left corner. Example: hand 200×150, container right 300, top 100,
			// bottom 180, plus button 40 wide gives x = 300 − 67 − 20 = 213 and y = 140 + sin45·67
			// − 2.4 ≈ 185.
			canvas.rotate(-45f,(float) (leftContainerRect.right-getHandImageWithLazyLoading().getWidth()*33.5/100) 
					-(leftPlusButtonRect.right-leftPlusButtonRect.left)/2, (float) (leftContainerRect.top+(leftContainerRect.bottom-leftContainerRect.top)/2 
							+ Math.sin(Math.toRadians(45))*(getHandImageWithLazyLoading().getWidth()*33.5)/100 - getHandImageWithLazyLoading().getHeight()*1.6/100 ));
			canvas.drawBitmap(getHandImageWithLazyLoading(),(float) (leftContainerRect.right-getHandImageWithLazyLoading().getWidth()*33.5/100) 
					-(leftPlusButtonRect.right-leftPlusButtonRect.left)/2, (float) (leftContainerRect.top+(leftContainerRect.bottom-leftContainerRect.top)/2 
							+ Math.sin(Math.toRadians(45))*(getHandImageWithLazyLoading().getWidth()*33.5)/100 - getHandImageWithLazyLoading().getHeight()*1.6/100 ),null) ;
			canvas.restore();
			// Places the arrow so its right edge lies half a plus-button width left of the
			// container's right edge, 10 px below the container.
			canvas.drawBitmap(helpArrow
					, (float)(leftContainerRect.right-(leftPlusButtonRect.right-leftPlusButtonRect.left)/2)-helpArrow.getWidth()
					, (float) leftContainerRect.bottom+10
					, null);
			// The caption's top margin starts just below the arrow. Clearing the flag stops
			// redraws from calling back again.
			if(isUpdate){
				if(setTextViewCallBack!=null){
					setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpClickToIncrease"), 0,leftContainerRect.bottom+10+helpArrow.getHeight(), 0, 0, SCREEN_NUM);
				}
				isUpdate=false;
			}
			break;

			//----------------------------------SCREEN2----------------------------------------//

		case 2:
			// Hole over the right container. The rotation pivot's x uses half the container width,
			// while the draw position uses half the open button's width.
			canvas.drawRect(rightContainerRect, erasePaint);
			canvas.save();
			canvas.rotate(-10f,(float) (rightContainerRect.right-getHandImageWithLazyLoading().getWidth()*33.5/100) 
					-(rightContainerRect.right-rightContainerRect.left)/2, (float) (rightContainerRect.top+(rightContainerRect.bottom-rightContainerRect.top)/2 
							+ Math.sin(Math.toRadians(10))*(getHandImageWithLazyLoading().getWidth()*33.5)/100 - getHandImageWithLazyLoading().getHeight()*1.6/100 ));
			canvas.drawBitmap(getHandImageWithLazyLoading(),(float) (rightContainerRect.right-getHandImageWithLazyLoading().getWidth()*33.5/100) 
					-(rightOpenButtonRect.right-rightOpenButtonRect.left)/2, (float) (rightContainerRect.top+(rightContainerRect.bottom-rightContainerRect.top)/2 
							+ Math.sin(Math.toRadians(10))*(getHandImageWithLazyLoading().getWidth()*33.5)/100 - getHandImageWithLazyLoading().getHeight()*1.6/100 ),bitmapDrawPaint) ;
			canvas.restore();
			// Uses the arrow decoded on screen 1.
			canvas.drawBitmap(helpArrow
					, (float)(rightContainerRect.right-(rightOpenButtonRect.right-rightOpenButtonRect.left))-helpArrow.getWidth()
					, (float) rightContainerRect.bottom+10
					, bitmapDrawPaint);

			if(isUpdate){
				if(setTextViewCallBack!=null){
					setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpChooseExpiry"), 0,rightContainerRect.bottom+10+helpArrow.getHeight(), 0, 0, SCREEN_NUM);
				}
				isUpdate=false;
			}
			break;
			//----------------------------------SCREEN3----------------------------------------//

		case 3:
			if(isUpdate){
				helpArrow = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow2, bfOptions);
			}
			// Hole over the whole bottom button strip.
			canvas.drawRect(bottomButtonsContainerRect, erasePaint);
			// The x position is measured from the view's left edge and uses only the put button's
			// width. The y position is the strip's vertical middle, raised by 1.6% of the hand
			// height.
			canvas.drawBitmap(getHandImageWithLazyLoading(),(float) ((bottomPutButtonRect.right-bottomPutButtonRect.left)/2-getHandImageWithLazyLoading().getWidth()*33.5/100), (float)(bottomButtonsContainerRect.top+(bottomButtonsContainerRect.bottom-bottomButtonsContainerRect.top)/2-getHandImageWithLazyLoading().getHeight()*1.6/100), bitmapDrawPaint);
			canvas.drawBitmap(helpArrow, (bottomPutButtonRect.right-bottomPutButtonRect.left)/2, (float) bottomButtonsContainerRect.top-helpArrow.getHeight()-10, bitmapDrawPaint);

			if(isUpdate){
				if(setTextViewCallBack!=null){
					setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpClickPutOrCall"), 20,0, 0, (bottomButtonsContainerRect.bottom-bottomButtonsContainerRect.top)+helpArrow.getHeight()+15, SCREEN_NUM);
				}
				isUpdate=false;
			}
			break;

			//---------------------------------SCREEN4----------------------------------//		

		case 4:
			// The hand and arrow x positions use half the banner width measured from the view's
			// left edge, and the arrow is the one decoded on screen 3.
			canvas.drawRect(centralAssetInfoBannerRect, erasePaint);
			canvas.drawBitmap(getHandImageWithLazyLoading(),(float) ((centralAssetInfoBannerRect.right-centralAssetInfoBannerRect.left)/2-getHandImageWithLazyLoading().getWidth()*33.5/100/2), (float)(centralAssetInfoBannerRect.top+(centralAssetInfoBannerRect.bottom-centralAssetInfoBannerRect.top)/2+getHandImageWithLazyLoading().getHeight()*1.6/100), bitmapDrawPaint);
			canvas.drawBitmap(helpArrow, (centralAssetInfoBannerRect.right-centralAssetInfoBannerRect.left)/2
					, (float) (centralAssetInfoBannerRect.top+(centralAssetInfoBannerRect.bottom-centralAssetInfoBannerRect.top)/2)-helpArrow.getHeight()+10, bitmapDrawPaint);

			if(isUpdate){
				if(setTextViewCallBack!=null){
					setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpSwipeBanner"), 15,centralAssetInfoBannerRect.top-helpArrow.getHeight()-15, 0, 0, SCREEN_NUM);
				}
				isUpdate=false;
			}
			break;

			//----------------------------SCREEN5--------------------------------//
		case 5:
			if(isUpdate){
				helpArrow = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow3, bfOptions);
			}
			// The hole is the slider handle inset by 25 dp at top and bottom and 5 dp on the
			// right, not the full handle.
			Rect textViewRect=new Rect(userInfoSliderHandleRect.left,userInfoSliderHandleRect.top+UtilityFunctions.pxFromDp(context, 25),userInfoSliderHandleRect.right-UtilityFunctions.pxFromDp(context, 5),userInfoSliderHandleRect.bottom-UtilityFunctions.pxFromDp(context, 25));
			canvas.drawRect(textViewRect, erasePaint);
			canvas.save();
			canvas.rotate(-20f,(float) ((userInfoSliderHandleRect.right-userInfoSliderHandleRect.left)/2-getHandImageWithLazyLoading().getWidth()*33.5/100)
					, (float) (userInfoSliderHandleRect.top + Math.sin(Math.toRadians(20))*(getHandImageWithLazyLoading().getWidth()*33.5)/100 - getHandImageWithLazyLoading().getHeight()*1.6/100));
			// Unlike the pivot, the draw y adds 20% of the handle height, so the hand is drawn
			// lower than the point it rotates about.
			canvas.drawBitmap(getHandImageWithLazyLoading(),(float) ((userInfoSliderHandleRect.right-userInfoSliderHandleRect.left)/2-getHandImageWithLazyLoading().getWidth()*33.5/100),(float) (userInfoSliderHandleRect.top + (userInfoSliderHandleRect.bottom-userInfoSliderHandleRect.top)*20f/100f
					+ Math.sin(Math.toRadians(20))*(getHandImageWithLazyLoading().getWidth()*33.5)/100 - getHandImageWithLazyLoading().getHeight()*1.6/100), bitmapDrawPaint);
			canvas.restore();
			// Arrow sits 10 px right of the handle and 5 px above its top.
			canvas.drawBitmap(helpArrow,userInfoSliderHandleRect.right+10,userInfoSliderHandleRect.top-5, bitmapDrawPaint);

			if(isUpdate){
				if(setTextViewCallBack!=null){
					// The bottom margin is the distance from the handle's top to the canvas
					// bottom, so a bottom-aligned caption ends level with the handle.
					setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpCustomerInfo"), 0,0,0, (canvas.getHeight()-userInfoSliderHandleRect.top), SCREEN_NUM);
				}
				isUpdate=false;
			}
			break;

			//----------------------------SCREEN6--------------------------------//	
		case 6:
			if(isUpdate){
				helpArrow = BitmapFactory.decodeResource(getResources(), R.drawable.help_arrow4, bfOptions);
			}
			// Hole over the top-bar button; the hand turns -10 degrees about its top-left corner,
			// just below the button's middle.
			canvas.drawRect(topBarButtonRect, erasePaint);
			canvas.save();
			canvas.rotate(-10f,(float) (topBarButtonRect.left+(topBarButtonRect.right-topBarButtonRect.left)/2-getHandImageWithLazyLoading().getWidth()*33.5/100)
					, (float) (topBarButtonRect.bottom + Math.sin(Math.toRadians(10))*(getHandImageWithLazyLoading().getWidth()*33.5)/100 - getHandImageWithLazyLoading().getHeight()*1.6/100));
			canvas.drawBitmap(getHandImageWithLazyLoading(),(float) (topBarButtonRect.left+(topBarButtonRect.right-topBarButtonRect.left)/2-getHandImageWithLazyLoading().getWidth()*33.5/100),(float) (topBarButtonRect.bottom + Math.sin(Math.toRadians(10))*(getHandImageWithLazyLoading().getWidth()*33.5)/100 - getHandImageWithLazyLoading().getHeight()*1.6/100), bitmapDrawPaint);
			canvas.restore();
			canvas.drawBitmap(helpArrow,topBarButtonRect.left-helpArrow.getWidth()-10,topBarButtonRect.top+(topBarButtonRect.bottom-topBarButtonRect.top)/2, bitmapDrawPaint);

			if(isUpdate){
				if(setTextViewCallBack!=null){
					setTextViewCallBack.onTextViewSet(LanguageManager.getLanguageStringValue("helpClickOpenPositions"), 0,topBarButtonRect.top+(topBarButtonRect.bottom-topBarButtonRect.top)/2+helpArrow.getHeight()+5, 0, 0, SCREEN_NUM);
				}
				isUpdate=false;
			}
			break;

			//----------------------------SCREEN7--------------------------------//	
		case 7:
			// The final step draws no hole and no pointer, only the dim layer, and sends a null
			// caption with step 7 as the signal to end.
			if(isUpdate){
				if(setTextViewCallBack!=null){
					setTextViewCallBack.onTextViewSet(null, 0,0, 0, 0, SCREEN_NUM);
				}
				isUpdate=false;
			}
			break;
		}

	}


	/**
	 * Receives the caption text, margins in pixels, and the step number, once per step from
	 * onDraw.
	 */
	public interface SetTextViewCallBack{
		public void onTextViewSet(String text,int leftMargin,int topMargin,int rightMargin, int bottomMargin,int screenNum);
	}

	/**
	 * postInvalidate requests the redraw and can be called off the UI thread; the new step's work
	 * happens in the next onDraw.
	 */
	public void showNextScreen(){
		SCREEN_NUM++;
		isUpdate=true;
		postInvalidate();
	}

}
