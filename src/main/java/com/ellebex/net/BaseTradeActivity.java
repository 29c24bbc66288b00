/*
 * A shared base for the product trade screens. onCreate builds the layout, the API managers, the
 * small and large rate graphs with their moving label, and the top bar, graph and amount controls,
 * then hands the bottom buttons and open positions to the product subclass. Graph history is drawn
 * from a one-minute cache or fetched from the server, and responses for an asset or mode no longer
 * shown are dropped. For streaming, a prepareAssetForStream* method must first fill
 * streamJSONassets and streamRateKey before startAssetsStreaming, and onPause removes those keys
 * again. onStream parses each message and posts view updates through exectutionHandelr, which
 * onPause and each graph load clear.
 */
package com.ellebex.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.xy.XYPlot;
import com.ellebex.net.animation.AnimationManager;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.PositionsAPIManager;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.custom.CustomBackEditText;
import com.ellebex.net.custom.NetworkErrorNotificator;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.dialogs.CustomProgressBar;
import com.ellebex.net.dialogs.IndicatorsDialog;
import com.ellebex.net.dialogs.LoginSuggestionDialog;
import com.ellebex.net.drawers.RateLableDrawManager;
import com.ellebex.net.graph.AssetCandleGraphData;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.graph.DynamicGraph;
import com.ellebex.net.graph.GraphPoint;
import com.ellebex.net.help.UserTutorialDialog;
import com.ellebex.net.interfaces.IOnIndicatorListener;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the trade screens (binary, pairs, sixty seconds, one touch, forex). It sets up the
 * shared layout for the asset picked on the main screen ("asset_ID"), the small rate graph with
 * its moving label, the rate streamer and the shared trade state; the products fill in their
 * buttons, amounts and position handling through the hooks below.
 */
public abstract class BaseTradeActivity extends BaseLoadingDialogFragmentActivity implements StreamerManager.ResultCallback,
		IOnIndicatorListener {

	/**
	 * onActivityResult accepts either request code, and with RESULT_OK both lead to
	 * onTradeActivityResult.
	 */
	protected static final int LOGIN_ACITVITY_REQUEST_CODE = 213;
	protected static final int OPEN_ACCOUNT_ACITVITY_REQUEST_CODE = 117;
	// history shown on the small graph of the regular products
	protected static final long SMALL_GRAPH_RANGE_MILLIS = 3600000L;
	/**
	 * Span passed for the large graph by showTwoGraph: 86,400,000 ms = 24 × 3,600,000, one day.
	 */
	protected static final long LARGE_GRAPH_RANGE_MILLIS = 86400000L;
	/**
	 * Cached graph data is reused only while its newest point lags server time by at most this
	 * much; newest point at 12:00:00 and server time 12:00:45 gives 45,000 ≤ 60,000, so the cache
	 * is drawn.
	 */
	protected static final int GRAPH_CACHE_TIMEOUT_MILLIS = 60000;
	/**
	 * Fallback limits, kept when there is no customer currency or the config maps have no entry
	 * for it.
	 */
	protected static final int DEFAULT_MIN_INVESTMENT = 1;
	protected static final int DEFAULT_MAX_INVESTMENT = 10000;

	/**
	 * Static, so each created trade screen overwrites it with the asset of its own intent; every
	 * read in this class checks it for null.
	 */
	protected static Asset myAsset;

	protected TextView actionTitle;
	protected View assetInfoBanner;
	protected CustomBackEditText investmentAmountEditText;
	protected View optionListPickerBt;
	protected View rightDateViewLayout;
	protected TextView optionSpinnertextView;
	protected TextView timeTitleView;
	protected TextView notificationExpiryTextView;
	/**
	 * Looked up in onCreate and left for the product screens to fill.
	 */
	protected TextView bottomTitle2, bottomTitle3, bottomTitle4, bottomTitle5;
	protected ImageView imageIconView2;
	protected RelativeLayout oneTouchTagContainer;
	protected View expandedViewContainer;
	protected View topViewsContainer;
	protected View userInfoSlider;
	protected LinearLayout bottomButtonContainer;
	protected CustomProgressBar smallGraphloadingProgressBar;

	/**
	 * Not assigned in this class; setButtonsEnabled and the tutorial skip them while they are
	 * null.
	 */
	protected LinearLayout putButton, callButton;
	protected TextView putButtonTitle, callButtonTitle;
	/**
	 * Optional, like the put/call buttons: the label and stream code only touch them when they are
	 * set.
	 */
	protected TextView bigRateView;
	protected LinearLayout ratingView;

	/**
	 * The id from the intent, or -1 when the extra is missing; graph responses are drawn only when
	 * their asset id matches it.
	 */
	protected int assestID;
	/**
	 * When non-zero, onStream reads the rate under "asset_<contractAssetID>" and hands it to
	 * updateContractAssetView; the forex setup resets it to 0.
	 */
	protected int contractAssetID;
	/**
	 * Copied from DataManager.currentProductType at creation; it decides whether open positions
	 * are loaded here and is sent to the positions screen and analytics.
	 */
	protected int currentGameType;
	protected int userCurrentOptionIndex = 0;
	protected int firstPickedPageIndex = 0;
	/**
	 * onResume reloads open positions only once this is false; this class only reads it.
	 */
	protected boolean isActivityFirstCreated = true;
	/**
	 * Chooses which history request runs and which kind of response (line or candle) may be drawn.
	 */
	protected boolean isCandleMode = false;
	protected boolean isOptionActionAllowed = true;
	/**
	 * While true, a lost stream does not show the network error bar, though onStreamerDisconectDo
	 * still runs.
	 */
	protected boolean islargeTimerViewOn = false;
	/**
	 * Last streamed rate string, stored on the posted UI update just before onStreamDo runs.
	 */
	protected String currentRateValue;
	protected String optionExpiryTime;
	protected String payOutValue;
	/**
	 * Set from config by initInvestmentLimits and afterwards only by text the user types into the
	 * amount field.
	 */
	protected BigDecimal userInvestmentAmount;
	protected float minInvestmentValue = DEFAULT_MIN_INVESTMENT;
	protected int maxInvestmentValue = DEFAULT_MAX_INVESTMENT;

	/**
	 * Stream callbacks post their view work here; removeCallbacksAndMessages(null) in onPause and
	 * in each small-graph load drops any updates still queued.
	 */
	protected UtilityFunctions.GeneralHandler exectutionHandelr;
	protected GeneralAPIManager generalAPIManager;
	protected PositionsAPIManager positionsAPIManager;
	protected DynamicGraph smallDynamicGraph;
	protected DynamicGraph largeDynamicGraph;
	protected RateLableDrawManager rateLableDrawManager;
	protected IndicatorsDialog indicatorsDialog;
	protected NetworkErrorNotificator networkErrorNotificator;
	protected DecimalFormat bigLableViewFormater;
	/**
	 * While it is showing, every streamed rate is forwarded to it.
	 */
	protected ConfirmationPositionDialog tradeDialog = null;
	/**
	 * Null until a prepareAssetForStream* method runs; startAssetsStreaming,
	 * removeAssetsFromStreaming and onConnect all send this same array.
	 */
	protected JSONArray streamJSONassets;

	private CustomerAPIManager customerAPIManager;
	private RelativeLayout graphContainer;
	private Button openPositionsButton;
	private TextView balanceView;
	private Button candleModeButton;
	private Button indicatorsButton;
	private Button largeGraphButton;
	/**
	 * Created on the first showTwoGraph(true) and reused after that, with largePlot as its
	 * content.
	 */
	private Dialog largeGraphDialog;
	private XYPlot largePlot;
	private Animation showNotificationAnimation, hideNotificationAnimation;
	// stream key whose rate drives the graph and labels, and the field holding the rate
	private String streamRateKey;
	/**
	 * Field read from the rate object: "rate" for assets and "pricingRate" for forex, with
	 * onStream falling back to "rate" when the field is absent.
	 */
	private String streamRateField = "rate";
	/**
	 * Kept so that a language refresh can rebuild the portfolio button text with the current
	 * count.
	 */
	private int openPositionsCount = 0;

	/**
	 * Wiring order matters: views are found, the asset and its tail digits resolved, the graphs
	 * and label built, and the init methods run before the product's bottom buttons are created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before every findViewById below, which would otherwise return null.
		setContentView(R.layout.trade_activity_layout);

		// The handler and the API managers exist before any init step or callback can use them.
		exectutionHandelr = new UtilityFunctions.GeneralHandler();
		generalAPIManager = new GeneralAPIManager(this);
		positionsAPIManager = new PositionsAPIManager(this);
		customerAPIManager = new CustomerAPIManager(this);

		actionTitle = (TextView) findViewById(R.id.actionTitle);
		assetInfoBanner = findViewById(R.id.assetInfoBanner);
		investmentAmountEditText = (CustomBackEditText) findViewById(R.id.investmentAmountEditText);
		optionListPickerBt = findViewById(R.id.optionListPickerBt);
		rightDateViewLayout = findViewById(R.id.rightDateViewLayout);
		optionSpinnertextView = (TextView) findViewById(R.id.optionSpinnertextView);
		timeTitleView = (TextView) findViewById(R.id.timeTitleView);
		notificationExpiryTextView = (TextView) findViewById(R.id.notificationExpiryTextView);
		bottomTitle2 = (TextView) findViewById(R.id.bottomTitle2);
		bottomTitle3 = (TextView) findViewById(R.id.bottomTitle3);
		bottomTitle4 = (TextView) findViewById(R.id.bottomTitle4);
		bottomTitle5 = (TextView) findViewById(R.id.bottomTitle5);
		imageIconView2 = (ImageView) findViewById(R.id.imageIconView2);
		oneTouchTagContainer = (RelativeLayout) findViewById(R.id.oneTouchTagContainer);
		expandedViewContainer = findViewById(R.id.expandedViewContainer);
		topViewsContainer = findViewById(R.id.topViewsContainer);
		userInfoSlider = findViewById(R.id.userInfoSlider);
		bottomButtonContainer = (LinearLayout) findViewById(R.id.bottomButtonContainer);
		smallGraphloadingProgressBar = (CustomProgressBar) findViewById(R.id.smallGraphProgressBar);
		graphContainer = (RelativeLayout) findViewById(R.id.graphAndSurfaceContainer);
		notificationExpiryTextView.setVisibility(View.GONE);

		assestID = getIntent().getIntExtra("asset_ID", -1);
		myAsset = DataManager.getAsset(assestID);
		currentGameType = DataManager.currentProductType;
		// With no asset, two fraction digits are used, so 1.2 is shown as "1.20".
		int tailDigits = myAsset != null ? myAsset.tailDigits : 2;

		actionTitle.setText(myAsset != null ? myAsset.name : "");
		assetInfoBanner.setBackgroundResource(R.drawable.asset_info_binary_label_bg);

		// The empty pattern only carries the decimal symbols; setTailDigits then fixes the digit
		// counts.
		bigLableViewFormater = new DecimalFormat("", FormaterManager.decimalSymbols);
		setTailDigits(tailDigits);

		rateLableDrawManager = new RateLableDrawManager(this);
		rateLableDrawManager.setDrawerTailDigitFormater(tailDigits);
		smallDynamicGraph = new DynamicGraph(this, (XYPlot) findViewById(R.id.mySimpleXYPlot), DynamicGraph.GraphOrientation.PORTRAIT, tailDigits);
		// The label is laid out between the graph's top and bottom offsets, then cleared until
		// graph data arrives.
		rateLableDrawManager.createRateLabel(graphContainer, smallDynamicGraph.getTopViewOffset(), smallDynamicGraph.getBottomViewOffset(), 6);
		rateLableDrawManager.clearRateLabelFromView();
		// The large plot is built off-screen and only becomes visible as the content of
		// largeGraphDialog.
		largePlot = new XYPlot(this, "");
		largeDynamicGraph = new DynamicGraph(this, largePlot, DynamicGraph.GraphOrientation.LANDSCAPE, tailDigits);
		indicatorsDialog = new IndicatorsDialog(this, this);

		networkErrorNotificator = new NetworkErrorNotificator(this, (LinearLayout) findViewById(R.id.networkErrorContainer1),
				new NetworkErrorNotificator.OnRefreshButtonListener() {
					@Override
					public void onRefreshClicked() {
						// Shows the active state, then restarts streaming from scratch; onConnect
						// hides the bar once the new connection is up.
						networkErrorNotificator.showNetworkErrorNotificationActive();
						StreamerManager.stopStreaming();
						StreamerManager.startStreaming(BaseTradeActivity.this);
					}
				});

		// initInvestmentLimits runs first so userInvestmentAmount is set before the product's
		// buttons are built; initAmountButtons creates the amount row that the tutorial measures
		// later.
		initInvestmentLimits();
		initTopBarViews();
		initGraphButtons();
		initAmountButtons();
		initiateBottomViewButtons();

		// one touch (product 2) loads its open positions itself, once its options are known
		if (DataManager.isCurrentActiveUserExist() && currentGameType != AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH) {
			loadUserOpenPositions();
		}
		showUserTutorialOnce();
	}

	/**
	 * The first trade screen after install shows the tutorial overlay once it is laid out, over the
	 * screen rectangles of the put/call bar, the amount (and its plus), the expiry picker, the asset
	 * banner, the customer slider and the positions button; going through it to the end records it.
	 */
	private void showUserTutorialOnce() {
		// The preference flag is set only in the finish callback, so a tutorial left unfinished is
		// shown again on a later screen.
		if (ValuesAndPreferencesManager.getIndicateIfTutorialWasShown()) {
			return;
		}
		final View decorView = getWindow().getDecorView();
		// Rectangles are measured only after layout, because before it getGlobalVisibleRect has no
		// real positions to report.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once so the tutorial opens a single time, even though layout passes
				// repeat.
				decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (isFinishing()) {
					return;
				}
				// amountRow is the row built by initAmountButtons: its parent is the amount
				// holder, and its last child is the plus button.
				ViewGroup amountRow = (ViewGroup) investmentAmountEditText.getParent();
				View[] views = { bottomButtonContainer, putButton, (View) amountRow.getParent(), amountRow.getChildAt(amountRow.getChildCount() - 1),
						findViewById(R.id.rightTopButtonsContainer), optionListPickerBt, assetInfoBanner, userInfoSlider, openPositionsButton };
				Rect[] rects = new Rect[views.length];
				for (int i = 0; i < views.length; i++) {
					rects[i] = new Rect();
					// A view that is missing, such as a put button the product never set, leaves
					// an empty Rect.
					if (views[i] != null) {
						views[i].getGlobalVisibleRect(rects[i]);
					}
				}
				// The rectangle order must match the parameter order of UserTutorialDialog, and it
				// follows the views array above.
				new UserTutorialDialog(BaseTradeActivity.this, rects[0], rects[1], rects[2], rects[3], rects[4], rects[5], rects[6], rects[7], rects[8],
						new UserTutorialDialog.FinishTutorialCallBack() {
							@Override
							public void onTutorialFinish() {
								ValuesAndPreferencesManager.saveIndicateIfTutorialWasShown();
							}
						}).show();
			}
		});
	}

	/**
	 * Limits and default amount of the customer's currency from config; a product screen may
	 * narrow them further (VIP groups, rules).
	 */
	private void initInvestmentLimits() {
		// A config entry overrides a default only when it exists for the customer's currency; a
		// null currency keeps both defaults.
		String currency = DataManager.getCustomerCurrency();
		if (currency != null) {
			Float min = AppConfigAndVars.configData.regularPositionMinAmount.get(currency);
			Integer max = AppConfigAndVars.configData.regularPositionMaxAmount.get(currency);
			if (min != null) {
				minInvestmentValue = min;
			}
			if (max != null) {
				maxInvestmentValue = max;
			}
		}
		Integer byDefault = currency != null && AppConfigAndVars.configData.defaultRegularPositionAmount != null
				? AppConfigAndVars.configData.defaultRegularPositionAmount.get(currency) : null;
		// The configured default amount wins; otherwise the minimum is used, so a currency with
		// min 5 and no default starts at 5 and one with default 50 starts at 50.
		userInvestmentAmount = byDefault != null ? new BigDecimal(byDefault) : new BigDecimal(minInvestmentValue);
	}

	/**
	 * The top bar gets the balance and a button with the number of open positions, which opens
	 * the positions of this product.
	 */
	private void initTopBarViews() {
		// Balance and portfolio button are appended to the bar that holds the title.
		ViewGroup topBar = (ViewGroup) actionTitle.getParent();
		balanceView = new TextView(this);
		balanceView.setTextColor(actionTitle.getCurrentTextColor());
		balanceView.setGravity(Gravity.CENTER_VERTICAL);
		topBar.addView(balanceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		openPositionsButton = new Button(this);
		openPositionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visitor gets the login suggestion instead of the positions screen.
				if (DataManager.isCurrentActiveUserExist()) {
					Intent intent = new Intent(BaseTradeActivity.this, PositionsActivity.class);
					intent.putExtra("lounhcMode", 1);
					intent.putExtra("gameType", currentGameType);
					startActivity(intent);
				} else {
					showLoginSuggestion();
				}
			}
		});
		topBar.addView(openPositionsButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The first text comes from the stored customer balance; later updates arrive from the
		// stream or from updateUserBalance.
		updateBalanceView();
	}

	/**
	 * Candle/line switch, indicators (candle mode only) and the large graph, laid over the small
	 * graph's top corner.
	 */
	private void initGraphButtons() {
		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		candleModeButton = new Button(this);
		candleModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCandleMode(!isCandleMode);
			}
		});
		indicatorsButton = new Button(this);
		// Hidden until candle mode, since only candle data takes indicators.
		indicatorsButton.setVisibility(View.GONE);
		indicatorsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				indicatorsDialog.show();
			}
		});
		largeGraphButton = new Button(this);
		largeGraphButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTwoGraph(true);
			}
		});
		buttons.addView(candleModeButton);
		buttons.addView(indicatorsButton);
		buttons.addView(largeGraphButton);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pinned to the top-left corner of the graph container, on top of the plot.
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		graphContainer.addView(buttons, params);
	}

	/**
	 * Minus and plus buttons on both sides of the amount field; typing into the field is reported
	 * through onInvestmentAmmountChangeCallback.
	 */
	private void initAmountButtons() {
		ViewGroup amountHolder = (ViewGroup) investmentAmountEditText.getParent();
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// The field's index is saved so the new row takes exactly its old place in the holder.
		int index = amountHolder.indexOfChild(investmentAmountEditText);
		// The field must leave its parent before it is added to the row, because a view can have
		// only one parent.
		amountHolder.removeView(investmentAmountEditText);
		Button minus = new Button(this);
		minus.setText("-");
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				minusButtonAction();
			}
		});
		Button plus = new Button(this);
		plus.setText("+");
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plusButtonAction();
			}
		});
		row.addView(minus, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Zero width with weight 1 lets the field fill whatever the minus and plus buttons leave.
		row.addView(investmentAmountEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(plus, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		amountHolder.addView(row, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		investmentAmountEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only text typed by the user changes the amount; the screens write the field
				// themselves after a step or a pick.
				if (investmentAmountEditText.isFocused() && investmentAmountEditText.isKeyBoardShowing()) {
					// Everything except digits and dots is dropped, so "$1,250.50" becomes
					// "1250.50"; "1.2.3" fails to parse, is logged and leaves the amount
					// unchanged.
					String digits = s.toString().replaceAll("[^0-9.]", "");
					try {
						if (!digits.isEmpty()) {
							userInvestmentAmount = new BigDecimal(digits);
						}
					} catch (NumberFormatException e) {
						mLogger.printError("amount not a number: " + digits);
					}
					// Runs even when the text was empty or unparseable, so the product
					// recalculates with the amount it already had.
					onInvestmentAmmountChangeCallback();
				}
			}
		});
	}

	@Override
	void initiateViewsWithProperTextLanguage() {
		candleModeButton.setText(LanguageManager.getLanguageStringValue(isCandleMode ? "line" : "candle"));
		indicatorsButton.setText(LanguageManager.getLanguageStringValue(LanguageManager.INDICATORS));
		largeGraphButton.setText("\u2922");
		updateOpenPositionCounter(openPositionsCount);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance may have changed while another screen was in front.
		updateBalanceView();
		// back from another screen (e.g. the positions, where some may have been sold): the open
		// positions are counted again
		if (!isActivityFirstCreated && DataManager.isCurrentActiveUserExist() && currentGameType != AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH) {
			loadUserOpenPositions();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Queued stream updates are dropped so none touch the views after the screen is paused.
		exectutionHandelr.removeCallbacksAndMessages(null);
		// Only this screen's keys are removed; the shared connection stays open for the next
		// screen.
		removeAssetsFromStreaming();
		if (largeGraphDialog != null && largeGraphDialog.isShowing()) {
			largeGraphDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled result, leaves the screen as it is.
		if ((requestCode == LOGIN_ACITVITY_REQUEST_CODE || requestCode == OPEN_ACCOUNT_ACITVITY_REQUEST_CODE) && resultCode == RESULT_OK) {
			onTradeActivityResult();
		}
	}

	/**
	 * After logging in (or opening an account) from this screen: balance, open positions and the
	 * balance stream of the new customer.
	 */
	protected void onTradeActivityResult() {
		// Runs before the user check so that the view is also cleared when no customer is logged
		// in.
		updateBalanceView();
		if (DataManager.isCurrentActiveUserExist()) {
			updateUserBalance();
			loadUserOpenPositions();
		}
	}

	@Override
	protected void returnToLogin() {
		// Private data is cleared before the login screen starts, and the flags drop the whole
		// task so Back cannot return to a trade screen.
		DataManager.clearCustomerPrivateData();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	protected void exitToLoginScreen() {
		Toast.makeText(this, LanguageManager.getLanguageStringValue("errorLoginExpired"), Toast.LENGTH_LONG).show();
		returnToLogin();
	}

	private void showLoginSuggestion() {
		// Builds a fresh dialog on each call and shows it when it is not already showing.
		AlertDialog suggestionDialog = LoginSuggestionDialog.createSuggestionLoginDialog(this);
		if (!suggestionDialog.isShowing()) {
			suggestionDialog.show();
		}
	}

	/*----------------------------- put / call and amount ------------------------------*/

	protected void setGlobalPut() {
		if (isTradeAllowedForUser()) {
			setLocalPut();
		}
	}

	protected void setGlobalCall() {
		if (isTradeAllowedForUser()) {
			setLocalCall();
		}
	}

	/**
	 * A visitor is offered to log in or open an account instead of trading.
	 */
	private boolean isTradeAllowedForUser() {
		if (!DataManager.isCurrentActiveUserExist()) {
			showLoginSuggestion();
			return false;
		}
		return true;
	}

	/**
	 * Product screens override this and the call, amount and step hooks below; the base versions
	 * only close the keyboard.
	 */
	protected void setLocalPut() {
		hideAmountKeyboard();
	}

	protected void setLocalCall() {
		hideAmountKeyboard();
	}

	/**
	 * Also resets the field's keyboard flag, so afterTextChanged ignores the programmatic writes
	 * that follow.
	 */
	private void hideAmountKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(investmentAmountEditText.getWindowToken(), 0);
		investmentAmountEditText.setKeyBoardShowing(false);
	}

	protected void plusButtonAction() {
		hideAmountKeyboard();
	}

	protected void minusButtonAction() {
		hideAmountKeyboard();
	}

	/**
	 * Both enabled and clickable are switched, and a button that is not set is skipped.
	 */
	protected void lockButtons() {
		setButtonsEnabled(false);
	}

	protected void openButtons() {
		setButtonsEnabled(true);
	}

	private void setButtonsEnabled(boolean enabled) {
		if (putButton != null) {
			putButton.setEnabled(enabled);
			putButton.setClickable(enabled);
		}
		if (callButton != null) {
			callButton.setEnabled(enabled);
			callButton.setClickable(enabled);
		}
	}

	/**
	 * The asset name is added only when an asset is known.
	 */
	protected void sendAnalyticsOpenPositionEvent(String direction) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("direction", direction);
		params.put("gameType", String.valueOf(currentGameType));
		if (myAsset != null) {
			params.put("asset", myAsset.name);
		}
		AnalyticsManager.flurryAnalyticsSendEvent("OpenPosition", params, false);
	}

	/*----------------------------- positions and balance ------------------------------*/

	protected void updateOpenPositionCounter(int count) {
		openPositionsCount = count;
		if (openPositionsButton != null) {
			openPositionsButton.setText(LanguageManager.getLanguageStringValue(LanguageManager.PORTFOLIO) + " (" + count + ")");
		}
	}

	/**
	 * Asks the server for the balance; the top bar shows it when it arrives.
	 */
	protected void updateUserBalance() {
		if (DataManager.isCurrentActiveUserExist() && !AppConfigAndVars.configData.isMetaTraderPlatform) {
			customerAPIManager.getCustomerBalance(DataManager.currentCustomer.id, new CustomerAPIManager.CustomerBalanceResultCallback() {
				@Override
				public void onBalanceResult(String balance) {
					// A reply arriving after the screen started finishing is ignored.
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateBalanceView();
							}
						});
					}
				}
			});
		}
	}

	private void updateBalanceView() {
		if (balanceView != null) {
			// The currency sign is prefixed to the stored balance string, for example a sign plus
			// "1250.5".
			if (DataManager.isCurrentActiveUserExist() && DataManager.currentCustomer.accountBalance != null) {
				balanceView.setText(DataManager.getCustomerCurrencySign() + DataManager.currentCustomer.accountBalance);
			} else {
				balanceView.setText("");
			}
		}
	}

	/*----------------------------- top notification label ------------------------------*/

	protected void initUpperNotificationLabelAnimation() {
		showNotificationAnimation = new AlphaAnimation(0f, 1f);
		showNotificationAnimation.setDuration(300);
		hideNotificationAnimation = new AlphaAnimation(1f, 0f);
		hideNotificationAnimation.setDuration(300);
	}

	/**
	 * Checks visibility first so repeated calls do not restart the fade.
	 */
	protected void showTopNotificationMessage() {
		if (notificationExpiryTextView.getVisibility() != View.VISIBLE) {
			notificationExpiryTextView.setVisibility(View.VISIBLE);
			if (showNotificationAnimation != null) {
				notificationExpiryTextView.startAnimation(showNotificationAnimation);
			}
		}
	}

	protected void hideTopNotificationMessage() {
		if (notificationExpiryTextView.getVisibility() == View.VISIBLE) {
			if (hideNotificationAnimation != null) {
				notificationExpiryTextView.startAnimation(hideNotificationAnimation);
			}
			notificationExpiryTextView.setVisibility(View.GONE);
		}
	}

	/*----------------------------- graphs ------------------------------*/

	private void setCandleMode(boolean candleMode) {
		isCandleMode = candleMode;
		candleModeButton.setText(LanguageManager.getLanguageStringValue(isCandleMode ? "line" : "candle"));
		indicatorsButton.setVisibility(isCandleMode ? View.VISIBLE : View.GONE);
		if (isCandleMode) {
			// Entering candle mode starts with no indicators checked.
			indicatorsDialog.removeAllChecks();
			getAssetCandleGraphHistoryForSmallGraphData(assestID);
		} else {
			getAssetGraphHistoryForSmallGraphData(assestID);
		}
	}

	@Override
	public void onIndicatorChecked(String indicatorName, boolean active) {
		smallDynamicGraph.setIndicator(indicatorName, active);
	}

	protected void showSmallGraphLoadingDialog() {
		if (smallGraphloadingProgressBar != null) {
			smallGraphloadingProgressBar.setVisibility(View.VISIBLE);
			smallGraphloadingProgressBar.startLoadingAnimation();
		}
	}

	protected void hideSmallGraphLoadingDialog() {
		if (smallGraphloadingProgressBar != null) {
			smallGraphloadingProgressBar.setVisibility(View.GONE);
			smallGraphloadingProgressBar.stopLoadingAnimation();
		}
	}

	/**
	 * Line history of the last hour: from the cache when its newest point is under a minute old,
	 * otherwise from the server (then cached). A response for another asset than the one now
	 * shown is not drawn.
	 */
	protected void getAssetGraphHistoryForSmallGraphData(final int assetId) {
		// Queued stream posts are cancelled and the label cleared so no stale point lands on the
		// graph being replaced.
		exectutionHandelr.removeCallbacksAndMessages(null);
		rateLableDrawManager.clearRateLabelFromView();
		AssetGraphData graphData = DataManager.getAssetCachedGraphData(String.valueOf(assetId));
		if (graphData != null && AppConfigAndVars.getServerRealGMTtime() - graphData.getNewestPoint().x <= GRAPH_CACHE_TIMEOUT_MILLIS) {
			smallDynamicGraph.setGraphData(graphData, SMALL_GRAPH_RANGE_MILLIS);
			updateLargeAndSmallLabels(AppConfigAndVars.GREY_COLOR, R.drawable.grey_color, graphData.getNewestPoint().y, false);
			return;
		}
		smallDynamicGraph.removeAndClearGraphDataFromView();
		showSmallGraphLoadingDialog();
		// Requests one hour of history.
		generalAPIManager.getAssetGraphHistoryData(1, assetId, GeneralAPIManager.GRAPH_UNITS_HOUR, new GeneralAPIManager.GraphDataCallback() {
			@Override
			public void onGraphDataRecived(AssetGraphData newGraphData) {
				hideSmallGraphLoadingDialog();
				if (newGraphData != null) {
					// A response without an asset id is filed under the id this request was made
					// for.
					if (newGraphData.assetId == null) {
						newGraphData.assetId = String.valueOf(assetId);
					}
					DataManager.saveAssetGraphDataToCache(newGraphData.assetId, newGraphData);
					// The response is always cached, but drawn only if the user is still on this
					// asset and still in line mode.
					if (newGraphData.assetId.equals(String.valueOf(assestID)) && !isCandleMode) {
						smallDynamicGraph.setGraphData(newGraphData, SMALL_GRAPH_RANGE_MILLIS);
						updateLargeAndSmallLabels(AppConfigAndVars.GREY_COLOR, R.drawable.grey_color, newGraphData.getNewestPoint().y, false);
					}
				} else {
					ToastMessageManager.printLongToastMessage(BaseTradeActivity.this, LanguageManager.getLanguageStringValue("failedToGetGraphData"));
				}
			}

			@Override
			public void onCandleGraphDataRecived(AssetCandleGraphData result) {
			}
		});
	}

	/**
	 * Candles of the last hour in minutes (plus the extra history the indicators need), cached
	 * like the line data.
	 */
	protected void getAssetCandleGraphHistoryForSmallGraphData(final int assetId) {
		exectutionHandelr.removeCallbacksAndMessages(null);
		rateLableDrawManager.clearRateLabelFromView();
		AssetCandleGraphData candleData = DataManager.getAssetCachedCandleGraphData(String.valueOf(assetId));
		if (candleData != null && AppConfigAndVars.getServerRealGMTtime() - candleData.getNewestXPoint().x <= GRAPH_CACHE_TIMEOUT_MILLIS) {
			smallDynamicGraph.setCandleGraphData(candleData, SMALL_GRAPH_RANGE_MILLIS);
			updateLargeAndSmallLabels(AppConfigAndVars.GREY_COLOR, R.drawable.grey_color, candleData.getNewestCandlePoint().Close, false);
			return;
		}
		smallDynamicGraph.removeAndClearGraphDataFromView();
		showSmallGraphLoadingDialog();
		// Requests 60 one-minute candles plus the configured extra points, so 20 extra gives 80
		// candles.
		generalAPIManager.getAssetCandleGraphHistoryData(60 + AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints, assetId,
				GeneralAPIManager.GRAPH_UNITS_MINUTES, true, new GeneralAPIManager.GraphDataCallback() {
					@Override
					public void onGraphDataRecived(AssetGraphData result) {
					}

					@Override
					public void onCandleGraphDataRecived(AssetCandleGraphData newData) {
						hideSmallGraphLoadingDialog();
						if (newData != null) {
							if (newData.assetId == null) {
								newData.assetId = String.valueOf(assetId);
							}
							DataManager.saveAssetCandleGraphDataToCache(newData.assetId, newData);
							// Drawn only if the asset is unchanged and candle mode is still on.
							if (newData.assetId.equals(String.valueOf(assestID)) && isCandleMode) {
								smallDynamicGraph.setCandleGraphData(newData, SMALL_GRAPH_RANGE_MILLIS);
								updateLargeAndSmallLabels(AppConfigAndVars.GREY_COLOR, R.drawable.grey_color, newData.getNewestCandlePoint().Close, false);
							}
						} else {
							ToastMessageManager.printLongToastMessage(BaseTradeActivity.this, LanguageManager.getLanguageStringValue("failedToGetGraphData"));
						}
					}
				});
	}

	/**
	 * Line history for the large graph: graphIntervalType is a GeneralAPIManager.GRAPH_UNITS_*
	 * unit (one of it is asked for) and internalRange the span shown; key names the span.
	 */
	protected void getAssetGraphHistoryForLargeGraphData(final String key, final int assetId, int graphIntervalType, final long internalRange) {
		// Uses the small graph's progress bar as its loading indicator, and nothing is cached
		// here.
		largeDynamicGraph.removeAndClearGraphDataFromView();
		showSmallGraphLoadingDialog();
		generalAPIManager.getAssetGraphHistoryData(1, assetId, graphIntervalType, new GeneralAPIManager.GraphDataCallback() {
			@Override
			public void onGraphDataRecived(AssetGraphData result) {
				hideSmallGraphLoadingDialog();
				if (result != null) {
					largeDynamicGraph.setGraphData(result, internalRange);
				} else {
					ToastMessageManager.printLongToastMessage(BaseTradeActivity.this, LanguageManager.getLanguageStringValue("failedToGetGraphData"));
					mLogger.printError("no large graph data for " + key);
				}
			}

			@Override
			public void onCandleGraphDataRecived(AssetCandleGraphData result) {
			}
		});
	}

	/**
	 * true opens the large (one day) graph of the asset over the screen, false closes it.
	 */
	protected void showTwoGraph(boolean show) {
		if (!show) {
			if (largeGraphDialog != null && largeGraphDialog.isShowing()) {
				largeGraphDialog.dismiss();
			}
			return;
		}
		// Built only once; later calls simply show it again.
		if (largeGraphDialog == null) {
			largeGraphDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			largeGraphDialog.setContentView(largePlot);
		}
		largeGraphDialog.show();
		// Requests one day of history and shows it over the one-day range.
		getAssetGraphHistoryForLargeGraphData("1D", assestID, GeneralAPIManager.GRAPH_UNITS_DAY, LARGE_GRAPH_RANGE_MILLIS);
	}

	/**
	 * Nothing happens until the small graph shows data; the label is placed within the graph's
	 * current min and max for the active mode.
	 */
	protected void updateLargeAndSmallLabels(int smallLabelColor, int largeLabelColorRes, float value, boolean useAnimation) {
		if (!smallDynamicGraph.isGraphDataShown()) {
			return;
		}
		rateLableDrawManager.updateLabel(value, smallDynamicGraph.getRangeMin(isCandleMode), smallDynamicGraph.getRangeMax(isCandleMode), smallLabelColor, largeLabelColorRes, useAnimation);
		if (bigRateView != null) {
			bigRateView.setText(bigLableViewFormater.format(value));
		}
		if (ratingView != null && useAnimation) {
			// The blink runs only for streamed updates, never for labels drawn from history.
			AnimationManager.startBigBottomRateBlinkAnimation(this, ratingView, largeLabelColorRes, true, true);
		}
	}

	/**
	 * Four tail digits show 1.2 as "1.2000", and the minimum integer digit keeps 0.5 as "0.5000"
	 * rather than ".5000".
	 */
	private void setTailDigits(int tailDigits) {
		bigLableViewFormater.setMaximumFractionDigits(tailDigits);
		bigLableViewFormater.setMinimumFractionDigits(tailDigits);
		bigLableViewFormater.setMinimumIntegerDigits(1);
		if (rateLableDrawManager != null) {
			rateLableDrawManager.setDrawerTailDigitFormater(tailDigits);
		}
	}

	/*----------------------------- streaming ------------------------------*/

	/**
	 * Keys every screen streams: the server time and, for a logged-in customer outside the
	 * MetaTrader platform, the balance.
	 */
	private JSONArray createBaseStreamAssets() {
		JSONArray assets = new JSONArray();
		assets.put("time");
		if (DataManager.isCurrentActiveUserExist() && !AppConfigAndVars.configData.isMetaTraderPlatform) {
			assets.put(getBalanceStreamKey());
		}
		if (myAsset != null) {
			setTailDigits(myAsset.tailDigits);
		}
		return assets;
	}

	private String getBalanceStreamKey() {
		// The key joins the config label name and the customer id, for example
		// "customerBalance_<label>_<id>".
		return "customerBalance_" + AppConfigAndVars.configData.labelName + "_" + String.valueOf(DataManager.currentCustomer.id);
	}

	/**
	 * Streams "asset_<id>" and reads its "rate"; with no asset, only the base keys are streamed
	 * and no rate is read.
	 */
	protected void prepareAssetForStream() {
		streamJSONassets = createBaseStreamAssets();
		if (myAsset != null) {
			streamRateKey = "asset_" + myAsset.id;
			streamRateField = "rate";
			streamJSONassets.put(streamRateKey);
		}
	}

	/**
	 * Streams the rate of the picked option of myAsset ("asset_<assetId>_<optionId>"); the index
	 * is the option's place in myAsset.binaryOptionsList.
	 */
	protected void prepareAssetForStreamWithOptionID(int optionIndex) {
		// The plain asset key stays in the array, but streamRateKey moves to the option's key, so
		// the rate shown is the option's; an index out of range keeps the asset's rate.
		prepareAssetForStream();
		if (myAsset != null && myAsset.binaryOptionsList != null && optionIndex >= 0 && optionIndex < myAsset.binaryOptionsList.size()) {
			BinaryOption option = myAsset.binaryOptionsList.get(optionIndex);
			streamRateKey = "asset_" + myAsset.id + "_" + option.id;
			streamJSONassets.put(streamRateKey);
		}
	}

	protected void prepareAssetForStreamSixtySec() {
		prepareAssetForStream();
	}

	/**
	 * Forex reads "pricingRate" from "forex_<ruleForexId>_<label>" and does not stream the asset
	 * key.
	 */
	protected void prepareAssetForStreamForex(int ruleForexId) {
		streamJSONassets = createBaseStreamAssets();
		streamRateKey = "forex_" + ruleForexId + "_" + AppConfigAndVars.configData.labelName;
		streamRateField = "pricingRate";
		streamJSONassets.put(streamRateKey);
		contractAssetID = 0;
	}

	/**
	 * An open connection is reused by switching its callback to this screen and adding this
	 * screen's keys; otherwise a new connection starts and the keys are added once it connects.
	 */
	protected void startAssetsStreaming() {
		if (StreamerManager.isConnected()) {
			StreamerManager.setCurrentResultCallback(this);
			StreamerManager.addAssestsForUpdate(streamJSONassets);
		} else {
			StreamerManager.startStreaming(this);
		}
	}

	/**
	 * With no connection there is nothing to remove, and the connection itself is left open.
	 */
	protected void removeAssetsFromStreaming() {
		if (StreamerManager.isConnected()) {
			StreamerManager.removeAssetsFromUpdate(streamJSONassets);
		}
	}

	@Override
	public void onConnect() {
		// The keys are sent from the callback; only the hiding of the error bar is posted.
		StreamerManager.addAssestsForUpdate(streamJSONassets);
		if (!isFinishing()) {
			exectutionHandelr.post(new Runnable() {
				@Override
				public void run() {
					networkErrorNotificator.hideNetworkErrorNotification();
				}
			});
		}
	}

	@Override
	public void onDisconnect(int code, String reason) {
		onStreamLost();
	}

	@Override
	public void onError(Exception error) {
		onStreamLost();
	}

	private void onStreamLost() {
		if (!isFinishing()) {
			exectutionHandelr.post(new Runnable() {
				@Override
				public void run() {
					// While the large timer is showing, the error bar stays hidden, but the
					// product hook still runs.
					if (!islargeTimerViewOn) {
						networkErrorNotificator.showNetworkErrorNotificationNotActive();
					}
					onStreamerDisconectDo();
				}
			});
		}
	}

	/**
	 * Reads the server time, the balance, the rate of streamRateKey and the contract asset's rate
	 * from a message; views are updated on the UI thread.
	 */
	@Override
	public void onStream(String stream) {
		String rate = null;
		String lastUpdated = null;
		String contractRate = null;
		boolean isBalanceUpdated = false;
		try {
			JSONObject message = new JSONObject(stream);
			if (message.has("time")) {
				// The server time is stored first so the graph point built below uses this
				// message's time.
				AppConfigAndVars.setServerRealGMTtime(message.getLong("time"));
			}
			if (streamRateKey != null && message.has(streamRateKey)) {
				JSONObject rateObject = message.getJSONObject(streamRateKey);
				// optString with a null default lets a message without the configured field fall
				// back to "rate".
				rate = rateObject.optString(streamRateField, null);
				if (rate == null) {
					rate = rateObject.optString("rate", null);
				}
				lastUpdated = rateObject.optString("lastUpdated", null);
			}
			if (contractAssetID != 0 && message.has("asset_" + contractAssetID)) {
				contractRate = message.getJSONObject("asset_" + contractAssetID).optString("rate", null);
			}
			if (DataManager.isCurrentActiveUserExist() && message.has(getBalanceStreamKey())) {
				String balance = message.getJSONObject(getBalanceStreamKey()).getString("balance");
				if (balance != null && !balance.equals("")) {
					// Trailing zeros are stripped without scientific notation: "1250.5000" becomes
					// "1250.5" and "1000.00" becomes "1000".
					balance = new BigDecimal(balance).stripTrailingZeros().toPlainString();
					DataManager.currentCustomer.accountBalance = balance;
					DataManager.updateAsynchronuslyCustomerBalance(String.valueOf(DataManager.currentCustomer.id), balance);
					isBalanceUpdated = true;
				}
			}
		} catch (JSONException e) {
			mLogger.printError(e.getMessage());
		} catch (NumberFormatException e) {
			mLogger.printError(e.getMessage());
		}
		// The contract rate is handed over straight from here, without going through
		// exectutionHandelr.
		if (contractRate != null) {
			updateContractAssetView(contractRate);
		}
		// Empty and literal "null" rates are skipped.
		if (rate != null && !rate.equals("") && !rate.equals("null")) {
			updateUIviews(rate, createGraphPoint(rate, lastUpdated));
		}
		if (isBalanceUpdated && !isFinishing()) {
			exectutionHandelr.post(new Runnable() {
				@Override
				public void run() {
					updateBalanceView();
				}
			});
		}
	}

	/**
	 * lastUpdated is the server's "HH:mm:ss" of the rate on the server's day; without it the
	 * point gets the current server time.
	 */
	private GraphPoint createGraphPoint(String rate, String lastUpdated) {
		// With server time 14:05:30 UTC and lastUpdated "14:05:28", the point gets 14:05:28 of the
		// same UTC day; a value without three parts, or with a part that is not a number, keeps
		// the server time.
		GraphPoint point = new GraphPoint();
		point.x = AppConfigAndVars.getServerRealGMTtime();
		if (lastUpdated != null) {
			String[] parts = lastUpdated.trim().split(":");
			if (parts.length == 3) {
				try {
					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					calendar.setTimeInMillis(AppConfigAndVars.getServerRealGMTtime());
					calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
					calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
					calendar.set(Calendar.SECOND, Integer.parseInt(parts[2].trim()));
					point.x = calendar.getTimeInMillis();
				} catch (NumberFormatException e) {
					mLogger.printError("lastUpdated: " + lastUpdated);
				}
			}
		}
		// The rate string is parsed into the point's y value.
		point.y = Float.valueOf(rate.trim());
		return point;
	}

	private void updateUIviews(final String rate, final GraphPoint graphPoint) {
		if (isFinishing()) {
			return;
		}
		exectutionHandelr.post(new Runnable() {
			@Override
			public void run() {
				currentRateValue = rate;
				// With a graph shown, the point is added and the label turns green when
				// addNewPointToGraph returns true and red otherwise; without a graph, only the big
				// rate text changes.
				if (smallDynamicGraph.isGraphDataShown()) {
					int color, colorRes;
					if (smallDynamicGraph.addNewPointToGraph(graphPoint, assestID)) {
						color = AppConfigAndVars.GREEN_COLOR;
						colorRes = R.drawable.green_color;
					} else {
						color = AppConfigAndVars.RED_COLOR;
						colorRes = R.drawable.red_color;
					}
					updateLargeAndSmallLabels(color, colorRes, graphPoint.y, true);
				} else if (bigRateView != null) {
					bigRateView.setText(bigLableViewFormater.format(graphPoint.y));
				}
				if (tradeDialog != null && tradeDialog.isShowing()) {
					tradeDialog.updateConfirmDialogRate(rate);
				}
				// The product hook runs last, after the graph, labels and dialog have the new
				// rate.
				onStreamDo(rate);
			}
		});
	}

	/**
	 * Optional hooks that product screens may override; the base versions do nothing.
	 */
	protected void onStreamDo(String rate) {
	}

	protected void onStreamerDisconectDo() {
	}

	/*----------------------------- product hooks ------------------------------*/

	protected abstract void updateContractAssetView(String rate);

	protected abstract void cancelPosition(String positionId);

	/**
	 * Called from onCreate, onResume and onTradeActivityResult, each time only for a logged-in
	 * customer.
	 */
	protected abstract void loadUserOpenPositions();

	/**
	 * Called after each user edit of the amount field, with userInvestmentAmount already updated
	 * when the text parsed.
	 */
	protected abstract void onInvestmentAmmountChangeCallback();

	/**
	 * Called from onCreate after the amount row and graph buttons exist and before the tutorial is
	 * scheduled.
	 */
	protected abstract void initiateBottomViewButtons();
}
