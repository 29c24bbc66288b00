/*
 * Drives the sixty-second trading screen: a pager of assets, an investment and expiry picker,
 * payout and protected-amount figures, and a strip of per-position countdown timers that can be
 * expanded into a large view. Switching pages runs refreshPageSelection, which takes the asset's
 * first sixty-second rule, resets the amount and expiry choice and restarts rate streaming. The
 * amount, the expiry index and the rule are shared fields that calculateValuesForAssetSixtySecond
 * reads to recompute the figures. A put or call goes through a token check, a confirmation dialog
 * and openSixtySecondPosition, after which the open-position list is reloaded and a timer is
 * created. When a timer ends, the server is polled every three seconds, up to five times, for the
 * win, loss or tie result.
 */
package com.ellebex.net;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.RuleSixtySecond;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.drawers.PositionTimerView;
import com.ellebex.net.drawers.SixtySecondSmallView;
import com.ellebex.net.drawers.SixtySecondViewManager;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.fragments.SixtySecondPosFragment;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.SoundManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SixtySecondTradeActivity extends BaseTradeActivity implements
        SixtySecondSmallView.TimerFinishCallback, PositionTimerView.TimerClickListener, View.OnClickListener {

    /**
     * Owns the small timers and the large expanded timer. It is created in
     * prepareViewForSixtySecondTrade, so it is still null for anything that runs earlier in
     * onCreate, which is why several callers check it.
     */
    protected SixtySecondViewManager sixtySecondViewManager;
    protected LinearLayout sixtySecondsSmallViewsHolder,
            timersExpandedInfoHolder, largeTimerHolder;
    protected TextView TECname, TECentryrate, TECinvestment, TECpayout;
    protected ImageView TEicon;
    protected TextView assetNameView, profitRiskView;
    /**
     * Touch coordinates saved on ACTION_DOWN and ACTION_UP, compared in checkIfSwipeGestureOccured
     * to classify swipes on the expanded timer view.
     */
    protected float downX, downY, upX, upY;
    /**
     * Compared against raw MotionEvent coordinates, so the threshold is in pixels, not dp: a
     * 100-pixel move is not a swipe, a 101-pixel move is.
     */
    protected static final int MIN_SWIPE_DISTANCE = 100;

    protected HorizontalScrollView horizontalSixtyTimersScrollView;

    /**
     * Chosen expiry in seconds, kept as a string. It is parsed with Integer.valueOf for the pager
     * fragments and for the expiry time shown after opening, and it is the key into the profit and
     * loss multiplier maps.
     */
    protected String sixtySecondExpiryTime;
    /**
     * First sixty-second rule of the current asset, supplying the server amount range, the profit
     * and loss percentages and the ids sent when opening a position. While it is null, the amount
     * and payout code does nothing.
     */
    protected RuleSixtySecond ruleSixtySecond;

    protected AlertDialog investmentPickerDialog = null;
    protected AlertDialog timePickerDialog = null;
    /**
     * Index into whichever amount list is in use. The plus and minus buttons move it, and each
     * picker choice or page change overwrites it.
     */
    protected int userCurrentAmountRangeIndex = -1;
    /**
     * Forces the amount picker to be rebuilt the next time it opens. It is set on resume and on
     * page change because the amount list depends on the asset's rule and the customer's currency.
     */
    protected boolean recreateAmountPickerDialog = true;

    protected ViewPager tradePager;
    protected TradeViewPagerAdapter myTradeViewPager;
    /**
     * Asset ids in pager order, copied from DataManager.assetsCurrenltyInView in onCreate; the
     * adapter maps a page index to one of these ids.
     */
    protected ArrayList<Integer> localAssetIDs = new ArrayList<Integer>();
    /**
     * Index into expiryTimes of the chosen expiry. It is reset to 0 on every page change because
     * the filtered list can be shorter for the new asset.
     */
    private int itemCount = 0;
    /**
     * Expiry choices in seconds as strings, rebuilt by getminSixtySec from the configured list
     * filtered by the asset's minimum expiry.
     */
    protected ArrayList expiryTimes = new ArrayList();

    /**
     * Number of status polls after a timer ends. With SIXTY_SEC_STATUS_CHECK_DELAY of 3000 ms this
     * gives at least 15 seconds before the timer is removed.
     */
    protected static final int NUM_OF_REPEATS_FOR_POSITION_STATUS_CHECK = 5;
    protected static final int SIXTY_SEC_STATUS_CHECK_DELAY = 3000;

    @Override
    public void onStart() {
        super.onStart();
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
        // The app event logger is activated only when the configured app id matches the one
        // bundled in the app's resources.
        if(AppConfigAndVars.configData.faceBookAppID != null && AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id)))
            FaceBookManager.activateFBAppLogger(this);

        // The amount list may have changed while paused, so the picker is rebuilt on its next use.
        recreateAmountPickerDialog = true;
        if (sixtySecondViewManager != null) {
            // Timers are cleared and recreated from DataManager.openPositionsSixtySecList so that
            // positions opened or closed while paused are shown correctly.
            sixtySecondViewManager.clearAll();
            sixtySecondViewManager.startUpdatingViews();
            checkForSixtySecondOpenPositions(DataManager.openPositionsSixtySecList);
        }
        horizontalSixtyTimersScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        // When the first asset is on page 0, setCurrentItem(0) leaves the pager on the page it is
        // already on, so ViewPager reports no selection and the refresh is done here instead.
        // Setting the index to -1 keeps later resumes from repeating it.
        if (firstPickedPageIndex == 0) {
            refreshPageSelection(0);
            firstPickedPageIndex = -1;
        }
        // On the first resume after creation the flag is only cleared; on every later resume
        // streaming for the current asset is prepared and restarted.
        if (!isActivityFirstCreated) {
            prepareAssetForStreamSixtySec();
            startAssetsStreaming();
        } else
            isActivityFirstCreated = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops timer view updates while the screen is hidden; onResume restarts them.
        if (sixtySecondViewManager != null)
            sixtySecondViewManager.stopUpdatingViews();
        // The expanded timer view is closed so that the screen always resumes in its collapsed
        // layout.
        if (islargeTimerViewOn)
            closeExpandedTimerView();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentGameType = DataManager.currentProductType;
        // Builds the pager's asset list and finds the page of the asset the screen was opened
        // with. If that id occurs more than once, the last match wins; if it never occurs,
        // firstPickedPageIndex keeps the value it already had.
        localAssetIDs.clear();
        for (int i = 0; i < DataManager.assetsCurrenltyInView.size(); i++) {
            if (DataManager.assetsCurrenltyInView.get(i).id == myAsset.id)
                firstPickedPageIndex = i;
            localAssetIDs.add(DataManager.assetsCurrenltyInView.get(i).id);
        }
        actionTitle.setText(LanguageManager
                .getLanguageStringValue("sixtySec"));
        bottomTitle3.setText(LanguageManager
                .getLanguageStringValue("protectedAmount"));
        imageIconView2.setImageResource(R.drawable.protected_amount_icon);

        // Starts from the inherited amount; it is replaced once a rule is applied in
        // prepareViewForSixtySecondTrade.
        investmentAmountEditText.setText(String.valueOf(userInvestmentAmount.floatValue()));
        investmentAmountEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createInvestmentAmountPickerDialog();
            }
        });
        // With no input type and no touch focus the soft keyboard never opens, so the amount can
        // only be chosen from the picker that the click listener opens.
        investmentAmountEditText.setInputType(InputType.TYPE_NULL);
        investmentAmountEditText.setFocusableInTouchMode(false);

        // Views are bound before the pager is set up because a page selection writes the amount
        // field and the figures. The timer manager is created only afterward in
        // prepareViewForSixtySecondTrade, so until then refreshPageSelection skips its timer
        // rebuild.
        initSixtySecondExpandableViewsAndLays();
        initPagerSwaperView();
        prepareViewForSixtySecondTrade();

        // LayoutTransition exists from API 11. On API 17 and above the CHANGING animation is
        // turned off, so only appearing and disappearing timers are animated.
        if (Build.VERSION.SDK_INT > 10) {
            LayoutTransition layoutTransition = new LayoutTransition();
            if (Build.VERSION.SDK_INT > 16)
                layoutTransition
                        .disableTransitionType(LayoutTransition.CHANGING);
            sixtySecondsSmallViewsHolder.setLayoutTransition(layoutTransition);
        }
        assetInfoBanner.setBackgroundResource(R.drawable.asset_info_sixty_label_bg);
    }

    @Override
    void initiateViewsWithProperTextLanguage() {
        super.initiateViewsWithProperTextLanguage();

        // Labels come from LanguageManager keys, so they follow the language chosen in the app
        // rather than Android string resources.
        putButtonTitle.setText(LanguageManager
                .getLanguageStringValue("put"));
        callButtonTitle.setText(LanguageManager
                .getLanguageStringValue("call"));

        // These titles belong to the expanded timer info panel.
        TextView title = (TextView) findViewById(R.id.entryRateTitleView1);
        title.setText(LanguageManager
                .getLanguageStringValue("entryRate"));
        title = (TextView) findViewById(R.id.investmentTitleView4);
        title.setText(LanguageManager
                .getLanguageStringValue("investment"));
        title = (TextView) findViewById(R.id.payoutTitleView4);
        title.setText(LanguageManager.getLanguageStringValue("payout"));
        timeTitleView.setText(LanguageManager
                .getLanguageStringValue("expiryTime"));
    }

    @Override
    protected void updateContractAssetView(String rate) {
        // do nothing for sixty sec
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initPagerSwaperView() {
        // The adapter is given the localAssetIDs list itself, so its page-to-asset mapping follows
        // that list.
        myTradeViewPager = new TradeViewPagerAdapter(getSupportFragmentManager(),
                localAssetIDs);
        tradePager = (ViewPager) findViewById(R.id.productsPager);
        // On API 12 and above the pager is drawn into a hardware layer, which makes page swiping
        // cheaper to render.
        if (Build.VERSION.SDK_INT > 11)
            tradePager
                    .setLayerType(View.LAYER_TYPE_HARDWARE, null);
        tradePager.setAdapter(myTradeViewPager);
        tradePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                refreshPageSelection(arg0);
            }
        });
        // Page 0 produces no selection event here; onResume refreshes that case.
        tradePager.setCurrentItem(firstPickedPageIndex);
    }


    private void refreshPageSelection(int pageIndex) {
        // The previous asset is removed from streaming before myAsset changes, so afterward only
        // the newly selected asset is streamed.
        hideSmallGraphLoadingDialog();
        removeAssetsFromStreaming();

        assestID = myTradeViewPager.getAssetIDByPos(pageIndex);
        myAsset = DataManager.getAsset(assestID);
        // Assets without sixty-second rules get nothing beyond the streaming removal above. If the
        // rule list exists but is empty, the previous asset's rule stays in ruleSixtySecond.
        if (myAsset.ruleSixtySeconds != null) {
            if (myAsset.ruleSixtySeconds.size() > 0)
                ruleSixtySecond = myAsset.ruleSixtySeconds.get(0);
            // itemCount is reset before any calculation because profit() reads
            // expiryTimes.get(itemCount) after rebuilding that list for the new asset.
            itemCount = 0;
            // The configured default amount index is used unless it is -1, in which case the first
            // amount is chosen.
            getProperValueFromSixtySecInvestRange(AppConfigAndVars.configData.sixtySecondDefaultSelectedOptions != -1 ? AppConfigAndVars.configData.sixtySecondDefaultSelectedOptions : 0);
            calculateValuesForAssetSixtySecond();
            if (sixtySecondViewManager != null) {
                // Only the current asset's timers are shown, so they are cleared and rebuilt for
                // the new asset.
                sixtySecondViewManager.clearAll();
                checkForSixtySecondOpenPositions(DataManager.openPositionsSixtySecList);
            }

            prepareAssetForStreamSixtySec();
            smallDynamicGraph.resetDigit(myAsset.tailDigits);
            // Graph history is fetched for the mode currently shown; in candle mode the indicator
            // checks are also cleared.
            if (isCandleMode) {
                getAssetCandleGraphHistoryForSmallGraphData(assestID);
                indicatorsDialog.removeAllChecks();
            } else
                getAssetGraphHistoryForSmallGraphData(assestID);
            startAssetsStreaming();
            // The amount list depends on the new rule, so the picker must be rebuilt.
            recreateAmountPickerDialog = true;
            indicatorsDialog.setRemovedByRefresh(false);
        }
    }

    private void initSixtySecondExpandableViewsAndLays() {
        sixtySecondsSmallViewsHolder = (LinearLayout) findViewById(R.id.sixtySecondsTimersHolderView);
        timersExpandedInfoHolder = (LinearLayout) findViewById(R.id.infoholder);
        largeTimerHolder = (LinearLayout) findViewById(R.id.largeTimerHolder);

        TECname = (TextView) findViewById(R.id.TECname);
        TECentryrate = (TextView) findViewById(R.id.TECentryrate);
        TECinvestment = (TextView) findViewById(R.id.TECinvestment);
        TECpayout = (TextView) findViewById(R.id.TECpayout);

        TEicon = (ImageView) findViewById(R.id.TEsmallRateChangeIcon1);
    }

    private void addTouchListenerToTheExpandedViewIfNeeded() {
        // Nothing changes when no customer is signed in.
        if (DataManager.isCurrentActiveUserExist()) {
            // The swipe listener is installed only while the large timer is shown. When it is
            // closed the listener is set to null, so the container stops intercepting touches.
            if (islargeTimerViewOn)
                expandedViewContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touches reach the small graph only while the large view is off. The
                        // return value tells Android whether a swipe consumed the event.
                        if (!islargeTimerViewOn)
                            smallDynamicGraph.handleExternalTouchEvents(event);
                        return checkIfSwipeGestureOccured(event);
                    }
                });
            else
                expandedViewContainer.setOnTouchListener(null);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void prepareViewForSixtySecondTrade() {
        int screenWidth;
        // Display.getSize does not exist before API 13, so the older getWidth is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }
        // the large timer takes 75% of the screen width
        sixtySecondViewManager = new SixtySecondViewManager(this,
                sixtySecondsSmallViewsHolder, largeTimerHolder,
                (int) (screenWidth * 0.75));

        sixtySecondViewManager
                .setOnInnerCloseRequestListener(new SixtySecondViewManager.CloseViewCallback() {
                    @Override
                    public void onCloseRequest() {
                        closeExpandedTimerView();
                    }
                });
        // The scroll is posted to the scroll view's message queue, so it runs after the current
        // layout work instead of inside the callback.
        sixtySecondViewManager
                .setOnScrollRequestCallback(new SixtySecondViewManager.ScrollCallback() {
                    @Override
                    public void onScrollRequest(final int scrollValue) {
                        horizontalSixtyTimersScrollView
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        horizontalSixtyTimersScrollView
                                                .scrollTo(scrollValue, 0);
                                    }
                                });
                    }
                });
        // Status changes may arrive off the UI thread, so the field refresh is posted with
        // runOnUiThread and skipped once the activity is finishing.
        sixtySecondViewManager
                .setOnLargeSixtyViewStatusUpdateCallback(new SixtySecondViewManager.LargeSixtyViewStatusUpdateCallback() {
                    @Override
                    public void onStatusChanged(final String positionId) {
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateExpandedTimerDataFields(positionId);
                                }
                            });
                        }
                    }
                });
        // Both the picker button and the right date area open the expiry picker through onClick.
        optionListPickerBt.setOnClickListener(this);
        rightDateViewLayout.setOnClickListener(this);
        // Builds the expiry list for the current asset. itemCount is still 0 here, so the first
        // allowed expiry becomes the default.
        getminSixtySec();

        // Falls back to the configured default expiry when the list is empty.
        if (expiryTimes != null && !expiryTimes.isEmpty())
            sixtySecondExpiryTime = (String) expiryTimes.get(itemCount);
        else
            sixtySecondExpiryTime = AppConfigAndVars.configData.sixtyExpiryTimeDefault;
        optionSpinnertextView.setText(sixtySecondExpiryTime + " "
                + LanguageManager.getLanguageStringValue("seconds"));
        // The first amount is applied here; refreshPageSelection later applies the configured
        // default index.
        getProperValueFromSixtySecInvestRange(0);
        calculateValuesForAssetSixtySecond();
    }

    /**
     * Writes the amount at the given index into the text field and userInvestmentAmount, and
     * records the index. A non-empty configured map supplies the customer currency's list, falling
     * back to the rule's server list when that list lacks the index; a null map goes through
     * multiplyerCurrency; a non-null but empty map leaves the value null, which gives 0. Example:
     * with a currency list ["10","25","50"], index 1 gives 25, while index 5 reads
     * ruleSixtySecond.amountRange[5].
     */
    private void getProperValueFromSixtySecInvestRange(int index) {
        if (ruleSixtySecond != null) {
            String rangeValue = null;
            if (AppConfigAndVars.configData.sixtySecAmmountRange != null) {
                if(!AppConfigAndVars.configData.sixtySecAmmountRange.isEmpty()) {
                    ArrayList<String> values = AppConfigAndVars.configData.sixtySecAmmountRange.get(DataManager.getCustomerCurrency());
                    if (values != null && values.size() > index)
                        rangeValue = AppConfigAndVars.configData.sixtySecAmmountRange.get(DataManager.getCustomerCurrency()).get(index);
                    else
                        rangeValue = ruleSixtySecond.amountRange[index]; //if some of the values are missing fill from server.
                }
            }else
                rangeValue = multiplyerCurrency(index);

            // The index is recorded even when the value came out null, so the plus and minus
            // buttons continue from it.
            userCurrentAmountRangeIndex = index;
            if (rangeValue != null) {
                // Spaces around a configured value are trimmed because the BigDecimal constructor
                // rejects them.
                rangeValue = rangeValue.trim();
                investmentAmountEditText.setText(rangeValue);
                userInvestmentAmount = new BigDecimal(rangeValue);
            } else {
                investmentAmountEditText.setText("0");
                userInvestmentAmount = new BigDecimal(0);
            }
        }
    }

    /**
     * Returns the rule's amount at the index, scaled by the customer currency's multiplier when
     * multipliers are enabled and one is configured for that currency. Example: multiplier "2" and
     * amount "50" give 100, formatted by moneyFormater; with no multiplier for the currency the
     * raw "50" is returned.
     */
    private String multiplyerCurrency(int index){
        String rangeValue;
        if(AppConfigAndVars.configData.IssixtySecondsMultipliers){
            if(AppConfigAndVars.configData.sixtySecondCurrencyMultipliers.get(DataManager.getCustomerCurrency())!=null){
                float num = Float.valueOf(AppConfigAndVars.configData.sixtySecondCurrencyMultipliers.get(DataManager.getCustomerCurrency())) * Float.valueOf(ruleSixtySecond.amountRange[index]);
                rangeValue = String.valueOf(FormaterManager.moneyFormater.format(num));
            }
            else
                rangeValue = ruleSixtySecond.amountRange[index];
        }
        else
            rangeValue = ruleSixtySecond.amountRange[index];

        return rangeValue;
    }


    /**
     * Recomputes the payout and the protected amount from the text in the amount field and the
     * rule's percentages. The payout is the amount plus the profit percentage of it; the protected
     * amount is (100 − loss) percent of it. Example: amount 25, profit 70 and loss 10 give a
     * payout of 25 + 17.5 = 42.5 and a protected amount of 22.5.
     */
    private void calculateValuesForAssetSixtySecond() {
        if (ruleSixtySecond != null) {
            // Every character except digits and dots is stripped, so a currency sign or a grouping
            // comma does not break parsing: "$1,000.50" becomes "1000.50".
            String temp = investmentAmountEditText.getText().toString().replaceAll("[^\\d.]", "");
            if(temp.length() > 1 && temp.startsWith(".")) // drop a leading "." left in the edit text
                temp = temp.substring(1, temp.length());

            // An empty field counts as a zero investment, so both figures become zero.
            if(temp.equals(""))
                userInvestmentAmount = new BigDecimal(0);
            else
                userInvestmentAmount = new BigDecimal(temp);
            // profit() runs before loss() and, with multipliers on, refreshes
            // sixtySecondExpiryTime first, so loss() reads the same expiry.
            BigDecimal profitPercentage = new BigDecimal(profit());
            profitPercentage = profitPercentage.multiply(userInvestmentAmount);
            // Dividing by 100 always gives a terminating decimal, so BigDecimal.divide without a
            // scale does not throw here.
            profitPercentage = profitPercentage.divide(new BigDecimal(100));
            profitPercentage = profitPercentage.add(userInvestmentAmount);
            // The "BitCOin" currency gets five decimal places in the payout and other currencies
            // get the money format; the protected amount always uses the money format.
            if(DataManager.getCustomerCurrency().equals("BitCOin"))  payOutValue = FormaterManager.decimalPointFiveFormater.format(profitPercentage.floatValue());
            else payOutValue = FormaterManager.moneyFormater.format(profitPercentage.floatValue());
            bottomTitle2.setText(DataManager.getCustomerCurrencySign() + payOutValue);
            BigDecimal lossPercentage = new BigDecimal(100);
            lossPercentage = lossPercentage.subtract(new BigDecimal(loss()));
            lossPercentage = lossPercentage.multiply(userInvestmentAmount);
            lossPercentage = lossPercentage.divide(new BigDecimal(100));
            bottomTitle4.setText(DataManager.getCustomerCurrencySign() + FormaterManager.moneyFormater.format(lossPercentage.floatValue()));
        }
    }

    /**
     * Returns the loss percentage as a string. With multipliers on, the rule's loss is scaled by
     * the multiplier for the current expiry and truncated: loss 15 with multiplier 1.1 gives 16.5,
     * which becomes 16. The map lookup uses sixtySecondExpiryTime as last set and does not refresh
     * it.
     */
    private String loss() {
        String sLossint;
        if(AppConfigAndVars.configData.IssixtySecondsMultipliers){
            float loss = Float.valueOf(ruleSixtySecond.loss);
            Integer per = (int) (loss * (Float.valueOf(AppConfigAndVars.configData.sixtySecondsLossMultipliers.get(String.valueOf(sixtySecondExpiryTime)))));
            sLossint = String.valueOf(per);
        }
        else
            sLossint = ruleSixtySecond.loss;
        return sLossint;

    }

    /**
     * Returns the profit percentage as a string. It first rebuilds expiryTimes, which also
     * rewrites the expiry label. With multipliers on, it re-reads the expiry at itemCount and
     * scales the rule's profit by that expiry's multiplier, rounding to the nearest integer:
     * profit 70 with multiplier 1.2 gives 84.
     */
    private String profit() {
        String sProfitint;
        getminSixtySec();
        if(AppConfigAndVars.configData.IssixtySecondsMultipliers){
            if (expiryTimes != null && !expiryTimes.isEmpty())
                sixtySecondExpiryTime = (String) expiryTimes.get(itemCount);
            else
                sixtySecondExpiryTime = AppConfigAndVars.configData.sixtyExpiryTimeDefault;
            float profit = Float.valueOf(ruleSixtySecond.profit);
            Integer per = Math.round(profit * Float.valueOf(AppConfigAndVars.configData.sixtySecondsProfitMultipliers.get(String.valueOf(sixtySecondExpiryTime))));
            sProfitint = String.valueOf(per);
        }
        else sProfitint = ruleSixtySecond.profit;
        return sProfitint;

    }

    /**
     * Adds a small timer for each open sixty-second position of the current asset that has none
     * yet. The existence check prevents duplicates when this runs again, as after reloading
     * positions. A null or empty list adds nothing.
     */
    private void checkForSixtySecondOpenPositions(
            ArrayList<Position> openPositionsSixtySecList) {
        if (openPositionsSixtySecList != null
                && !openPositionsSixtySecList.isEmpty())
            for (int i = 0; i < openPositionsSixtySecList.size(); i++) {
                Position position = openPositionsSixtySecList.get(i);
                if (position.sixtySeconds.equals("1")
                        && position.status.equals("open")
                        && position.assetId.equals(String.valueOf(myAsset.id))
                        && !sixtySecondViewManager
                        .isPositionTimerExist(position.id))
                    sixtySecondViewManager.createSixtySecondView(position.id,
                            this, this);
            }
    }

    /**
     * Opens the amount list dialog, building it only when none exists or
     * recreateAmountPickerDialog is set; otherwise the cached dialog is shown again if it is
     * hidden.
     */
    protected void createInvestmentAmountPickerDialog() {

        // With neither a server range nor a configured map there is nothing to list, so no dialog
        // opens.
        if ((ruleSixtySecond.amountRange == null || ruleSixtySecond.amountRange.length <= 0) && (AppConfigAndVars.configData.sixtySecAmmountRange == null || AppConfigAndVars.configData.sixtySecAmmountRange.isEmpty()))
            return;
        if (investmentPickerDialog == null
                || (investmentPickerDialog != null && recreateAmountPickerDialog)) {

            List<String> items = new ArrayList<String>();
            // The list is chosen with the same precedence as
            // getProperValueFromSixtySecInvestRange, so a tapped row index maps to the same amount
            // there. A non-null but empty map leaves the list empty.
            if (AppConfigAndVars.configData.sixtySecAmmountRange != null) {
                if(!AppConfigAndVars.configData.sixtySecAmmountRange.isEmpty()) {
                    items = AppConfigAndVars.configData.sixtySecAmmountRange.get(DataManager.getCustomerCurrency());
                    if (items == null || items.size() == 0) {
                        items = Arrays.asList(ruleSixtySecond.amountRange);
                    }
                }
            }else{
                items = Arrays.asList(ruleSixtySecond.amountRange);
                items = multiplyerCurrencyPickerCalc(items);
            }
            final CharSequence[] itemsCharSequence = items
                    .toArray(new CharSequence[items.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(LanguageManager.getLanguageStringValue("investmentAmount"));
            builder.setItems(itemsCharSequence,
                    new DialogInterface.OnClickListener() {
                        // The tapped index goes through the normal lookup rather than the row
                        // text, which keeps the index in step for the plus and minus buttons.
                        public void onClick(DialogInterface dialog, int item) {
                            getProperValueFromSixtySecInvestRange(item);
                            tradePager.invalidate();
                            investmentPickerDialog.dismiss();
                        }
                    });
            investmentPickerDialog = builder.create();
            investmentPickerDialog.show();
            // Clearing the flag lets later taps reuse this dialog until a resume or a page change
            // calls for a rebuild.
            recreateAmountPickerDialog = false;
        } else if (!investmentPickerDialog.isShowing())
            investmentPickerDialog.show();
    }

    /**
     * Builds the amount rows used when no configured map exists. The incoming list is replaced in
     * both branches, so the result depends only on the rule and the multiplier config. Example:
     * with currency multiplier 2 and rule amounts ["10","50"], other currencies get "20.0" and
     * "100.0", while "BitCOin" gets values formatted by moneyFormater.
     */
    private List<String> multiplyerCurrencyPickerCalc(List<String> itemlist) {
        if(AppConfigAndVars.configData.IssixtySecondsMultipliers && AppConfigAndVars.configData.sixtySecondCurrencyMultipliers.get(DataManager.getCustomerCurrency()) != null){
            itemlist = new ArrayList<String>();
            String currency = DataManager.getCustomerCurrency();
            for(int i=0; i<ruleSixtySecond.amountRange.length;i++) {
                float amountRangeString = Float.valueOf(AppConfigAndVars.configData.sixtySecondCurrencyMultipliers.get(currency)) * Float.valueOf(ruleSixtySecond.amountRange[i]);
                if((currency).equals("BitCOin"))
                    itemlist.add(String.valueOf(FormaterManager.moneyFormater.format(amountRangeString)));
                else itemlist.add(String.valueOf(amountRangeString));
            }
        }
        else itemlist = Arrays.asList(ruleSixtySecond.amountRange);
        return itemlist;
    }

    /**
     * Lists the allowed expiries. A choice updates the expiry and its index, relabels the picker,
     * recomputes the figures that depend on the expiry multiplier and notifies the pager, whose
     * createFragment reads the new expiry.
     */
    protected void createSixtySecTimePickerDialog() {
        if (expiryTimes != null && !expiryTimes.isEmpty() && expiryTimes.size() > 0) {

            final CharSequence[] itemsCharSequence = (CharSequence[]) expiryTimes
                    .toArray(new CharSequence[expiryTimes.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(LanguageManager
                    .getLanguageStringValue("expiryTime"));
            builder.setIcon(R.drawable.dialog_clock_icon);
            builder.setItems(itemsCharSequence,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The expiry and itemCount must change together, since profit()
                            // re-reads the expiry from expiryTimes at itemCount.
                            sixtySecondExpiryTime = (String) expiryTimes
                                    .get(item);
                            updateItemCount(item);
                            optionSpinnertextView.setText(sixtySecondExpiryTime
                                    + " "
                                    + LanguageManager
                                    .getLanguageStringValue("seconds"));
                            calculateValuesForAssetSixtySecond();
                            myTradeViewPager.notifyDataSetChanged();
                            if (timePickerDialog != null
                                    && timePickerDialog.isShowing())
                                timePickerDialog.dismiss();
                        }
                    });
            timePickerDialog = builder.create();
            timePickerDialog.show();
        }
    }

    @Override
    public void onTimerFinish(final String positionId) {
        sixtySecondViewManager.showLoadingProgressBar(positionId);
        askServerForWinLossStatus(positionId,
                NUM_OF_REPEATS_FOR_POSITION_STATUS_CHECK);
    }

    /**
     * Polls the result for one position, one attempt per call, each after a 3000 ms delay. Each
     * call passes repeatNum − 1 on, so starting at 5 gives attempts with repeat 4, 3, 2, 1 and 0.
     * A final status stops the chain; flipped, open, failed or empty replies schedule another
     * attempt while repeat is above 0. The attempt with repeat 0 always removes the position and
     * its timer. If the position is no longer in the local list, the chain stops without removing
     * anything.
     */
    protected void askServerForWinLossStatus(final String positionId,
                                             final int repeatNum) {
        final int repeat = repeatNum - 1;
        exectutionHandelr.postDelayed(new Runnable() {
            @Override
            public void run() {
                Position position = DataManager
                        .getOpenPositionByID(positionId);
                if (positionsAPIManager != null && position != null)
                    positionsAPIManager.getSinglePositionData(
                            position.id, new GeneralRestClient.DoneCallback() {
                                @Override
                                public void onDone(final RestResponse result) {
                                    class MyRunnable implements
                                            Runnable {
                                        @Override
                                        public void run() {

                                            // Marks that the UI-thread block has taken over. That
                                            // block schedules its own retry, so the generic retry
                                            // below is skipped and no second chain starts.
                                            boolean handledOnUi = false;
                                            if (result
                                                    .isValidResponse()) {

                                                StatusObj statusObj = BaseParser
                                                        .parseStatus(result
                                                                .getResponseString());
                                                if (statusObj.isConnectionSuccessful
                                                        && statusObj.isOperationStatusOK) {
                                                    final ArrayList<Position> pos = PositionsParser
                                                            .parseSixtyBinaryAllPositions(
                                                                    result.getResponseString());

                                                    if (!pos
                                                            .isEmpty()
                                                            && !isFinishing()) {
                                                        handledOnUi = true;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The first parsed position is taken as the one that
                                                                // was asked for.
                                                                if (!checkWinStatusAndUpdateTimerView(pos.get(0)))
                                                                    if (repeat > 0)
                                                                        askServerForWinLossStatus(
                                                                                positionId,
                                                                                repeat);
                                                            }
                                                        });
                                                    }
                                                }
                                            }

                                            if (!handledOnUi && repeat > 0 && !isFinishing())
                                                askServerForWinLossStatus(positionId, repeat);
                                            // On the last attempt the position and its timer are
                                            // removed whatever the outcome, so a timer never waits
                                            // indefinitely.
                                            if (repeat == 0) {
                                                // remove expired
                                                // position
                                                mLogger.printInfo("Remove expired sixty timer");
                                                if (!isFinishing())
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            removeExpierdSixtySecondFromOpenPositionsList(positionId);
                                                            sixtySecondViewManager
                                                                    .removeSmallSixtySecTimerFromView(positionId);

                                                        }
                                                    });
                                            }
                                        }
                                    }
                                    // Calling run() directly executes MyRunnable on the thread
                                    // that delivered the callback; no separate thread is started.
                                    new Thread(
                                            new MyRunnable()).run();
                                }
                            });
            }
        }, SIXTY_SEC_STATUS_CHECK_DELAY);
    }

    /**
     * Updates the timer for a final status and reports whether the result is final. Tie and win
     * refresh the balance, and win and loss play a sound; flipped and open return false so the
     * caller polls again. Any other status removes the timer and counts as final. For final
     * results the spinner is hidden and the position is dropped from the open list on the UI
     * thread.
     */
    protected boolean checkWinStatusAndUpdateTimerView(final Position position) {
        boolean orderCompleted = true;
        if (position.status.equals("tie")) {
            sixtySecondViewManager.setUserTieView(position.id);
            updateUserBalance();
        } else if (position.status.equals("won")) {
            SoundManager.playWonSound();
            sixtySecondViewManager.setUserWonView(position.id);
            updateUserBalance();
        } else if (position.status.equals("lost")) {
            SoundManager.playLostSound();
            sixtySecondViewManager.setUserLostView(position.id);
        } else if (position.status.equals("flipped")) {
            orderCompleted = false;
        } else if (position.status.equals("open")) {
            orderCompleted = false;
        } else
            sixtySecondViewManager.removeSmallSixtySecTimerFromView(position.id);
        if (orderCompleted) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sixtySecondViewManager.hideLoadingProgressBar(position.id);
                        removeExpierdSixtySecondFromOpenPositionsList(position.id);
                    }
                });
            }
        }
        return orderCompleted;
    }

    /**
     * Drops the position from the shared open list and shows the new count; callers remove the
     * timer view themselves.
     */
    private void removeExpierdSixtySecondFromOpenPositionsList(
            String positionId) {
        DataManager.removeOpenPositionByID(positionId);
        updateOpenPositionCounter(DataManager.openPositionsSixtySecList.size());

    }

    @Override
    public void onTimerClick(String positionId) {
        // The first tap opens the expanded layout and creates the large timer; later taps only
        // switch which timer it shows.
        if (!islargeTimerViewOn) {
            // The flag is set before openExpandedTimerView, so the swipe listener is installed
            // there.
            islargeTimerViewOn = true;
            openExpandedTimerView();
            sixtySecondViewManager.createBigSixtySecondView(positionId);
        }
        sixtySecondViewManager.updatePickedTimerView(positionId);
        updateExpandedTimerDataFields(positionId);

    }

    /**
     * Fills the expanded info panel from the locally stored position; an unknown id leaves the
     * fields as they were. Amounts get five decimals for "BitCOin" and one otherwise. The payout
     * shows winSum on a win, zero on a loss and the stake on a tie; any other status keeps the
     * previous payout text.
     */
    protected void updateExpandedTimerDataFields(String positionId) {
        Position position = DataManager.getOpenPositionByID(positionId);
        boolean isBitcoin = DataManager.getCustomerCurrency().equals("BitCOin");
        if (position != null) {
            // With forcedTranslateAssets set, the position name is used as a language key rather
            // than as display text.
            TECname.setText(AppConfigAndVars.configData.forcedTranslateAssets ? LanguageManager.getLanguageStringValue(position.name) : position.name);
            TECentryrate.setText(position.entryRate);
            TECinvestment.setText(DataManager.getCustomerCurrencySign() + (isBitcoin ? FormaterManager.decimalPointFiveFormater.format(Double.parseDouble(position.amount)) : FormaterManager.decimalPointOneFormater.format(Double.parseDouble(position.amount))));

            switch (position.currentPositionStatus) {
                case STATUS_WIN:
                    TECpayout.setText(DataManager.getCustomerCurrencySign() + (isBitcoin ? FormaterManager.decimalPointFiveFormater.format(Double.parseDouble(position.winSum)) : FormaterManager.decimalPointOneFormater.format(Double.parseDouble(position.winSum))));
                    break;
                case STATUS_LOSE:
                    TECpayout.setText(DataManager.getCustomerCurrencySign() + "0");
                    break;
                case STATUS_TIE:
                    TECpayout.setText(DataManager.getCustomerCurrencySign() + (isBitcoin ? FormaterManager.decimalPointFiveFormater.format(Double.parseDouble(position.amount)) : FormaterManager.decimalPointOneFormater.format(Double.parseDouble(position.amount))));
                    break;
                default:
                    break;
            }

            if (position.position.equals("call"))
                TEicon.setImageResource(R.drawable.call_small_icon);
            else if (position.position.equals("put"))
                TEicon.setImageResource(R.drawable.put_small_icon);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void openExpandedTimerView() {
        // While the large view covers the screen the disconnection notice is hidden;
        // closeExpandedTimerView shows it again if the stream is still disconnected.
        if(!StreamerManager.isConnected())
            networkErrorNotificator.hideNetworkErrorNotification();

        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        expandedViewContainer.setPadding(0, UtilityFunctions.pxFromDp(this, 8.0F), 0, 0);
        // Alpha 223 out of 255 makes the black backdrop about 87% opaque.
        ColorDrawable dr = new ColorDrawable(0xFF000000);
        dr.setAlpha(223);
        if (Build.VERSION.SDK_INT >= 16)
            expandedViewContainer.setBackground(dr);
        else
            expandedViewContainer.setBackgroundDrawable(dr);
        expandedViewContainer.setLayoutParams(lay);
        timersExpandedInfoHolder.setVisibility(View.VISIBLE);

        TECname.setVisibility(View.VISIBLE);
        userInfoSlider.setVisibility(View.GONE);
        addTouchListenerToTheExpandedViewIfNeeded();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void closeExpandedTimerView() {

        // Restores wrap_content sizing anchored between the top views and the bottom buttons,
        // undoing the match_parent height set when the view was opened.
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lay.addRule(RelativeLayout.BELOW, topViewsContainer.getId());
        lay.addRule(RelativeLayout.ABOVE, bottomButtonContainer.getId());
        expandedViewContainer.setPadding(0, 0, 0, 0);
        expandedViewContainer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        expandedViewContainer.setLayoutParams(lay);
        timersExpandedInfoHolder.setVisibility(View.GONE);
        topViewsContainer.invalidate();
        userInfoSlider.setVisibility(View.VISIBLE);
        TECname.setVisibility(View.GONE);
        // The flag is cleared before addTouchListenerToTheExpandedViewIfNeeded, so the swipe
        // listener is removed.
        islargeTimerViewOn = false;
        sixtySecondViewManager.removeAllWhitePointersFromTimers();
        sixtySecondViewManager.removeBigSixtySecondView();
        if(!StreamerManager.isConnected())
            networkErrorNotificator.showNetworkErrorNotificationNotActive();
        addTouchListenerToTheExpandedViewIfNeeded();
    }

    /**
     * A right-to-left swipe moves to the previous timer and a left-to-right swipe to the next; the
     * panel then shows the position whose id the manager returns.
     */
    public void onRightToLeftSwipe() {
        if (sixtySecondViewManager != null) {
            String positionId = sixtySecondViewManager.swapToPreviousTimerView();
            updateExpandedTimerDataFields(positionId);
        }
    }

    public void onLeftToRightSwipe() {
        if (sixtySecondViewManager != null) {
            String positionId = sixtySecondViewManager.swapToNextTimerView();
            updateExpandedTimerDataFields(positionId);

        }

    }

    /**
     * Any vertical swipe closes the expanded view.
     */
    public void onTopToBottomSwipe() {
        if (sixtySecondViewManager != null)
            closeExpandedTimerView();
    }

    public void onBottomToTopSwipe() {
        if (sixtySecondViewManager != null)
            closeExpandedTimerView();
    }

    @Override
    public void onBackPressed() {
        // Back closes the expanded timer first; only when the view is collapsed does it leave the
        // screen.
        if (islargeTimerViewOn) {
            if (sixtySecondViewManager != null)
                closeExpandedTimerView();
        } else
            super.onBackPressed();
    }

    /**
     * Returns true when the event is consumed: every ACTION_DOWN, and an ACTION_UP that completes
     * a swipe. Moves, cancels and short releases return false. Horizontal movement is checked
     * before vertical. Example: down at x 300 and up at x 150 give deltaX 150, which is over 100
     * and positive, so onRightToLeftSwipe runs.
     */
    protected boolean checkIfSwipeGestureOccured(MotionEvent event) {
        boolean ret = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();

                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // swipe horizontal?
                if (Math.abs(deltaX) > MIN_SWIPE_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        onLeftToRightSwipe();
                        break;
                    }
                    if (deltaX > 0) {
                        onRightToLeftSwipe();
                        break;
                    }
                }else if (Math.abs(deltaY) > MIN_SWIPE_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        onTopToBottomSwipe();
                        break;
                    }
                    if (deltaY > 0) {
                        onBottomToTopSwipe();
                        break;
                    }
                }
                // no swipe: fall through

            default:
                ret = false;
        }
        return ret;
    }

    @Override
    protected void onStreamerDisconectDo() {
        super.onStreamerDisconectDo();
        // Timers drop their rate-based colouring while no rates arrive.
        if (sixtySecondViewManager != null)
            sixtySecondViewManager.setTimersColorToNeutral();
    }

    @Override
    protected void onStreamDo(String rate) {
        super.onStreamDo(rate);
        // Each streamed rate re-evaluates every timer against the new rate level.
        if (sixtySecondViewManager != null && rate != null)
            sixtySecondViewManager.updateAllTimersAccordingToNewRateLevel(rate);
    }

    @Override
    protected void setLocalPut() {
        super.setLocalPut();
        // The position is attempted only with a valid token; otherwise the user is sent back to
        // login. The flag passed on is true for put and false for call.
        AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() {
            @Override
            public void onExecute(boolean ifSucceed) {
                if (ifSucceed)
                    setSixtySecondPosition(true);
                else
                    exitToLoginScreen();
            }
        });
    }

    @Override
    protected void setLocalCall() {
        super.setLocalCall();
        AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() {
            @Override
            public void onExecute(boolean ifSucceed) {
                if (ifSucceed)
                    setSixtySecondPosition(false);
                else
                    exitToLoginScreen();
            }
        });
    }

    /**
     * Locks put and call and shows the confirmation dialog. The position is opened at once, unless
     * the pre-confirmation list contains "sixtySec": then only the click is reported, and
     * onPreConfirmationApproveButton opens the position. The buttons reopen on either
     * pre-confirmation button or when the open request returns.
     */
    private void setSixtySecondPosition(final boolean isPut) {
        lockButtons();
        tradeDialog = new ConfirmationPositionDialog(this,
                myAsset, payOutValue, userInvestmentAmount.floatValue(),
                optionSpinnertextView.getText().toString(), isPut,
                currentRateValue, "sixtySec",
                new ConfirmationPositionDialog.TradeDialogCallbacks() {
                    @Override
                    public void onCancelButton(String positionID) {
                        // Cancelling after a position was opened asks the server to cancel it, and
                        // the dialog shows progress until the reply arrives.
                        tradeDialog.showOptionProcessingView();
                        cancelPosition(positionID);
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

        if (!AppConfigAndVars.configData.preConfirmationPopUp
                .contains("sixtySec"))
            takePosition(isPut);
        else
            clickedAssetsRequest(isPut);
    }

    private void clickedAssetsRequest(boolean isPut) {
        String positioncall = isPut ? "put" : "call";
        // Sends the asset id together with its negation, for example "42" and "-42", plus the
        // chosen side.
        positionsAPIManager.clickedAssetsSixtySecondPosition(String.valueOf(ruleSixtySecond.assetId), String.valueOf(ruleSixtySecond.assetId * -1), positioncall, new GeneralRestClient.DoneCallback() {
            @Override
            public void onDone(RestResponse result) {
                if (result.isValidResponse() && result.getResponseString() != null) {
                    StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
                    if (statusObj.isConnectionSuccessful && statusObj.isOperationStatusOK)
                        if (mLogger.isGlobalShow)
                            Toast.makeText(SixtySecondTradeActivity.this, "ClickAsset from sixtySec sent", Toast.LENGTH_LONG).show();//for debug
                }
            }
        });
    }

    /**
     * Requests the position with the asset and rule ids, the side, the amount and the expiry, then
     * maps the reply onto the dialog. On success it shows the entry rate and expiry, decides
     * whether cancel is offered and reloads open positions, which creates the new timer. A
     * "parametersMissing" error dismisses the dialog and returns to login; other failures show an
     * error. The balance is refreshed after every valid reply, and the buttons reopen in every
     * case.
     */
    private void takePosition(boolean isPut) {
        tradeDialog.setRegualrPositionInitialView();
        String putCall;
        if (isPut) {
            sendAnalyticsOpenPositionEvent("Put");
            putCall = "put";
        } else {
            sendAnalyticsOpenPositionEvent("Call");
            putCall = "call";
        }

        positionsAPIManager.openSixtySecondPosition(
                String.valueOf(ruleSixtySecond.assetId),
                String.valueOf(ruleSixtySecond.id),
                putCall,
                String.valueOf(userInvestmentAmount.floatValue()),
                sixtySecondExpiryTime, new GeneralRestClient.DoneCallback() {
                    @Override
                    public void onDone(RestResponse result) {
                        if (result.isValidResponse()) {
                            if (result.getResponseString() != null) {
                                StatusObj statusObj = BaseParser
                                        .parseStatus(result
                                                .getResponseString());
                                if (statusObj.isConnectionSuccessful) {
                                    if (statusObj.isOperationStatusOK) {
                                        Position position = PositionsParser
                                                .parseOpenPositionResponse(result
                                                        .getResponseString());
                                        if (position != null) {
                                            tradeDialog
                                                    .setAddedPositionID(position.id);
                                            // The shown expiry is the open time plus the expiry in
                                            // seconds: a 60-second expiry adds 60000 ms.
                                            tradeDialog
                                                    .setPositionExpiryTime(FormaterManager.hmsFormater
                                                            .format(new Date(position.dateMillis
                                                                    + (Integer
                                                                    .valueOf(sixtySecondExpiryTime) * 1000))));
                                            mLogger.printInfo("dateMillis " + position.dateMillis
                                                    + "sixtySecondExpiryTime "
                                                    + sixtySecondExpiryTime);

                                            // Cancel is offered unless the config disables it for
                                            // "sixtySec" on the sixty-seconds product, or the
                                            // server marks the position with isAbuseCancel "yes".
                                            boolean isCancelEnabled = true;
                                            if (AppConfigAndVars.configData.disableCancelInProducts != null && AppConfigAndVars.configData.disableCancelInProducts.contains("sixtySec") && currentGameType == AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS)
                                                isCancelEnabled = false;
                                            if (isCancelEnabled && position.isAbuseCancel != null && position.isAbuseCancel.equals("yes"))
                                                isCancelEnabled = false;

                                            AnalyticsManager.sendMATAnalitycsOpenPositionEvent(
                                                    "successfulOpenPosition",
                                                    String.valueOf(DataManager.currentCustomer.id),
                                                    DataManager.currentCustomer.FirstName + " " + DataManager.currentCustomer.LastName,
                                                    position.position,
                                                    "sixty seconds",
                                                    myAsset.name,
                                                    position.amount,
                                                    position.currency);

                                            AnalyticsManager.fireBaseAnalyticsSendEvent(SixtySecondTradeActivity.this,
                                                    "successfulOpenPosition",
                                                    position.amount,
                                                    String.valueOf(DataManager.currentCustomer.id));

                                            tradeDialog.setPositionSetRate(position.rate, true);
                                            tradeDialog.showOptionSetResultView(true, null, isCancelEnabled);
                                            updateUserOpenPositions(position.id);
                                        } else
                                            tradeDialog
                                                    .showOptionSetResultView(
                                                            false,
                                                            LanguageManager
                                                                    .getLanguageStringValue("errorOperationFailedTryAgain")
                                                            , false);
                                    } else {
                                        // A failed operation shows the server's error key
                                        // translated through LanguageManager, while a failed
                                        // connection shows a generic message.
                                        String errorStr = BaseParser.parseApiXmlErrorMessage(result.getResponseString());
                                        if (errorStr
                                                .equals("parametersMissing")) {
                                            if (tradeDialog != null)
                                                tradeDialog.dismiss();
                                            returnToLogin();
                                        } else
                                            tradeDialog
                                                    .showOptionSetResultView(
                                                            false,
                                                            LanguageManager
                                                                    .getLanguageStringValue(errorStr), false);
                                    }
                                } else {
                                    String errorStr = BaseParser
                                            .parseApiXmlErrorMessage(result
                                                    .getResponseString());
                                    if (errorStr
                                            .equals("parametersMissing")) {
                                        if (tradeDialog != null)
                                            tradeDialog.dismiss();
                                        returnToLogin();
                                    } else
                                        tradeDialog
                                                .showOptionSetResultView(
                                                        false,
                                                        LanguageManager
                                                                .getLanguageStringValue("errorOperationFailedTryAgain"), false);
                                }
                            } else
                                tradeDialog
                                        .showOptionSetResultView(
                                                false,
                                                LanguageManager
                                                        .getLanguageStringValue("errorOperationFailedTryAgain"), false);
                            updateUserBalance();
                        } else {
                            // An invalid reply closes the dialog and shows the general server
                            // error notification.
                            tradeDialog.dismiss();
                            showServerErrorNotification(SixtySecondTradeActivity.this);
                        }
                        openButtons();
                    }
                });
    }

    @Override
    protected void cancelPosition(String positionId) {


        // Removal from the open list and from the timers uses the id stored in the dialog. A null
        // id shows the cancellation error view without specific text.
        if (positionId != null) {
            positionsAPIManager.cancelBinaryOrSixtySecPosition(
                    DataManager.currentCustomer.id, positionId,
                    new GeneralRestClient.DoneCallback() {

                        @Override
                        public void onDone(RestResponse result) {
                            // Anything other than a valid, successful reply keeps the dialog open
                            // with a cancellation error.
                            boolean isCanceled = false;
                            if (result.isValidResponse()) {
                                if (result.getResponseString() != null) {
                                    StatusObj statusObj = BaseParser
                                            .parseStatus(result
                                                    .getResponseString());
                                    if (statusObj.isConnectionSuccessful
                                            && statusObj.isOperationStatusOK) {
                                        isCanceled = true;
                                        DataManager
                                                .removeOpenPositionByID(tradeDialog
                                                        .getAddedPosotionID());
                                        updateOpenPositionCounter(DataManager.openPositionsSixtySecList.size());
                                        sixtySecondViewManager
                                                .removeTimerByPositionID(tradeDialog
                                                        .getAddedPosotionID());
                                        tradeDialog.dismiss();
                                        updateUserBalance();
                                    }
                                }
                            }
                            if (!isCanceled)
                                tradeDialog
                                        .showCancelationErrorView(LanguageManager
                                                .getLanguageStringValue("failedCancelingPosition"));
                        }
                    });
        } else
            tradeDialog.showCancelationErrorView(null);
    }

    /**
     * Reloads all open sixty-second positions into local memory, then creates a timer for the
     * given position if it is among them and updates the counter on the UI thread.
     */
    public void updateUserOpenPositions(final String positionId) {
        positionsAPIManager.getPositions(DataManager.currentCustomer.id,
                "sixtySeconds", "open",
                new GeneralRestClient.DoneCallback() {
                    @Override
                    public void onDone(final RestResponse result) {
                        class MyRunnable implements Runnable {
                            @Override
                            public void run() {
                                // The reply is parsed without a validity check, and whatever
                                // PositionsParser returns replaces the stored open list.
                                ArrayList<Position> positions = PositionsParser
                                        .parseSixtyBinaryOpenPositions(result
                                                .getResponseString());
                                DataManager
                                        .setOpenPositionsToLocalMemory(positions);
                                Position position = DataManager
                                        .getOpenPositionByID(positionId);
                                if (position != null)
                                    sixtySecondViewManager
                                            .createSixtySecondView(positionId,
                                                    SixtySecondTradeActivity.this,
                                                    SixtySecondTradeActivity.this);
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateOpenPositionCounter(DataManager.openPositionsSixtySecList
                                                    .size());
                                        }
                                    });
                                }
                            }
                        }
                        new Thread(
                                new MyRunnable()).run();
                    }
                });
    }

    @Override
    public void onClick(View btn) {
        // Put and call are ignored while the other button is held, so both cannot fire together.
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
            createSixtySecTimePickerDialog(); // time
        }
    }

    @Override
    protected void plusButtonAction() {
        super.plusButtonAction();
        userCurrentAmountRangeIndex++;

        boolean fetchFromSetting = false;
        if (AppConfigAndVars.configData.sixtySecAmmountRange != null && !AppConfigAndVars.configData.sixtySecAmmountRange.isEmpty()){
            ArrayList<String> values = AppConfigAndVars.configData.sixtySecAmmountRange.get(DataManager.getCustomerCurrency());
            if(values != null) {
                fetchFromSetting = true;
                if (userCurrentAmountRangeIndex >= AppConfigAndVars.configData.sixtySecAmmountRange.get(DataManager.getCustomerCurrency()).size())
                    userCurrentAmountRangeIndex = AppConfigAndVars.configData.sixtySecAmmountRange.get(DataManager.getCustomerCurrency()).size() - 1;
            }
        }
        if(!fetchFromSetting) {
            if (userCurrentAmountRangeIndex >= ruleSixtySecond.amountRange.length)
                userCurrentAmountRangeIndex = ruleSixtySecond.amountRange.length - 1;
        }
        getProperValueFromSixtySecInvestRange(userCurrentAmountRangeIndex);
        calculateValuesForAssetSixtySecond();

    }


    @Override
    protected void minusButtonAction() {
        super.minusButtonAction();
        userCurrentAmountRangeIndex--;
        // Clamped at 0, so pressing minus on the first amount keeps it.
        if (userCurrentAmountRangeIndex < 0)
            userCurrentAmountRangeIndex = 0;
        getProperValueFromSixtySecInvestRange(userCurrentAmountRangeIndex);
        calculateValuesForAssetSixtySecond();
    }

    @Override
    protected void loadUserOpenPositions() {
        positionsAPIManager.getPositions(DataManager.currentCustomer.id,
                "sixtySeconds", "open",
                new GeneralRestClient.DoneCallback() {
                    @Override
                    public void onDone(RestResponse result) {

                        if (result.isValidResponse()) {
                            final ArrayList<Position> newOpenPositions = PositionsParser
                                    .parseSixtyBinaryOpenPositions(result
                                            .getResponseString());
                            if (newOpenPositions != null) {
                                DataManager
                                        .setOpenPositionsToLocalMemory(newOpenPositions);
                                updateOpenPositionCounter(DataManager.openPositionsSixtySecList.size());
                                checkForSixtySecondOpenPositions(DataManager.openPositionsSixtySecList);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onInvestmentAmmountChangeCallback() {
        calculateValuesForAssetSixtySecond();
    }

    /**
     * Pager adapter whose values are asset ids; each page is a SixtySecondPosFragment for one
     * asset and the currently chosen expiry.
     */
    class TradeViewPagerAdapter extends MyFragmentStatePagerAdapter {

        public TradeViewPagerAdapter(FragmentManager fm, ArrayList<Integer> values) {
            super(fm, values);
        }

        public int getAssetIDByPos(int pos) {
            return values.get(pos);
        }

        @Override
        public Fragment createFragment(int position) {
            // The expiry string is parsed when a fragment is created, so it must hold an integer
            // at that time.
            Fragment fragment = SixtySecondPosFragment.newInstance(values.get(position), Integer
                    .valueOf(sixtySecondExpiryTime));
            return fragment;
        }
    }

    @Override
    protected void initiateBottomViewButtons() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View buttonsView = inflater.inflate(
                R.layout.trade_screen_buttons_regular, null, false);
        bottomButtonContainer.addView(buttonsView);

        putButton = (LinearLayout) buttonsView.findViewById(R.id.putButton);
        putButton.setOnClickListener(this);
        callButton = (LinearLayout) buttonsView.findViewById(R.id.callButton);
        callButton.setOnClickListener(this);

        ratingView = (LinearLayout) buttonsView.findViewById(R.id.bigRatingBg);

        bigRateView = (TextView) buttonsView.findViewById(R.id.bigRatingView);
        putButtonTitle = (TextView) buttonsView
                .findViewById(R.id.putTitleTextView2);
        callButtonTitle = (TextView) buttonsView
                .findViewById(R.id.callTitleTextView2);
    }

    @Override
    protected void onTradeActivityResult() {
        // Re-applies the touch listener rule, which depends on whether a signed-in customer exists
        // and whether the large timer is open.
        addTouchListenerToTheExpandedViewIfNeeded();
    }

    /**
     * Rebuilds expiryTimes from the configured expiries, keeping only those strictly above the
     * asset's minimum when that minimum is set and below the last configured value. Example:
     * configured ["30","60","120"] with minimum "60" keeps only "120"; a minimum of "120", null or
     * "null" keeps all three. The label is then set to the entry at itemCount, so itemCount must
     * lie within the new list.
     */
    private void getminSixtySec() {

        expiryTimes.clear();
        if (myAsset.minSixtySecondsExpiry != null
                && !myAsset.minSixtySecondsExpiry.equals("null")
                && Integer.parseInt(myAsset.minSixtySecondsExpiry) < Integer
                .parseInt(AppConfigAndVars.configData.sixtyExpiryTimes.get(AppConfigAndVars.configData.sixtyExpiryTimes.size() - 1))) {
            for (int i = 0; i < AppConfigAndVars.configData.sixtyExpiryTimes.size(); i++) {
                if (Integer.parseInt(myAsset.minSixtySecondsExpiry) < Integer
                        .parseInt(AppConfigAndVars.configData.sixtyExpiryTimes.get(i)))//Not including asset expiry
                    expiryTimes.add(AppConfigAndVars.configData.sixtyExpiryTimes.get(i));
            }
        } else {
            expiryTimes.addAll(AppConfigAndVars.configData.sixtyExpiryTimes);
        }
        optionSpinnertextView.setText(expiryTimes.get(itemCount)
                + " "
                + LanguageManager
                .getLanguageStringValue("seconds"));
    }

    /**
     * Records the picker row so that profit() and getminSixtySec read the same expiry.
     */
    private void updateItemCount(int item) {
        itemCount = item;

    }
}
