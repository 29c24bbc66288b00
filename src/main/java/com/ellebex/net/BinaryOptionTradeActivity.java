/*
 * Runs the binary-option trading screen. It shows a swipeable pager of the assets in view, lists
 * each asset's live expiry options in a picker, and works out the payout and risk from the chosen
 * option and the typed amount. A put or call tap passes availability and token checks, then opens
 * a confirmation dialog that either opens the position at once or first reports the click and
 * waits for pre-confirmation. A one-second timer compares server time with the chosen option's end
 * time to show countdowns, block trading near expiry and drop ended options. The timer, picker and
 * trade paths share state through userCurrentOptionIndex, perAssetOptions,
 * currentlyPickedBinaryOption and isOptionActionAllowed.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.net.adapters.BinaryOptionsListAdapter;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.CustomBackEditText;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.ExpiryData;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.fragments.BinaryOptionFragment;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.CustomToastMessage;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.SortingUtils;
import com.ellebex.net.utils.SoundManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BinaryOptionTradeActivity extends BaseTradeActivity implements View.OnClickListener {

    protected TextView assetNameView;
    protected TextView profitRiskView;
    /**
     * Backs the expiry picker. Each row holds an index into perAssetOptions, and separator rows
     * mark a change of date.
     */
    protected BinaryOptionsListAdapter optionPickerListAdapter;
    /**
     * Created on first use by prepareAvailableOptionDataAndPopulateDialogAdatapter, and null until
     * then.
     */
    protected AlertDialog binaryPistionsPickerDialog = null;
    protected TradeViewPagerAdapter myTradeViewPager;
    protected ViewPager tradePager;

    protected AlertDialogBuilder noOptionDialog;

    protected CustomToastMessage customToastMessage;
    /**
     * After the picker is prepared, this field refers to the current asset's binaryOptionsList
     * itself. When the timer removes an ended option here, that asset's list also loses it.
     */
    protected ArrayList<BinaryOption> perAssetOptions = new ArrayList<BinaryOption>();
    /**
     * Asset IDs in the order of DataManager.assetsCurrenltyInView. Pager position i shows the
     * asset localAssetIDs.get(i).
     */
    protected ArrayList<Integer> localAssetIDs = new ArrayList<Integer>();

    /**
     * Set false when the picker finds no live option. Put, call and the picker button then only
     * show a toast.
     */
    protected boolean isOptionsAvailable = true;
    /**
     * currentlyPickedBinaryOption is set by calculateValuesByChoosenOption and is the option a new
     * position is opened on. The timer uses its own local named tempbinaryOption.
     */
    protected BinaryOption tempbinaryOption, currentlyPickedBinaryOption;

    /**
     * Amount at which the minus handler skips its subtraction.
     */
    private static final int TWO = 2;
    /**
     * Added or subtracted on each plus or minus tap. It is 5 unless the config gives a step for
     * the customer's currency.
     */
    protected double valueStepAmount = 5;

    protected String customerCurrency;
    protected int mCurrencySignLength;

    /**
     * Replaced on every resume and cancelled on pause. Because start cancels any earlier timer
     * first, at most one expiry task is scheduled at a time.
     */
    protected Timer udateTimer;


    @Override
    public void onStart() {
        // The analytics session started here is ended in onStop.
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

        // The app event logger is turned on only when the configured app ID is set and equals the
        // app_id string resource.
        if (AppConfigAndVars.configData.faceBookAppID != null) {
            if (AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id))) {
                FaceBookManager.activateFBAppLogger(this);
            }
        }

        // When the first page is index 0, it is refreshed here. Resetting the index to -1 keeps
        // later resumes from refreshing it again.
        if (firstPickedPageIndex == 0) {
            refreshPageSelection(0);
            firstPickedPageIndex = -1;
        }

        // The first resume after onCreate leaves streaming to the page refresh. Each later resume
        // re-prepares the stream for the chosen option and restarts it.
        if (!isActivityFirstCreated) {
            prepareAssetForStreamWithOptionID(userCurrentOptionIndex);
            startAssetsStreaming();
        } else {
            isActivityFirstCreated = false;
        }
        // The expiry timer runs only between onResume and onPause.
        startExpirationUpdateTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopExpirationUpdateTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The product type set here decides the title, the banner, which options the picker lists
        // and which open-position list is counted.
        currentGameType = DataManager.currentProductType;
        // Length of the currency sign. The plus and minus handlers do not use it: the amount text
        // is not always written with the sign.
        mCurrencySignLength = DataManager.getCustomerCurrencySign().length();

        // Pairs and any other type keep the title and banner unchanged.
        switch (currentGameType) {
            case AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM:
                actionTitle.setText(LanguageManager.getLanguageStringValue("binaryOption"));
                assetInfoBanner.setBackgroundResource(R.drawable.asset_info_binary_label_bg);
                break;
            case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
                actionTitle.setText(LanguageManager.getLanguageStringValue("longTerm"));
                assetInfoBanner.setBackgroundResource(R.drawable.asset_info_long_term_label_bg);
                break;
            default:
                break;

        }

        // Builds the pager's ID list and finds the page of myAsset. If several entries match, the
        // last one wins. If none match, firstPickedPageIndex keeps its earlier value.
        customToastMessage = new CustomToastMessage(this);
        localAssetIDs.clear();
        for (int i = 0; i < DataManager.assetsCurrenltyInView.size(); i++) {
            if (DataManager.assetsCurrenltyInView.get(i).id == myAsset.id) {
                firstPickedPageIndex = i;
            }
            localAssetIDs.add(DataManager.assetsCurrenltyInView.get(i).id);
        }

        // Done on the keyboard clamps the amount and hides the keyboard. Other actions return
        // false, so the editor's default handling still runs.
        investmentAmountEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkInvestmentAamount();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(investmentAmountEditText.getWindowToken(), 0);
                    investmentAmountEditText.setKeyBoardShowing(false);
                    handled = true;
                }
                return handled;
            }
        });
        // Pressing back while the keyboard is up does the same clamp-and-hide as Done. It also
        // clears the flag that onBackPressed checks.
        investmentAmountEditText.setOnKeyBoardBackKeyPressed(new CustomBackEditText.BackKeyBoardCallback() {
            @Override
            public void onBackPressed() {
                checkInvestmentAamount();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(investmentAmountEditText.getWindowToken(), 0);
                investmentAmountEditText.setKeyBoardShowing(false);

            }
        });
        // A tap marks the keyboard as showing, so the screen's back handler ignores back, and
        // moves the cursor to the end of the text.
        investmentAmountEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                investmentAmountEditText.setKeyBoardShowing(true);
                investmentAmountEditText.setSelection(investmentAmountEditText.length());
            }
        });


        // Step and limits are read only when the customer's VIP group is known. Otherwise min and
        // max keep the values they already had.
        if (DataManager.getCustomerVipGroup() != null) {

            customerCurrency = DataManager.getCustomerCurrency();
            // The per-currency step is used only when the step table exists and has an entry for
            // this currency.
            if (AppConfigAndVars.configData.mCurrenciesInvestmentStepAmount != null) {
                if (AppConfigAndVars.configData.mCurrenciesInvestmentStepAmount.get(customerCurrency) != null) {
                    valueStepAmount = Double.valueOf(AppConfigAndVars.configData.mCurrenciesInvestmentStepAmount.get(customerCurrency));
                }
            }

            // Max limit: the group's own table is used if it is set and not empty. If that table
            // lacks the currency, the regular table's value is taken. For example, a Gold customer
            // in EUR whose gold table lists only USD gets regularPositionMaxAmount for EUR.
            if (DataManager.getCustomerVipGroup().equals("VIP")) {
                if (AppConfigAndVars.configData.maxPositionVip != null && !AppConfigAndVars.configData.maxPositionVip.isEmpty()) {
                    if (AppConfigAndVars.configData.maxPositionVip.containsKey(customerCurrency)) {
                        maxInvestmentValue = AppConfigAndVars.configData.maxPositionVip.get(customerCurrency);
                    } else {
                        maxInvestmentValue = AppConfigAndVars.configData.regularPositionMaxAmount.get(customerCurrency);
                    }
                } else {
                    if (AppConfigAndVars.configData.regularPositionMaxAmount.containsKey(customerCurrency)) {
                        maxInvestmentValue = AppConfigAndVars.configData.regularPositionMaxAmount.get(customerCurrency);
                    }
                }
            } else if (DataManager.getCustomerVipGroup().equals("Gold")) {
                if (AppConfigAndVars.configData.maxPositionGold != null && !AppConfigAndVars.configData.maxPositionGold.isEmpty()) {
                    if (AppConfigAndVars.configData.maxPositionGold.containsKey(customerCurrency)) {
                        maxInvestmentValue = AppConfigAndVars.configData.maxPositionGold.get(customerCurrency);
                    } else {
                        maxInvestmentValue = AppConfigAndVars.configData.regularPositionMaxAmount.get(customerCurrency);
                    }
                } else {
                    if (AppConfigAndVars.configData.regularPositionMaxAmount.containsKey(customerCurrency)) {
                        maxInvestmentValue = AppConfigAndVars.configData.regularPositionMaxAmount.get(customerCurrency);
                    }
                }
            } else if (DataManager.getCustomerVipGroup().equals("Silver")) {
                if (AppConfigAndVars.configData.maxPositionSilver != null && !AppConfigAndVars.configData.maxPositionSilver.isEmpty()) {
                    if (AppConfigAndVars.configData.maxPositionSilver.containsKey(customerCurrency)) {
                        maxInvestmentValue = AppConfigAndVars.configData.maxPositionSilver.get(customerCurrency);
                    } else {
                        maxInvestmentValue = AppConfigAndVars.configData.regularPositionMaxAmount.get(customerCurrency);
                    }
                } else {
                    if (AppConfigAndVars.configData.regularPositionMaxAmount.containsKey(customerCurrency)) {
                        maxInvestmentValue = AppConfigAndVars.configData.regularPositionMaxAmount.get(customerCurrency);
                    }
                }
            } else {
                // Groups other than VIP, Gold and Silver use only the regular max table, and only
                // when it has the currency.
                if (AppConfigAndVars.configData.regularPositionMaxAmount != null && !AppConfigAndVars.configData.regularPositionMaxAmount.isEmpty()) {
                    if (AppConfigAndVars.configData.regularPositionMaxAmount.containsKey(customerCurrency)) {
                        maxInvestmentValue = AppConfigAndVars.configData.regularPositionMaxAmount.get(customerCurrency);
                    }
                }
            }

            // The min limit follows the same order as the max limit: the group table first, then
            // the regular table.
            if (DataManager.getCustomerVipGroup().equals("VIP")) {
                if (AppConfigAndVars.configData.minPositionVip != null && !AppConfigAndVars.configData.minPositionVip.isEmpty()) {
                    if (AppConfigAndVars.configData.minPositionVip.containsKey(customerCurrency)) {
                        minInvestmentValue = AppConfigAndVars.configData.minPositionVip.get(customerCurrency);
                    } else {
                        minInvestmentValue = AppConfigAndVars.configData.regularPositionMinAmount.get(customerCurrency);
                    }
                } else {
                    if (AppConfigAndVars.configData.regularPositionMinAmount.containsKey(customerCurrency)) {
                        minInvestmentValue = AppConfigAndVars.configData.regularPositionMinAmount.get(customerCurrency);
                    }
                }
            } else if (DataManager.getCustomerVipGroup().equals("Gold")) {
                if (AppConfigAndVars.configData.minPositionGold != null && !AppConfigAndVars.configData.minPositionGold.isEmpty()) {
                    if (AppConfigAndVars.configData.minPositionGold.containsKey(customerCurrency)) {
                        minInvestmentValue = AppConfigAndVars.configData.minPositionGold.get(customerCurrency);
                    } else {
                        minInvestmentValue = AppConfigAndVars.configData.regularPositionMinAmount.get(customerCurrency);
                    }
                } else {
                    if (AppConfigAndVars.configData.regularPositionMinAmount.containsKey(customerCurrency)) {
                        minInvestmentValue = AppConfigAndVars.configData.regularPositionMinAmount.get(customerCurrency);
                    }
                }
            } else if (DataManager.getCustomerVipGroup().equals("Silver")) {
                if (AppConfigAndVars.configData.minPositionSilver != null && !AppConfigAndVars.configData.minPositionSilver.isEmpty()) {
                    if (AppConfigAndVars.configData.minPositionSilver.containsKey(customerCurrency)) {
                        minInvestmentValue = AppConfigAndVars.configData.minPositionSilver.get(customerCurrency);
                    } else {
                        minInvestmentValue = AppConfigAndVars.configData.regularPositionMinAmount.get(customerCurrency);
                    }
                } else {
                    if (AppConfigAndVars.configData.regularPositionMinAmount.containsKey(customerCurrency)) {
                        minInvestmentValue = AppConfigAndVars.configData.regularPositionMinAmount.get(customerCurrency);
                    }
                }
            } else {
                // For groups outside the three named ones, the regular min table is read, with the
                // integer read as a fallback.
                if (AppConfigAndVars.configData.regularPositionMinAmount != null && !AppConfigAndVars.configData.regularPositionMinAmount.isEmpty()) {
                    if (AppConfigAndVars.configData.regularPositionMinAmount.containsKey(customerCurrency)) {
                        try {
                            minInvestmentValue = AppConfigAndVars.configData.regularPositionMinAmount.get(customerCurrency);
                        } catch (ClassCastException e) {
                            // the stored value may not be a float, read it as an integer instead
                            int num = Integer.valueOf(String.valueOf(AppConfigAndVars.configData.regularPositionMinAmount.get(customerCurrency)));
                            minInvestmentValue = num;
                        }
                    }
                }
            }
        }
        // Computed after the limits because it falls back to minInvestmentValue when the currency
        // or its default entry is missing.
        userInvestmentAmount = defaultInvestment(customerCurrency);

        // Written without the currency sign, as float text, so 25 shows as "25.0".
        investmentAmountEditText.setText(String.valueOf(userInvestmentAmount.floatValue()));


        //BinaryOption list picker adapter
        optionPickerListAdapter = new BinaryOptionsListAdapter(this);
        // The picker button and the date area both go to onClick, which rebuilds and shows the
        // expiry picker.
        optionListPickerBt.setOnClickListener(this);
        rightDateViewLayout.setOnClickListener(this);
        // Returning false lets touches reach the edit text's normal handling.
        investmentAmountEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });


        // The pager is set up last because it reads localAssetIDs and firstPickedPageIndex, which
        // are filled above.
        initUpperNotificationLabelAnimation();
        initPagerSwaperView();
    }

    /**
     * Returns the configured default amount for the currency. It falls back to minInvestmentValue
     * when the currency is null, the default table is missing or the table has no entry for the
     * currency.
     */
    private BigDecimal defaultInvestment(String customerCurrency) {
        BigDecimal byDef;
        if (customerCurrency != null) {
            if (AppConfigAndVars.configData.defaultRegularPositionAmount != null) {
                if (AppConfigAndVars.configData.defaultRegularPositionAmount.containsKey(customerCurrency)) {
                    byDef = new BigDecimal(AppConfigAndVars.configData.defaultRegularPositionAmount.get(customerCurrency));
                } else
                    byDef = new BigDecimal(minInvestmentValue);
            } else
                byDef = new BigDecimal(minInvestmentValue);
        } else
            byDef = new BigDecimal(minInvestmentValue);

        return byDef;
    }

    @Override
    void initiateViewsWithProperTextLanguage() {
        // Put and call titles are always set. Short-term and pairs also label the time field
        // "expiry time". For long-term, the picker writes the expiry date into that field.
        super.initiateViewsWithProperTextLanguage();

        setTextToButtons();

        if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM || currentGameType == AppConfigAndVars.PRODUCT_TYPE_PAIRS) {
            timeTitleView.setText(LanguageManager.getLanguageStringValue("expiryTime"));
        }
    }

    /**
     * Left empty: this screen shows no contract rate.
     */
    @Override
    protected void updateContractAssetView(String rate) {

    }

    protected void setTextToButtons() {
        putButtonTitle.setText(LanguageManager.getLanguageStringValue("put"));
        callButtonTitle.setText(LanguageManager.getLanguageStringValue("call"));
    }

    /**
     * The adapter wraps localAssetIDs. The page listener is set before setCurrentItem, so every
     * page change after this goes through refreshPageSelection.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void initPagerSwaperView() {
        myTradeViewPager = new TradeViewPagerAdapter(getSupportFragmentManager(), localAssetIDs);
        tradePager = (ViewPager) findViewById(R.id.productsPager);
        // The hardware layer is applied only when SDK_INT is above 11.
        if (Build.VERSION.SDK_INT > 11)
            tradePager.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        tradePager.setAdapter(myTradeViewPager);

        tradePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                refreshPageSelection(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        tradePager.setCurrentItem(firstPickedPageIndex);
    }

    /**
     * Switches the screen to the asset at this page index. The order matters: stop streaming the
     * old asset, clear the expiry text, load the new asset and rebuild its options, prepare the
     * stream, reset the graph's digits, request history and restart streaming. The index must lie
     * within localAssetIDs. When no live option exists, userCurrentOptionIndex keeps its previous
     * value.
     */
    protected void refreshPageSelection(int index) {
        hideSmallGraphLoadingDialog();
        removeAssetsFromStreaming();
        optionSpinnertextView.setText("");

        if (!localAssetIDs.isEmpty()) {
            assestID = localAssetIDs.get(index);
            myAsset = DataManager.getAsset(assestID);
            // Rebuilding the options sets userCurrentOptionIndex to the closest live option, which
            // the next line prepares the stream for.
            prepareAvailableOptionDataAndPopulateDialogAdatapter();
            prepareAssetForStreamWithOptionID(userCurrentOptionIndex);
            smallDynamicGraph.resetDigit(myAsset.tailDigits);
            // In candle mode the candle history is requested and all indicator checks are cleared.
            // setRemovedByRefresh(false) is applied afterwards in both modes.
            if (isCandleMode) {
                getAssetCandleGraphHistoryForSmallGraphData(assestID);
                indicatorsDialog.removeAllChecks();
            } else {
                getAssetGraphHistoryForSmallGraphData(assestID);
            }
            startAssetsStreaming();
            onPageSelectionSwaped();
            indicatorsDialog.setRemovedByRefresh(false);
        }
    }


    /**
     * Like refreshPageSelection but keeps the same asset: it shows the given expiry text,
     * re-prepares the stream for userCurrentOptionIndex, reloads the small graph's history and
     * restarts streaming.
     */
    protected void optionRefresh(String expiryTime) {
        hideSmallGraphLoadingDialog();
        removeAssetsFromStreaming();
        optionSpinnertextView.setText(expiryTime);
        if (!localAssetIDs.isEmpty()) {
            prepareAssetForStreamWithOptionID(userCurrentOptionIndex);
            if (isCandleMode) {
                getAssetCandleGraphHistoryForSmallGraphData(assestID);
            } else {
                getAssetGraphHistoryForSmallGraphData(assestID);
            }
            startAssetsStreaming();
        }
    }

    /**
     * Hook run after each page switch. It does nothing here.
     */
    protected void onPageSelectionSwaped() {

    }

    /**
     * Schedules a task on the Timer's own thread: first after 100 ms, then every 1000 ms. Each
     * tick checks the chosen option against server GMT time. It shows a countdown, opens or closes
     * trading through isOptionActionAllowed, or removes the option once it has ended. View changes
     * are posted to the UI thread, and only while the activity is not finishing.
     */
    private void startExpirationUpdateTimer() {
        if (udateTimer != null) {
            udateTimer.cancel();
            udateTimer.purge();
        }
        udateTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                // Guards the index because the picker and this task both change the list and the
                // index.
                if (perAssetOptions != null && !perAssetOptions.isEmpty() && perAssetOptions.size() > userCurrentOptionIndex) {
                    final BinaryOption tempbinaryOption = perAssetOptions.get(userCurrentOptionIndex);
                    if (tempbinaryOption != null) {
                        long GMTtimeStamp = AppConfigAndVars.getServerRealGMTtime();
                        // The countdown logic runs only when the option ends on the same date as
                        // server time, as formatted by dateFormater. Options ending on another
                        // date leave trading allowed.
                        if (FormaterManager.dateFormater.format(new Date(GMTtimeStamp)).equals(FormaterManager.dateFormater.format(new Date(tempbinaryOption.endDateTimestamp)))) {
                            if (GMTtimeStamp < tempbinaryOption.endDateTimestamp) {
                                // lastPositionTime and noPositionTime are scaled by
                                // MINUTE_TO_MILLIS_MULTIPLY_FACTOR to compare them with the
                                // millisecond counter. If noPositionTime is not below
                                // lastPositionTime, trading stays blocked.
                                if (tempbinaryOption.noPositionTime < tempbinaryOption.lastPositionTime) {
                                    final long counter = tempbinaryOption.endDateTimestamp - GMTtimeStamp;
                                    // Within the last-position window the expiry text becomes a
                                    // countdown to the option's end.
                                    if (counter <= tempbinaryOption.lastPositionTime * AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR && !isFinishing()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                optionSpinnertextView.setText(FormaterManager.getProperHMSfromMillis(counter));
                                            }
                                        });
                                    }

                                    // Three cases for the time left. Between noPositionTime and
                                    // lastPositionTime: "closing in" plus the time until
                                    // noPositionTime, and trading allowed. Below noPositionTime:
                                    // "closed", and trading blocked. Above lastPositionTime:
                                    // allowed with no message. Example: lastPositionTime 5 and
                                    // noPositionTime 1, with 3 minutes left, show closing in 2
                                    // minutes.
                                    if (counter >= tempbinaryOption.noPositionTime * AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR && counter <= tempbinaryOption.lastPositionTime * AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR) {
                                        if (!isFinishing()) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showTopNotificationMessage();
                                                    notificationExpiryTextView.setText(LanguageManager.getLanguageStringValue("closingIn") + "   " + FormaterManager.getProperHMSfromMillis(counter - tempbinaryOption.noPositionTime * AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR));
                                                    isOptionActionAllowed = true;
                                                }
                                            });
                                        }
                                    } else {
                                        if (counter < tempbinaryOption.noPositionTime * AppConfigAndVars.MINUTE_TO_MILLIS_MULTIPLY_FACTOR) {
                                            if (!isFinishing()) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showTopNotificationMessage();
                                                        notificationExpiryTextView.setText(LanguageManager.getLanguageStringValue("noteOptionClosed"));
                                                        isOptionActionAllowed = false;
                                                    }
                                                });
                                            }
                                        } else {
                                            // Here the flag is written from the timer thread
                                            // itself. The branches above write it inside the
                                            // posted UI runnable.
                                            isOptionActionAllowed = true;
                                        }
                                    }
                                } else {
                                    isOptionActionAllowed = false;
                                }

                            } else {
                                // The option has ended. Trading is blocked, then on the UI thread
                                // the option is removed (bounds checked again, since the list may
                                // change between ticks). The index resets to 0 and the picker is
                                // rebuilt, which picks the closest remaining option.
                                isOptionActionAllowed = false;
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (!perAssetOptions.isEmpty() && perAssetOptions.size() > userCurrentOptionIndex) {
                                                perAssetOptions.remove(userCurrentOptionIndex);
                                            }
                                            userCurrentOptionIndex = 0;
                                            prepareAvailableOptionDataAndPopulateDialogAdatapter();
                                        }
                                    });
                                }
                            }
                        } else {
                            // The option ends on a different date from today, so trading stays
                            // allowed.
                            isOptionActionAllowed = true;
                        }
                    }
                }
            }
        };

        udateTimer.schedule(timerTask, 100, 1000);
    }

    /**
     * Cancels and purges without clearing the reference. The next start cancels the same timer
     * again and then replaces it.
     */
    private void stopExpirationUpdateTimer() {
        if (udateTimer != null) {
            udateTimer.cancel();
            udateTimer.purge();
        }
    }


    /**
     * Builds the picker dialog once. The adapter is set with a null listener, and the list view's
     * item listener is installed afterwards.
     */
    protected void createBinaryOptionPickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LanguageManager.getLanguageStringValue("optionSaleEnd"));
        builder.setAdapter(optionPickerListAdapter, null);
        binaryPistionsPickerDialog = builder.create();
        binaryPistionsPickerDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // Separator rows are ignored. A real row selects its option by optionsArrayIndex,
                // shows its time and, for long-term, its date. It then recalculates values, hides
                // the notification and stores optionExpiryTime as date and time for long-term or
                // time only otherwise. Finally it dismisses the dialog and restarts streaming for
                // the new option.
                if (!optionPickerListAdapter.isSeparator(index)) {
                    ExpiryData expiryData = optionPickerListAdapter.getItem(index);
                    userCurrentOptionIndex = expiryData.optionsArrayIndex;
                    optionSpinnertextView.setText(expiryData.expiryTime);
                    if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) {
                        timeTitleView.setText(expiryData.expiryDate);
                    }
                    // Runs after userCurrentOptionIndex is updated so payout and risk use the
                    // newly chosen option.
                    calculateValuesByChoosenOption();
                    hideTopNotificationMessage();
                    if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) {
                        optionExpiryTime = expiryData.expiryDate + " " + expiryData.expiryTime;
                    } else {
                        optionExpiryTime = expiryData.expiryTime;
                    }
                    binaryPistionsPickerDialog.dismiss();
                    optionRefresh(expiryData.expiryTime);
                }

            }
        });
    }


    /**
     * Rebuilds the picker rows for myAsset and selects the closest live option. Only options whose
     * start and end bracket the current server time are listed. index counts every option, listed
     * or not, so each row's optionsArrayIndex equals its position in perAssetOptions. For options
     * [ended A, live B, live C], the rows point to 1 and 2. Nothing happens when myAsset is null.
     */
    protected void prepareAvailableOptionDataAndPopulateDialogAdatapter() {

        if (binaryPistionsPickerDialog == null)
            createBinaryOptionPickerDialog();

        optionPickerListAdapter.clearAllItems();
        if (myAsset != null) {
            perAssetOptions = myAsset.binaryOptionsList;
            // Each asset's options are sorted by end date once, and the flag on the asset stops
            // repeat sorts.
            if (!myAsset.isBinaryOptionSorted) {
                SortingUtils.sortBinaryOptionByEndDate(perAssetOptions);
                myAsset.isBinaryOptionSorted = true;
            }
            if (!perAssetOptions.isEmpty()) {
                int index = 0;
                for (BinaryOption binaryOption : perAssetOptions) {
                    if (AppConfigAndVars.getServerRealGMTtime() < binaryOption.endDateTimestamp && AppConfigAndVars.getServerRealGMTtime() >= binaryOption.startDateTimestamp) {
                        // Both calendars take a UTC instant and then switch to the configured
                        // label time zone. Day and year are therefore compared in that zone, which
                        // decides between the "today" label and a formatted date.
                        Calendar endUTCcalendar = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
                        endUTCcalendar.setTimeInMillis(binaryOption.endDateTimestamp);
                        endUTCcalendar.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
                        Calendar phoneUTCcalendar = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
                        phoneUTCcalendar.setTimeInMillis(AppConfigAndVars.getServerRealGMTtime());
                        phoneUTCcalendar.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
                        ExpiryData expiryData = new ExpiryData();
                        expiryData.expiryTime = FormaterManager.hmFormater.format(endUTCcalendar.getTime());
                        if (phoneUTCcalendar.get(Calendar.DAY_OF_YEAR) == endUTCcalendar.get(Calendar.DAY_OF_YEAR)
                                && phoneUTCcalendar.get(Calendar.YEAR) == endUTCcalendar.get(Calendar.YEAR)) {
                            expiryData.expiryDate = LanguageManager.getLanguageStringValue("today");
                        } else {
                            expiryData.expiryDate = FormaterManager.dateFormater.format(endUTCcalendar.getTime());
                        }
                        // Short-term lists only options that are not long-term, long-term lists
                        // only long-term ones, and any other type lists all of them.
                        switch (currentGameType) {
                            case AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM:
                                if (!binaryOption.isLongTerm) {
                                    addOptionRowDataToAdapteViewList(expiryData, index);
                                }
                                break;
                            case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
                                if (binaryOption.isLongTerm) {
                                    addOptionRowDataToAdapteViewList(expiryData, index);
                                }
                                break;
                            default:
                                addOptionRowDataToAdapteViewList(expiryData, index);
                                break;
                        }

                    }
                    index++;
                }
            }
            // When no row was added, the adapter returns null. A notification is shown, the expiry
            // text is cleared, options are marked unavailable and userCurrentOptionIndex is left
            // unchanged.
            ExpiryData expiryData = optionPickerListAdapter.getTheClosetOption();

            if (expiryData != null) {
                userCurrentOptionIndex = expiryData.optionsArrayIndex;
                optionSpinnertextView.setText(expiryData.expiryTime);

                if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) {
                    timeTitleView.setText(expiryData.expiryDate);
                }
                hideTopNotificationMessage();
                if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) {
                    optionExpiryTime = expiryData.expiryDate + " " + expiryData.expiryTime;
                } else {
                    optionExpiryTime = expiryData.expiryTime;
                }
                isOptionsAvailable = true;
                calculateValuesByChoosenOption();
            } else {
                showTopNotificationMessage();
                notificationExpiryTextView.setText(LanguageManager.getLanguageStringValue("noOptionsTitle"));
                optionSpinnertextView.setText("");
                isOptionsAvailable = false;
            }
        }
    }

    /**
     * Adds a separator before the row whenever the adapter reports that the last row has a
     * different date. The separator uses the same ExpiryData. Rows dated today 10:00, today 11:00
     * and tomorrow 09:00 give: row, row, separator, row (plus any separator the adapter adds for
     * the first row).
     */
    private void addOptionRowDataToAdapteViewList(ExpiryData expiryData, int index) {
        if (optionPickerListAdapter.islastItemIsSameDate(expiryData.expiryDate)) {
            expiryData.optionsArrayIndex = index;
            optionPickerListAdapter.addItem(expiryData);
        } else {
            expiryData.optionsArrayIndex = index;
            optionPickerListAdapter.addSeparatorItem(expiryData);
            optionPickerListAdapter.addItem(expiryData);
        }
    }


    /**
     * Recomputes payout and risk for the option at userCurrentOptionIndex, which must be a valid
     * index in perAssetOptions. The amount is read from the edit text and stored in
     * userInvestmentAmount, which is the amount later sent when a position opens.
     */
    protected void calculateValuesByChoosenOption() {
        if (perAssetOptions != null && !perAssetOptions.isEmpty()) {
            currentlyPickedBinaryOption = perAssetOptions.get(userCurrentOptionIndex);
            if (currentlyPickedBinaryOption != null) {

                // The profit percent goes to the fragment of the current page, when the adapter
                // returns one.
                BinaryOptionFragment fragment = (BinaryOptionFragment) myTradeViewPager.getItem(tradePager.getCurrentItem());
                if (fragment != null) {
                    fragment.updateProfitRisk(currentlyPickedBinaryOption.profit + "%");
                }

                String str = investmentAmountEditText.getEditableText().toString();
                // Only digits and dots are kept, so "$25.50" becomes "25.50". Empty text or a lone
                // "." becomes 0.
                str = str.replaceAll("[^\\d.]", "");

                if (str.length() > 1 && str.startsWith(".")) {
                    str = str.substring(1, str.length());
                }

                if (!str.equals("") && !str.startsWith(".")) {
                    userInvestmentAmount = new BigDecimal(str);
                } else {
                    userInvestmentAmount = new BigDecimal(0);
                }

                // Payout is amount × (1 + profit/100). With profit 75 and amount 20: 75 × 20 =
                // 1500, divided by 100 is 15, plus 20 is 35. Dividing by 100 always ends, so
                // divide needs no rounding mode here.
                BigDecimal bigDecimal = new BigDecimal(currentlyPickedBinaryOption.profit);
                bigDecimal = bigDecimal.multiply(userInvestmentAmount);

                bigDecimal = bigDecimal.divide(new BigDecimal((100)));
                bigDecimal = bigDecimal.add(userInvestmentAmount);
                // When the customer currency equals "BitCOin", the payout uses
                // decimalPointFiveFormater. All other currencies use moneyFormater.
                if (DataManager.getCustomerCurrency().equals("BitCOin"))
                    payOutValue = FormaterManager.decimalPointFiveFormater.format(bigDecimal.floatValue());
                else
                    payOutValue = FormaterManager.moneyFormater.format(bigDecimal.floatValue());

                bottomTitle2.setText(DataManager.getCustomerCurrencySign() + payOutValue);

                // The second figure is (100 − loss)% of the amount. Loss 90 with amount 20 gives
                // 10 × 20 / 100 = 2.
                BigDecimal bigDecimal1 = new BigDecimal(100);
                bigDecimal1 = bigDecimal1.subtract(new BigDecimal((currentlyPickedBinaryOption.loss)));
                bigDecimal1 = bigDecimal1.multiply(userInvestmentAmount);

                bigDecimal1 = bigDecimal1.divide(new BigDecimal((100)));

                bottomTitle4.setText(DataManager.getCustomerCurrencySign() + FormaterManager.moneyFormater.format(bigDecimal1.floatValue()));
            }
        }
    }


    @Override
    protected void setLocalPut() {
        // Checks run in order: options exist, the timer allows trading, and an option is picked.
        // Then the session token is checked. A valid token opens a put, and an expired one goes to
        // login. A picked option that is null does nothing and shows no message.
        super.setLocalPut();
        if (isOptionsAvailable) {
            if (isOptionActionAllowed) {
                if (currentlyPickedBinaryOption != null) {
                    AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() {

                        @Override
                        public void onExecute(boolean isValid) {
                            if (isValid) {
                                setBinaryOptionPosition(true);
                            } else {
                                exitToLoginScreen();
                            }
                        }
                    });
                }
            } else {
                customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("optionIsClosedMessage"));
            }
        } else {
            customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("noOptionsTitle"));
        }
    }

    @Override
    protected void setLocalCall() {
        // Same checks and order as setLocalPut, but an accepted token opens a call.
        super.setLocalCall();
        if (isOptionsAvailable) {
            if (isOptionActionAllowed) {
                if (currentlyPickedBinaryOption != null) {
                    AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() {
                        @Override
                        public void onExecute(boolean isValid) {
                            if (isValid) {
                                setBinaryOptionPosition(false);
                            } else {
                                exitToLoginScreen();
                            }
                        }
                    });
                }
            } else {
                customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("optionIsClosedMessage"));
            }
        } else {
            customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("noOptionsTitle"));
        }
    }

    /**
     * Locks the trade buttons and shows the confirmation dialog with asset, payout, amount,
     * expiry, direction and current rate. If the product's game type is not in
     * preConfirmationPopUp, the position opens at once. Otherwise only the click is reported, and
     * opening waits for the dialog's pre-confirmation approve. Both pre-confirmation buttons
     * unlock the buttons. The cancel callback cancels an opened position by its ID.
     */
    private void setBinaryOptionPosition(final boolean isPut) {
        lockButtons();
        String gameType = currentTypeGameFunction();
        tradeDialog = new ConfirmationPositionDialog(this, myAsset, payOutValue, userInvestmentAmount.floatValue(), optionExpiryTime, isPut, currentRateValue, gameType, new ConfirmationPositionDialog.TradeDialogCallbacks() {
            @Override
            public void onCancelButton(String positionId) {
                tradeDialog.showOptionProcessingView();
                cancelPosition(positionId);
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
        if (!AppConfigAndVars.configData.preConfirmationPopUp.contains(gameType)) {
            takePosition(isPut);
        } else
            clickedAssetsRequest(isPut);
    }

    /**
     * Reports the chosen option, direction and asset to the server. The response is only used to
     * show a toast when mLogger.isGlobalShow is set.
     */
    private void clickedAssetsRequest(boolean isPut) {
        String type = null;
        if (isPut)
            type = "put";
        else
            type = "call";
        positionsAPIManager.clickedAssetsBinaryOptionPosition(String.valueOf(currentlyPickedBinaryOption.id), type, String.valueOf(myAsset.id)
                , new GeneralRestClient.DoneCallback() {
            @Override
            public void onDone(RestResponse result) {
                if (result.isValidResponse() && result.getResponseString() != null) {
                    StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
                    if (statusObj.isConnectionSuccessful) {
                        if (statusObj.isOperationStatusOK) {
                            if (mLogger.isGlobalShow) {
                                Toast.makeText(BinaryOptionTradeActivity.this, "ClickAsset sent", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Maps the product type to "binaryOption", "pairs" or "longTerm", which are checked against
     * the config's preConfirmationPopUp list. Any other type gives "empty".
     */
    private String currentTypeGameFunction() {
        String Game = "empty";
        switch (currentGameType) {
            case AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM:
                Game = "binaryOption";
                break;
            case AppConfigAndVars.PRODUCT_TYPE_PAIRS:
                Game = "pairs";
                break;
            case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
                Game = "longTerm";
                break;
            default:
                break;
        }
        return Game;
    }

    /**
     * Sends the open request with the option ID, "put" or "call", and the amount as float text (25
     * becomes "25.0"). The buttons are unlocked when the reply arrives, whatever it is.
     */
    private void takePosition(final boolean isPut) {

        tradeDialog.setRegualrPositionInitialView();
        String type = null;
        if (isPut) {
            type = "put";
            sendAnalyticsOpenPositionEvent("Put");
        } else {
            type = "call";
            sendAnalyticsOpenPositionEvent("Call");
        }

        positionsAPIManager.openBinaryOptionPosition(String.valueOf(currentlyPickedBinaryOption.id), type, String.valueOf(userInvestmentAmount.floatValue()), new GeneralRestClient.DoneCallback() {
            @Override
            public void onDone(RestResponse result) {
                if (result.isValidResponse()) {
                    if (result.getResponseString() != null) {
                        StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
                        if (statusObj.isConnectionSuccessful) {
                            if (statusObj.isOperationStatusOK) {
                                Position position = PositionsParser.parseOpenPositionResponse(result.getResponseString());
                                // Cancelling is allowed unless the config disables it for this
                                // product, or the server marks the new position with isAbuseCancel
                                // "yes".
                                boolean isCancellationPermitted = true;
                                if (AppConfigAndVars.configData.disableCancelInProducts != null) {
                                    if ((AppConfigAndVars.configData.disableCancelInProducts.contains("binaryOption") && currentGameType == AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM) ||
                                            (AppConfigAndVars.configData.disableCancelInProducts.contains("longTerm") && currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) ||
                                            (AppConfigAndVars.configData.disableCancelInProducts.contains("pairs") && currentGameType == AppConfigAndVars.PRODUCT_TYPE_PAIRS))
                                        isCancellationPermitted = false;
                                }
                                if (isCancellationPermitted && position != null) {
                                    if (position.isAbuseCancel != null) {
                                        if (position.isAbuseCancel.equals("yes"))
                                            isCancellationPermitted = false;
                                    }
                                }
                                // The success view is shown even when no position could be parsed.
                                // Local storage, analytics, the dialog's rate and ID and the
                                // counter are updated only when a position exists.
                                tradeDialog.showOptionSetResultView(true, null, isCancellationPermitted);
                                String gameTypeToSent = null;
                                if (position != null) {

                                    // The new position goes into the local list for its product,
                                    // and a label for the product type is passed to the analytics
                                    // events. Types other than these three leave the label null.
                                    if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM) {
                                        DataManager.addOpenRegularPositionToLocalMemory(position);
                                        gameTypeToSent = "binary Option";
                                    } else if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM) {
                                        DataManager.addOpenLongTermPositionToLocalMemory(position);
                                        gameTypeToSent = "Long Term";
                                    } else if (currentGameType == AppConfigAndVars.PRODUCT_TYPE_PAIRS) {
                                        DataManager.addOpenPairsPositionToLocalMemory(position);
                                        gameTypeToSent = "Pairs";
                                    }


                                    AnalyticsManager.sendMATAnalitycsOpenPositionEvent("successfulOpenPosition", String.valueOf(DataManager.currentCustomer.id), DataManager.currentCustomer.FirstName + " " + DataManager.currentCustomer.LastName, position.position, gameTypeToSent, myAsset.name, position.amount, position.currency);
                                    AnalyticsManager.AppsFlyerAnalyticsSendEventOpenPosition(BinaryOptionTradeActivity.this, "successfulOpenPosition", position.amount, position.currency);
                                    AnalyticsManager.fireBaseAnalyticsSendEvent(BinaryOptionTradeActivity.this, "successfulOpenPosition", position.amount, String.valueOf(DataManager.currentCustomer.id));
                                    tradeDialog.setPositionSetRate(position.rate, true);
                                    // The dialog keeps this ID, and a later cancel removes the
                                    // local copy by it.
                                    tradeDialog.setAddedPositionID(position.id);
                                    updateLocalGameOpenPisitionCounter();
                                }
                            } else {
                                // The server's error key is used as a language key for the
                                // message. "parametersMissing" closes the dialog and returns to
                                // login.
                                String key = BaseParser.parseApiXmlErrorMessage(result.getResponseString());
                                if (key.equals("parametersMissing")) {
                                    if (tradeDialog != null) {
                                        tradeDialog.dismiss();
                                    }
                                    returnToLogin();
                                } else
                                    tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue(key), true);
                            }
                        } else {
                            if (BaseParser.parseApiXmlErrorMessage(result.getResponseString()).equals("parametersMissing")) {
                                if (tradeDialog != null) {
                                    tradeDialog.dismiss();
                                }
                                returnToLogin();
                            } else
                                tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), true);
                        }
                    } else {
                        tradeDialog.showOptionSetResultView(false, LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), true);
                    }
                    // The balance is refreshed after any valid reply, success or failure. An
                    // invalid reply closes the dialog and shows a server error instead.
                    updateUserBalance();
                } else {
                    tradeDialog.dismiss();
                    showServerErrorNotification(BinaryOptionTradeActivity.this);
                }
                openButtons();

            }
        });
    }

    @Override
    protected void cancelPosition(String positionId) {
        // A null ID shows the cancellation error with no text. Otherwise the ID is sent with the
        // customer's ID. Only a successful status removes the local copy, updates the counter,
        // closes the dialog and refreshes the balance. Any other reply shows the failure message
        // in the dialog.
        if (positionId != null) {
            positionsAPIManager.cancelBinaryOrSixtySecPosition(DataManager.currentCustomer.id, positionId, new GeneralRestClient.DoneCallback() {
                @Override
                public void onDone(RestResponse result) {
                    boolean ok = false;
                    if (result.isValidResponse()) {
                        if (result.getResponseString() != null) {
                            StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
                            if (statusObj.isConnectionSuccessful) {
                                if (statusObj.isOperationStatusOK) {
                                    ok = true;
                                    DataManager.removeOpenPositionByID(tradeDialog.getAddedPosotionID());
                                    updateLocalGameOpenPisitionCounter();
                                    tradeDialog.dismiss();
                                    updateUserBalance();
                                }
                            }
                        }
                    }
                    if (!ok)
                        tradeDialog.showCancelationErrorView(LanguageManager.getLanguageStringValue("failedCancelingPosition"));
                }
            });
        } else
            tradeDialog.showCancelationErrorView(null);
    }

    @Override
    public void onClick(View btn) {
        // A put tap is ignored while call is pressed, and a call tap while put is pressed, so only
        // one direction starts.
        if (btn == putButton) {
            if (!callButton.isPressed()) {
                //Sound
                SoundManager.playCallPutSound();

                setGlobalPut();
            }
        } else if (btn == callButton) {
            if (!putButton.isPressed()) {
                //Sound
                SoundManager.playCallPutSound();

                setGlobalCall();
            }
        } else if (btn == optionListPickerBt || btn == rightDateViewLayout) {
            // The picker is rebuilt before it is shown, which also moves the selection back to the
            // closest live option.
            if (isOptionsAvailable) {
                prepareAvailableOptionDataAndPopulateDialogAdatapter();
                binaryPistionsPickerDialog.show();
            } else {
                customToastMessage.showToastWithText(LanguageManager.getLanguageStringValue("noOptionsTitle"));
            }
        }

    }

    @Override
    protected void plusButtonAction() {
        super.plusButtonAction();
        // The amount text is written with or without the currency sign, so only its digits and dots
        // are parsed. Empty text becomes 0, and the text is then clamped to the min and max limits.
        if (investmentAmountEditText.getText().toString().replaceAll("[^\\d.]", "").isEmpty())
            investmentAmountEditText.setText(DataManager.getCustomerCurrencySign() + FormaterManager.noDotFormater.format(0));
        if (Float.parseFloat(investmentAmountEditText.getText().toString().replaceAll("[^\\d.]", "")) < minInvestmentValue)
            investmentAmountEditText.setText(FormaterManager.noDotFormater.format(minInvestmentValue));
        if (Float.parseFloat(investmentAmountEditText.getText().toString().replaceAll("[^\\d.]", "")) > maxInvestmentValue)
            investmentAmountEditText.setText(FormaterManager.noDotFormater.format(maxInvestmentValue));
        // The step is added to userInvestmentAmount, not to the clamped text, and only while that
        // amount is below max. With amount 20, step 5 and max 100, the text becomes 25 and payout
        // is recalculated.
        if (userInvestmentAmount.floatValue() < maxInvestmentValue) {
            userInvestmentAmount = userInvestmentAmount.add(new BigDecimal(valueStepAmount));
            String nStr = FormaterManager.noDotFormater.format(userInvestmentAmount.floatValue());
            investmentAmountEditText.setText(nStr);
            calculateValuesByChoosenOption();
        }
    }

    @Override
    protected void minusButtonAction() {
        super.minusButtonAction();
        // Same text parsing and clamping as plusButtonAction.
        if (investmentAmountEditText.getText().toString().replaceAll("[^\\d.]", "").isEmpty())
            investmentAmountEditText.setText(DataManager.getCustomerCurrencySign() + FormaterManager.noDotFormater.format(0));
        if (Float.parseFloat(investmentAmountEditText.getText().toString().replaceAll("[^\\d.]", "")) < minInvestmentValue)
            investmentAmountEditText.setText(FormaterManager.noDotFormater.format(minInvestmentValue));
        if (Float.parseFloat(investmentAmountEditText.getText().toString().replaceAll("[^\\d.]", "")) > maxInvestmentValue)
            investmentAmountEditText.setText(FormaterManager.noDotFormater.format(maxInvestmentValue));
        // Steps down only while the amount is above min. When the amount equals TWO, nothing is
        // subtracted, but the text is still rewritten and values recalculated. With amount 25 and
        // step 5, it becomes 20.
        if (userInvestmentAmount.floatValue() > minInvestmentValue) {
            if (userInvestmentAmount.floatValue() != TWO) {
                userInvestmentAmount = userInvestmentAmount.subtract(new BigDecimal(valueStepAmount));
            }
            String nStr = FormaterManager.noDotFormater.format(userInvestmentAmount.floatValue());
            investmentAmountEditText.setText(nStr);

            calculateValuesByChoosenOption();
        }
    }

    @Override
    protected void onInvestmentAmmountChangeCallback() {

        // Any amount change recalculates payout and risk from the edited text.
        calculateValuesByChoosenOption();
    }

    /**
     * Clamps userInvestmentAmount, not the current text, to the limits. When it changes, the text
     * is rewritten with the currency sign, so 3 below a min of 5 becomes sign + "5.0".
     */
    private void checkInvestmentAamount() {
        if (userInvestmentAmount.floatValue() < minInvestmentValue) {
            userInvestmentAmount = new BigDecimal(minInvestmentValue);
            investmentAmountEditText.setText(DataManager.getCustomerCurrencySign() +
                    String.valueOf(userInvestmentAmount.floatValue()));
        }
        if (userInvestmentAmount.intValue() > maxInvestmentValue) {
            userInvestmentAmount = new BigDecimal(maxInvestmentValue);
            investmentAmountEditText.setText(DataManager.getCustomerCurrencySign() +
                    String.valueOf(userInvestmentAmount.floatValue()));
        }
    }

    @Override
    protected void loadUserOpenPositions() {
        // Requests the customer's open regular positions. A valid reply is parsed and replaces the
        // local open positions, and the counter is refreshed on the UI thread unless the activity
        // is finishing. A null parse leaves local state unchanged.
        positionsAPIManager.getPositions(DataManager.currentCustomer.id, "regular", "open", new GeneralRestClient.DoneCallback() {
            @Override
            public void onDone(final RestResponse result) {
                if (result.isValidResponse()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            ArrayList<Position> newOpenPositions = PositionsParser.parseSixtyBinaryOpenPositions(result.getResponseString());
                            if (newOpenPositions != null) {
                                DataManager.setOpenPositionsToLocalMemory(newOpenPositions);
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateLocalGameOpenPisitionCounter();
                                        }
                                    });
                                }
                            }

                        }
                    }).run();
                }
            }
        });
    }

    @Override
    protected void initiateBottomViewButtons() {

        // Inflates the regular put/call layout into the bottom container. Both buttons route taps
        // to onClick, and their title views receive text in setTextToButtons.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View buttonsView;

        buttonsView = inflater.inflate(R.layout.trade_screen_buttons_regular, null, false);
        bottomButtonContainer.addView(buttonsView);


        putButton = (LinearLayout) buttonsView.findViewById(R.id.putButton);
        putButton.setOnClickListener(this);
        callButton = (LinearLayout) buttonsView.findViewById(R.id.callButton);
        callButton.setOnClickListener(this);
        ratingView = (LinearLayout) buttonsView.findViewById(R.id.bigRatingBg);
        bigRateView = (TextView) buttonsView.findViewById(R.id.bigRatingView);
        // Returning false lets the call button's touches reach its normal click handling.
        callButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        putButtonTitle = (TextView) buttonsView.findViewById(R.id.putTitleTextView2);
        callButtonTitle = (TextView) buttonsView.findViewById(R.id.callTitleTextView2);

    }

    protected void updateLocalGameOpenPisitionCounter() {
        // Only short-term and long-term update the open-position counter. Pairs and any other type
        // leave it unchanged.
        switch (currentGameType) {
            case AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM:
                updateOpenPositionCounter(DataManager.openPositionsRegularBinaryList.size());
                break;
            case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
                updateOpenPositionCounter(DataManager.openPositionsLongTermList.size());
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // While the amount keyboard is marked as showing, back is swallowed here. The edit text's
        // own back callback clamps the amount and clears that flag.
        if (!investmentAmountEditText.isKeyBoardShowing()) {
            super.onBackPressed();
        }
    }


    //Pager view integration
    class TradeViewPagerAdapter extends MyFragmentStatePagerAdapter {
        /**
         * values is localAssetIDs, so the page order and count follow that list.
         */
        public TradeViewPagerAdapter(FragmentManager fm, ArrayList<Integer> values) {
            super(fm, values);
        }

        @Override
        public Fragment createFragment(int position) {
            // Each page fragment is built from the asset ID at that position and the current
            // product type.
            return BinaryOptionFragment.newInstance(values.get(position), currentGameType);
        }
    }
}
