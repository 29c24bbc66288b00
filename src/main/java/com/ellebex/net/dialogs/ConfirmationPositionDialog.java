/*
 * Shows a modal dialog that confirms a put or call position on an asset and then reports how the
 * request went. The constructor fills in the asset, payout, investment, expiry and rate, and for
 * forex also the stop-loss and take-profit rows. The caller then moves the dialog through its
 * states by calling the public view methods: processing, result, sell, double-up and
 * stop-loss/take-profit update. A java.util.Timer posts a message to a static handler once a
 * second, and that handler counts down and dismisses the dialog. The approve, cancel and
 * pre-confirmation buttons stop that countdown and report the choice through TradeDialogCallbacks.
 * Incoming live rates are shown only while allowRealTimeRateUpdate is true.
 */
package com.ellebex.net.dialogs;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ConfirmationPositionDialog extends MyAbstractDialog implements
View.OnClickListener {

	private ImageView iconView, clockIconView;
	private CustomProgressBar loadingBar;
	private TextView counter, message, actionTitle;
	private AutofitTextView mPayout, mInvestment, mExpiryTime, assetName,titleTextView4,
	assetRate,mStopLossText,mTakeProfitText; 
	private LinearLayout buttonContainer1, bottomInfoRow,messageConatiner,timerContainer;
	private RelativeLayout preConformationbottomContainer,RelativeLayout1;
	private Button cancelBt,approveBt;
	private ImageView messageImage;
	/**
	 * Number of countdown ticks handled so far. startCountdown resets it to -1, so the first tick
	 * only brings it to 0 and the full offset stays on screen for one more second.
	 */
	private int count = 0;
	/**
	 * Static, so every instance of this dialog shares it. Whichever init method ran last decides
	 * which countdown the timer task drives.
	 */
	private static UtilityFunctions.GeneralHandler notificationHandler;
	private Timer counterTimer;
	/**
	 * allowTimerTaskExecute lets the countdown dismiss the dialog at most once, and is cleared
	 * when a button is pressed. isPosActionPut picks the red or green rate colour and which pair
	 * of live rates is shown.
	 */
	private boolean allowTimerTaskExecute = true,isPosActionPut;
	/**
	 * Stays null until setAddedPositionID is called. onCancelButton receives whatever value it
	 * holds at that moment.
	 */
	private String addedPositionID = null;
	private TradeDialogCallbacks tradeCallback;
	private Asset thisAsset;
	/**
	 * Set only by setRegualrPositionInitialView. If that method was never called the start stays
	 * 0, so the elapsed-time check in showOptionSetResultView sees a very large gap.
	 */
	private long startRequestTimeStamp = 0,endRequestTimeStamp;
	/**
	 * While false, updateConfirmDialogRate and the stop-loss/take-profit updaters ignore incoming
	 * rates.
	 */
	private boolean allowRealTimeRateUpdate = true;

	/**
	 * onCancelButton and onApproveButton are fired by the result-view buttons in onClick. The two
	 * pre-confirmation methods are fired by the buttons that preConformationbottomContainerOn
	 * wires up.
	 */
	public interface TradeDialogCallbacks {
		public void onCancelButton(String positionID);

		public void onApproveButton();
		public void onPreConfirmationCancelButton();
		public void onPreConfirmationApproveButton();

	}

	public class TradeDialogCallback {

	}

	/**
	 * Not cancelable, so the dialog closes only through the countdown, dismissWithDelay or the
	 * caller. The layout must be set before initiateDialogView, because that method looks up every
	 * view by id.
	 */
	public ConfirmationPositionDialog(Context context, Asset asset,
			String payout, float investment, String expiryTime,
			boolean isPayoutPut, String expiryRate,String productName, TradeDialogCallbacks cb) {
		super(context);
		this.setDimAmmount(0.5f);
		this.setCancelable(false);
		this.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		this.setContentView(R.layout.confirmation_dialog_layout);
		tradeCallback = cb;
		initiateDialogView(asset, payout, investment, expiryTime, isPayoutPut,productName);
		if(expiryRate != null){
			// Products listed in preConfirmationPopUp keep live rate updates running after the
			// first rate is shown. Every other product freezes the rate at expiryRate.
			setPositionSetRate(expiryRate, (AppConfigAndVars.configData.preConfirmationPopUp.contains(productName)?false:true));
		}
		
	};

	/**
	 * Looks up the views, sets the translated labels and fills in the position values. The forex
	 * stop-loss and take-profit fields are only assigned when productName is "forex"; they stay
	 * null for other products, so their setters and getters need a forex dialog.
	 */
	private void initiateDialogView(Asset asset, String payout,
			float investment, String expiryTime, boolean isPayoutPut,String productName) {
		allowRealTimeRateUpdate = true;
		thisAsset = asset;
		actionTitle = (TextView) findViewById(R.id.actionTitle1);
		titleTextView4 = (AutofitTextView)findViewById(R.id.titleTextView4);
		mPayout = (AutofitTextView) findViewById(R.id.titleValueView4);
		mInvestment= (AutofitTextView) findViewById(R.id.titleValueView2);
		mExpiryTime= (AutofitTextView) findViewById(R.id.titleValueView1);
		assetName = (AutofitTextView) findViewById(R.id.titleValueView3);
		assetRate = (AutofitTextView) findViewById(R.id.titleValueView5);
		iconView =  (ImageView) findViewById(R.id.optionIconView1);
		clockIconView =  (ImageView) findViewById(R.id.rowIcon1);
		loadingBar  = (CustomProgressBar) findViewById(R.id.customProgressBar3);
		counter = (TextView) findViewById(R.id.counterView1);
		messageConatiner = (LinearLayout) findViewById(R.id.messageContainer1);
		message = (TextView) findViewById(R.id.messageView1);
		messageImage = (ImageView) findViewById(R.id.messageIconView1);
		buttonContainer1 = (LinearLayout) findViewById(R.id.btContainer1);
		timerContainer = (LinearLayout) findViewById(R.id.countDownTimerContainer);
		bottomInfoRow = (LinearLayout) findViewById(R.id.bottomInfoRow1);
		bottomInfoRow.setVisibility(View.VISIBLE);
		approveBt = (Button) findViewById(R.id.approveButton1);
		approveBt.setOnClickListener(this);
		approveBt.setText(LanguageManager.getLanguageStringValue("approve"));
		cancelBt = (Button) findViewById(R.id.cancelButton1);
		cancelBt.setOnClickListener(this);
		cancelBt.setText(LanguageManager.getLanguageStringValue("cancel"));
		// *** text Strings *** //
		AutofitTextView title = (AutofitTextView) findViewById(R.id.titleTextView1);
		 title.setText(LanguageManager.getLanguageStringValue("current")+" "+LanguageManager.getLanguageStringValue("expiry"));
		AutofitTextView title1 = (AutofitTextView) findViewById(R.id.titleTextView2);
		 title1.setText(LanguageManager.getLanguageStringValue("current")+" "+LanguageManager.getLanguageStringValue("investment"));
		AutofitTextView title2 = (AutofitTextView) findViewById(R.id.titleTextView3);
		 title2.setText(LanguageManager.getLanguageStringValue("asset"));
		 titleTextView4.setText(LanguageManager.getLanguageStringValue("payout"));
		AutofitTextView title3 = (AutofitTextView) findViewById(R.id.titleTextView5);
		 title3.setText(LanguageManager.getLanguageStringValue("rate"));
		 actionTitle.setText(LanguageManager.getLanguageStringValue("confirmation"));
		 // Pre-confirmation products show the separate approve/cancel bar and hide the main layout
		 // until the user approves.
		 if(AppConfigAndVars.configData.preConfirmationPopUp.contains(productName))preConformationbottomContainerOn();
		// *** Set Data Strings *** //
		 if(payout != null)if(!payout.contains(DataManager.getCustomerCurrencySign()))payout = DataManager.getCustomerCurrencySign() + payout;
		 mPayout.setText(payout);
		 mExpiryTime.setText(expiryTime);
		 // Investment arrives as a float and goes through the shared money formatter before the
		 // currency sign is put in front.
		 mInvestment.setText(DataManager.getCustomerCurrencySign() + FormaterManager.moneyFormater.format(investment));
		 // When forcedTranslateAssets is on, the asset name is used as a language key rather than
		 // shown as is.
		 assetName.setText(AppConfigAndVars.configData.forcedTranslateAssets? LanguageManager.getLanguageStringValue(thisAsset.name):thisAsset.name);
		// *** Images Setup *** //
		isPosActionPut = isPayoutPut;
		if (isPayoutPut) {
			iconView.setImageResource(R.drawable.put_small_icon);
			
		} else {
			iconView.setImageResource(R.drawable.call_small_icon);
			
		}
		
		// productName must not be null here, since equals is called on it directly.
		if(productName.equals("forex")){
			//*** FOREX change *** //
			LinearLayout ll = (LinearLayout) findViewById(R.id.forex_separator);
			ll.setVisibility(View.VISIBLE);

			LinearLayout ll2 = (LinearLayout) findViewById(R.id.forexInfoRow1);
			ll2.setVisibility(View.VISIBLE);
			((AutofitTextView) findViewById(R.id.title_stop_loss_rate_dialog)).setText(LanguageManager.getLanguageStringValue("stopLossRate"));
			((AutofitTextView) findViewById(R.id.title_take_profit_rate_dialog)).setText(LanguageManager.getLanguageStringValue("takeProfitRate"));
			mStopLossText = (AutofitTextView) findViewById(R.id.stop_loss_rate_dialog);
			mTakeProfitText = (AutofitTextView) findViewById(R.id.take_profit_rate_dialog);
			// The take-profit field starts out showing the asset's current rate, and
			// updateConfirmDialogTakeProfitRate overwrites it later.
			mTakeProfitText.setText(asset.rate);
			//*** FOREX change *** //
		}
		
	}

	/**
	 * 
	 * Set and display the default Views
	 */
	public void setRegualrPositionInitialView() {
		//** SetUp initial Time **//
		Calendar now = Calendar.getInstance();
		// Marks when the request started, so showOptionSetResultView can measure how long the
		// server took to answer.
		startRequestTimeStamp = now.getTimeInMillis();
		//** Set Up view **//
		messageImage.setVisibility(View.GONE);
		message.setText(LanguageManager.getLanguageStringValue("processing"));
		loadingBar.setVisibility(View.VISIBLE);
		loadingBar.startLoadingAnimation();
		messageConatiner.setVisibility(View.VISIBLE);
		// The buttons and timer are hidden while the request is in flight, so the user cannot
		// approve or cancel a position that does not exist yet.
		buttonContainer1.setVisibility(View.INVISIBLE);
		timerContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * 
	 * Set and display the double-up Views
	 */
	public void setDoubleUpInitialView() {
		// Shows the buttons and timer area with the "doubleup" label in place of a countdown. No
		// timer is started here.
		messageImage.setVisibility(View.GONE);
		
		loadingBar.setVisibility(View.GONE);
		
		counter.setText(LanguageManager.getLanguageStringValue("doubleup"));
		messageConatiner.setVisibility(View.GONE);
		buttonContainer1.setVisibility(View.VISIBLE);
		timerContainer.setVisibility(View.VISIBLE);
		clockIconView.setVisibility(View.GONE);
		bottomInfoRow.setVisibility(View.GONE);
	}

	/**
	 * 
	 * Set and display the sell processing Views
	 */
	public void setSellInitialView() {
		// Shows only the title, the processing message and the spinner. Both buttons and the
		// counter are hidden until showSellResponse runs.
		message.setText(LanguageManager.getLanguageStringValue("processing"));
		actionTitle.setText(LanguageManager.getLanguageStringValue("sell"));
		timerContainer.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		loadingBar.startLoadingAnimation();
		clockIconView.setVisibility(View.GONE);
		bottomInfoRow.setVisibility(View.GONE);
		messageImage.setVisibility(View.GONE);
		approveBt.setVisibility(View.GONE);
		cancelBt.setVisibility(View.GONE);
		counter.setVisibility(View.GONE);
	}
	/**
	 * 
	 * Set and display the stop loss / take profit update Views
	 */
	public void setUpdateInitialView(int operation,String stopLossRate,String newStopLossRate) {
		// operation 1 means stop loss; any other value means take profit. The asset row and payout
		// row are reused to show the old and new rates, so this view overwrites assetName and
		// mPayout.
		message.setText(LanguageManager.getLanguageStringValue("processing"));
		actionTitle.setText(LanguageManager.getLanguageStringValue(operation == 1?"forexUpdateStopLossRatePopupTitle":"forexUpdateTakeProfitRatePopupTitle "));
		titleTextView4.setText(LanguageManager.getLanguageStringValue(operation == 1?"newStopLossRate":"newTakeProfitRate"));
		((AutofitTextView) findViewById(R.id.titleTextView3)).setText(LanguageManager.getLanguageStringValue(operation == 1?"stopLossRate":"takeProfitRate"));
		assetName.setText(stopLossRate);
		mPayout.setText(newStopLossRate);
		timerContainer.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		loadingBar.startLoadingAnimation();
		clockIconView.setVisibility(View.GONE);
		bottomInfoRow.setVisibility(View.GONE);
		messageImage.setVisibility(View.GONE);
		approveBt.setVisibility(View.GONE);
		cancelBt.setVisibility(View.GONE);
		counter.setVisibility(View.GONE);
	}
	/**
	 * Display the Sell result (SUCCES OF FAILED)
	 * 
	 * @param statusMsg
	 * @param succes
	 */
	public void showSellResponse(String statusMsg, boolean succes) {
		// statusMsg is looked up as a language key, not shown as plain text. Only the approve
		// button comes back, to close the result.
		messageImage.setVisibility(View.VISIBLE);
		showApropriateNotificationMessageForGeneral(statusMsg,succes);
		loadingBar.setVisibility(View.GONE);
		loadingBar.stopLoadingAnimation();
		buttonContainer1.setVisibility(View.VISIBLE);
		approveBt.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Show countdown for the dialog
	 */
	private void initTimerNotificationHandler() {

		// The Timer thread only sends empty messages, so all view changes and the dismiss happen
		// inside this handler rather than in TimerTask.run.
		notificationHandler = new UtilityFunctions.GeneralHandler() {

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				int currentCount = count;
					

				// Worked example with an offset of 5: the first tick takes count from -1 to 0 and
				// shows 5, later ticks show 4, 3, 2, 1, and the sixth tick finds count 4 >= 4 and
				// dismisses, about 5 seconds after start. The display assumes a single-digit
				// number after "00:00:0".
				if (currentCount >= AppConfigAndVars.configData.confirmationDilogTimerCountDownOffset - 1) {
					if (counterTimer != null) {
						// The timer is cancelled before dismissing so that no further ticks reach
						// the handler once the dialog is gone.
						counterTimer.cancel();
						counterTimer.purge();
					}				
					
					// Skipped once a button press has cleared the flag, so the countdown does not
					// close a dialog the user has already acted on.
					if(allowTimerTaskExecute){
						buttonContainer1.setVisibility(Button.INVISIBLE);
						timerContainer.setVisibility(View.INVISIBLE);
						try {
							dismiss();
						} catch (Exception e) {
							mLogger.printError("Confirmation Position Dialog - Dismiss Crush");
						}
					}
					// Cleared on every tick that reaches the limit, so a tick already queued
					// behind the cancel does nothing.
					allowTimerTaskExecute = false;
				} else {
					count++;
					counter.setText("00:00:0"
							+ String.valueOf((AppConfigAndVars.configData.confirmationDilogTimerCountDownOffset)
									- count));
				}

			}
		};

		// Shows the full offset before the first tick arrives 150 ms later.
		counter.setText("00:00:0"
				+ String
				.valueOf(AppConfigAndVars.configData.confirmationDilogTimerCountDownOffset));
		startCountdown();
	}
	/**
	 * Show countdown for the sell dialog
	 */
	private void initTimerSellNotificationHandler() {

		// Same countdown as initTimerNotificationHandler, but the length comes from
		// sellConfirmationDilogTimerCountDownOffset.
		notificationHandler = new UtilityFunctions.GeneralHandler() {

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				int currentCount = count;
					

				if (currentCount >= AppConfigAndVars.configData.sellConfirmationDilogTimerCountDownOffset - 1) {
					if (counterTimer != null) {
						counterTimer.cancel();
						counterTimer.purge();
					}				
					
					if(allowTimerTaskExecute){
						buttonContainer1.setVisibility(Button.INVISIBLE);
						timerContainer.setVisibility(View.INVISIBLE);
						try {
							dismiss();
						} catch (Exception e) {
							mLogger.printError("Confirmation Position Dialog - Dismiss Crush");
						}
					}
					allowTimerTaskExecute = false;
				} else {
					count++;
					counter.setText("00:00:0"
							+ String.valueOf((AppConfigAndVars.configData.sellConfirmationDilogTimerCountDownOffset)
									- count));
				}

			}
		};

		counter.setText("00:00:0"
				+ String
				.valueOf(AppConfigAndVars.configData.sellConfirmationDilogTimerCountDownOffset));
		startCountdown();
	}
	@Override
	public void onClick(View v) {
		// Both buttons cancel the timer and clear allowTimerTaskExecute before calling back, so a
		// tick already queued cannot dismiss the dialog during the callback. The dialog itself
		// stays open; closing it is left to the callback's owner.
		if (v == approveBt) {
			if (counterTimer != null) {
				counterTimer.cancel();
				counterTimer.purge();
			}
			allowTimerTaskExecute = false;
			if (tradeCallback != null){
				tradeCallback.onApproveButton();
			}

		} else if (v == cancelBt) {
			// The flag is cleared before the timer is cancelled, which blocks a dismiss even if a
			// tick is running at that moment.
			allowTimerTaskExecute = false;
			if (counterTimer != null) {
				counterTimer.cancel();
				counterTimer.purge();
			}
			
			//*** Send Call back to Cancel button ***//
			if (tradeCallback != null)
				tradeCallback.onCancelButton(addedPositionID);
			
		}
	}

	/**
	 * Method to call the timer and start the countdown
	 */
	private void startCountdown() {
		// Resets the counter and re-arms the one-time dismiss, so the countdown can be started
		// again on the same dialog.
		count = -1;
		allowTimerTaskExecute = true;
		counterTimer = new Timer();
		TimerTask counterTimerTask = new TimerTask() {
			@Override
			public void run() {
				notificationHandler.sendEmptyMessage(0);
			}
		};
		// First tick after 150 ms, then one every 1000 ms.
		counterTimer.schedule(counterTimerTask, 150, 1000);
	}

	/**
	 * Display the APPROVE or FAILED View
	 * 
	 * @param isSucces
	 * @param statusMsg
	 * @param allowCountDownCancelation 
	 */
	public void showOptionSetResultView(boolean isSucces, String statusMsg, boolean allowCountDownCancelation) {
		actionTitle.setText(LanguageManager.getLanguageStringValue("confirmation"));
		titleTextView4.setText(LanguageManager.getLanguageStringValue("payout"));
		if (isSucces) {
			boolean allowancelation = true;
			// A value of 0 turns the check off. Otherwise the window is in seconds: with an offset
			// of 3, a request started at 1000 ms and answered at 4500 ms took 3500 ms, which is
			// over 3000, so cancelling is not offered.
			if(AppConfigAndVars.configData.confirmationDialogDisableCancelLongerThanOffset != 0){
				Calendar now = Calendar.getInstance();
				endRequestTimeStamp = now.getTimeInMillis();
				if((endRequestTimeStamp - startRequestTimeStamp) > AppConfigAndVars.configData.confirmationDialogDisableCancelLongerThanOffset * 1000){
					allowancelation = false;
				}
			}
			
			
			// The countdown with cancel and approve buttons appears only when the caller allows it
			// and the answer came back in time. In every other case the dialog shows the result
			// and closes after a delay.
			if(allowCountDownCancelation && allowancelation){
				initTimerNotificationHandler();
				buttonContainer1.setVisibility(View.VISIBLE);
				timerContainer.setVisibility(View.VISIBLE);
			}else{
				buttonContainer1.setVisibility(View.INVISIBLE);
				timerContainer.setVisibility(View.GONE);
				dismissWithDelay();
			}
			
			showApropriateNotificationMessage(statusMsg, isSucces);
		} else {
			// A failed request always closes after a delay and shows the caller's statusMsg as
			// plain text.
			buttonContainer1.setVisibility(View.INVISIBLE);
			timerContainer.setVisibility(View.GONE);
			dismissWithDelay();
			showApropriateNotificationMessage(statusMsg,false);
		}
		messageImage.setVisibility(View.VISIBLE);
		
		messageConatiner.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		loadingBar.stopLoadingAnimation();
	}
	/**
	 * Display the result View with countdown For SELL
	 * 
	 * @param statusMsg
	 */
	public void showSellSetResultView(String statusMsg) {
		actionTitle.setText(LanguageManager.getLanguageStringValue("confirmation"));
		titleTextView4.setText(LanguageManager.getLanguageStringValue("payout"));
		initTimerSellNotificationHandler();
		buttonContainer1.setVisibility(View.VISIBLE);
		timerContainer.setVisibility(View.VISIBLE);
		messageImage.setVisibility(View.VISIBLE);
		
		messageConatiner.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		loadingBar.stopLoadingAnimation();
	}

	/**
	 * Show Loading Animation and processing text
	 */
	public void showOptionProcessingView() {
		messageImage.setVisibility(View.GONE);
		message.setText(LanguageManager.getLanguageStringValue("processing"));
		loadingBar.setVisibility(View.VISIBLE);
		loadingBar.startLoadingAnimation();
		messageConatiner.setVisibility(View.VISIBLE);
		buttonContainer1.setVisibility(View.INVISIBLE);
		timerContainer.setVisibility(View.INVISIBLE);
	}
	/**
	 * Show the cancelation error and dismiss the dialog
	 */
	public void showCancelationErrorView(String msg) {

		buttonContainer1.setVisibility(View.INVISIBLE);
		timerContainer.setVisibility(View.GONE);
		loadingBar.setVisibility(View.INVISIBLE);
		loadingBar.stopLoadingAnimation();
		// A null msg falls back to the translated generic failure text.
		if(msg == null){
			message.setText(LanguageManager.getLanguageStringValue("errorOperationFailed"));	
		}else{
			message.setText(msg);	
		}
		
		messageImage.setImageResource(R.drawable.red_cross_icon);
		dismissWithDelay();

	}

	/**
	 * 
	 * @param positionSetRate
	 * -- rate to set 
	 * @param stopRealTimeUpdate
	 * true - real time rate updates are stopped
	 * false - real time update setting stays unchanged
	 */
	public void setPositionSetRate(String positionSetRate,boolean stopRealTimeUpdate) {
		
		// stopRealTimeUpdate can only switch live updates off; passing false leaves the current
		// setting unchanged.
		if(stopRealTimeUpdate)allowRealTimeRateUpdate = false;
		if(positionSetRate != null){
			// The rate must be a numeric string, or the BigDecimal constructor throws
			// NumberFormatException. It is converted to float before formatting, so very long
			// rates lose precision.
			BigDecimal temp = new BigDecimal(positionSetRate);
			// The rate formatter is shared through FormaterManager, and this call resets its digit
			// settings to the asset's tailDigits. For example, with tailDigits 2, "1.5" shows as
			// "1.50".
			FormaterManager.rateFormater.setMaximumFractionDigits(thisAsset.tailDigits);
			FormaterManager.rateFormater.setMinimumFractionDigits(thisAsset.tailDigits);
			FormaterManager.rateFormater.setMinimumIntegerDigits(1);
			assetRate.setText(FormaterManager.rateFormater.format(temp.floatValue()));
		}
		
		// The colour follows the position side: red for put, green for call. It is set even when
		// positionSetRate is null.
		if(isPosActionPut){
			assetRate.setTextColor(getContext().getResources().getColor(R.color.RED_COLOR));
		}else{
			assetRate.setTextColor(getContext().getResources().getColor(R.color.GREEN_COLOR));

		}
	}
	
	/**
	 * 
	 * @param rate
	 */
	public void updateConfirmDialogRate(String rate){
		
		// Formats the rate the same way as setPositionSetRate, but only while live updates are
		// allowed.
		if(allowRealTimeRateUpdate){
			if(rate != null){
				BigDecimal temp = new BigDecimal(rate);				
				FormaterManager.rateFormater.setMaximumFractionDigits(thisAsset.tailDigits);
				FormaterManager.rateFormater.setMinimumFractionDigits(thisAsset.tailDigits);
				FormaterManager.rateFormater.setMinimumIntegerDigits(1);
				assetRate.setText(FormaterManager.rateFormater.format(temp.floatValue()));
			}
		}
		
	}
	
	/**
	 * @param ratePut
	 * @param rateCall
	 * @param callSellpricingRate 
	 * @param putbuyePricingRate 
	 */
	public void updateConfirmDialogTakeProfitRate(String ratePut,String rateCall, float callSellpricingRate, float putbuyePricingRate){
		
		
		if(allowRealTimeRateUpdate){
			if(ratePut!= null && rateCall != null){
				
				// The update uses the pair that matches the position side. A put shows ratePut
				// with callSellpricingRate as the current rate, and a call shows rateCall with
				// putbuyePricingRate. Both string rates must be non-null, or nothing changes.
				if(isPosActionPut){
					mTakeProfitText.setText(ratePut);	
					updateConfirmDialogRate(String.valueOf(callSellpricingRate));
				}else{
					mTakeProfitText.setText(rateCall);	
					updateConfirmDialogRate(String.valueOf(putbuyePricingRate));
				}
			
			}
		}
		
	}
	/**
	 * @param ratePut
	 * @param rateCall
	 */
	public void updateConfirmDialogStopLossRate(String ratePut,String rateCall){
		
		if(allowRealTimeRateUpdate){	
			if(ratePut != null && rateCall != null){
				
				// Needs a forex dialog, since mStopLossText is only assigned for forex.
				if(isPosActionPut){
					mStopLossText.setText(ratePut);	
				}else{
					mStopLossText.setText(rateCall);
				}	
				
			}
		}
		
	}
	

	/**
	 * 
	 * @param expiryTime
	 * -- expiry time in right format 
	 */
	public void setPositionExpiryTime(String expiryTime) {
		mExpiryTime.setText(expiryTime);
		}

	/**
	 * 
	 * @param payout
	 */
	public void setPositionPayout(String payout) {
		mPayout.setText(payout);
	}

	// **************** Message Format TYPES **************//

	/**
	 * Display the relevant counting succes View(inner function)
	 * 
	 * @param succes
	 */
	private void showApropriateNotificationMessage(String statusMsg, boolean succes) {

		// On success the fixed "successfulOperation" text is shown and statusMsg is ignored. On
		// failure statusMsg is shown as is.
		if (succes) {
			message.setText(LanguageManager.getLanguageStringValue("successfulOperation"));
			messageImage.setImageResource(R.drawable.green_check_icon);
		} else {
			message.setText(statusMsg);
			messageImage.setImageResource(R.drawable.red_cross_icon);
		}
	}
	
	/**
	 * Display the translated status message with the relevant icon (inner function)
	 * 
	 * @param succes
	 */
	private void showApropriateNotificationMessageForGeneral(String statusMsg, boolean succes) {
		if (succes) {
			// Both branches translate statusMsg as a language key. Only the icon differs between
			// success and failure.
			message.setText(LanguageManager.getLanguageStringValue(statusMsg));
			messageImage.setImageResource(R.drawable.green_check_icon);
		} else {
			message.setText(LanguageManager.getLanguageStringValue(statusMsg));
			messageImage.setImageResource(R.drawable.red_cross_icon);
		}
	}

	// **************** SETTERS/GETTERS **************//
	
	public void setAddedPositionID(String str) {
		// Must be called before the cancel button is pressed, or onCancelButton receives null.
		addedPositionID = str;
	}
	
	public String getAddedPosotionID(){
		return addedPositionID;
	}

	public String getCurrentRate(){
		// Returns the rate exactly as displayed, already formatted, not the raw value.
		return assetRate.getText().toString();
	}
	public String getTakeProfitRate() {
		// Only usable on a forex dialog; otherwise mTakeProfitText is null.
		return mTakeProfitText.getText().toString();
	}
	public String getStopLossRate() {
		return mStopLossText.getText().toString();
	}

	public void preConformationbottomContainerOn(){
		// Live updates are switched back on so the rate keeps moving while the user decides.
		allowRealTimeRateUpdate = true;
		preConformationbottomContainer = (RelativeLayout)findViewById(R.id.preConformationbottomContainer);
		preConformationbottomContainer.setVisibility(View.VISIBLE);
		RelativeLayout1 = (RelativeLayout)findViewById(R.id.RelativeLayout1);
		// The pre-confirmation bar takes the place of RelativeLayout1 until approve brings it
		// back.
		RelativeLayout1.setVisibility(View.GONE);
		Button preConformationCancelButton = (Button) findViewById(R.id.preConformationCancelButton1);
		preConformationCancelButton.setText(LanguageManager.getLanguageStringValue("cancel"));
		preConformationCancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tradeCallback != null){
					tradeCallback.onPreConfirmationCancelButton();
				}
				
			}
		});
		Button preConformationApproveButton = (Button) findViewById(R.id.preConformationApproveButton1);
		preConformationApproveButton.setText(LanguageManager.getLanguageStringValue("approve"));
		preConformationApproveButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tradeCallback != null){
					tradeCallback.onPreConfirmationApproveButton();
				}
				// Only approve restores the main layout. Cancel reports back through the callback
				// and leaves the bar visible.
				preConformationbottomContainerOff();
				
			}
		});
	}
	
	public void preConformationbottomContainerOff(){
		// Needs preConformationbottomContainerOn to have run first, since both layouts are looked
		// up only there.
		preConformationbottomContainer.setVisibility(View.GONE);
		RelativeLayout1.setVisibility(View.VISIBLE);
		
	}

	public void setStopLoss(String stopLossRateValue) {
		mStopLossText.setText(stopLossRateValue);		
	}

	public void setTakeNLossForexRate(String stopLossRateValue,
			String takeProfitRateValue) {
		// Both fields exist only on a forex dialog.
		mTakeProfitText.setText(takeProfitRateValue);		
		mStopLossText.setText(stopLossRateValue);
		
	}
	
	public void setDialogTitle(String title)
	{
		actionTitle.setText(title);
	}

}
