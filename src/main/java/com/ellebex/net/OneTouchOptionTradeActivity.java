/*
 * Drives the trade screen for one-touch options on a single asset, where each option has a goal
 * rate, a direction ("above" or "below"), an expiry and a limited number of units. A ViewPager
 * pages through the asset's filtered options, and the selected page index picks the option whose
 * goal rate, units, investment, payout and loss fill the screen and whose history feeds the small
 * and large graphs. Opening a position runs through a token check, a confirmation dialog and a
 * REST call; on success the local unit count drops and open positions are reloaded, and a cancel
 * through the same dialog gives the units back. Available units per option are recomputed on a
 * background thread from the user's open positions and then redrawn on the UI thread.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.fragments.OneTouchOptionFragment;
import com.ellebex.net.graph.AssetCandleGraphData;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.CustomToastMessage;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.SoundManager;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.UtilityFunctions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Trade activity for one-touch options, built on the BaseTradeActivity hooks; the selected option
 * index and unitsNum are shared by every calculation, button and dialog below.
 */
public class OneTouchOptionTradeActivity extends BaseTradeActivity implements View.OnClickListener {

	/**
	 * Adapter whose pages map one-to-one to oneTouchOptionsFiltered, in list order.
	 */
	private TradeViewPagerAdapter myTradeViewPager;

	private ViewPager tradePager;
	private CustomToastMessage customToastMessage;

	/**
	 * Held so a second tap on the amount field does not stack a new picker over one already
	 * showing; nulled after a choice.
	 */
	protected android.app.AlertDialog investmentPickerDialog = null;
	/**
	 * Index into myAsset.oneTouchOptionsFiltered of the option now shown; set only by
	 * refreshPageSelection and read by nearly every method here.
	 */
	private int oneTouchOptIndexInView = 0;

	/**
	 * "Put" or "Call", set just before the open request so the success event can report which side
	 * was traded.
	 */
	private String mGlobalAction;

	private View smallInfoLabelLayout, buttonsView;
	/**
	 * Units the user wants to buy; kept between 1 and the option's realNumOfUnits, or 0 when the
	 * option is sold out.
	 */
	private int unitsNum = 1;
	/**
	 * False while the selected option has no units left; amount, plus, minus, put and call all
	 * check it and show the sold-out toast instead.
	 */
	private boolean isAllowToSetPosition = true;
	private TextView goalRateForPut;
	private TextView goalRateForCall;
	 /**
	  * 1000*60*60*24*10 = 864,000,000 ms, which still fits in an int; every graph request covers
	  * this window ending at server time.
	  */
	 private static final int TEN_DAYS_INTERVAL_MILLIS = 1000 * 60 * 60 * 24 * 10;

	 private AlertDialogBuilder alertDialog;
	 /**
	  * Units bought by the last successful open; reset to 0 when a new open starts and added back
	  * to realNumOfUnits when that position is cancelled.
	  */
	 public int numOfSetUnits = 0;
	
		@Override
		public void onStart()
		{
			super.onStart();
			// Starts the analytics session for this screen; onStop ends it.
			AnalyticsManager.flurryAnalyticsStart(OneTouchOptionTradeActivity.this);
		}
		
		@Override
		public void onStop()
		{
			super.onStop();
			AnalyticsManager.flurryAnalyticsStop(this);
		}
	 
	 @Override
		protected void onResume() {
			super.onResume();

			// The app logger is activated only when the configured app ID matches the one in the
			// app's resources; the null check comes first so a missing config value is skipped.
			if (AppConfigAndVars.configData.faceBookAppID != null && AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id))) {
				FaceBookManager.activateFBAppLogger(this);
			}

			// The stream list has to be built before streaming starts, because
			// startAssetsStreaming subscribes to what prepareAssetForStream put in
			// streamJSONassets.
			prepareAssetForStream();
			startAssetsStreaming();

			updateUserBalance();

		}

	@Override
	protected void prepareAssetForStream() {
		// A fresh array each time, so a subscription from an earlier resume is not carried over.
		streamJSONassets = new JSONArray();

		if (DataManager.isCurrentActiveUserExist()) {
			if(!AppConfigAndVars.configData.isMetaTraderPlatform){
				// The key is "customerBalance_" + labelName + "_" + customer id, for example
				// "customerBalance_demo_42"; it is added only for a logged-in user and only when
				// isMetaTraderPlatform is false.
				streamJSONassets.put("customerBalance_" + AppConfigAndVars.configData.labelName + "_" + String.valueOf(DataManager.currentCustomer.id));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set right after super.onCreate so the rest of this method and later base-class calls see
		// the one-touch product type.
		currentGameType = AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH;
		oneTouchTagContainer.setVisibility(View.VISIBLE);
		// The rate label draws with the asset's tail-digit count, the same count
		// prepareRateStringForView uses for goal rates.
		rateLableDrawManager.setDrawerTailDigitFormater(myAsset.tailDigits);
		customToastMessage=new CustomToastMessage(this);

		smallDynamicGraph.setDomainValueFormatMonth();

		optionListPickerBt.setVisibility(View.GONE);

		imageIconView2.setImageResource(R.drawable.protected_amount_icon);

		// Tapping the amount field opens the unit picker, or shows the sold-out toast when the
		// selected option has no units.
		investmentAmountEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAllowToSetPosition) {
					createInvestmentAmountPickerDialog();
				} else {
					customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
				}
			}
		});

		// With no input type and no focus in touch mode, no soft keyboard appears; the amount can
		// only change through the picker and the plus/minus buttons.
		investmentAmountEditText.setInputType(InputType.TYPE_NULL);
		investmentAmountEditText.setFocusableInTouchMode(false);

		initOneTouchSmallOnGraphInfoLabel();
		// Put is the side shown until refreshViewsWithNewData reads the first option's direction;
		// this call needs buttonsView, which initiateBottomViewButtons inflates.
		setProperButtonActive(true);

		initUpperNotificationLabelAnimation();
		initPagerSwaperView();
		
		// Open positions are loaded only for a logged-in user, since the request uses
		// DataManager.currentCustomer.id.
		if(DataManager.isCurrentActiveUserExist())
		{
		loadUserOpenPositions();
		}
		
		// Fills the views and graph for the first option, matching tradePager.setCurrentItem(0).
		refreshPageSelection(0);

		assetInfoBanner.setBackgroundResource(R.drawable.asset_info_one_touch_label_bg);

	}

	@Override
	void initiateViewsWithProperTextLanguage() {
		super.initiateViewsWithProperTextLanguage();
		actionTitle.setText(LanguageManager.getLanguageStringValue("oneTouch"));
		timeTitleView.setText(LanguageManager.getLanguageStringValue("optionSaleEnd"));
		bottomTitle3.setText(LanguageManager.getLanguageStringValue("protectedAmount"));
		putButtonTitle.setText(LanguageManager.getLanguageStringValue("apply"));
		callButtonTitle.setText(LanguageManager.getLanguageStringValue("apply"));
		// timeTitleView is set twice here; this second value, "expiryTime", is the one left on
		// screen.
		timeTitleView.setText(LanguageManager.getLanguageStringValue("expiryTime"));
	}

	/**
	 * Fills expiry, amount and goal-rate views for the option at oneTouchOptIndexInView; nothing
	 * happens when the list is null or the index is past its end.
	 */
	private void refreshViewsWithNewData() {

		if (this.myAsset != null && this.myAsset.oneTouchOptionsFiltered != null && this.myAsset.oneTouchOptionsFiltered.size() > oneTouchOptIndexInView) {
			optionExpiryTime = FormaterManager.dateTimeFormater.format(new Date(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).endTradeTimeTimestamp));
			optionSpinnertextView.setText(optionExpiryTime);
			// shows a sold-out notification when no units are left

			refreshAmmountAndUnitsView();

			
		SpannableString prepRate=	prepareRateStringForView(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).goalRate);

			// "above" turns on the call side with a green goal rate and the label near the top of
			// the graph; "below" turns on put with a red goal rate and the label near the bottom.
			// Any other direction leaves buttons and labels as they were.
			if (myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).direction.equals("above")) {
				setProperButtonActive(false);
				goalRateForCall.setText(prepRate);
				goalRateForCall.setTextColor(AppConfigAndVars.GREEN_COLOR);
				positionAndPopulateSmallInfoLabel(true, prepRate);
			} else if (myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).direction.equals("below")) {

				setProperButtonActive(true);
				goalRateForPut.setText(prepRate);
				goalRateForPut.setTextColor(AppConfigAndVars.RED_COLOR);
				positionAndPopulateSmallInfoLabel(false, prepRate);
			}

		}

	}

	/**
	 * Clamps unitsNum to the selected option and recomputes amounts, or puts the screen into
	 * sold-out mode when the option has 0 units.
	 */
	private void refreshAmmountAndUnitsView() {
		if (myAsset.oneTouchOptionsFiltered != null && !myAsset.oneTouchOptionsFiltered.isEmpty()) {
			// Sold out: units and amount show 0, bottomTitle2 shows the sold-out text instead of a
			// payout, and isAllowToSetPosition blocks all trade actions.
			if (myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits == 0) {
				unitsNum = 0;
				investmentAmountEditText.setText("0");
				isAllowToSetPosition = false;
				notificationExpiryTextView.setText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
				bottomTitle2.setText(LanguageManager.getLanguageStringValue("soldOut"));
				showTopNotificationMessage();
			} else {
				// Example: unitsNum 5 with 3 units left becomes 3; unitsNum 0 from an earlier
				// sold-out state becomes 1 once units are back.
				if (unitsNum > myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits) {
					unitsNum = myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits;
				} else if (unitsNum == 0) {
					unitsNum = 1;
				}
				calculateValuesForOneTouchOptions();
				isAllowToSetPosition = true;
				hideTopNotificationMessage();

			}

		}
		// Runs even when the option list is empty, so the units caption always shows the current
		// unitsNum.
		bottomTitle5.setText("(" + String.valueOf(unitsNum) + " " + LanguageManager.getLanguageStringValue("units") + ")");

	}

	/**
	 * Only one side can be traded at a time: the active button gets this activity as its listener
	 * and shows its content, and the other loses its listener and hides its content.
	 */
	private void setProperButtonActive(boolean isPut) {
		if (isPut) {

			putButton.setOnClickListener(this);
			callButton.setOnClickListener(null);
			LinearLayout putButtonActive = (LinearLayout) buttonsView.findViewById(R.id.putButtonContent);
			putButtonActive.setVisibility(View.VISIBLE);
			LinearLayout callButtonActive = (LinearLayout) buttonsView.findViewById(R.id.callButtonContent);
			callButtonActive.setVisibility(View.GONE);
		} else {
			putButton.setOnClickListener(null);
			callButton.setOnClickListener(this);
			LinearLayout putButtonActive = (LinearLayout) buttonsView.findViewById(R.id.putButtonContent);
			putButtonActive.setVisibility(View.GONE);
			LinearLayout callButtonActive = (LinearLayout) buttonsView.findViewById(R.id.callButtonContent);
			callButtonActive.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Formats a goal rate with exactly tailDigits fraction digits and enlarges its last characters
	 * by 1.5x.
	 */
	private SpannableString prepareRateStringForView(String rate) {

		BigDecimal bd = new BigDecimal(rate);

		// These digit settings change the shared rate formatter and stay set after this method
		// returns.
		FormaterManager.rateFormater.setMaximumFractionDigits(myAsset.tailDigits);
		FormaterManager.rateFormater.setMinimumFractionDigits(myAsset.tailDigits);
		FormaterManager.rateFormater.setMinimumIntegerDigits(1);
		
		// The BigDecimal is turned into a float before formatting, so the digits shown are those
		// of the float value.
		SpannableString ss1 = new SpannableString(FormaterManager.rateFormater.format(bd.floatValue()));
		// enlarge the trailing digits of the rate
		if (myAsset.tailDigits >= 3) {
			// Example: tailDigits 5 and rate "1.23456" give "1.23456", and the last three
			// characters "456" are enlarged; with tailDigits 2, "1.23" enlarges "23"; with 0, only
			// the final digit.
			ss1.setSpan(new RelativeSizeSpan(1.5f), ss1.length() - 3, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (myAsset.tailDigits > 0) {
			ss1.setSpan(new RelativeSizeSpan(1.5f), ss1.length() - myAsset.tailDigits, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss1.setSpan(new RelativeSizeSpan(1.5f), ss1.length() - 1, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss1;
	}

	/**
	 * Moves the small goal-rate label inside oneTouchTagContainer: centered 20dp from the top with
	 * a green rate and call icon for "above", or centered 55dp from the bottom with a red rate and
	 * put icon for "below".
	 */
	private void positionAndPopulateSmallInfoLabel(boolean isAbove, SpannableString goalRate) {
		if (isAbove) {
			RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsLeft.addRule(RelativeLayout.ALIGN_PARENT_TOP, oneTouchTagContainer.getId());
			paramsLeft.addRule(RelativeLayout.CENTER_HORIZONTAL, oneTouchTagContainer.getId());
			paramsLeft.setMargins(0, UtilityFunctions.pxFromDp(this, 20), 0, 0);
			smallInfoLabelLayout.setLayoutParams(paramsLeft);
			smallInfoLabelLayout.setVisibility(View.VISIBLE);
			TextView rate = (TextView) smallInfoLabelLayout.findViewById(R.id.optionExpiersTitleView1);
			rate.setText(goalRate);
			rate.setTextColor(AppConfigAndVars.GREEN_COLOR);
			ImageView icon=(ImageView)smallInfoLabelLayout.findViewById(R.id.infoLabelImageIcon);
			icon.setImageResource(R.drawable.call_small_icon);
		} else {
			RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsLeft.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, oneTouchTagContainer.getId());
			paramsLeft.addRule(RelativeLayout.CENTER_HORIZONTAL, oneTouchTagContainer.getId());
			paramsLeft.setMargins(0, 0, 0, UtilityFunctions.pxFromDp(this, 55));
			smallInfoLabelLayout.setLayoutParams(paramsLeft);
			smallInfoLabelLayout.setVisibility(View.VISIBLE);
			TextView rate = (TextView) smallInfoLabelLayout.findViewById(R.id.optionExpiersTitleView1);
			
			rate.setText(goalRate);
			rate.setTextColor(AppConfigAndVars.RED_COLOR);
			ImageView icon=(ImageView)smallInfoLabelLayout.findViewById(R.id.infoLabelImageIcon);
			icon.setImageResource(R.drawable.put_small_icon);
		}
	}

	/**
	 * Builds one pager page per filtered option and keeps the screen in sync with the page the
	 * user swipes to.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initPagerSwaperView() {

		// Page values are the option ids in list order, so page index i is the same index as
		// oneTouchOptionsFiltered.get(i).
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < myAsset.oneTouchOptionsFiltered.size(); i++) {
			list.add(Integer.valueOf(myAsset.oneTouchOptionsFiltered.get(i).id));
		}

		myTradeViewPager = new TradeViewPagerAdapter(getSupportFragmentManager(), list, myAsset.id);

		tradePager = (ViewPager) findViewById(R.id.productsPager);
		tradePager.setAdapter(myTradeViewPager);

		// The hardware layer is set only on API levels above 11.
		if (Build.VERSION.SDK_INT > 11) {
			tradePager.setLayerType(ViewPager.LAYER_TYPE_HARDWARE, null);
		}
		tradePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Each swipe selects the option at that page index and reloads its data and graph.
				refreshPageSelection(arg0);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		tradePager.setCurrentItem(0);

	}

	/**
	 * Makes the option at index the selected one, then refreshes its views and requests the small
	 * graph in the current mode.
	 */
	private void refreshPageSelection(int index) {

		// Any loading indicator from the previous option is cleared first; the graph request below
		// shows it again if it has to fetch.
		smallGraphloadingProgressBar.setVisibility(View.GONE);
		smallGraphloadingProgressBar.stopLoadingAnimation();
		oneTouchOptIndexInView = index;
		refreshViewsWithNewData();
		smallDynamicGraph.resetDigit(myAsset.tailDigits);
		if (isCandleMode) {
			getAssetCandleGraphHistoryForSmallGraphData(assestID);
			// In candle mode the indicator checks are cleared when the option changes.
			indicatorsDialog.removeAllChecks();
		} else {
			getAssetGraphHistoryForSmallGraphData(assestID);
		}
		indicatorsDialog.setRemovedByRefresh(false);

	}

	/**
	 * Inflates the small goal-rate label into oneTouchTagContainer, hidden until
	 * positionAndPopulateSmallInfoLabel places it and makes it visible.
	 */
	private void initOneTouchSmallOnGraphInfoLabel() {

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		smallInfoLabelLayout = inflater.inflate(R.layout.onetouch_small_info_label, null, false);

		oneTouchTagContainer.addView(smallInfoLabelLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		smallInfoLabelLayout.setVisibility(View.INVISIBLE);
		
		TextView title = (TextView) smallInfoLabelLayout.findViewById(R.id.goalRateSmallLabelTitleView1);
		title.setText(LanguageManager.getLanguageStringValue("goalRate"));

	}

	/**
	 * Only the button chosen by setProperButtonActive has this listener, so at most one side
	 * answers a tap.
	 */
	@Override
	public void onClick(View btn) {

		if (btn == putButton) {
			SoundManager.playCallPutSound();
			setGlobalPut();
		} else if (btn == callButton) {
			SoundManager.playCallPutSound();
			setGlobalCall();
		}

	}

	/**
	 * Adds a unit only while the option has units left; example: with 4 units left, unitsNum stops
	 * at 4.
	 */
	@Override
	protected void plusButtonAction() {
		super.plusButtonAction();
		if (isAllowToSetPosition) {
			if (unitsNum < myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits) {
				unitsNum++;
				calculateValuesForOneTouchOptions();
				bottomTitle5.setText("(" + String.valueOf(unitsNum) + " " + LanguageManager.getLanguageStringValue("units") + ")");

			}
		} else {
			customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
		}

	}

	/**
	 * Removes a unit but never goes below 1.
	 */
	@Override
	protected void minusButtonAction() {
		super.minusButtonAction();

		if (isAllowToSetPosition) {
			if (unitsNum > 1) {
				unitsNum--;
				calculateValuesForOneTouchOptions();
				bottomTitle5.setText("(" + String.valueOf(unitsNum) + " " + LanguageManager.getLanguageStringValue("units") + ")");
			}

		} else {
			customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
		}

	}

	/**
	 * Before opening a put, checks that the session token is valid; an expired token sends the
	 * user to the login screen instead.
	 */
	@Override
	protected void setLocalPut() {

		if (isAllowToSetPosition) {
			AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() {

				@Override
				public void onExecute(boolean isValid) {
					if (isValid) {
						// put was called from setGlobalPut.
						// set the action - mGlobalAction
						mGlobalAction = "Put";
						sendAnalyticsOpenPositionEvent("Put");
						openOneTouchPosition(true);
					} else {
						exitToLoginScreen();
					}
				}
			});
		} else {
			customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
		}

	}

	/**
	 * Same flow as setLocalPut for the call side, which is passed to openOneTouchPosition as isPut
	 * false.
	 */
	@Override
	protected void setLocalCall() {

		if (isAllowToSetPosition) {
			AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() {

				@Override
				public void onExecute(boolean isValid) {
					if (isValid) {
						// call was called from setGlobalCall.
						// set the action - mGlobalAction
						mGlobalAction = "Call";
						sendAnalyticsOpenPositionEvent("Call");
						openOneTouchPosition(false);
					} else {
						exitToLoginScreen();
					}

				}
			});
		} else {
			customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("soldOutUnitsMessage"));
		}

	}

	/**
	 * Locks the buttons, shows the confirmation dialog and either sends the order at once or waits
	 * for the pre-confirmation approve button.
	 */
	private void openOneTouchPosition(final boolean isPut) {
		lockButtons();
		// Reset so that cancelling before this order succeeds gives back no units.
		numOfSetUnits = 0;

		// When no live rate has been received (currentRateValue is null), the dialog shows the
		// option's goal rate instead.
		tradeDialog = new ConfirmationPositionDialog(this, myAsset, payOutValue, userInvestmentAmount.floatValue(), optionExpiryTime, isPut, (currentRateValue == null) ? myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).goalRate : currentRateValue, "oneTouch", new ConfirmationPositionDialog.TradeDialogCallbacks() {

			@Override
			public void onCancelButton(String positionId) {
				// Cancelling an order already placed shows the processing view while
				// cancelPosition talks to the server.
				tradeDialog.showOptionProcessingView();
				cancelPosition(positionId);
			}

			@Override
			public void onApproveButton() {
				tradeDialog.dismiss();
			}

			@Override
			public void onPreConfirmationApproveButton() {
			
				// Buttons are unlocked before the request goes out, and takePosition unlocks them
				// again when it finishes.
				openButtons();
				takePosition(isPut);
			}

			@Override
			public void onPreConfirmationCancelButton() {
				openButtons();
				tradeDialog.dismiss();
				
			}
		});

		tradeDialog.show();

		// If the configured pre-confirmation list does not contain "oneTouch", the order is sent
		// right away while the dialog is already showing; otherwise nothing is sent until the user
		// approves.
		if(!AppConfigAndVars.configData.preConfirmationPopUp.contains("oneTouch"))
		{
			takePosition(isPut);
		}
	}

	/**
	 * Sends the open request for unitsNum units of the selected option and shows the result in
	 * tradeDialog; the buttons are unlocked on every outcome.
	 */
	private void takePosition(final boolean isPut) {
		tradeDialog.setRegualrPositionInitialView();

		
		positionsAPIManager.openOneTouchPosition(DataManager.currentCustomer.id, String.valueOf(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).id), unitsNum, new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(RestResponse result) {

				if (result.isValidResponse()) {
					if (result.getResponseString() != null) {
						StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
						if (statusObj.isConnectionSuccessful) {
							if (statusObj.isOperationStatusOK) {
								// The local unit count drops right away so the screen reflects the
								// purchase before loadUserOpenPositions recomputes it from the
								// server.
								numOfSetUnits = unitsNum;
								myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits -= numOfSetUnits;
								Position position = PositionsParser.parseSetOneTouchPositionResponse(result.getResponseString());
								// The dialog keeps the new position id; cancelPosition later reads
								// it back to remove the position locally.
								tradeDialog.setAddedPositionID(position.id);
								loadUserOpenPositions();
								// Cancelling is offered unless the config disables it for
								// "oneTouch" or the server marks the position with isAbuseCancel
								// "yes".
								boolean allowCancelation = true;
								if (AppConfigAndVars.configData.disableCancelInProducts != null && AppConfigAndVars.configData.disableCancelInProducts.contains("oneTouch")) {
									allowCancelation = false;
								}

								if (allowCancelation && position.isAbuseCancel != null && position.isAbuseCancel.equals("yes")) {
									allowCancelation = false;
								}
								AnalyticsManager.sendMATAnalitycsOpenPositionEvent("successfulOpenPosition", 
										String.valueOf(DataManager.currentCustomer.id), DataManager.currentCustomer.FirstName + " " + DataManager.currentCustomer.LastName, mGlobalAction, "One Touch", myAsset.name, position.amount, position.currency);
								AnalyticsManager.fireBaseAnalyticsSendEvent(OneTouchOptionTradeActivity.this, "successfulOpenPosition", position.amount, String.valueOf(DataManager.currentCustomer.id));
								
								tradeDialog.setPositionSetRate(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).goalRate, true);
								
								tradeDialog.showOptionSetResultView(true, null, allowCancelation);
							} else {
								String message = BaseParser.parseApiXmlErrorMessage(result.getResponseString());
								// A "parametersMissing" error closes the dialog and returns to
								// login; any other failed status shows the server's message key in
								// its translated form.
								if (message.equals("parametersMissing")) {
									if (tradeDialog != null)
										tradeDialog.dismiss();
									returnToLogin();
								} else {
									tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue(message), true);
								}
							}
						} else {
							// The connection was not successful; "parametersMissing" again goes to
							// login, and anything else shows the generic try-again error.
							String message = BaseParser.parseApiXmlErrorMessage(result.getResponseString());
							if (message.equals("parametersMissing")) {
								if (tradeDialog != null)
									tradeDialog.dismiss();
								returnToLogin();
							} else {
								tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), true);
							}
						}
					} else {
						tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), true);
					}
					// The balance is refreshed after any valid response, whether or not the order
					// was accepted.
					updateUserBalance();
				} else {
					// An invalid response closes the dialog and shows the server error
					// notification without refreshing the balance.
					tradeDialog.dismiss();
					showServerErrorNotification(OneTouchOptionTradeActivity.this);
				}

				openButtons();
			}
		});
	}

	/**
	 * Cancels the position whose id the dialog holds, gives its units back to the option and
	 * redraws the amount views on the UI thread.
	 */
	@Override
	protected void cancelPosition(String positionId) {
		if (positionId != null) {
			positionsAPIManager.cancelOneTouchPosition(DataManager.currentCustomer.id, positionId, new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse result) {
					boolean ok = false;
					if (result.isValidResponse()) {
						if (result.getResponseString() != null) {
							StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
							if (statusObj.isConnectionSuccessful) {
								if (statusObj.isOperationStatusOK) {
									ok = true;
									// The local open-position list and its counter are updated
									// from the dialog's stored id, without waiting for a reload.
									DataManager.removeOpenPositionByID(tradeDialog.getAddedPosotionID());
									updateOpenPositionCounter(DataManager.openPositionsOneTouchList.size());
									// Adds back the units taken by the last open; example: 5 left
									// after buying 3 returns to 8.
									myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits += numOfSetUnits;

									tradeDialog.dismiss();
									updateUserBalance();
									if (!isFinishing()) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {


		// Recomputes amount and payout for the selected option once it has units again. When the
		// multiplier map is non-empty but has no entry for the customer's currency, the base unit
		// price is kept here, and the loss label is not refreshed.
		if (myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits != 0) {
			BigDecimal unitPriceBD = new BigDecimal(0);
			if (myAsset.oneTouchOptionsFiltered.size() > 0) {
				unitPriceBD = new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).unitPrice);

				if (!AppConfigAndVars.configData.oneTouchUnitMultiplier.isEmpty()) {
					String multiplyer = AppConfigAndVars.configData.oneTouchUnitMultiplier.get(DataManager.getCustomerCurrency());
					if (multiplyer != null) {
						unitPriceBD = unitPriceBD.multiply(new BigDecimal(multiplyer));
						
					}

				} else if (!AppConfigAndVars.configData.oneTouchUnitPrice.isEmpty()) {
					String value = AppConfigAndVars.configData.oneTouchUnitPrice.get(DataManager.getCustomerCurrency());
					if (value != null) {
						unitPriceBD = new BigDecimal(value);
						
					}

				}

				// Same clamp as refreshAmmountAndUnitsView: unitsNum is held between 1 and the
				// units now left.
				if (unitsNum > myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits) {
					unitsNum = myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits;
				} else if (unitsNum == 0) {
					unitsNum = 1;
				}
				userInvestmentAmount = new BigDecimal(unitsNum * (unitPriceBD.floatValue()));

				// The amount is shown as the raw float string here, not through the money
				// formatter used elsewhere.
				investmentAmountEditText.setText(String.valueOf(userInvestmentAmount.floatValue()));

				BigDecimal payoutBD = new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).profit);
				payoutBD = payoutBD.multiply(userInvestmentAmount);
				payoutBD = payoutBD.divide(new BigDecimal(100));
				payoutBD = payoutBD.add(userInvestmentAmount);
				payOutValue = FormaterManager.moneyFormater.format(payoutBD.floatValue());
				bottomTitle2.setText(DataManager.getCustomerCurrencySign() + payOutValue);
				isAllowToSetPosition = true;
				hideTopNotificationMessage();
			}
		}
		if (bottomTitle5 != null) {
			bottomTitle5.setText("(" + String.valueOf(unitsNum) + " " + LanguageManager.getLanguageStringValue("units") + ")");
		}								}
										});
									}
								} else {
									tradeDialog.showCancelationErrorView(LanguageManager.getLanguageStringValue("failedCancelingPosition"));
								}
							}
						}
					}
					// Every path that did not reach the success branch ends with this call.
					if (!ok) {
						tradeDialog.showCancelationErrorView(null);
					}
				}
			});
		} else {
			// Without a position id there is nothing to cancel, so the error view is shown at
			// once.
			tradeDialog.showCancelationErrorView(null);
		}

	}

	@Override
	protected void onInvestmentAmmountChangeCallback() {
		// nothing to do here

	}

	/**
	 * Resolves the per-unit price, then fills the investment amount, payout (bottomTitle2) and
	 * loss (bottomTitle4) for unitsNum units of the selected option.
	 */
	private void calculateValuesForOneTouchOptions() {

		if (myAsset.oneTouchOptionsFiltered.size() > 0) {
			BigDecimal unitPriceBD = new BigDecimal(0);
			unitPriceBD = new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).unitPrice);

			// Price rule: a multiplier for the customer's currency scales the option's unit price;
			// failing that, a fixed price for that currency replaces it; failing both, the
			// option's unit price stands. Example: unitPrice "10" with multiplier "2" gives 20.
			if (AppConfigAndVars.configData.oneTouchUnitMultiplier != null&&!AppConfigAndVars.configData.oneTouchUnitMultiplier.isEmpty() ) {

				String multiplyer = AppConfigAndVars.configData.oneTouchUnitMultiplier.get(DataManager.getCustomerCurrency());
				if (multiplyer != null) {
					unitPriceBD = unitPriceBD.multiply(new BigDecimal(multiplyer));
				
				} else if (!AppConfigAndVars.configData.oneTouchUnitPrice.isEmpty()) {
					String value = AppConfigAndVars.configData.oneTouchUnitPrice.get(DataManager.getCustomerCurrency());
					
					if (value != null) {
						unitPriceBD = new BigDecimal(value);
					}
				}
			} else if (!AppConfigAndVars.configData.oneTouchUnitPrice.isEmpty()) {
				String value = AppConfigAndVars.configData.oneTouchUnitPrice.get(DataManager.getCustomerCurrency());
				
				
				if (value != null) {
					unitPriceBD = new BigDecimal(value);
				}
			}

			// Example: 3 units at 20 give an investment of 60; the product is computed in float
			// and then wrapped in a BigDecimal.
			userInvestmentAmount = new BigDecimal(unitsNum * (unitPriceBD.floatValue()));
			investmentAmountEditText.setText(FormaterManager.moneyFormater.format(userInvestmentAmount.floatValue()));

			// Payout is profit percent of the investment plus the investment itself; example:
			// profit 80 on 60 gives 80*60/100 + 60 = 108.
			BigDecimal payoutBD = new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).profit);
			payoutBD = payoutBD.multiply(userInvestmentAmount);
			payoutBD = payoutBD.divide(new BigDecimal(100));
			payoutBD = payoutBD.add(userInvestmentAmount);
			payOutValue = FormaterManager.moneyFormater.format(payoutBD.floatValue());
			bottomTitle2.setText(DataManager.getCustomerCurrencySign() + payOutValue);

			// Loss value is (100 - loss percent) of the investment; example: loss 90 on 60 gives
			// 10*60/100 = 6. Dividing by 100 always ends, so BigDecimal.divide needs no rounding
			// mode.
			BigDecimal lossBD = new BigDecimal(100);
			lossBD =lossBD.subtract( new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).loss));
			lossBD = lossBD.multiply(userInvestmentAmount);
			lossBD = lossBD.divide(new BigDecimal(100));
			bottomTitle4.setText(DataManager.getCustomerCurrencySign() + FormaterManager.moneyFormater.format(lossBD.floatValue()));
		}

	}

	/**
	 * Loads the line history for the selected option into the small graph, from the cache when
	 * present, otherwise from the server over the ten-day window.
	 */
	@Override
	protected void getAssetGraphHistoryForSmallGraphData(int assetId) {

		rateLableDrawManager.clearRateLabelFromView();
		Asset asset = DataManager.getAsset(assetId);
		if (asset != null && asset.oneTouchOptionsFiltered.size() > 0) {

			// The cache is looked up by option id, not by the asset id passed in.
			final int optionId = Integer.valueOf(asset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).id);

			final long endTimeStamp = AppConfigAndVars.getServerRealGMTtime();
			final long startTimeStamp = endTimeStamp - TEN_DAYS_INTERVAL_MILLIS;

			String startTime = FormaterManager.straitDateFormater.format(new Date(startTimeStamp));
			String endTime = FormaterManager.straitDateFormater.format(new Date(endTimeStamp));

			AssetGraphData graphData = DataManager.getAssetCachedGraphData(String.valueOf(optionId));

			// Cache miss: the graph is cleared and the loading indicator runs until the callback
			// arrives.
			if (graphData == null) {
				smallDynamicGraph.removeAndClearGraphDataFromView();
				smallGraphloadingProgressBar.setVisibility(View.VISIBLE);
				smallGraphloadingProgressBar.startLoadingAnimation();
				generalAPIManager.getAssetOneTouchGraphHistoryData(optionId, startTime, endTime, new GeneralAPIManager.GraphDataCallback() {

					@Override
					public void onGraphDataRecived(AssetGraphData mygraphData) {

						smallGraphloadingProgressBar.setVisibility(View.GONE);
						smallGraphloadingProgressBar.stopLoadingAnimation();
						if (mygraphData != null) {
							smallDynamicGraph.setGraphData(mygraphData, TEN_DAYS_INTERVAL_MILLIS);
							// Saved under the id the returned data carries in its assetId field.
							DataManager.saveAssetGraphDataToCache(mygraphData.assetId, mygraphData);
							// update label
							updateSmallMovingRateLabel(mygraphData.getNewestPoint().y, smallDynamicGraph.getRangeMin(isCandleMode), smallDynamicGraph.getRangeMax(isCandleMode));
							

						} else {
							ToastMessageManager.printLongToastMessage(OneTouchOptionTradeActivity.this, LanguageManager.getLanguageStringValue("failedToGetGraphData"));
						}

					}

					@Override
					public void onCandleGraphDataRecived(AssetCandleGraphData graphData) {

					}
				});
			} else {
				smallDynamicGraph.setGraphData(graphData, TEN_DAYS_INTERVAL_MILLIS);
				// With cached data the label update is posted 250 ms later on the handler instead
				// of running directly after setGraphData.
				exectutionHandelr.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateSmallMovingRateLabel(graphData.getNewestPoint().y, smallDynamicGraph.getRangeMin(isCandleMode), smallDynamicGraph.getRangeMax(isCandleMode));

					}
				}, 250);
			}
		}

	}

	/**
	 * Candle version of the small-graph load; unlike the line version, the cache key and request
	 * use the asset id, so every option of an asset shares one candle history.
	 */
	@Override
	protected void getAssetCandleGraphHistoryForSmallGraphData(int assetId) {
		// The second graph is hidden before loading candles.
		showTwoGraph(false);
		rateLableDrawManager.clearRateLabelFromView();
		Asset asset = DataManager.getAsset(assetId);
		if (asset != null && asset.oneTouchOptionsFiltered.size() > 0) {

			final long endTimeStamp = AppConfigAndVars.getServerRealGMTtime();
			final long startTimeStamp = endTimeStamp - TEN_DAYS_INTERVAL_MILLIS;

			String startTime = FormaterManager.straitDateFormater.format(new Date(startTimeStamp));
			String endTime = FormaterManager.straitDateFormater.format(new Date(endTimeStamp));

			AssetCandleGraphData candleGraphData = DataManager.getAssetCachedCandleGraphData(String.valueOf(assetId));

			if (candleGraphData == null) {
				smallDynamicGraph.removeAndClearGraphDataFromView();
				smallGraphloadingProgressBar.setVisibility(View.VISIBLE);
				smallGraphloadingProgressBar.startLoadingAnimation();

				generalAPIManager.getAssetOneTouchCandleGraphHistoryData(assetId, startTime, endTime, true, new GeneralAPIManager.GraphDataCallback() {

					@Override
					public void onGraphDataRecived(AssetGraphData mygraphData) {

					}

					@Override
					public void onCandleGraphDataRecived(AssetCandleGraphData graphData) {
						smallGraphloadingProgressBar.setVisibility(View.GONE);
						smallGraphloadingProgressBar.stopLoadingAnimation();
						if (graphData != null) {
							smallDynamicGraph.setCandleGraphData(graphData, TEN_DAYS_INTERVAL_MILLIS);
							DataManager.saveAssetCandleGraphDataToCache(graphData.assetId, graphData);

							// update label
							updateSmallMovingRateLabel(graphData.getNewestCandlePoint().High, smallDynamicGraph.getRangeMin(isCandleMode), smallDynamicGraph.getRangeMax(isCandleMode));

						} else {
							ToastMessageManager.printLongToastMessage(OneTouchOptionTradeActivity.this, LanguageManager.getLanguageStringValue("failedToGetGraphData"));
						}

					}
				});
			} else {
				smallDynamicGraph.setCandleGraphData(candleGraphData, TEN_DAYS_INTERVAL_MILLIS);
				exectutionHandelr.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateSmallMovingRateLabel(candleGraphData.getNewestCandlePoint().High, smallDynamicGraph.getRangeMin(isCandleMode), smallDynamicGraph.getRangeMax(isCandleMode));

					}
				}, 250);
			}

		}
	}

	/**
	 * Loads the selected option's line history into the large graph; it shares the option-id cache
	 * with the small graph and drives the small loading indicator and moving label, using the
	 * large graph's range.
	 */
	@Override
	protected void getAssetGraphHistoryForLargeGraphData(String key, int assetId, int graphIntervalType, long internalRange) {

		rateLableDrawManager.clearRateLabelFromView();

		Asset asset = DataManager.getAsset(assetId);
		if (asset != null && asset.oneTouchOptionsFiltered.size() > 0) {
			int optionId = Integer.valueOf(asset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).id);
			final long endTimeStamp = AppConfigAndVars.getServerRealGMTtime();
			final long startTimeStamp = endTimeStamp - TEN_DAYS_INTERVAL_MILLIS;

			String startTime = FormaterManager.straitDateFormater.format(new Date(startTimeStamp));
			String endTime = FormaterManager.straitDateFormater.format(new Date(endTimeStamp));
			AssetGraphData graphData = DataManager.getAssetCachedGraphData(String.valueOf(optionId));

			if (graphData == null) {
				largeDynamicGraph.removeAndClearGraphDataFromView();
				smallGraphloadingProgressBar.setVisibility(View.VISIBLE);
				smallGraphloadingProgressBar.startLoadingAnimation();
				generalAPIManager.getAssetOneTouchGraphHistoryData(optionId, startTime, endTime, new GeneralAPIManager.GraphDataCallback() {

					@Override
					public void onGraphDataRecived(AssetGraphData mygraphData) {

						smallGraphloadingProgressBar.setVisibility(View.GONE);
						smallGraphloadingProgressBar.stopLoadingAnimation();
						if (mygraphData != null) {
							largeDynamicGraph.setGraphData(mygraphData, TEN_DAYS_INTERVAL_MILLIS);
							DataManager.saveAssetGraphDataToCache(mygraphData.assetId, mygraphData);
							// update the label
							updateSmallMovingRateLabel(mygraphData.getNewestPoint().y, largeDynamicGraph.getRangeMin(isCandleMode), largeDynamicGraph.getRangeMax(isCandleMode));

						} else {
							ToastMessageManager.printLongToastMessage(OneTouchOptionTradeActivity.this, LanguageManager.getLanguageStringValue("failedToGetGraphData"));
						}

					}

					@Override
					public void onCandleGraphDataRecived(AssetCandleGraphData graphData) {

					}
				});
			} else {
				largeDynamicGraph.setGraphData(graphData, TEN_DAYS_INTERVAL_MILLIS);
				exectutionHandelr.postDelayed(new Runnable() {
					@Override
					public void run() {
						// update the label
						updateSmallMovingRateLabel(graphData.getNewestPoint().y, largeDynamicGraph.getRangeMin(isCandleMode), largeDynamicGraph.getRangeMax(isCandleMode));

					}
				}, 250);
			}

		}
	}

	@Override
	protected void updateContractAssetView(String currentValue) {
	}

	/**
	 * Offers one entry per purchasable unit count, shown as its total amount; choosing an entry
	 * sets unitsNum and recomputes all values.
	 */
	protected void createInvestmentAmountPickerDialog() {

		final List<String> itemlist = new ArrayList<String>();
		// One entry per unit left, so a sold-out option gives an empty list.
		int size = myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).realNumOfUnits;

		BigDecimal unitPriceBD = new BigDecimal(0);

		if (myAsset.oneTouchOptionsFiltered.size() > 0) {
			unitPriceBD = new BigDecimal(myAsset.oneTouchOptionsFiltered.get(oneTouchOptIndexInView).unitPrice);
			// Same unit-price rule as calculateValuesForOneTouchOptions.
			if (!AppConfigAndVars.configData.oneTouchUnitMultiplier.isEmpty()) {
				String multiplyer = AppConfigAndVars.configData.oneTouchUnitMultiplier.get(DataManager.getCustomerCurrency());
				
				if (multiplyer != null) {
					unitPriceBD = unitPriceBD.multiply(new BigDecimal(multiplyer));
					
				} else if (!AppConfigAndVars.configData.oneTouchUnitPrice.isEmpty()) {
					String value = AppConfigAndVars.configData.oneTouchUnitPrice.get(DataManager.getCustomerCurrency());
					if (value != null) {
						unitPriceBD = new BigDecimal(value);
					}
				}
			} else if (!AppConfigAndVars.configData.oneTouchUnitPrice.isEmpty()) {
				String value = AppConfigAndVars.configData.oneTouchUnitPrice.get(DataManager.getCustomerCurrency());
				
				
				if (value != null) {
					unitPriceBD = new BigDecimal(value);
				}
			}
		}
		// Example: unit price 20 and 3 units left give "20.0", "40.0", "60.0"; entry index i
		// stands for i + 1 units.
		for (int i = 1; i <= size; i++) {
			itemlist.add(String.valueOf(i * (unitPriceBD.floatValue())));
		}

		final CharSequence[] items = itemlist.toArray(new CharSequence[itemlist.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LanguageManager.getLanguageStringValue("investmentAmount"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				unitsNum = (item + 1);
				bottomTitle5.setText("(" + String.valueOf(unitsNum) + " " + LanguageManager.getLanguageStringValue("units") + ")");
				
				calculateValuesForOneTouchOptions();

				investmentPickerDialog.dismiss();
				investmentPickerDialog = null;

			}
		});
		// A new picker is created only when there is none or the old one is not showing.
		if (investmentPickerDialog != null) {
			if (!investmentPickerDialog.isShowing()) {
				investmentPickerDialog = builder.create();
				investmentPickerDialog.show();
			}
		} else {
			investmentPickerDialog = builder.create();
			investmentPickerDialog.show();
		}
	}

	@Override
	protected void updateLargeAndSmallLabels(int color, int colorRes, float currentVal, boolean isRegularOvalBg) {
	}
	

	/**
	 * The moving rate label is always drawn grey here, whatever the current rate.
	 */
	protected void updateSmallMovingRateLabel(float currentValue, float rangeMin, float rangeMax) {
		rateLableDrawManager.updateLabel(currentValue, rangeMin, rangeMax, AppConfigAndVars.GREY_COLOR, R.drawable.grey_color, false);
	}

	/**
	 * Fetches the user's one-touch open positions, stores them, updates the counter and recomputes
	 * the units left for each option of this asset.
	 */
	@Override
	protected void loadUserOpenPositions() {

		positionsAPIManager.getOneTouchOpenPositions(DataManager.currentCustomer.id, new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(RestResponse result) {

				// The response string is parsed without checking isValidResponse; a null result
				// skips all the updates below.
				ArrayList<Position> newOpenPositions = PositionsParser.parseOneTouchOpenPositions(result.getResponseString());

				if (newOpenPositions != null) {

					DataManager.storeOpenOneTouchPositionsToLocalMemory(newOpenPositions);
					updateOpenPositionCounter(DataManager.openPositionsOneTouchList.size());
										
					// The recompute runs on a separate thread and mutates the shared option list;
					// only the redraw goes back to the UI thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							// recompute the units still available for each option from the open positions
							if(!DataManager.openPositionsOneTouchList.isEmpty()){
								
							for (int i = 0; i < myAsset.oneTouchOptionsFiltered.size(); i++) {
								// Units left = maxUnits minus the units of every open position on
								// that option; example: maxUnits 10 with positions of 3 and 2
								// units gives 5.
								myAsset.oneTouchOptionsFiltered.get(i).realNumOfUnits = myAsset.oneTouchOptionsFiltered.get(i).maxUnits;
								
								for(int j=0;j<DataManager.openPositionsOneTouchList.size();j++){
									
									if(myAsset.oneTouchOptionsFiltered.get(i).id.equals(DataManager.openPositionsOneTouchList.get(j).optionId)){
										myAsset.oneTouchOptionsFiltered.get(i).realNumOfUnits=myAsset.oneTouchOptionsFiltered.get(i).realNumOfUnits-DataManager.openPositionsOneTouchList.get(j).numberUnits;
									}
								}
								
							}
						}

							// No redraw once the activity is finishing.
							if (!isFinishing()) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
									refreshAmmountAndUnitsView();
									}
								});
							}
						
							
						}
					}).start();
					
				}
			}
		});
	}

	/**
	 * Inflates the one-touch put/call buttons into the bottom container; setProperButtonActive
	 * depends on the buttonsView set here.
	 */
	@Override
	protected void initiateBottomViewButtons() {

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		buttonsView = inflater.inflate(R.layout.trade_screen_buttons_onetouch, null, false);

		bottomButtonContainer.addView(buttonsView);

		putButton = (LinearLayout) buttonsView.findViewById(R.id.putButton);
		// Both buttons start with this listener; setProperButtonActive then removes it from
		// whichever side is not active.
		putButton.setOnClickListener(this);
		callButton = (LinearLayout) buttonsView.findViewById(R.id.callButton);
		callButton.setOnClickListener(this);
		goalRateForPut = (TextView) buttonsView.findViewById(R.id.goalRateForPut);
		goalRateForCall = (TextView) buttonsView.findViewById(R.id.goalRateForCall);
		putButtonTitle = (TextView) buttonsView.findViewById(R.id.putTitleTextView1);
		callButtonTitle = (TextView) buttonsView.findViewById(R.id.callTitleTextView1);
		TextView title = (TextView) buttonsView.findViewById(R.id.goalRateTitleView1);
		title.setText(LanguageManager.getLanguageStringValue("goalRate"));
		TextView title1 = (TextView) buttonsView.findViewById(R.id.goalRateTitleView2);
		title1.setText(LanguageManager.getLanguageStringValue("goalRate"));

	}

	/**
	 * Pager adapter holding the option ids of one asset; each page is a OneTouchOptionFragment for
	 * the asset and an id.
	 */
	class TradeViewPagerAdapter extends MyFragmentStatePagerAdapter {

		int assetId;

		public TradeViewPagerAdapter(FragmentManager fm, ArrayList<Integer> values, int assetId) {
			super(fm, values);

			this.assetId = assetId;

		}

		/**
		 * Returns the entry at poz from the adapter's values, which the constructor receives as
		 * option ids.
		 */
		public int getAssetIDByPos(int poz) {

			return values.get(poz);
		}

		/**
		 * Builds the page fragment from the stored asset id and the id passed in.
		 */
		@Override
		public Fragment createFragment(int cuurOptId) {

			return OneTouchOptionFragment.newInstance(assetId, cuurOptId);
		}
	}

}
