/*
 * Shows one open forex position and lets the user move its stop-loss or take-profit level in fixed
 * steps, then sends the change to the server. onCreate reads the Position from the intent,
 * initialize builds the views and the two step lists from the asset's first forex rule, the small
 * graph is filled from cache or history, and a stream subscription then delivers live rates. Each
 * streamed rate becomes a graph point that is added on the UI handler, recolours the rate labels
 * and recomputes the risk seek bar. mCurrentState, set by the tab listener, decides which list the
 * plus and minus buttons walk, which exit-rate formula fills the rate field, and what the approve
 * request changes.
 */
package com.ellebex.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.ellebex.net.animation.AnimationManager;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.PositionsAPIManager;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.RuleForex;
import com.ellebex.net.dialogs.ConfirmationPositionDialog;
import com.ellebex.net.dialogs.CustomProgressBar;
import com.ellebex.net.drawers.RateLableDrawManager;
import com.ellebex.net.graph.AssetCandleGraphData;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.graph.DynamicGraph;
import com.ellebex.net.graph.GraphPoint;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.utils.ConnectionChangeManager;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen bound to one Position passed as the "position" parcelable extra; it receives stream
 * messages and connectivity changes through the two implemented callbacks.
 */
public class CellOpenPositionActivity extends Activity implements StreamerManager.ResultCallback,ConnectionChangeManager.ConnectivityChangeCallback {
	
	/**
	 * State values equal the numeric tab ids ("1" stop loss, "2" take profit), so onTabChanged can
	 * compare the parsed id directly; the same value is sent to the server in UpdatePosition.
	 */
	protected static final int TAKE_PROFIT_STATE = 2;
	protected static final int STOP_LOSS_STATE = 1;
	protected Button approved;
	protected ConfirmationPositionDialog tradeDialog = null;
	protected LinearLayout largeTimerHolder;
	protected RateLableDrawManager rateLableDrawManager;
	/**
	 * UI-thread handler that receives every streamed point; its queue is cleared on pause and
	 * before the graph is reloaded.
	 */
	protected UtilityFunctions.GeneralHandler exectutionHandelr;
	
	protected LinearLayout ratingView;
	
	protected GeneralAPIManager generalAPIManager;
	protected PositionsAPIManager positionsAPIManager;
	protected DynamicGraph smallDynamicGraph;
	protected RelativeLayout smallGraphAndSurfaceViewContainer; 
	/**
	 * Stream keys built by prepareAssetForStreamForex; the same array is used to subscribe and to
	 * unsubscribe, so it must not be rebuilt between the two.
	 */
	protected JSONArray streamJSONassets;
	protected CustomProgressBar smallGraphloadingProgressBar;
	private TextView investmentV;
	private TextView positionIdV;
	private TextView strikeRateV;
	private TextView timeV;
	private String investment;
	private String positionId;
	private String strikeRate;
	private String timeStr;
	private TextView managePositionSubTitleText;
	private TextView managePositionTitleText;
    protected static final int GRAPH_TIMOUT_INTERVAL_MILLIS = 60000;
    /**
     * Added to the signed risk percentage, which runs from about -100 in the stop-loss band to
     * about 100 in the take-profit band, so the seek bar progress stays positive.
     */
    protected static final int SEEK_BAR_NORMALIZATION_GAP = 120;
	Position position ;
	protected  RuleForex mRuleForex;
	/**
	 * Indices into mStopLossRange and mTakeProfitRange; plus and minus move them by one within the
	 * list bounds.
	 */
	private int mIndexStoploss;
	private int mIndexTakeProfit;
	/**
	 * Exit rate last shown in rateField, formatted to five decimals; sent with the update request
	 * and passed to the confirmation dialog.
	 */
	private String mCurrentRate;
	private SeekBar mSeekBarIndicator;
	private TextView takeProfitField;
	private TextView rateField;
	private ImageButton BtMinus;
	private ImageButton BtPlus;
	private ArrayList<Float> mStopLossRange = new ArrayList<Float>();
	private ArrayList<Float> mTakeProfitRange = new ArrayList<Float>();
	/**
	 * Zero until the first tab change, and the plus and minus handlers ignore zero.
	 */
	private int mCurrentState;
	private TextView take_profitTitle;
	private TextView takeProfitRateTitle;
	private float mCurrentStopLoss;
	private float mCurrentTakeProfit;
	/**
	 * Static, so it is shared by every instance of this screen; initialize overwrites it for the
	 * current position.
	 */
	protected static Asset myAsset;
	// 1 means no currency multiplier applies
	private float mForexMultiplayer = 1.0f;
	/**
	 * Position contract size, used as the divisor in both exit-rate formulas.
	 */
	private float mCurrentContract;
	private float mMaxInvestment;
	private float mMaxTakeProfit;
	private int mDefaultTakeProfitStep = 0;
	/**
	 * Set in onPause so that onResume re-subscribes only after a pause; the first onResume after
	 * onCreate does not subscribe again.
	 */
	private boolean mStreamPaused = false;
    String mCurrentCustomerSign = DataManager.getCustomerCurrencySign();
    XYPlot   myXYPlot;
    SimpleXYSeries series = null;

	
	@Override
	@SuppressLint("WrongViewCast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while live rates are shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.cell_open_position_layout);
		
		// The position must be read before initialize, which uses it throughout.
		position = (Position)getIntent().getExtras().getParcelable("position");
		
		// initialize creates rateLableDrawManager, so it must run before the label is created
		// below.
		initialize();
		

		exectutionHandelr = new UtilityFunctions.GeneralHandler();

		generalAPIManager = new GeneralAPIManager(this);
		positionsAPIManager = new PositionsAPIManager(this);
		
									
		        myXYPlot = (XYPlot) findViewById(R.id.mySimpleXYPlot);
				smallDynamicGraph= new DynamicGraph(CellOpenPositionActivity.this,myXYPlot,DynamicGraph.GraphOrientation.PORTRAIT,3) ;
				smallGraphAndSurfaceViewContainer = (RelativeLayout) findViewById(R.id.graphAndSurfaceContainer);

				// The rate label is placed over the graph container using the graph's top and
				// bottom offsets, then cleared until the first value arrives.
				rateLableDrawManager.createRateLabel(smallGraphAndSurfaceViewContainer, smallDynamicGraph.getTopViewOffset(), smallDynamicGraph.getBottomViewOffset(), 6);
				rateLableDrawManager.clearRateLabelFromView();

				// The graph is keyed by assetId, while the stream key below uses optionId.
				getAssetGraphHistoryForSmallGraphData(Integer.valueOf(position.assetId)); //init small graph

		 
			prepareAssetForStreamForex(Integer.valueOf(position.optionId));

			 
			startAssetsStreaming();
		
	}
	/**
	 * Builds a tab indicator: large, centred black text with 40 px vertical padding.
	 */
	private TextView createDynamicTextView(String languageStringValue)
    {
    	TextView temp = new TextView(CellOpenPositionActivity.this);
    	 
    	temp.setGravity(Gravity.CENTER);
    	temp.setTextAppearance(CellOpenPositionActivity.this, android.R.style.TextAppearance_Large);
    	 
    	temp.setPadding(0,40,0,40);
    	temp.setTextColor(Color.parseColor("#000000"));
		temp.setText(languageStringValue);
		
		return temp;
    }


    @Override
	protected void onResume() {

		super.onResume();
		if (mStreamPaused) {
			mStreamPaused = false;
			startAssetsStreaming();
		}

	}

	
	/**
	 * Builds the seek bar thumb: a green background for a positive value, red for zero or
	 * negative, with the value drawn in one decimal at the centre of a 60x40 bitmap; the two are
	 * stacked in a LayerDrawable.
	 */
	private Drawable createMarkerIcon (float progress){
		
		Drawable ndicatorBg ;
		
		if(progress >0)
    	{
    		ndicatorBg = getResources().getDrawable(R.drawable.risk_indicator_green);
    	}else {
    		
    		ndicatorBg = getResources().getDrawable(R.drawable.risk_indicator_red);
		}
    	int width = 60;
    	int height = 40;
    	Bitmap indicatorCanvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
   	    Canvas indicatorCanvas = new Canvas(indicatorCanvasBitmap);
   	    
   	    Paint progressIndicatorTextPaint = new Paint ();
   	    
   	    progressIndicatorTextPaint.setTextAlign(Paint.Align.CENTER);
   	    progressIndicatorTextPaint.setTextSize(16);
   	    progressIndicatorTextPaint.setColor(Color.WHITE);
   	    
   	    
	    ndicatorBg.draw(indicatorCanvas);
	    indicatorCanvas.drawText(FormaterManager.decimalPointOneFormater.format(progress), width/2, height/2,	progressIndicatorTextPaint);
   	    
   	    LayerDrawable progressIndicatorDrawable = new LayerDrawable(new Drawable[]{ndicatorBg,new BitmapDrawable(indicatorCanvasBitmap)});
   	    
   	    return progressIndicatorDrawable;
    }
 
	
	
	 /**
	  * Fills the small graph along one of three paths. With no cached data it requests history and
	  * caches it. With a cache whose newest point is more than 60 s behind server time, it
	  * requests only the gap in seconds and merges it into the cache, e.g. a 150000 ms gap
	  * requests 150. With a fresh cache it shows the data directly. Each path draws the
	  * take-profit and stop-loss lines and sets a grey label at the newest rate.
	  */
	 protected void getAssetGraphHistoryForSmallGraphData(final int assetId) {
		 
		 	// Drops queued stream points so none are added while the graph is being replaced.
		 	exectutionHandelr.removeCallbacksAndMessages(null);
			rateLableDrawManager.clearRateLabelFromView();
			final AssetGraphData graphData = DataManager.getAssetCachedGraphData(String.valueOf(assetId));

			if (graphData == null) {
					smallDynamicGraph.removeAndClearGraphDataFromView();
					showSmallGraphLoadingDialog();
					
					generalAPIManager.getAssetGraphHistoryData(2, assetId, 1 , new GeneralAPIManager.GraphDataCallback() {
						
						@Override
						public void onGraphDataRecived(AssetGraphData newGraphData) {
							
							hideSmallGraphLoadingDialog();
							
							if(newGraphData != null){
								
								// Ignores a response that belongs to another asset, but still
								// draws the lines and labels.
								if (newGraphData.assetId.equals(String.valueOf(assetId))) {
									  // 3600000 ms is one hour.
									  smallDynamicGraph.setGraphData(newGraphData, 3600000L);
								}
	                            smallDynamicGraph.forexAdditionalFeature(Float.valueOf(position.takeProfitRate), Float.valueOf(position.stopLossRate), position.direction);
								DataManager.saveAssetGraphDataToCache(newGraphData.assetId, newGraphData);
								String.valueOf(newGraphData.getNewestPoint().y);
								updateLargeAndSmallLabels(AppConfigAndVars.GREY_COLOR, R.drawable.grey_color, newGraphData.getNewestPoint().y,false); 
							}else{
								ToastMessageManager.printLongToastMessage(CellOpenPositionActivity.this,LanguageManager.getLanguageStringValue("failedToGetGraphData"));
								 
							}
							
						}

						@Override
						public void onCandleGraphDataRecived(
								AssetCandleGraphData graphData) {
							
						}
					});
	
			} else {

				// Milliseconds between server time and the newest cached point, narrowed to int.
				int time_interval = (int)(AppConfigAndVars.getServerRealGMTtime() - graphData.getNewestPoint().x);
				
				if (time_interval > 60000) { //If last update exist more than 1 min
					
					smallDynamicGraph.removeAndClearGraphDataFromView();
					showSmallGraphLoadingDialog();
					generalAPIManager.getAssetGraphHistoryData(time_interval / 1000, assetId, 0, new GeneralAPIManager.GraphDataCallback() {

						@Override
						public void onGraphDataRecived(AssetGraphData newGraphData) {
							
							hideSmallGraphLoadingDialog();
							
							if(newGraphData != null){
								
								if (newGraphData.assetId.equals(String.valueOf(assetId))) {
									graphData.mergeNewGraphData(newGraphData);
									smallDynamicGraph.setGraphData(graphData, 3600000L);
								}

                                smallDynamicGraph.forexAdditionalFeature(Float.valueOf(position.takeProfitRate), Float.valueOf(position.stopLossRate), position.direction);
								String.valueOf(newGraphData.getNewestPoint().y);

								updateLargeAndSmallLabels(AppConfigAndVars.GREY_COLOR, R.drawable.grey_color, graphData.getNewestPoint().y,false); 
							}else{
								ToastMessageManager.printLongToastMessage(CellOpenPositionActivity.this,LanguageManager.getLanguageStringValue("failedToGetGraphData"));
								 
							}
						} 

						@Override
						public void onCandleGraphDataRecived(
								AssetCandleGraphData graphData) {
							
						}
					});
	
				} else { //Last update exist at most 1 min ago
					
					if (graphData.assetId.equals(String.valueOf(assetId))) {
						
						smallDynamicGraph.setGraphData(graphData, 3600000L);
						smallDynamicGraph.forexAdditionalFeature(Float.valueOf(position.takeProfitRate), Float.valueOf(position.stopLossRate), position.direction);
						
					
					}
               String.valueOf(graphData.getNewestPoint().y);
					updateLargeAndSmallLabels(AppConfigAndVars.GREY_COLOR, R.drawable.grey_color, graphData.getNewestPoint().y,false); 
				}
			}
	 
	 }

	 /**
	  * Both loading helpers do nothing when the progress bar view is absent.
	  */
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

	@Override
	public void finish() {
		
		super.finish();
		// Replaces the default exit transition with a slide-down animation.
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		 
	}

	

                /**
                 * Positions the rate label within the graph's current range, blinks the bottom
                 * rate view if it exists, and recomputes the risk indicator for the same value.
                 */
                protected void updateLargeAndSmallLabels(int smallLabelColor, int largeLabelColorRes, float value, boolean useAnimation) {
		rateLableDrawManager.updateLabel(value, smallDynamicGraph.getRangeMin(false), smallDynamicGraph.getRangeMax(false), smallLabelColor, largeLabelColorRes, useAnimation);
 
		
		if (ratingView != null) {
			AnimationManager.startBigBottomRateBlinkAnimation(this, ratingView, largeLabelColorRes, true, true);
		}
	
		riskIndicatorCalculate(value);
	}
 
	@Override
	protected void onPause() {

		super.onPause();
		// Pending UI posts are cleared first, then the stream keys are removed, so no point
		// arrives for a paused screen.
		exectutionHandelr.removeCallbacksAndMessages(null);  //stop all async task
		removeAssetsFromStreaming();
		mStreamPaused = true;
		ConnectionChangeManager.unregisterConnectivityReciever(this);
		
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON PAUSE BASE ACITIVTY    @@@@@@@@@@@@@@@@");
	}

	/**
	 * When the streamer is already connected, this screen takes over the single result callback
	 * and adds its keys; otherwise streaming is started with this screen as the context.
	 */
	protected void startAssetsStreaming() { //start streaming only if not already streaming
		if(StreamerManager.isConnected()){	//already connected
			StreamerManager.setCurrentResultCallback(this); //set new callback
			StreamerManager.addAssestsForUpdate(streamJSONassets);
		}else{
			StreamerManager.startStreaming(CellOpenPositionActivity.this);
		}
	}

	protected void removeAssetsFromStreaming() { //stop receiving updates for this screen's assets
		if(StreamerManager.isConnected()){
			StreamerManager.removeAssetsFromUpdate(streamJSONassets);
		}
		
	}

	@Override
	public void onConnectNetwork() {
		// Restarts streaming only if a network is actually available; otherwise a toast asks the
		// user to check the connection.
		if(ConnectionChangeManager.isNetworkAvailable(CellOpenPositionActivity.this)){
			StreamerManager.startStreaming(CellOpenPositionActivity.this);
		}else{
			ToastMessageManager.printShortToastMessage(CellOpenPositionActivity.this, LanguageManager.getLanguageStringValue("errorCheckInternetConnection"));
		}
		
	}

	@Override
	public void onDisconnectNetwork() {

	}


	protected void onStreamerDisconectDo() {

	}


	/**
	 * Parses one stream message. The rate is read from the key "forex_<optionId>_<labelName>",
	 * e.g. "forex_12_" followed by the label. A point is built only when the graph is shown and
	 * the rate is non-empty. A "time" value resets the server clock. Any failure is logged, and
	 * updateUIviews still runs with whatever was parsed; a null point draws nothing.
	 */
	@Override
	public void onStream(String stream) {
	 		
				String pricingRate = null;
				GraphPoint nGraphPoint = null;
				String lasUpdated = null;

			try{
	 
				JSONObject assetObject = new JSONObject(stream);
				if (assetObject.has("forex_"+position.optionId+"_"+AppConfigAndVars.configData.labelName)) {
					pricingRate=  assetObject.getJSONObject("forex_"+position.optionId+"_"+AppConfigAndVars.configData.labelName).getString("pricingRate");
 		     
				}
					
			    
			    if (smallDynamicGraph != null && smallDynamicGraph.isGraphDataShown() && pricingRate != null && !pricingRate.equals("") && pricingRate !="") {
			    	nGraphPoint = new GraphPoint();
                    // An "H:M:S" value is applied to the current server-time day in UTC, e.g.
                    // "14:05:30" gives that day at 14:05:30 UTC.
                    if(lasUpdated != null) {
                        String temp[] = lasUpdated.split(":");
                        if (temp.length == 3) {
                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            calendar.setTimeInMillis(AppConfigAndVars.getServerRealGMTtime());
                            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(temp[0].trim()));
                            calendar.set(Calendar.MINUTE, Integer.parseInt(temp[1].trim()));
                            calendar.set(Calendar.SECOND, Integer.parseInt(temp[2].trim()));
                            nGraphPoint.x = calendar.getTimeInMillis();
                        }
                    }

                  nGraphPoint.y = Float.valueOf(pricingRate.trim());
				
				}

                if (DataManager.isCurrentActiveUserExist() && assetObject.has("customerBalance_" + AppConfigAndVars.configData.labelName + "_"
                        + String.valueOf(DataManager.currentCustomer.id))) {
                    try {

                        assetObject.getJSONObject("customerBalance_" + AppConfigAndVars.configData.labelName + "_"
                                + String.valueOf(DataManager.currentCustomer.id)).getString("balance");

                    } catch (JSONException e) {
                        mLogger.printError(e.getMessage());
                    }
                }

                if(assetObject.has("time")){
                    try{
                        long serverTime = assetObject.getLong("time");
                        AppConfigAndVars.setServerRealGMTtime(serverTime);
                    }catch(JSONException e){
                        mLogger.printError(e.getMessage());
                    }

                }
			}catch(Throwable exc){
				mLogger.printError(exc.getMessage());
			}
			
			updateUIviews(pricingRate,nGraphPoint);
		}
 
	@Override
	public void onConnect() {

	}



	@Override
	public void onDisconnect(int code, String reason) {

	}

	@Override
	public void onError(Exception error) {

	}

	
	/**
	 * Subscribes to the server time, this option's forex rate and, for a logged-in customer on a
	 * non-MetaTrader platform, the customer balance.
	 */
	protected void prepareAssetForStreamForex( int defaultOption){
		
		try {	
					
					streamJSONassets = new JSONArray();
					
					streamJSONassets.put("time");
					 
			 	 	streamJSONassets.put("forex_"+defaultOption+"_"+AppConfigAndVars.configData.labelName); 
			 	 
			 	 	if(DataManager.isCurrentActiveUserExist() && !AppConfigAndVars.configData.isMetaTraderPlatform ){
			 		 
			 	 		streamJSONassets.put("customerBalance_"+AppConfigAndVars.configData.labelName+"_"+String.valueOf(DataManager.currentCustomer.id));
		
			 	 	}
		 		 
		} catch (IndexOutOfBoundsException e) {
			mLogger.printError("forex is not avalable anymore more his time expired (cellOpenPosition:587)"+e.getMessage());
		}	
			
    }
	
	
	
	/**
	 * Runs on the streamer's thread, so the graph work is posted to the UI handler. A point the
	 * graph accepts (true) gives green labels, otherwise red.
	 */
	private void updateUIviews(final  String rate, final GraphPoint graphPoint){
		
		 
        if(series != null && series.size() != 0) {
            series.removeLast();
        }
		exectutionHandelr.post(new Runnable() {  //Operation that should be performed in the UI THREAD ONLY!

			@Override
			public void run() {
			 		
				 	if (graphPoint != null) {
 
						 int color,xmlColor ;
						 if (smallDynamicGraph.addNewPointToGraph(graphPoint, Integer.valueOf(position.assetId))) {
				 
							color = AppConfigAndVars.GREEN_COLOR;
							xmlColor = R.drawable.green_color;
						 }else {	 
							color = AppConfigAndVars.RED_COLOR;
							xmlColor = R.drawable.red_color;
						
						}
						
						updateLargeAndSmallLabels(color, xmlColor, graphPoint.y,true);

				 	}  
				 
			}});
	
	}

	/**
	 * The order here matters: the asset and multiplier come before stoplossMulti, the rule before
	 * both range builders, the ranges before approvedButtonState, which reads their last elements,
	 * and the tab listener before the final tab switch.
	 */
	private void initialize(){

		LinearLayout exitButton = ( LinearLayout )findViewById(R.id.linear_exit_click);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CellOpenPositionActivity.this.finish();
			}
		});

		 // Throws if the asset is not known to DataManager.
		 myAsset = DataManager.getAsset(Integer.valueOf(position.assetId));
	
		//FIND MULTIPLIER
		 calcMultiplier();
		
        // Only the first forex rule of the asset is used.
        if(myAsset.ruleForexList != null) {

            if (myAsset.ruleForexList.size() > 0) {
                mRuleForex = myAsset.ruleForexList.get(0);
            }
            stoplossMulti();
        }
		
		////DEFAULT TAKE PROFIT///////
		mDefaultTakeProfitStep = Integer.valueOf(mRuleForex.defaultTakeProfitStep);
		
		//////TEXT FIELD/////
		positionId = LanguageManager.getLanguageStringValue("positionId");
		strikeRate = LanguageManager.getLanguageStringValue("strikeRate");
		timeStr = LanguageManager.getLanguageStringValue("time");
		investment = LanguageManager.getLanguageStringValue("investment");
		
		AutofitTextView autoFitTitle = (AutofitTextView)findViewById(R.id.positionidTitleView1);
		autoFitTitle.setText(positionId);
		
		AutofitTextView autoFitTitle1 = (AutofitTextView)findViewById(R.id.strikerateTitleView1);
		autoFitTitle1.setText(strikeRate);
		
		AutofitTextView autoFitTitle2 = (AutofitTextView)findViewById(R.id.timeTitleView1);
		autoFitTitle2.setText(timeStr);
		
		AutofitTextView autoFitTitle3 = (AutofitTextView)findViewById(R.id.investmentTitleView1);
		autoFitTitle3.setText(investment);
		
		managePositionTitleText = (TextView)findViewById(R.id.manage_positions_title);
		managePositionSubTitleText = (TextView)findViewById(R.id.manage_positions_sub_title);
		managePositionTitleText.setText(LanguageManager.getLanguageStringValue("manageAccountForexPosition"));
		managePositionSubTitleText.setText(LanguageManager.getLanguageStringValue("managedPositionsDetailText"));
		
		take_profitTitle = (TextView)findViewById(R.id.take_profit);
		take_profitTitle.setText(LanguageManager.getLanguageStringValue("takeProfit"));
		
		takeProfitRateTitle = (TextView)findViewById(R.id.take_profit_rateTitle);
		takeProfitRateTitle.setText(LanguageManager.getLanguageStringValue("takeProfitRate"));
		
		approved = (Button)findViewById(R.id.approve_button);
		approved.setText(LanguageManager.getLanguageStringValue("approve"));
		approved.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The dialog is created and shown first, and the update is sent straight away; its
				// result is reported through tradeDialog.showSellResponse.
				tradeDialog =  new ConfirmationPositionDialog(CellOpenPositionActivity.this, myAsset, String.valueOf(mCurrentTakeProfit), Float.valueOf(position.payout) ,
						position.endDate, true,position.rate,"null", new ConfirmationPositionDialog.TradeDialogCallbacks() {

					@Override
					public void onCancelButton(String positionId) {

					}

					@Override
					public void onApproveButton() {

						tradeDialog.dismiss();

					}
					@Override
					public void onPreConfirmationApproveButton() {
						
					}

				
					@Override
					public void onPreConfirmationCancelButton() {
						tradeDialog.dismiss();
						
					}
				} );	
					

				tradeDialog.setUpdateInitialView(mCurrentState,position.entryRate,mCurrentRate);
				tradeDialog.show();
				
				UpdatePosition();
				
			}
		});
		
		positionIdV= (TextView)findViewById(R.id.positionId1);
		strikeRateV= (TextView)findViewById(R.id.strikeRate1);
		timeV= (TextView)findViewById(R.id.time1);
		investmentV= (TextView)findViewById(R.id.investmentAmmount1);
		
		positionIdV.setText(position.id);
		strikeRateV.setText(position.goalRate);
		timeV.setText(position.date);
		// Investment is shown with the customer currency sign and five decimals.
		investmentV.setText(mCurrentCustomerSign+FormaterManager.decimalPointFiveFormater.format(new BigDecimal(position.investment).floatValue() ));
		
		takeProfitField = (TextView)findViewById(R.id.take_profit_field);
		rateField = (TextView)findViewById(R.id.rate_field);
		
		BtMinus = (ImageButton)findViewById(R.id.bt_minus);
		BtMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Minus steps the list that belongs to the active tab; plus works the same way
				// below.
				switch (mCurrentState) {
				case STOP_LOSS_STATE:
					
					stopLossState("-");
					break;
				case TAKE_PROFIT_STATE:
					
					takeProfitState("-");
					break;
					
				default:
					break;
				}
				
			}
		});
		
		BtPlus = (ImageButton)findViewById(R.id.bt_plus);
		BtPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				switch (mCurrentState) {
				case STOP_LOSS_STATE:
					
					stopLossState("+");
					break;
				case TAKE_PROFIT_STATE:
					takeProfitState("+");
					break;
				default:
					break;
				}
				
			}
		});
		
		rateLableDrawManager = new RateLableDrawManager(CellOpenPositionActivity.this);
		rateLableDrawManager.setDrawerTailDigitFormater(myAsset.tailDigits);
		smallGraphloadingProgressBar = ( CustomProgressBar)findViewById(R.id.smallGraphProgressBar);
		
		mSeekBarIndicator = (SeekBar)findViewById(R.id.seekBar1);
		mSeekBarIndicator.setEnabled(false);
		// Initial thumb only; riskIndicatorCalculate replaces it for every rate.
		mSeekBarIndicator.setThumb(createMarkerIcon(37.0f));
   	    
		//TAB WIDGET
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);  

	
		tabHost.setup();
		
		TabHost.TabSpec spec = tabHost.newTabSpec("1");
	
		spec.setIndicator(createDynamicTextView(LanguageManager.getLanguageStringValue("stopLoss")));
		
        // Both tabs share the same content view; only the titles, the list being stepped and the
        // rate formula change.
        spec.setContent(R.id.tvTab1);
		tabHost.addTab(spec);

		
		
		spec = tabHost.newTabSpec("2");
		spec.setIndicator(createDynamicTextView(LanguageManager.getLanguageStringValue("takeProfit")));
		spec.setContent(R.id.tvTab1);
		tabHost.addTab(spec);

		tabHost.getTabWidget().getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
		tabHost.getTabWidget().getChildAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
			 
		 // Set before the listener is attached, so no callback fires; switching back to tab 0 at
		 // the end then fires it and enters the stop-loss state.
		 tabHost.setCurrentTab(1);  
		 
		 tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {  
	   	        @Override  
	   	        public void onTabChanged(String tabId) { 
	   	        
	   	        	// Tab ids are "1" and "2", matching STOP_LOSS_STATE and TAKE_PROFIT_STATE.
	   	        	int tab = Integer.parseInt(tabId);
 
	   	            if (tab == 1) { 
	   	            	
		   	            	mCurrentState = STOP_LOSS_STATE;
		   	            	stopLossState("=");
		   	            	take_profitTitle.setText(LanguageManager.getLanguageStringValue("stopLoss"));
		   	            	takeProfitRateTitle.setText(LanguageManager.getLanguageStringValue("stopLossRate"));
	 
		   	            	
	   	            } else if (tab == 2) {
	   	            	
	   	            	    mCurrentState = TAKE_PROFIT_STATE;
			   	            takeProfitState("=");
			   	            take_profitTitle.setText(LanguageManager.getLanguageStringValue("takeProfit"));
			   	            takeProfitRateTitle.setText(LanguageManager.getLanguageStringValue("takeProfitRate"));

	   	                 
	   	            }

	   	        }  
	   	    } );  
		
        initalizeTakeProfitRange();
		initializeStopLossRange();
		approvedButtonState();
	
 
		// Triggers onTabChanged("1"), which fills the field, the rate and the button states.
		tabHost.setCurrentTab(0); 
		
	}

	/**
	 * Multiplies the rule's stop-loss values once by the currency multiplier, e.g. "100" with
	 * multiplier 3 becomes "300.0". The rule object is marked afterwards, so reopening a position
	 * on the same asset does not scale it again.
	 */
	private void stoplossMulti() {

        if(mForexMultiplayer != 1 && !mRuleForex.isMultiplyed()){
            for (int i = 0; i < mRuleForex.stopLossRange.length; i++) {
                mRuleForex.stopLossRange[i] = String.valueOf(Float.valueOf(mRuleForex.stopLossRange[i]) * mForexMultiplayer);
            }
            mRuleForex.setMultiplyed(true);
        }
		
 }

	/**
	 * Finds the stop-loss step equal to the position investment (within 1e-8) and builds the
	 * take-profit list from that amount. If no step matches, the previous list is kept.
	 */
	private void initalizeTakeProfitRange() {
		
		float epsilon = 0.00000001f;
		
		for(int i = 0;i < mRuleForex.stopLossRange.length ;i++ ){
		
			if( (Math.abs(Float.valueOf(mRuleForex.stopLossRange[i]) - Float.valueOf(position.investment))) < epsilon ){
				
				mIndexTakeProfit = 0;
 				calculateValuesForTakeProfit(Float.valueOf(mRuleForex.stopLossRange[i]));
 				
			}
		}	
		
	}

	/**
	 * Requires both lists to be non-empty. Approve and minus are enabled only when the chosen
	 * value is above the saved one, and plus only below the list maximum. For example, with
	 * investment 200 and stop loss 200 approve is off; stepping to 300 turns it on.
	 */
	private void approvedButtonState() {

 		mMaxTakeProfit = mTakeProfitRange.get(mTakeProfitRange.size() - 1 );
		mMaxInvestment = mStopLossRange.get(mStopLossRange.size() - 1);
		
		switch (mCurrentState) {
		case STOP_LOSS_STATE:
			
			if(Float.valueOf(position.investment) >= mCurrentStopLoss) {
				
				approved.setEnabled(false);
				BtMinus.setEnabled(false);
			} else {
				approved.setEnabled(true);
				BtMinus.setEnabled(true);
			}
				
			if(mCurrentStopLoss >= mMaxInvestment) {
				
				BtPlus.setEnabled(false);
			} else {	
				BtPlus.setEnabled(true);
			}
				
			break;
		case TAKE_PROFIT_STATE:
			
			if(Float.valueOf(position.takeProfit) >= mCurrentTakeProfit) {
				
				approved.setEnabled(false);
				BtMinus.setEnabled(false);
			} else {
				approved.setEnabled(true);
				BtMinus.setEnabled(true);
			}
				
			if( mCurrentTakeProfit >= mMaxTakeProfit) {
				
				BtPlus.setEnabled(false);
				} else{
					
					BtPlus.setEnabled(true);
			}
			
		default:
			break;
		}
	}

	/**
	 * Sends the state, exit rate and change amount. On success it reloads the position from
	 * DataManager, writes the new level and rate into it, rebuilds the lists, disables approve and
	 * minus, reports success in the dialog and redraws the graph lines. On a failure status the
	 * platform error key is translated and shown.
	 */
	private void UpdatePosition() {
		positionsAPIManager.updateForexPosition(DataManager.currentCustomer.id, position.id, mCurrentState, mCurrentRate,getDeference(),new GeneralRestClient.DoneCallback() {	
				
				@Override
				public void onDone(RestResponse result) {
					if(result.isValidResponse() && result.getResponseString() != null){
						boolean statusObj= BaseParser.parseJasonStatus(result.getResponseString());
						if(statusObj){	
	 							 	
							Position updatedPosition = DataManager.getOpenPositionByID(position.id);
							
							if(updatedPosition != null) {
								position = updatedPosition;
								
								if(mCurrentState == STOP_LOSS_STATE) {
									position.investment =  String.valueOf(mCurrentStopLoss);
									position.stopLossRate = rateField.getText().toString();
									// The stop-loss list is rebuilt from the new investment, so
									// its first step is the saved value; the take-profit list
									// depends on the investment and is rebuilt after it.
									initializeStopLossRange();
 									initalizeTakeProfitRange();
								} else {
									position.takeProfit =  String.valueOf(mCurrentTakeProfit);
 									position.takeProfitRate = rateField.getText().toString();
									sortingTakeProfit(mCurrentTakeProfit);
								}
								
 								
								approved.setEnabled(false);
								BtMinus.setEnabled(false);

								tradeDialog.showSellResponse(mCurrentState == STOP_LOSS_STATE ? "changeStopLossRateSuccess" :"changeTakeProfitRateSuccess", true);
                                smallDynamicGraph.forexAdditionalFeature(Float.valueOf(position.takeProfitRate), Float.valueOf(position.stopLossRate), position.direction);

							} else {
						 		
								tradeDialog.showSellResponse("unable to found this ID", false);
								
							}
				 
						}else{

							String key = BaseParser.parsePlatformJsonErrorMessage(result.getResponseString());
							tradeDialog.showSellResponse(LanguageManager.getLanguageStringValue(key),false);

						}
					}
	 
			} });
	}

	/**
	 * Keeps only take-profit values at or above the given one and restarts the index at 0, e.g.
	 * [10, 20, 30] with 20 becomes [20, 30].
	 */
	private void sortingTakeProfit(float mCurrentTakeProfit) {
	
		ArrayList<Float> temp = new ArrayList<Float>();
		for(int i = 0;i< mTakeProfitRange.size();i ++) {
			if(mCurrentTakeProfit <= mTakeProfitRange.get(i)){
				
				temp.add(mTakeProfitRange.get(i));
			}
		}
		
		mTakeProfitRange = temp;
		mIndexTakeProfit = 0;
		
	}

	/**
	 * Returns how far the chosen level moved from the saved one, e.g. stop loss 300 against
	 * investment 200 gives "100.0".
	 */
	private String getDeference() {
		
		String correctValues = null;
		float deference = 0;
		float invest;
 		
		switch (mCurrentState) {
		case STOP_LOSS_STATE:
			
			invest =  Float.valueOf(position.investment);
			deference = mCurrentStopLoss - invest;
			break;
			
		case TAKE_PROFIT_STATE:

			invest = Float.valueOf(position.takeProfit);
			deference = mCurrentTakeProfit - invest;
 			
		default:
			break;
		}
		
		correctValues = String.valueOf(deference);
		
		return correctValues;
	}

	/**
	 * "+" and "-" step within the list bounds; any other sign only redisplays the current value.
	 * The buttons and the exit rate are then refreshed from the entry rate.
	 */
	private void stopLossState(String sign) {
		
		if (sign.equals("+")) {
			
			if(mIndexStoploss < mStopLossRange.size() - 1){
				
		 		mCurrentStopLoss = mStopLossRange.get((++mIndexStoploss));
				takeProfitField.setText(mCurrentCustomerSign+" "+mCurrentStopLoss);
			}
			
		} else if (sign.equals("-")){
			
			if(mIndexStoploss > 0) {
				
		 		mCurrentStopLoss = mStopLossRange.get((--mIndexStoploss));
				
				takeProfitField.setText(mCurrentCustomerSign+" "+mCurrentStopLoss);
				
			}
			
		}else {
				takeProfitField.setText(mCurrentCustomerSign+" "+mCurrentStopLoss); // START TEXT FIELD
		}
		approvedButtonState();
		setSellBuyRate(Float.parseFloat(position.entryRate));
	}

	private void takeProfitState(String sign) {
		
		if (sign.equals("+")) {
			
			if(mIndexTakeProfit < mTakeProfitRange.size() - 1){
 
		 		mCurrentTakeProfit = mTakeProfitRange.get((++mIndexTakeProfit));
 		 		takeProfitField.setText(mCurrentCustomerSign+" "+mCurrentTakeProfit);
			}
 			
		} else if (sign.equals("-")){
			
			if(mIndexTakeProfit > 0) {
				
 		 		mCurrentTakeProfit = mTakeProfitRange.get((--mIndexTakeProfit));
  		 		takeProfitField.setText(mCurrentCustomerSign+" "+mCurrentTakeProfit);
				
			}
			
		}else {
				takeProfitField.setText(mCurrentCustomerSign+" "+mCurrentTakeProfit); // START TEXT FIELD
		}
		approvedButtonState();
		setSellBuyRate(Float.parseFloat(position.entryRate));

	}
	
	/**
	 * Builds take-profit amounts as base times a factor running from minTakeProfit to
	 * maxTakeProfit by the configured step, keeping those at or above the saved take profit. For
	 * example, base 200 with factors 0.5, 0.75 and 1.0 and saved 100 gives [100, 150, 200]. The
	 * loop always runs once, and at least one value must qualify or get(0) throws.
	 */
	private void calculateValuesForTakeProfit(float value) {
		
		mTakeProfitRange.clear();
		float mInvest = value;
		float minTakeProfit = Float.valueOf(mRuleForex.minTakeProfit);
		float maxTakeProfit = Float.valueOf(mRuleForex.maxTakeProfit);
		float temp = 0;
		
		mCurrentTakeProfit = mInvest * minTakeProfit;
		
		do {
			
			temp = mInvest * minTakeProfit;
 			
            if ((temp) >=  Float.valueOf(position.takeProfit)) {
            	mTakeProfitRange.add(temp);
 			}
			
            minTakeProfit +=   Float.valueOf(AppConfigAndVars.configData.forexExitRatesStepPercantage);
 		} while(minTakeProfit <= maxTakeProfit);

		mCurrentTakeProfit = mTakeProfitRange.get(0);
	}

	 
	/**
	 * Keeps the rule's stop-loss values at or above the investment, e.g. ["100","200","300"] with
	 * investment "200" gives [200, 300], and starts at the investment with index 0.
	 */
	private void initializeStopLossRange() {
		
		mStopLossRange.clear(); /////// delete range for another position
		mIndexStoploss = 0;
		
		for (int i = 0; i < mRuleForex.stopLossRange.length; i++) {
			
			
			if (Float.parseFloat(mRuleForex.stopLossRange[i]) >= Float.parseFloat(position.investment)) {
				mStopLossRange.add(Float.valueOf(mRuleForex.stopLossRange[i]));
				mLogger.printInfo("KARL StopLoss: "+Float.valueOf(mRuleForex.stopLossRange[i]));
			}
		}
		
		  mCurrentStopLoss = Float.parseFloat(position.investment);
		  mCurrentContract = Float.valueOf(position.contract);
		
	}

	/**
	 * Keeps the multiplier at 1 when the customer currency has no entry in the map.
	 */
	private void calcMultiplier() {
		
		if (AppConfigAndVars.configData.forexCurrencyMultipliers.get(DataManager.getCustomerCurrency()) != null) {
			mForexMultiplayer = Float.valueOf(AppConfigAndVars.configData.forexCurrencyMultipliers.get(DataManager.getCustomerCurrency()));
		}
		
	}

 	/**
 	 * Called with the position entry rate, not the live rate.
 	 */
 	private void setSellBuyRate(float pricingRate) {
 		
 		  switch (mCurrentState) {

			case STOP_LOSS_STATE:

				setStopLossRate(pricingRate);
				
				break;

 		   case TAKE_PROFIT_STATE:

 			   setTakeProfitRate(pricingRate);
			   break;

 		  default:
 			  break;
		}
	}
	 
 	/**
 	 * For a call: (1 + takeProfit/contract) x rate + spread/2. For a put: (1 -
 	 * takeProfit/contract) x rate - spread/2. For example, rate 1.2, take profit 100, contract
 	 * 10000 and spread 0.0002 give 1.2121 (call) or 1.1879 (put).
 	 */
 	private void setTakeProfitRate(float rate) {
 		
 		float buyResult;
 		float sellResult;
		if(position.direction.equals("call")) {
			
			buyResult = (1 + (mCurrentTakeProfit/mCurrentContract) )*rate + mRuleForex.spread / 2f;
			mCurrentRate = FormaterManager.decimalPointFiveFormater.format(buyResult);
 			rateField.setText(mCurrentRate);
		} else {
			sellResult = (1f - (mCurrentTakeProfit/mCurrentContract)) * rate - (mRuleForex.spread / 2f);
			mCurrentRate = FormaterManager.decimalPointFiveFormater.format(sellResult);
 			rateField.setText(mCurrentRate);
		}
		
	}	

	/**
	 * Mirrors the take-profit formula with the signs swapped. With rate 1.2, stop loss 200,
	 * contract 10000 and spread 0.0002 a call gives 0.98 x 1.2 + 0.0001 = 1.1761 and a put gives
	 * 1.2239.
	 */
	private void setStopLossRate(float rate) {
		
		float buyResult;
 		float sellResult;

		if(position.direction.equals("call")) {
			
			buyResult = (1f -(mCurrentStopLoss/mCurrentContract) ) * rate + (mRuleForex.spread / 2f);
			mCurrentRate = FormaterManager.decimalPointFiveFormater.format(buyResult);
 			rateField.setText(mCurrentRate);
		} else {
			sellResult = (1f + (mCurrentStopLoss/mCurrentContract)) * rate - (mRuleForex.spread/2f);
			mCurrentRate = FormaterManager.decimalPointFiveFormater.format(sellResult);
 			rateField.setText(mCurrentRate);
		}		
 		
	}
 
	/**
	 * Maps the live rate to a signed share of the path from entry, adjusted by half the spread,
	 * toward take profit (0 to 1) or stop loss (-1 to 0). For example, a buy with entry 1.2000,
	 * take profit 1.2100, spread 0.0002 and rate 1.2050 gives 1 - 0.005/0.0099, about 0.495, so
	 * the thumb reads about 49.5 and progress is about 169. A rate outside both bands leaves 0,
	 * giving a red thumb and progress 120.
	 */
	private void riskIndicatorCalculate(float rate) {

		float normalizedProgress = 0;
		String mCurrentIndicatorRate = "0";

		boolean isBuy = position.direction.equals("call");

		if (( isBuy && rate <= Float.valueOf(position.takeProfitRate) && rate >= Float.valueOf(position.entryRate)) || (!isBuy && rate >= Float.valueOf(position.takeProfitRate) && rate <= Float.valueOf(position.entryRate)))
		{

			normalizedProgress = 1f - (Math.abs(Float.valueOf(position.takeProfitRate) - rate) / Math.abs(Float.valueOf(position.takeProfitRate) - (isBuy?1:-1)*mRuleForex.spread / 2f - Float.valueOf(position.entryRate)));
			mCurrentIndicatorRate = FormaterManager.decimalPointFiveFormater.format(normalizedProgress * 100.0f);

		} else if ((isBuy && rate >= Float.valueOf(position.stopLossRate) && rate <= Float.valueOf(position.entryRate)) || (!isBuy && rate <= Float.valueOf(position.stopLossRate) && rate >= Float.valueOf(position.entryRate))){

			normalizedProgress = Math.abs(Float.valueOf(position.stopLossRate) - rate ) / Math.abs(Float.valueOf(position.stopLossRate) - (isBuy?1:-1)*mRuleForex.spread / 2f - Float.valueOf(position.entryRate)) - 1.0f;
			mCurrentIndicatorRate = FormaterManager.decimalPointFiveFormater.format(normalizedProgress * 100.0f);

		}

		mSeekBarIndicator.setThumb(createMarkerIcon(Float.valueOf(mCurrentIndicatorRate)));
		// The percentage goes through the money formatter, the gap is added, and the int cast
		// truncates the result.
		normalizedProgress = ( Float.valueOf(FormaterManager.moneyFormater.format(normalizedProgress*100.0f))) + SEEK_BAR_NORMALIZATION_GAP;
		mSeekBarIndicator.setProgress((int) normalizedProgress);
	}
	


}
