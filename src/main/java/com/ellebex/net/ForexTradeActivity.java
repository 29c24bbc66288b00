/*
 * Drives the forex/CFD trade screen. A ViewPager shows one page per asset in
 * DataManager.assetsCurrenltyInView, and selecting a page loads that asset's first RuleForex. That
 * rule's stop-loss range, take-profit bounds, leverages and spread feed the amount, contract, rate
 * and pip labels. Streamed rates arrive through onStreamDo and become sell/buy, take-profit,
 * stop-loss and pip values, while a second streamed asset converts the contract size into the
 * leading currency. Sell and buy taps check the token, show a ConfirmationPositionDialog and open
 * the position through positionsAPIManager, then store it in DataManager and refresh the
 * open-position counter.
 */
package com.ellebex.net;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient.DoneCallback;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.custom.CustomBackEditText;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.RuleForex;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.fragments.ForexOptionFragment;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.SoundManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.UtilityFunctions.ExecutionCallback;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Trade activity for the forex product. It reuses the BaseTradeActivity layout and handlers and
 * swaps in forex buttons, leverage choices and take-profit stepping. Sell maps to put and buy maps
 * to call.
 */
public class ForexTradeActivity extends BaseTradeActivity implements OnClickListener {


	@Override
	public void onStart() {
		super.onStart();
		// The analytics session runs from onStart to onStop.
		AnalyticsManager.flurryAnalyticsStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsManager.flurryAnalyticsStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The FaceBookManager app-event logger is only activated when the configured app ID equals
		// the app_id string resource; a null config value skips it.
		if (AppConfigAndVars.configData.faceBookAppID!=null && AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id))){
			FaceBookManager.activateFBAppLogger(this);
		}

		// Forces the next amount picker to be rebuilt from the current rule's stop-loss range,
		// since the rule may have changed while paused.
		recreateAmountPickerDialog = true;


		// Page 0 needs an explicit refresh, because setCurrentItem(0) on a new pager that already
		// shows item 0 does not raise onPageSelected, so the first asset would never load its
		// rule. Setting the index to -1 makes this run only once.
		if (firstPickedPageIndex == 0) {
			refreshPageSelection(0);
			firstPickedPageIndex = -1;
		}

		// The first onResume follows onCreate, where page selection already registered the stream;
		// later resumes re-add the rule to the stream and restart streaming.
		if (!isActivityFirstCreated){//activity is resumed, not created for the first time

			prepareAssetForStreamForex(mRuleForex.id);

			startAssetsStreaming();

		}else{

			isActivityFirstCreated = false;

		}
	}



	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Both dialogs are built lazily and then reused; see the two create methods for when they are
	 * rebuilt.
	 */
	protected AlertDialog investmentPickerDialog = null;
	protected AlertDialog timePickerDialog = null;
	/**
	 * Index into the current rule's stopLossRange; stays -1 until a page is loaded, and plus/minus
	 * keep it within the array.
	 */
	protected int userCurrentAmountRangeIndex = -1;
	/**
	 * Index into mTakeProfitArray, kept within the list by the take-profit plus/minus buttons.
	 */
	protected int userCurrentTakeProfitAmountRangeIndex = 0;
	/**
	 * Currency multiplier applied to stop-loss values; 1 means no scaling is done.
	 */
	protected float mForexMultiplayer = 1;
	/**
	 * When true, the amount picker is rebuilt on its next opening instead of reusing the old
	 * dialog.
	 */
	protected boolean recreateAmountPickerDialog = true;
	protected TradeViewPagerAdapter myTradeViewPager;
	protected ViewPager tradePager;
	/**
	 * Asset ids in pager order; page position i shows the asset at index i.
	 */
	protected ArrayList<Integer> localAssetIDs = new ArrayList<Integer>();

	/**
	 * Leverage as text, one of the rule's availableLeverages.
	 */
	protected String mCurrentLeverage;
	protected float mCurrentStoploss;
	protected float mCurrentTakeProfit;
	/**
	 * Formatted contract size, leverage times stop loss; parsed back to float for the rate and pip
	 * formulas.
	 */
	protected String mCurrentContract;
	protected LinearLayout mLeverageContainer;
	protected TextView mContractSizeText;
	protected TextView mAssetContractText;
	protected CustomBackEditText takeProfitAmountEditText;
	protected TextView mBuyBigRateText;
	protected TextView mSellBigRateText;
	protected TextView mTakeProfitLeftText;
	protected TextView mTakeProfitRightText;
	protected TextView mStopLossRateRightText;
	protected TextView mStopLossRateLeftText;
	protected TextView mPipsValueRightText;
	protected TextView mPipsValueLeftText;
	protected TextView mTitleTakeProfitLefText;
	protected TextView mTitleStopLossRateLeftText;
	protected TextView mTitlePipsValueLeftText;
	protected TextView mTitleTakeProfitRightText;
	protected TextView mTitleStopLossRateRightText;
	protected TextView mTitlePipsValueRightText;
	protected LinearLayout sixtySecondsSmallViewsHolder;
	protected LinearLayout timersExpandedInfoHolder;
	protected LinearLayout largeTimerHolder;
	protected TextView assetNameView;
	protected TextView profitRiskView;
	/**
	 * Take profit as a whole percent of the stop loss, shown on the asset pages.
	 */
	protected int mCurrentMaxProfit;
	protected String mCurrentCustomerSign;
	/**
	 * Raw list holding Float take-profit values; getProperTakeProfit casts entries back to Float.
	 */
	protected ArrayList mTakeProfitArray = new ArrayList();
	protected ImageButton ForexAountBtPlus;
	protected ImageButton ForexAmountBtMinus;
	/**
	 * Key into the sixty-second profit and loss multiplier maps; null until picked or defaulted by
	 * profit().
	 */
	protected String sixtySecondExpiryTime;
	protected RuleForex mRuleForex;
	/**
	 * True when the conversion pair was found as customer/leading, so the contract is multiplied
	 * by its rate.
	 */
	protected boolean mIsMultiple;
	protected static final int NUM_OF_REPEATS_FOR_POSITION_STATUS_CHECK = 5;
	protected static final int SIXTY_SEC_STATUS_CHECK_DELAY = 3000;//in MS
	protected static final int MIN_SWIPE_DISTANCE = 100;
	protected float downX;
	protected float downY;
	protected float upX;
	protected float upY;
	/**
	 * Last streamed mid rate; 0 until the first rate arrives, and while 0 take-profit changes do
	 * not redraw the rate labels.
	 */
	private float priceRate = 0;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Product type, currency sign and multiplier must be known before any page is refreshed,
		// because stoplossMulti scales the rule with mForexMultiplayer.
		currentGameType = DataManager.currentProductType;
		mCurrentCustomerSign = DataManager.getCustomerCurrencySign();
		calcMultiplayer();

		// Builds the page list in the same order as assetsCurrenltyInView and records where
		// myAsset sits so the pager opens on it; if the id appears more than once, the last
		// position wins.
		localAssetIDs.clear();
		for (int i = 0; i < DataManager.assetsCurrenltyInView.size(); i++) {

			if (DataManager.assetsCurrenltyInView.get(i).id == myAsset.id) {
				//found the asset
				firstPickedPageIndex = i;
			}

			localAssetIDs.add(DataManager.assetsCurrenltyInView.get(i).id);
		}



		actionTitle.setText(LanguageManager.getLanguageStringValue("FX / CFD"));
		bottomTitle3.setText(LanguageManager.getLanguageStringValue("protectedAmount"));// in forex the protected amount stands for the loss
		imageIconView2.setImageResource(R.drawable.protected_amount_icon);
		investmentAmountEditText.setText(String.valueOf(userInvestmentAmount
				.floatValue()));
		investmentAmountEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// The amount field takes no keyboard input. It changes only through the plus/minus buttons
		// and the picker, which keep it on an entry of the stop-loss range.
		investmentAmountEditText.setInputType(InputType.TYPE_NULL);
		investmentAmountEditText.setFocusableInTouchMode(false);
		initSixtySecondExpandableViewsAndLays();
		initForexComponent();
		//initiate the asset pager
		initPagerSwaperView();

		// LayoutTransition animates the timer holder from API 11, and its CHANGING type is turned
		// off from API 17.
		if (Build.VERSION.SDK_INT > 10) {
			LayoutTransition layoutTransition = new LayoutTransition();

			if (Build.VERSION.SDK_INT > 16) {
				layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
			}

			sixtySecondsSmallViewsHolder.setLayoutTransition(layoutTransition);
		}

		//sets the background for info banner
		assetInfoBanner.setBackgroundResource(R.drawable.asset_info_sixty_label_bg);

	}

	private void calcAssetContract() {//looks for an asset pairing the leading currency with the customer currency, in either order

		int assetId = 0;
		if (myAsset.leadingCurrencyCode != null) {

			assetId = DataManager.searchAsset(myAsset.leadingCurrencyCode+"/"+DataManager.getCustomerCurrency());


			// If the leading/customer pair is not found, the reversed customer/leading pair is
			// tried, and mIsMultiple is set so updateContractAssetView multiplies by that rate
			// instead of dividing. Example: leading EUR, customer USD, "EUR/USD" found, so a
			// contract of 10000 at rate 1.25 shows 8000.
			if (assetId == 0) {

				assetId = DataManager.searchAsset(DataManager.getCustomerCurrency()+"/"+myAsset.leadingCurrencyCode);
				mIsMultiple = true;

			}
			else
				mIsMultiple = false;

		}


		// With a pair found, the label waits for that asset's streamed rate; otherwise it shows
		// the contract in the customer's currency with no conversion.
		if (assetId != 0) {
			prepareAssetContractForStream(assetId);
		} else {
			mAssetContractText.setText(LanguageManager.getLanguageStringValue("assetContract") + ":"+mCurrentCustomerSign + mCurrentContract);
		}
	}

	/**
	 * Reads the multiplier for the customer's currency from config. It stays as it was when the
	 * map has no entry, and also when the map is null, which only logs an error.
	 */
	private void calcMultiplayer() {
		if (AppConfigAndVars.configData.forexCurrencyMultipliers != null) {
			if (AppConfigAndVars.configData.forexCurrencyMultipliers.get(DataManager.getCustomerCurrency()) != null)
				mForexMultiplayer = Float.valueOf(AppConfigAndVars.configData.forexCurrencyMultipliers.get(DataManager.getCustomerCurrency()));
		} else {
			mLogger.printError("forexCurrencyMultipliers is null,maybe mobileSetting didn't fetch yet new data.");
		}
	}


	/**
	 * Scales every stop-loss entry and the default stop loss by the currency multiplier, once per
	 * rule; the isMultiplyed flag stops a second scaling when the same page is selected again.
	 * Example: multiplier 4 turns "25" into "100.0". Both the range and the default go through
	 * String.valueOf(float), so the default still equals its range entry afterwards.
	 */
	private void stoplossMulti() {


		if (mForexMultiplayer != 1 && !mRuleForex.isMultiplyed()) {
			for (int i = 0; i < mRuleForex.stopLossRange.length; i++) {
				mRuleForex.stopLossRange[i] = String.valueOf(stopLossRangeInFloat(i) * mForexMultiplayer);
			}
			// The text "null" is treated the same as a missing default.
			if (mRuleForex.defaultStopLoss != null && !mRuleForex.defaultStopLoss.equals("null"))
				mRuleForex.defaultStopLoss = String.valueOf(Float.valueOf(mRuleForex.defaultStopLoss) * Float.valueOf(mForexMultiplayer));
			mRuleForex.setMultiplyed(true);
		}
	}

	@Override
	void initiateViewsWithProperTextLanguage() {
		super.initiateViewsWithProperTextLanguage();
		// Put is labelled sell and call is labelled buy, matching the left (sell) and right (buy)
		// rate columns.
		putButtonTitle.setText(LanguageManager.getLanguageStringValue("sell"));
		callButtonTitle.setText(LanguageManager.getLanguageStringValue("buy"));
		mTitleTakeProfitLefText.setText(LanguageManager.getLanguageStringValue("takeProfit"));
		mTitleStopLossRateLeftText.setText(LanguageManager.getLanguageStringValue("stopLoss"));
		mTitlePipsValueLeftText.setText(LanguageManager.getLanguageStringValue("PipsValue"));
		mTitleTakeProfitRightText.setText(LanguageManager.getLanguageStringValue("takeProfit"));
		mTitleStopLossRateRightText.setText(LanguageManager.getLanguageStringValue("stopLoss"));
		mTitlePipsValueRightText.setText(LanguageManager.getLanguageStringValue("PipsValue"));
		bottomTitle5.setText(LanguageManager.getLanguageStringValue("stopLoss"));
		timeTitleView.setText(LanguageManager.getLanguageStringValue("expiryTime"));

		TextView leverageTitle = (TextView) findViewById(R.id.leverage_title_text);
		leverageTitle.setText(LanguageManager.getLanguageStringValue("leverage"));

		TextView maxProfitTitle = (TextView) findViewById(R.id.Max_profit_title_text);
		maxProfitTitle.setText(LanguageManager.getLanguageStringValue("maxProfit"));

		TextView takeProfitTitle = (TextView) findViewById(R.id.take_profit_title_text);
		takeProfitTitle.setText(LanguageManager.getLanguageStringValue("takeProfit"));

	}

	@Override
	protected void updateContractAssetView(final String rate) {
		exectutionHandelr.post(new Runnable() {
			@Override
			public void run() {

				// Converts the contract from the customer currency to the leading currency: it
				// multiplies when the streamed pair is customer/leading and divides when it is
				// leading/customer, as set by calcAssetContract.
				if (mIsMultiple) {
					mAssetContractText.setText(LanguageManager.getLanguageStringValue("assetContract") + ":" + AppConfigAndVars.configData.currencySigns.get(myAsset.leadingCurrencyCode) + FormaterManager.moneyFormater.format(Float.valueOf(mCurrentContract) * Float.valueOf(rate)));
				} else {
					mAssetContractText.setText(LanguageManager.getLanguageStringValue("assetContract") + ":" + AppConfigAndVars.configData.currencySigns.get(myAsset.leadingCurrencyCode) + FormaterManager.moneyFormater.format(Float.valueOf(mCurrentContract) / Float.valueOf(rate)));
				}
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initPagerSwaperView() {

		// One page per id in localAssetIDs; the adapter turns a page position back into an asset
		// id.
		myTradeViewPager = new TradeViewPagerAdapter(getSupportFragmentManager(), localAssetIDs);

		tradePager = (ViewPager) findViewById(R.id.productsPager);

		// A hardware layer is used for the pager from API 12.
		if (Build.VERSION.SDK_INT > 11) {
			tradePager.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		tradePager.setAdapter(myTradeViewPager);

		tradePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				refreshPageSelection(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Opens on myAsset's page, and onPageSelected then loads it, except for index 0, which
		// onResume handles.
		tradePager.setCurrentItem(firstPickedPageIndex);
	}

	/**
	 * Switches all forex state to the asset at the given page. The previous asset leaves the
	 * stream first, because assestID and myAsset are replaced here. The steps run in a set order:
	 * the stop loss sets userCurrentAmountRangeIndex and mCurrentStoploss, take profit uses that
	 * stop loss, prepareLeverageRule uses the amount index to build the contract, and
	 * calcAssetContract uses that contract. Nothing is loaded when the asset has no ruleForexList.
	 */
	private void refreshPageSelection(int index) {
		hideSmallGraphLoadingDialog();//in case it shown...
		//AssestID may changed so first remove the previous
		removeAssetsFromStreaming();

		assestID = myTradeViewPager.getAssetIDByPos(index);
		myAsset = DataManager.getAsset(assestID);


		if (myAsset.ruleForexList != null) {
			if (myAsset.ruleForexList.size() > 0) {
				// With an empty list, mRuleForex keeps the rule it already held.
				mRuleForex = myAsset.ruleForexList.get(0);
			}

			// Scaling must come before the default lookup, so the default is compared with the
			// already scaled range entries.
			stoplossMulti();

			if (mRuleForex.defaultStopLoss!=null && !mRuleForex.defaultStopLoss.equals("null")){ //the asset has a default stop loss value, find its index and set the value


				// Every matching entry is applied, so with duplicate entries the last match sets
				// the amount and the take-profit list.
				for (int i = 0; i < mRuleForex.stopLossRange.length; i++) {
					if (mRuleForex.stopLossRange[i].equals(mRuleForex.defaultStopLoss)) {
						getProperValueFromForexInvestRange(i);
						calculateValuesForTakeProfit(stopLossRangeInFloat(i),true);
					}
				}
			}else{// the asset has no default stop loss value, use the first one

				getProperValueFromForexInvestRange(0);
				calculateValuesForTakeProfit(stopLossRangeInFloat(0),true);
			}

			calculateValuesForAssetSixtySecond();

			prepareLeverageRule();

			// The expiry passed to the confirmation dialog is the first 16 characters of endTime;
			// a shorter endTime throws StringIndexOutOfBoundsException.
			optionExpiryTime = mRuleForex.endTime.substring(0, 16);

			prepareAssetForStreamForex(mRuleForex.id);

			calcAssetContract();

			smallDynamicGraph.resetDigit(myAsset.tailDigits);

			// The small graph loads candle history or line history to match the current mode, and
			// candle mode also clears the indicator checks.
			if (isCandleMode) {

				getAssetCandleGraphHistoryForSmallGraphData(assestID);
				indicatorsDialog.removeAllChecks();

			} else {

				getAssetGraphHistoryForSmallGraphData(assestID);

			}

			startAssetsStreaming();

			recreateAmountPickerDialog = true;//so the amount picker won't show the old amount options
			indicatorsDialog.setRemovedByRefresh(false);
		}

	}

	/**
	 * Rebuilds the take-profit choices for a stop loss. Each entry is the stop loss times a factor
	 * running from minTakeProfit to maxTakeProfit in steps of forexExitRatesStepPercantage.
	 * Example: stop loss 100, min 1, max 2, step 0.5 gives [100.0, 150.0, 200.0]. The list length
	 * depends only on min, max and step, so a kept index stays valid when only the stop loss
	 * changes. isNewAsset resets the chosen step to 0.
	 */
	private void calculateValuesForTakeProfit(float value, boolean isNewAsset) {

		mTakeProfitArray.clear();

		if (isNewAsset){
			userCurrentTakeProfitAmountRangeIndex = 0;
		}

		float minTakeProfit = Float.valueOf(mRuleForex.minTakeProfit);
		float maxTakeProfit = Float.valueOf(mRuleForex.maxTakeProfit);
		float profit = value;
		float forexExitRatesStepPercantage = Float.valueOf(AppConfigAndVars.configData.forexExitRatesStepPercantage);
		// A zero step would never advance minTakeProfit, so the loop would not end; 0.2 is used
		// instead and written back to the config.
		if (forexExitRatesStepPercantage == 0.0f) {
			mLogger.printError("it's seems like forexExitRatesStepPercantage is 0 and then infinty loop occurred,changed to 0.2");
			forexExitRatesStepPercantage = 0.2f;
			AppConfigAndVars.configData.forexExitRatesStepPercantage = "0.2";
		}

		mCurrentStoploss = value;
		mCurrentTakeProfit = profit * minTakeProfit;
		takeProfitAmountEditText.setText(mCurrentCustomerSign+String.valueOf(mCurrentTakeProfit));

		// The do-while always adds at least one entry, even when min exceeds max, so the list has
		// an element at index 0.
		do {
			mTakeProfitArray.add(profit * minTakeProfit);
			minTakeProfit += forexExitRatesStepPercantage;
		} while (minTakeProfit <= maxTakeProfit);

		// A default step from the rule overrides the current index whenever it fits in the list,
		// both on asset change and on amount change.
		if (mRuleForex.defaultTakeProfitStep!=null && !mRuleForex.defaultTakeProfitStep.equals("null")) {
			if (Integer.valueOf(mRuleForex.defaultTakeProfitStep) < mTakeProfitArray.size()) {
				userCurrentTakeProfitAmountRangeIndex = Integer.parseInt(mRuleForex.defaultTakeProfitStep);
			}

		}
		takeProfitAmountEditText.setText(mCurrentCustomerSign + mTakeProfitArray.get(userCurrentTakeProfitAmountRangeIndex));
		getProperTakeProfit(userCurrentTakeProfitAmountRangeIndex);
	}

	private void initSixtySecondExpandableViewsAndLays() {
		sixtySecondsSmallViewsHolder = (LinearLayout) findViewById(R.id.sixtySecondsTimersHolderView);
		timersExpandedInfoHolder = (LinearLayout) findViewById(R.id.infoholder);
		largeTimerHolder = (LinearLayout) findViewById(R.id.largeTimerHolder);
	}

	/**
	 * Sets the investment amount to the stop-loss entry at index and remembers the index for
	 * plus/minus; a null entry gives 0. The caller must keep index within stopLossRange.
	 */
	private void getProperValueFromForexInvestRange(int index) {
		if (mRuleForex != null) {
			String minInvestment = mRuleForex.stopLossRange[index];
			userCurrentAmountRangeIndex = index;
			if (minInvestment != null) {
				minInvestment = minInvestment.trim();
				investmentAmountEditText.setText(minInvestment);
				userInvestmentAmount = new BigDecimal(minInvestment);
			} else {
				investmentAmountEditText.setText("0");
				userInvestmentAmount = new BigDecimal(0);
			}
		}
	}

	/**
	 * Applies the take-profit entry at index and derives the max-profit percent from it. Example:
	 * take profit 150 against stop loss 100 gives (150/100)*100 = 150, truncated to int, which is
	 * sent to the current page's list.
	 */
	private void getProperTakeProfit(int index) {
		if (mRuleForex != null) {
			mCurrentTakeProfit = (Float) mTakeProfitArray.get(index);
			takeProfitAmountEditText.setText(mCurrentCustomerSign + String.valueOf(mCurrentTakeProfit));
			mCurrentMaxProfit = (int) ((mCurrentTakeProfit / mCurrentStoploss) * 100);
			updatePayoutAdapter(String.valueOf(mCurrentMaxProfit));
			//once a rate has arrived, recalculate the sell/buy rates for the new take profit
			if (priceRate !=0)
				setSellBuyRate(priceRate);
		}
	}

	/**
	 * Pushes the text to the fragment of the current page, if the adapter has registered one;
	 * pages not created yet read mCurrentMaxProfit when createFragment runs.
	 */
	private void updatePayoutAdapter(String s) {
		Fragment page = myTradeViewPager.getRegisteredFragment(tradePager.getCurrentItem());
		getSupportFragmentManager().beginTransaction().commit();
		if (page != null) {
			((ForexOptionFragment) page).updateList(s);
		}
	}

	/**
	 * Parses the range entry; text that is not numeric throws NumberFormatException.
	 */
	private float stopLossRangeInFloat(int index) {
		return Float.valueOf(mRuleForex.stopLossRange[index]);
	}

	/**
	 * Re-reads the amount from its text, keeping only digits and dots, and fills the payout and
	 * protected labels. Payout is amount + amount*profit/100 and protected is
	 * amount*(100-loss)/100. Example: amount 100 with the default 15 for both gives payout 115 and
	 * protected 85. Dividing by 100 always terminates, so the BigDecimal divide does not throw.
	 */
	private void calculateValuesForAssetSixtySecond() {

		if (mRuleForex != null) {
			String amountText = investmentAmountEditText.getText().toString().replaceAll("[^\\d.]", "");
			if (amountText.length() > 1 && amountText.startsWith(".")) { //drop a leading "." left after stripping non-numeric characters
				amountText = amountText.substring(1, amountText.length());
			}

			// Text that is empty after stripping counts as 0, since BigDecimal would throw on an
			// empty string.
			if (amountText.equals("")) {
				userInvestmentAmount = new BigDecimal(0);
			} else {
				userInvestmentAmount = new BigDecimal(amountText);
			}
			BigDecimal payout = new BigDecimal(profit());
			payout = payout.multiply(userInvestmentAmount);
			payout = payout.divide(new BigDecimal(100));
			payout = payout.add(userInvestmentAmount);
			payOutValue = FormaterManager.moneyFormater.format(payout.floatValue());
			bottomTitle2.setText(mCurrentCustomerSign + payOutValue);

			BigDecimal lossAmount = new BigDecimal(100);
			lossAmount = lossAmount.subtract(new BigDecimal(loss()));
			lossAmount = lossAmount.multiply(userInvestmentAmount);
			lossAmount = lossAmount.divide(new BigDecimal(100));
			bottomTitle4.setText(mCurrentCustomerSign + FormaterManager.moneyFormater.format(lossAmount.floatValue()));

		}

	}

	/**
	 * Loss percent is either 15, or 15 times the configured loss multiplier for the chosen expiry
	 * time, truncated. Example: multiplier 1.5 gives 22.5, which becomes 22. The lookup uses
	 * sixtySecondExpiryTime, which profit() fills with the default when it is null;
	 * calculateValuesForAssetSixtySecond calls profit() before loss().
	 */
	private String loss() {
		String result;
		if (AppConfigAndVars.configData.IssixtySecondsMultipliers) {
			float baseAmount = Float.valueOf("15");
			Integer loss = (int) (baseAmount * Float.valueOf(AppConfigAndVars.configData.sixtySecondsLossMultipliers.get(String.valueOf(sixtySecondExpiryTime))));
			result = String.valueOf(loss);
		} else
			result = "15";


		return result;
	}

	/**
	 * Profit percent is found the same way but rounded: with multiplier 1.5, Math.round(22.5)
	 * gives 23. A null expiry time is replaced by the configured default before the lookup and
	 * stays set.
	 */
	private String profit() {
		String result;
		if (AppConfigAndVars.configData.IssixtySecondsMultipliers) {

			if (sixtySecondExpiryTime==null)
				sixtySecondExpiryTime = AppConfigAndVars.configData.sixtyExpiryTimeDefault;

			float baseAmount = Float.valueOf("15");
			Integer profit = Math.round(baseAmount * Float.valueOf(AppConfigAndVars.configData.sixtySecondsProfitMultipliers.get(String.valueOf(sixtySecondExpiryTime))));
			result = String.valueOf(profit);
		} else
			result = "15";


		return result;
	}

	/**
	 * shows a dialog listing the stop loss range of the current rule;
	 * picking an item sets it as the investment amount.
	 */

	protected void createInvestmentAmountPickerDialog() {

		if (mRuleForex.stopLossRange != null && mRuleForex.stopLossRange.length > 0) {
			// The built dialog is reused until recreateAmountPickerDialog is set again, which
			// happens on resume and on every page refresh.
			if (investmentPickerDialog != null && !recreateAmountPickerDialog) {
				if (!investmentPickerDialog.isShowing())
					investmentPickerDialog.show();
			} else {

				List<String> itemlist = new ArrayList<String>();

				if (mRuleForex.stopLossRange != null) {

					if (itemlist == null || itemlist.size() == 0) {
						itemlist = Arrays.asList(mRuleForex.stopLossRange);
					}

				} else {
					itemlist = multiplyerCurrencyPickerCalc(Arrays.asList(mRuleForex.stopLossRange));
				}

				CharSequence[] values = new CharSequence[itemlist.size()];
				values = itemlist.toArray(values);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(LanguageManager
						.getLanguageStringValue("investmentAmount"));
				// Picking an item sets the amount and userCurrentAmountRangeIndex through
				// getProperValueFromForexInvestRange.
				builder.setItems(values, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						getProperValueFromForexInvestRange(item);
						tradePager.invalidate();
						investmentPickerDialog.dismiss();
					}
				});
				investmentPickerDialog = builder.create();
				investmentPickerDialog.show();
				recreateAmountPickerDialog = false;
			}
		}
	}

	/**
	 * Returns the stop-loss range as a list: a new ArrayList copy when sixty-second multipliers
	 * are on, otherwise the fixed-size Arrays.asList view of the array.
	 */
	private List<String> multiplyerCurrencyPickerCalc(List<String> asList) {

		List<String> list;

		if (AppConfigAndVars.configData.IssixtySecondsMultipliers) {

			list = new ArrayList<String>();
			for (int i = 0; i < mRuleForex.stopLossRange.length; i++) {

				list.add(mRuleForex.stopLossRange[i]);
			}

		} else {
			list = Arrays.asList(mRuleForex.stopLossRange);
		}

		return list;
	}


	/**
	 * shows a dialog listing the configured expiry times;
	 * picking an item sets the expiry time and recalculates the payout values.
	 */

	protected void createSixtySecTimePickerDialog() {

		if (AppConfigAndVars.configData.sixtyExpiryTimes != null && !AppConfigAndVars.configData.sixtyExpiryTimes.isEmpty() && AppConfigAndVars.configData.sixtyExpiryTimes.size() > 0) {
			// Built once from the config and reused afterwards, since the expiry times do not
			// depend on the asset.
			if (timePickerDialog == null) {
				CharSequence[] values = new CharSequence[AppConfigAndVars.configData.sixtyExpiryTimes.size()];
				values = AppConfigAndVars.configData.sixtyExpiryTimes.toArray(values);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(LanguageManager
						.getLanguageStringValue("expiryTime"));
				builder.setIcon(R.drawable.dialog_clock_icon);
				builder.setItems(values, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The chosen time is the key that loss() and profit() look up; the payout
						// labels are recalculated and the pages redrawn.
						sixtySecondExpiryTime = AppConfigAndVars.configData.sixtyExpiryTimes.get(item);
						optionSpinnertextView.setText(sixtySecondExpiryTime + " " + LanguageManager.getLanguageStringValue("seconds"));
						calculateValuesForAssetSixtySecond();
						myTradeViewPager.notifyDataSetChanged();

						timePickerDialog.dismiss();
					}
				});
				timePickerDialog = builder.create();
				timePickerDialog.show();
			} else if (!timePickerDialog.isShowing()) {
				timePickerDialog.show();
			}
		}
	}

	/**
	 * After SIXTY_SEC_STATUS_CHECK_DELAY ms, asks the server for the position's data. repeat is
	 * repeatNum minus one, and when it is 0 the position is taken out of the sixty-second open
	 * list after the response, whatever that response held. Example: repeatNum 1 removes it after
	 * the first reply. Nothing is requested or removed if positionsAPIManager is null or the id is
	 * no longer among the open positions.
	 */
	protected void askServerForWinLossStatus(final String positionId, int repeatNum) {

		final int repeat = repeatNum - 1;
		exectutionHandelr.postDelayed(new Runnable() {

			@Override
			public void run() {
				final Position position = DataManager.getOpenPositionByID(positionId);

				if (positionsAPIManager != null && position != null) {

					positionsAPIManager.getSinglePositionData(position.id, new DoneCallback() {

						@Override
						public void onDone(final RestResponse result) {

							class MyRunnable implements Runnable {

								@Override
								public void run() {

									if (result.isValidResponse()) {

										StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());

										// The position list is parsed only when both the
										// connection and the operation status are OK.
										if (statusObj.isConnectionSuccessful && statusObj.isOperationStatusOK) {

											ArrayList<Position> pos = PositionsParser.parseSixtyBinaryAllPositions(result.getResponseString());

											if (!pos.isEmpty()) {

												if (!isFinishing()) {
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
														}
													});
												}
											}
										}
									}
									if (repeat == 0) {
										mLogger.printInfo("Remove expired sixty timer");

										// UI work is skipped once the activity is finishing.
										if (!isFinishing()) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {

													removeExpierdSixtySecondFromOpenPositionsList(positionId);
												}
											});
										}

									}
								}
							}


							Thread t = new Thread(new MyRunnable());
							t.run();


						}
					});
				}

			}
		}, SIXTY_SEC_STATUS_CHECK_DELAY);

	}

	/**
	 * Removes the position by id from DataManager and shows the sixty-second list's new size.
	 */
	private void removeExpierdSixtySecondFromOpenPositionsList(String positionId) {
		DataManager.removeOpenPositionByID(positionId);

		updateOpenPositionCounter(DataManager.openPositionsSixtySecList.size());

	}

	/**
	 * Switches the expanded container to full height with a dark background and swaps the user
	 * info slider for the timer info.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void openExpandedTimerView() {
		// The network error notice is hidden while the streamer is disconnected.
		if (!StreamerManager.isConnected()) {
			networkErrorNotificator.hideNetworkErrorNotification();
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		expandedViewContainer.setPadding(0, UtilityFunctions.pxFromDp(this, 8), 0, 0);

		ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
		// Alpha 223 of 255 leaves the black about 87% opaque.
		colorDrawable.setAlpha(223);
		// setBackground exists from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			expandedViewContainer.setBackground(colorDrawable);
		} else {
			expandedViewContainer.setBackgroundDrawable(colorDrawable);
		}

		expandedViewContainer.setLayoutParams(params);

		timersExpandedInfoHolder.setVisibility(View.VISIBLE);
		userInfoSlider.setVisibility(View.GONE);
	}


	@Override
	protected void onStreamerDisconectDo() {
		super.onStreamerDisconectDo();
	}

	/**
	 * Each streamed rate goes to the base class first, then to the forex labels.
	 */
	@Override
	protected void onStreamDo(String rate) {
		super.onStreamDo(rate);
		updateForexUI(rate);
	}


	/**
	 * A put (sell) is opened only while the session token is valid; otherwise the user is sent to
	 * the login screen.
	 */
	@Override
	protected void setLocalPut() {
		super.setLocalPut();
		AccountAPIManager.checkIfTokenExpired(this, new ExecutionCallback() {
			@Override
			public void onExecute(boolean isValid) {
				if (isValid) {
					setForexPosition(true);
				} else {
					exitToLoginScreen();
				}
			}
		});
	}

	/**
	 * Same flow as setLocalPut, for a call, which is the buy side.
	 */
	@Override
	protected void setLocalCall() {
		super.setLocalCall();
		AccountAPIManager.checkIfTokenExpired(this, new ExecutionCallback() {
			@Override
			public void onExecute(boolean isValid) {
				if (isValid) {
					setForexPosition(false);
				} else {
					exitToLoginScreen();
				}
			}
		});
	}


	/**
	 * Locks the trade buttons and shows the confirmation dialog with the current take profit,
	 * amount and rate. Without "forex" in preConfirmationPopUp, the position is opened at once.
	 * With it, only the click is reported, and takePosition waits for
	 * onPreConfirmationApproveButton. Both pre-confirmation callbacks unlock the buttons.
	 */
	private void setForexPosition(final boolean isPut) {
		lockButtons();


		tradeDialog = new ConfirmationPositionDialog(this, myAsset, String.valueOf(mCurrentTakeProfit), userInvestmentAmount.floatValue(), optionExpiryTime, isPut, currentRateValue, "forex", new ConfirmationPositionDialog.TradeDialogCallbacks() {
			@Override
			public void onCancelButton(String posId) {
				// Cancel from the result view shows the processing state and cancels the id the
				// dialog holds.
				tradeDialog.showOptionProcessingView();

				cancelPosition(posId);

			}

			@Override
			public void onApproveButton() {
				tradeDialog.dismiss();
			}

			@Override
			public void onPreConfirmationApproveButton() {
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

		if (!AppConfigAndVars.configData.preConfirmationPopUp.contains("forex")) {
			takePosition(isPut);
		} else {
			clickedAssetsRequest(isPut);// send data to server side about user's clicked asset
		}
	}

	/**
	 * Reports the clicked asset and side; the second id sent is the asset id negated. A toast
	 * confirms success only when global logging is on.
	 */
	private void clickedAssetsRequest(final boolean isPut) {

		String positionType;
		if (isPut) {
			positionType = "put";
		} else {
			positionType = "call";
		}
		positionsAPIManager.clickedAssetsSixtySecondPosition(String.valueOf(mRuleForex.assetId), String.valueOf(mRuleForex.assetId*-1), positionType, new DoneCallback() {

			@Override
			public void onDone(RestResponse result) {
				if (result.isValidResponse()) {
					if (result.getResponseString()!=null) {

						StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
						if (statusObj.isConnectionSuccessful && statusObj.isOperationStatusOK) {
							if (mLogger.isGlobalShow) {
								Toast.makeText(ForexTradeActivity.this, "ClickAsset from Forex sent", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Opens the position on the server. The put side copies the left (sell) stop-loss and
	 * take-profit labels into the dialog, and the call side copies the right (buy) ones.
	 * openButtons runs after every outcome.
	 */
	private void takePosition(boolean isPut) {
		tradeDialog.setRegualrPositionInitialView();
		String positionType;
		if (isPut) {
			sendAnalyticsOpenPositionEvent("Sell");
			positionType = "put";
			tradeDialog.setTakeNLossForexRate(mStopLossRateLeftText.getText().toString(),mTakeProfitLeftText.getText().toString());

		} else {
			sendAnalyticsOpenPositionEvent("Buy");
			positionType = "call";
			tradeDialog.setTakeNLossForexRate(mStopLossRateRightText.getText().toString(),mTakeProfitRightText.getText().toString());

		}
		// Snapshot of the order values taken before the request, so the parser can attach them to
		// the Position built from the response.
		final DataHelperClass data = new DataHelperClass(mRuleForex,  mCurrentContract ,String.valueOf(userInvestmentAmount), String.valueOf(mCurrentTakeProfit),tradeDialog.getCurrentRate(),tradeDialog.getTakeProfitRate(),tradeDialog.getStopLossRate());

		positionsAPIManager.openForexPosition(String.valueOf(mRuleForex.id), String.valueOf(mRuleForex.assetId), mCurrentContract, String.valueOf(userInvestmentAmount), String.valueOf(mCurrentTakeProfit), tradeDialog.getCurrentRate(), positionType, new DoneCallback() {

			@Override
			public void onDone(RestResponse response) {

				if (response.isValidResponse()) {
					if (response.getResponseString()!=null) {

						boolean isOperationSuccsess = BaseParser.parseJasonStatus(response.getResponseString());
						if (isOperationSuccsess) {

							Position position = PositionsParser.parseOpenPositionNewPlatformResponse(response.getResponseString(), data);

							if (position != null) {
								tradeDialog.setAddedPositionID(position.id);
								boolean allowForexCancelation = true;

								// The cancel option is withheld when the config disables cancel
								// for forex while the forex product is active, or when the server
								// marks the position isAbuseCancel "yes".
								if (AppConfigAndVars.configData.disableCancelInProducts != null && AppConfigAndVars.configData.disableCancelInProducts.contains("forex") && currentGameType == AppConfigAndVars.PRODUCT_TYPE_FOREX) {

									allowForexCancelation = false;
								}

								if (allowForexCancelation && position.isAbuseCancel != null && position.isAbuseCancel.equals("yes")) {

									allowForexCancelation = false;
								}
								AnalyticsManager.sendMATAnalitycsOpenPositionEvent("successfulOpenPosition", String.valueOf(DataManager.currentCustomer.id), DataManager.currentCustomer.FirstName + " " + DataManager.currentCustomer.LastName, position.position, "forex", myAsset.name, position.amount, position.currency);
								tradeDialog.setPositionSetRate(position.rate,true);
								tradeDialog.showOptionSetResultView(true, null, allowForexCancelation);

								//here we have a position to add
								updateUserOpenPositions(position);
							} else {
								tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), false);
							}
						} else {
							// The server error key is either "notLoggedIn", which closes the
							// dialog and returns to login, or a language key that is shown as the
							// message.
							String key = BaseParser.parsePlatformJsonErrorMessage(response.getResponseString());
							if (key.equals("notLoggedIn")) {
								if (tradeDialog != null) {
									tradeDialog.dismiss();
								}
								returnToLogin();
							} else {
								tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue(key), false);
							}
						}
					} else {
						tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), false);
						tradeDialog.dismiss();
					}
				} else {
					tradeDialog.dismiss();
					mLogger.printError(response.getResponseString());
				}
				openButtons();
			}
		});
	}

	/**
	 * Cancels on the server. On success it removes the position id stored on the dialog by
	 * takePosition, updates the forex counter and closes the dialog. Any failure, including an
	 * invalid or empty response, shows the failure text, and a null id shows the error view with
	 * no text.
	 */
	@Override
	protected void cancelPosition(String positionId) {


		if (positionId != null) {

			positionsAPIManager.cancelForexPosition(DataManager.currentCustomer.id, positionId, new DoneCallback() {

				@Override
				public void onDone(RestResponse result) {
					boolean ok = false;
					if (result.isValidResponse()) {
						if (result.getResponseString()!=null) {
							if (BaseParser.parseJasonStatus(result.getResponseString())) {
								ok = true;

								DataManager.removeOpenPositionByID(tradeDialog.getAddedPosotionID());

								updateOpenPositionCounter(DataManager.openPositionsForexList.size());
								tradeDialog.dismiss();
							}

						}
					}
					if (!ok){
						tradeDialog.showCancelationErrorView(LanguageManager.getLanguageStringValue("failedCancelingPosition"));
					}
				}
			});
		} else {
			tradeDialog.showCancelationErrorView(null);
		}
	}

	/**
	 * Saves the new position to the forex open list, then updates the counter on the UI thread
	 * unless the activity is finishing.
	 */
	public void updateUserOpenPositions(final Position position) {
		class MyRunnable implements Runnable {

			@Override
			public void run() {

				DataManager.setForexOpenPositionsToLocalMemory(position);

				if (!ForexTradeActivity.this.isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateOpenPositionCounter(DataManager.openPositionsForexList.size());
						}
					});
				}

			}

		}


		Thread t = new Thread(new MyRunnable());

		t.run();
	}

	/**
	 * A put tap is ignored while call is pressed, and the reverse, so one gesture cannot start
	 * both sides. The expiry controls open the time picker.
	 */
	@Override
	public void onClick(View btn) {

		if (btn == putButton) {

			if (!callButton.isPressed()) {
				SoundManager.playCallPutSound();
				setGlobalPut();
			}
		} else if (btn == callButton) {

			if (!putButton.isPressed()) {
				SoundManager.playCallPutSound();
				setGlobalCall();
			}
		} else if (btn == optionListPickerBt || btn == rightDateViewLayout) {

			createSixtySecTimePickerDialog();

		}

	}


	/**
	 * Steps the amount up one stop-loss entry, stopping at the last. Stop loss, take-profit list
	 * and contract size follow from the new entry; the contract is leverage times stop loss, e.g.
	 * 100 * 50 = 5000.
	 */
	@Override
	protected void plusButtonAction() {
		super.plusButtonAction();
		userCurrentAmountRangeIndex++;

		if (userCurrentAmountRangeIndex >= mRuleForex.stopLossRange.length) {
			userCurrentAmountRangeIndex = mRuleForex.stopLossRange.length - 1;
		}

		getProperValueFromForexInvestRange(userCurrentAmountRangeIndex);
		mCurrentStoploss = stopLossRangeInFloat(userCurrentAmountRangeIndex);
		calculateValuesForTakeProfit(mCurrentStoploss,false);
		mCurrentContract = FormaterManager.moneyFormater.format(Float.valueOf(mCurrentLeverage) * mCurrentStoploss);
		mContractSizeText.setText(LanguageManager.getLanguageStringValue("contractSize") + ":" + mCurrentCustomerSign + mCurrentContract);
	}

	/**
	 * Same as plusButtonAction but stepping down, stopping at entry 0.
	 */
	@Override
	protected void minusButtonAction() {
		super.minusButtonAction();

		userCurrentAmountRangeIndex--;

		if (userCurrentAmountRangeIndex < 0) {
			userCurrentAmountRangeIndex = 0;
		}

		getProperValueFromForexInvestRange(userCurrentAmountRangeIndex);
		mCurrentStoploss = stopLossRangeInFloat(userCurrentAmountRangeIndex);
		calculateValuesForTakeProfit(mCurrentStoploss,false);
		mCurrentContract = FormaterManager.moneyFormater.format(Float.valueOf(mCurrentLeverage) * mCurrentStoploss);
		mContractSizeText.setText(LanguageManager.getLanguageStringValue("contractSize") + ":" + mCurrentCustomerSign + mCurrentContract);
	}

	@Override
	protected void loadUserOpenPositions() {

		// The counter shows the forex open list's size.
		updateOpenPositionCounter(DataManager.openPositionsForexList.size());
	}

	@Override
	protected void onInvestmentAmmountChangeCallback() {

	}

	/**
	 * Inflates the forex sell/buy buttons into the bottom container. The rate, take-profit,
	 * stop-loss and pip labels are looked up through the activity, so they are found anywhere in
	 * the screen, this inflated view included.
	 */
	@Override
	protected void initiateBottomViewButtons() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View buttonsView = inflater.inflate(R.layout.trade_screen_buttons_forex, null, false);

		bottomButtonContainer.addView(buttonsView);

		putButton = (LinearLayout) buttonsView.findViewById(R.id.putButton);
		putButton.setOnClickListener(this);

		callButton = (LinearLayout) buttonsView.findViewById(R.id.callButton);
		callButton.setOnClickListener(this);

		ratingView = (LinearLayout) buttonsView.findViewById(R.id.bigRatingBg);
		bigRateView = (TextView) buttonsView.findViewById(R.id.bigRatingView);

		putButtonTitle = (TextView) buttonsView.findViewById(R.id.putTitleTextView2);
		callButtonTitle = (TextView) buttonsView.findViewById(R.id.callTitleTextView2);

		mBuyBigRateText = (TextView) findViewById(R.id.buy_big_rate);
		mSellBigRateText = (TextView) findViewById(R.id.sell_big_rate);
		mTakeProfitLeftText = (TextView) findViewById(R.id.take_profit_left);
		mTakeProfitRightText = (TextView) findViewById(R.id.take_profit_right);
		mStopLossRateRightText = (TextView) findViewById(R.id.stop_loss_rate_right);
		mStopLossRateLeftText = (TextView) findViewById(R.id.stop_loss_rate_left);
		mPipsValueRightText = (TextView) findViewById(R.id.pips_value_right);
		mPipsValueLeftText = (TextView) findViewById(R.id.pips_value_left);

		mTitleTakeProfitLefText = (TextView) findViewById(R.id.take_profit_title_left);
		mTitleStopLossRateLeftText = (TextView) findViewById(R.id.stop_loss_title_left);
		mTitlePipsValueLeftText = (TextView) findViewById(R.id.pips_value_title_left);

		mTitleTakeProfitRightText = (TextView) findViewById(R.id.take_profit_title_right);
		mTitleStopLossRateRightText = (TextView) findViewById(R.id.stop_loss_title_right);
		mTitlePipsValueRightText = (TextView) findViewById(R.id.pips_value_title_right);

	}

	/**
	 * Shows the forex headers and leverage row and hides the standard picker and payout rows. The
	 * plus/minus buttons wired here step the take profit, not the amount.
	 */
	private void initForexComponent() {

		findViewById(R.id.right_forex_TopButtonsContainer).setVisibility(View.VISIBLE);


		findViewById(R.id.right_forex_TopButtonsContainer_header).setVisibility(View.VISIBLE);
		findViewById(R.id.forex_leverage_header).setVisibility(View.VISIBLE);
		findViewById(R.id.space_view).setVisibility(View.VISIBLE);
		findViewById(R.id.rightTopButtonsContainer).setVisibility(View.GONE);
		findViewById(R.id.payout_and_protected_layout).setVisibility(View.GONE);

		timeTitleView.setVisibility(View.GONE);

		mLeverageContainer = (LinearLayout) findViewById(R.id.forex_leverage_layout);
		mContractSizeText = (TextView) findViewById(R.id.contract_size_title_text);
		mAssetContractText = (TextView) findViewById(R.id.asset_contract_title_text);
		ForexAountBtPlus = (ImageButton) findViewById(R.id.ForexAmountBtPlus1);
		ForexAountBtPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forexPlusButtonAction();
			}
		});
		ForexAmountBtMinus = (ImageButton) findViewById(R.id.ForexAmountBtMinus1);
		ForexAmountBtMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forexMinusButtonAction();
			}
		});
		takeProfitAmountEditText = (CustomBackEditText) findViewById(R.id.takeProfitAmountEditText);
	}

	/**
	 * Moves to the next take-profit entry, stopping at the last one.
	 */
	private void forexPlusButtonAction() {

		userCurrentTakeProfitAmountRangeIndex++;

		if (userCurrentTakeProfitAmountRangeIndex >= mTakeProfitArray.size()) {
			userCurrentTakeProfitAmountRangeIndex = mTakeProfitArray.size() - 1;
		}

		getProperTakeProfit(userCurrentTakeProfitAmountRangeIndex);
	}

	/**
	 * Moves to the previous take-profit entry, stopping at the first one.
	 */
	private void forexMinusButtonAction() {
		userCurrentTakeProfitAmountRangeIndex--;

		if (userCurrentTakeProfitAmountRangeIndex < 0) {
			userCurrentTakeProfitAmountRangeIndex = 0;
		}
		getProperTakeProfit(userCurrentTakeProfitAmountRangeIndex);

	}


	/**
	 * Rebuilds the leverage row for the current rule: one "1:N" label per leverage, tagged with
	 * its index, with separators between labels. The default leverage is highlighted; when
	 * defaultLeverage contains "null", the last label is highlighted and used. Example: leverages
	 * 50, 100 and 200 with no default pick 200, so a stop loss of 50 gives a contract of 10000.
	 * The method depends on userCurrentAmountRangeIndex already being set by the stop-loss step.
	 */
	private void prepareLeverageRule() {

		if (mLeverageContainer.getChildCount() > 0) {
			mLeverageContainer.removeAllViews();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1.0f;
		for (int i = 0; i < mRuleForex.availableLeverages.length; i++) {
			TextView temp = new TextView(this);
			temp.setText("1:" + mRuleForex.availableLeverages[i]);
			temp.setTag(i);
			temp.setLayoutParams(lp);
			temp.setTextColor(Color.BLACK);
			temp.setTypeface(null, Typeface.BOLD);
			temp.setGravity(Gravity.CENTER);
			if (mRuleForex.availableLeverages[i].equals(String.valueOf(mRuleForex.defaultLeverage))) {
				paintLeverage(temp);
			}
			if (i != mRuleForex.availableLeverages.length - 1) {
				temp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.leverage_separator_icon, 0);
			}
			temp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					paintLeverage(v);
					prepareCurrentTextViewLeverages(v);
				}
			});
			mLeverageContainer.addView(temp);
		}
		if (mRuleForex.defaultLeverage.contains("null")) {
			paintLeverage(mLeverageContainer.getChildAt(mRuleForex.availableLeverages.length - 1));
			mCurrentLeverage = mRuleForex.availableLeverages[mRuleForex.availableLeverages.length - 1];
		} else {
			mCurrentLeverage = mRuleForex.defaultLeverage;
		}

		mCurrentContract = FormaterManager.moneyFormater.format(Integer.valueOf(mCurrentLeverage) * stopLossRangeInFloat(userCurrentAmountRangeIndex));
		mContractSizeText.setText(LanguageManager.getLanguageStringValue("contractSize") + ":" + mCurrentCustomerSign + mCurrentContract);
	}

	/**
	 * Highlight style for the chosen leverage; the other labels are reset by
	 * prepareCurrentTextViewLeverages.
	 */
	private void paintLeverage(View v) {
		((TextView) v).setBackgroundResource(R.drawable.black_button_bg);
		((TextView) v).setTextColor(Color.WHITE);
	}

	/**
	 * Resets every other label to unhighlighted and sets the tapped label's leverage and contract
	 * size. With only one label the loop body never runs, so the values set by prepareLeverageRule
	 * stay.
	 */
	private void prepareCurrentTextViewLeverages(View v) {
		for (int i = 0; i < mLeverageContainer.getChildCount(); i++) {
			if ((int) v.getTag() != i) {
				mLeverageContainer.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
				((TextView) mLeverageContainer.getChildAt(i)).setTextColor(Color.BLACK);
				mCurrentLeverage = mRuleForex.availableLeverages[(int) v.getTag()];

				mCurrentContract = FormaterManager.moneyFormater.format(Integer.valueOf(mCurrentLeverage) * stopLossRangeInFloat(userCurrentAmountRangeIndex));
				mContractSizeText.setText(LanguageManager.getLanguageStringValue("contractSize") + ":" + mCurrentCustomerSign + mCurrentContract);
			}
		}
	}

	/**
	 * Null and "null" rates are ignored.
	 */
	private void updateForexUI(String rate) {
		if (rate != null && !rate.equals("null")) {
			float pricingRate = Float.valueOf(rate);
			setSellBuyRate(pricingRate);
		}
	}

	/**
	 * Sell is the rate minus half the spread and buy is the rate plus half. Example: rate 1.2500
	 * with spread 0.0002 gives sell 1.2499 and buy 1.2501. The rate is kept in priceRate so
	 * take-profit changes can redraw before the next tick.
	 */
	private void setSellBuyRate(float pricingRate) {
		float sellResult = pricingRate - (Float.valueOf(mRuleForex.spread) / 2);
		setTailDigits(mSellBigRateText, sellResult);
		float buyResult = pricingRate + (Float.valueOf(mRuleForex.spread) / 2);
		setTailDigits(mBuyBigRateText, buyResult);
		setTakeProfitRate(sellResult, buyResult);
		setStopLossRate(sellResult, buyResult);
		setPipsValueRate(sellResult, buyResult);
		priceRate = pricingRate;
	}

	/**
	 * Take-profit rates move in the trade's favour by the take profit's share of the contract,
	 * then outward by half a spread. Example: take profit 150, contract 10000 and buy 1.2501 give
	 * 1.015*1.2501 + 0.0001 = 1.2689515; sell 1.2499 gives 0.985*1.2499 - 0.0001 = 1.2310515. The
	 * values also go to an open confirmation dialog.
	 */
	private void setTakeProfitRate(float sellPricingRate, float buyPricingRate) {
		float buyResult = ((mCurrentTakeProfit / Float.valueOf(mCurrentContract)) + 1) * buyPricingRate + (Float.valueOf(mRuleForex.spread) / 2);
		mTakeProfitRightText.setText(setTailDigitsWithoutSize(buyResult));
		float sellResult = (1 - (mCurrentTakeProfit / Float.valueOf(mCurrentContract))) * sellPricingRate - (Float.valueOf(mRuleForex.spread) / 2);
		mTakeProfitLeftText.setText(setTailDigitsWithoutSize(sellResult));
		if (tradeDialog != null) {
			tradeDialog.updateConfirmDialogTakeProfitRate(setTailDigitsWithoutSize(sellResult), setTailDigitsWithoutSize(buyResult), sellPricingRate, buyPricingRate);
		}
	}

	/**
	 * Stop-loss rates move against the trade: the buy side is (1 - stopLoss/contract)*buy + half
	 * spread and the sell side is (1 + stopLoss/contract)*sell - half spread. Example: stop loss
	 * 100 and contract 10000 give 0.99*1.2501 + 0.0001 = 1.237699 and 1.01*1.2499 - 0.0001 =
	 * 1.262299.
	 */
	private void setStopLossRate(float sellPricingRate, float buyPricingRate) {
		float buyResult = (1 - (mCurrentStoploss / Float.valueOf(mCurrentContract))) * buyPricingRate + (Float.valueOf(mRuleForex.spread) / 2);
		mStopLossRateRightText.setText(setTailDigitsWithoutSize(buyResult));
		float sellResult = ((mCurrentStoploss / Float.valueOf(mCurrentContract)) + 1) * sellPricingRate - (Float.valueOf(mRuleForex.spread) / 2);
		mStopLossRateLeftText.setText(setTailDigitsWithoutSize(sellResult));
		if (tradeDialog != null)
			tradeDialog.updateConfirmDialogStopLossRate(setTailDigitsWithoutSize(sellResult), setTailDigitsWithoutSize(buyResult));
	}
	private void setPipsValueRate(float sellPricingRate, float buyPricingRate) {
		// Pip value is the contract times one pip (10^-pipTailDigits) divided by the price.
		// Example: contract 1000, 4 digits, price 1.25 gives 0.08. The buy label (right) shows the
		// buy-side value, the sell label (left) the sell-side value.
		float pipsValueRight = (float) (Float.valueOf(mCurrentContract) * (1 / Math.pow(10, myAsset.pipTailDigits)))/buyPricingRate;
		float sellResult = (float) (Float.valueOf(mCurrentContract) * (1 / Math.pow(10, myAsset.pipTailDigits)))/sellPricingRate;
		String formatted = FormaterManager.moneyFormater.format(sellResult);

		mPipsValueRightText.setText(mCurrentCustomerSign+FormaterManager.moneyFormater.format(pipsValueRight));
		mPipsValueLeftText.setText(mCurrentCustomerSign + formatted);


	}
	/**
	 * Sets the rate with its last digits enlarged 1.5 times: the last 3 characters when tailDigits
	 * is 3 or more, the last tailDigits characters for 1 or 2, and the last character for 0.
	 * Example: "1.25013" with tailDigits 5 enlarges "013". A zero value leaves the label
	 * unchanged.
	 */
	private void setTailDigits(TextView currentText, float value) {
		if (value != 0 && bigRateView != null && !bigRateView.equals("")) {
			String newRate = bigLableViewFormater.format(value);
			SpannableString text = new SpannableString(newRate);
			if (Integer.valueOf(mRuleForex.tailDigits) >= 3) {
				text.setSpan(new RelativeSizeSpan(1.5f), text.length() - 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (Integer.valueOf(mRuleForex.tailDigits) > 0) {
				text.setSpan(new RelativeSizeSpan(1.5f), text.length() - Integer.valueOf(mRuleForex.tailDigits), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				text.setSpan(new RelativeSizeSpan(1.5f), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			currentText.setText(text);
		}
	}

	/**
	 * Builds the same span, but String.valueOf returns only the characters, so the result is the
	 * formatted rate as plain text.
	 */
	private String setTailDigitsWithoutSize(float value) {


		String newRate = bigLableViewFormater.format(value);
		SpannableString text = new SpannableString(newRate);
		if (Integer.valueOf(mRuleForex.tailDigits) >= 3) {
			text.setSpan(new RelativeSizeSpan(1.5f), text.length() - 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (Integer.valueOf(mRuleForex.tailDigits) > 0) {
			text.setSpan(new RelativeSizeSpan(1.5f), text.length() - Integer.valueOf(mRuleForex.tailDigits), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			text.setSpan(new RelativeSizeSpan(1.5f), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}


		return String.valueOf(text);
	}

	/**
	 * Adds the conversion pair to the stream list under "asset_<id>"; its rate reaches
	 * updateContractAssetView.
	 */
	protected void prepareAssetContractForStream(int assetID) {
		contractAssetID = assetID;

		streamJSONassets.put("asset_" + assetID);

	}

	/**
	 * Pager adapter keyed by asset id: each page position maps to one entry of localAssetIDs.
	 */
	class TradeViewPagerAdapter extends MyFragmentStatePagerAdapter {


		public TradeViewPagerAdapter(FragmentManager fm, ArrayList<Integer> values) {
			super(fm, values);
		}


		public int getAssetIDByPos(int position) {
			return values.get(position);
		}

		@Override
		public Fragment createFragment(int position) {

			// New pages start with the current max-profit percent; later changes reach them
			// through updatePayoutAdapter.
			return ForexOptionFragment.newInstance(values.get(position),mCurrentMaxProfit);
		}
	}
	/**
	 * Carries the values of one order into PositionsParser.parseOpenPositionNewPlatformResponse;
	 * currency is read from DataManager when the object is built.
	 */
	public class DataHelperClass{

		private RuleForex ruleForex;
		private String ruleForexId,contract;
		private String investment,takeProfit,rate;
		private ArrayList takeprofitArray;
		private String takeprofitRate;
		private String stopLossRate;
		private String currency;




		public String getCurrency() {
			return currency;
		}

		public DataHelperClass(RuleForex ruleForex, String contract, String investment, String takeProfit, String rate,String takProfitRate,String stopLossRate) {
			this.ruleForex = ruleForex;
			this.ruleForexId = ruleForexId;
			this.contract = contract;
			this.investment = investment;
			this.takeProfit = takeProfit;
			this.rate = rate;
			// Holds the activity's take-profit list object itself, so later rebuilds of
			// mTakeProfitArray show through here.
			this.takeprofitArray = mTakeProfitArray;
			this.takeprofitRate = takProfitRate;
			this.stopLossRate = stopLossRate;

			currency = DataManager.getCustomerCurrency();
		}

		public String getRuleForexId() {
			return ruleForexId;
		}

		public String getContract() {
			return contract;
		}

		public String getInvestment() {
			return investment;
		}

		public String getTakeProfit() {
			return takeProfit;
		}

		public String getRate() {
			return rate;
		}
		public String getStopLossRate(){return stopLossRate;}
		public String getTakeProfitRate(){return takeprofitRate;}

		public RuleForex getRuleForex() {
			return ruleForex;
		}
	}
}
