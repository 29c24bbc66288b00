/*
 * Hosts the main tabbed trading screen. A bottom tab bar switches between a product picker, an
 * asset-type list and a trade list of assets, while the other tabs open account, portfolio,
 * deposit, withdraw and contact pages either natively or through configured URLs. Platform data
 * comes from local storage or the server, is parsed into DataManager caches, and showProductAssets
 * turns those caches into the two list adapters. A live streamer is subscribed with the ids in the
 * trade list; onStream writes its rate updates into the cached assets, and one reused runnable
 * then repaints only the visible rows. Lifecycle methods subscribe and unsubscribe the stream and
 * the connectivity receiver, and login state decides whether the credentials banner, favorites
 * actions and regulation-status dialogs appear.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.net.adapters.AssetTypesListAdapter;
import com.ellebex.net.adapters.AssetsListAdapter;
import com.ellebex.net.adapters.AssetsListAdapter.FavoriteAssetChangeCallBack;
import com.ellebex.net.adapters.AssetsListAdapter.Holder;
import com.ellebex.net.animation.AnimationManager;
import com.ellebex.net.animation.MyViewAnimator;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.AppConfigDataObject;
import com.ellebex.net.config.ConfigParser;
import com.ellebex.net.config.VisitorData;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.ExtendedStreamerManager;
import com.ellebex.net.connection.ExtendedStreamerManager.ExtendedResultCallback;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.GeneralRestClient.DoneCallback;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.connection.StreamerManager.ResultCallback;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.custom.NetworkErrorNotificator;
import com.ellebex.net.custom.NetworkErrorNotificator.OnRefreshButtonListener;
import com.ellebex.net.custom.ProductCustomViewAdapter;
import com.ellebex.net.custom.ProductCustomViewAdapter.OnProductButtonClickListener;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.datamng.TypeVal;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.DepositPickerDialogManager;
import com.ellebex.net.dialogs.DepositPickerDialogManager.DepositTypePickListener;
import com.ellebex.net.dialogs.LoginSuggestionDialog;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.ApplicationRater;
import com.ellebex.net.utils.ConnectionChangeManager;
import com.ellebex.net.utils.ConnectionChangeManager.ConnectivityChangeCallback;
import com.ellebex.net.utils.CustomUncaughtExpetionHandler;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.RegionCountryValidator;
import com.ellebex.net.utils.SortingUtils;
import com.ellebex.net.utils.SoundManager;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.UtilityFunctions.ExecutionCallback;
import com.ellebex.net.utils.UtilityFunctions.GeneralHandler;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Acts as its own streamer result callback, tab click listener and connectivity callback, so this
 * one instance is handed to StreamerManager, to every tab button and to ConnectionChangeManager.
 */
public class MainTabActivity extends BaseLoadingDialogActivity implements ResultCallback,OnClickListener, ConnectivityChangeCallback {
	
	
	
	private Button loginButton;
	private Button openAccountButton;
	private TextView orTextView;
	
	/**
	 * Bottom tab buttons. onClick identifies the tapped tab by comparing the view against these
	 * references, so each must hold the exact view registered in initTabsLayouts.
	 */
	private LinearLayout depositTabBT;
	private LinearLayout myPortfolioTabBT;
	private LinearLayout myAccountTabBT;
	private LinearLayout tradeTabBT;
	private LinearLayout assetsTabBT;
	private LinearLayout productsTabBT;
	private LinearLayout contactUsTabBT;
	private LinearLayout withdrawTabBT;
	
	/**
	 * Holds the login and open-account buttons. It is shown while no customer is logged in and
	 * hidden once one is loaded.
	 */
	private LinearLayout credentialsBanner;
	/**
	 * Content panes of the three in-screen tabs. handleTabViewSelection hides all three and then
	 * shows one.
	 */
	private LinearLayout tradeTabLay;
	private LinearLayout productsTabLay;
	private LinearLayout assetsTabLay;
	
	private TextView tabTitle1;
	private TextView tabTitle2;
	private AutofitTextView tabTitle3;
	private TextView tabTitle4;
	private TextView tabTitle5;
	private TextView tabTitle6;
	private TextView tabTitle7;
	private TextView tabTitle8;
	
	
	
	private LinearLayout tradeInfoLabelView;
	private LinearLayout choseInfoLabelView;
	/**
	 * Shown over the trade or types pane when that pane's adapter has nothing to list.
	 */
	private LinearLayout notAavailableContainer;
	private TextView notAvailableStringTitle;
	private LinearLayout networkNotificationContainer;
	private LinearLayout tabsHolder;
	private LinearLayout topViewCounterHolder;
	
	
	private AutofitTextView assetsType;
	private AutofitTextView assetsTypeTitle;
	private AutofitTextView productType;
	private AutofitTextView productTypeTitle;
	private AutofitTextView choseInfoLabeltitle1;
	private AutofitTextView choseInfoLabeltitle2;
	private TextView actionTitle;
	private TextView topViewCounter;
	
	private Button topViewButton;
	private ImageButton refreshMainDataBt;
	/**
	 * Single reusable error dialog, created lazily by showAlertDialog.
	 */
	private AlertDialogBuilder dialog;
	
	
	/**
	 * Handler for UI posts from this screen, such as the rating prompt and row repaints. Several
	 * actions clear all of its pending posts at once with removeCallbacksAndMessages(null).
	 */
	private GeneralHandler uiUpdateHandler;
	
	/**
	 * Created only after the tab bar is first laid out, and only on API 11 or later. It stays null
	 * before that and on older devices, which is why show and hide check it.
	 */
	private MyViewAnimator viewAnimator;
	
	/**
	 * Built in prepareDeposit, which runs only when the configured tab order contains a deposit
	 * entry.
	 */
	private DepositPickerDialogManager depositPickerDialogManager;
	private NetworkErrorNotificator networkErrorNotificator;
	 private AssetsListAdapter assetsViewlistAdapter;
	    /**
	     * Backing list shared by reference with typeslistAdapter. The type click handler reads
	     * entries from it by row index, so it must stay in step with what the adapter shows.
	     */
	    private ArrayList<TypeVal> typesList = new ArrayList<TypeVal>();
		private AssetTypesListAdapter typeslistAdapter;
		private ListView assetsListView;
		private GeneralAPIManager generalAPIManager;
		private ListView typesListView;
	    private ProductCustomViewAdapter productCustomViewAdapter;
	    private LinearLayout productScrollContainerView;
	     
	    /**
	     * Ids of the three tabs whose panes live inside this screen. currentTabInView starts at
	     * PRODUCT_TAB, and prevTabInView remembers which tab favorites mode was entered from.
	     */
	    private static final int PRODUCT_TAB = 1;
		private static final int ASSETS_TAB = 2;
		private static final int TRADE_TAB = 3;
		private int currentTabInView = 1;
		private int prevTabInView;

		/**
		 * Request codes that onActivityResult matches to tell which launched screen returned.
		 */
		public static final int LOGIN_ACITVITY_REQUEST_CODE=213;
		public static final int OPEN_ACCOUNT_ACITVITY_REQUEST_CODE=117;
		public static final int MY_ACCOUNT_ACITVITY_REQUEST_CODE=215;
		 
		/**
		 * Last subscription list sent to the streamer. It is kept so the same entries can be
		 * removed on pause, on product change or on refresh; streamedCustomer plays the same role
		 * for the extended streamer.
		 */
		private JSONArray streamedAssets; 
		private JSONArray streamedCustomer;
		/**
		 * When false, onDestroy skips stopping the data pipeline and releasing sounds. Logout
		 * clears it and each onResume sets it back.
		 */
		private boolean allowRelaseResource=true;
		/**
		 * Result of the last showProductAssets call made through runPage. True means every asset
		 * fits in the trade list, and that changes how a tap on a type row is handled.
		 */
		private boolean isTradeView=false;
		private boolean isFavoritesMode=false;
		/**
		 * Built once, on the first stream update, and reposted for every later update, so repaints
		 * share one runnable instead of allocating one per message.
		 */
		private Runnable streamerUpdateRunnable=null;
		/**
		 * True until the first platform data load. It lets getPlatformData read stored data only
		 * once, and it stops getNewPlatformDataFromServer from resetting views that were never
		 * filled.
		 */
		private boolean firstPlatformDataLoad =true;
		 
		

		/**
		 * Appended after the customer id in the regulation redirect URL.
		 */
		private static final String FROM_ANDROID ="&from=AndroidApp";
	
		/**
		 * Static reference to the most recently created instance, set in onCreate.
		 */
		protected static Activity activityInstance;
		  /**
		   * 
		   * Override activity initiations 
		   */  
			
		 	@Override
		    public void onStart() {
		        // On every start this launches the data pipeline and the sound pool, reloads
		        // settings and language strings from local storage, and opens an analytics
		        // session; onStop closes only the analytics session.
		        super.onStart();
		        DataManager.startSerialTheadedPipleLine();
		        SoundManager.initSoundManager(this);
		        DataAndSettingStateLoader.loadSettingsAndLanguageDataFromLocalStorage(this);
		        AnalyticsManager.flurryAnalyticsStart(this);   
		     
		    }
			
			@Override
		    public void onStop() {
		        super.onStop();
		        AnalyticsManager.flurryAnalyticsStop(this);
		    }
			
			@Override
			protected void onRestart() {
				super.onRestart();
				
			}
	  	
			
			/**
			 * Runs on every return to the foreground. It resubscribes the current trade list,
			 * checks a logged-in customer's token, re-registers for connectivity changes,
			 * refreshes an expired config, repaints the list and loads platform data.
			 */
			@Override
			protected void onResume() {
				super.onResume();
				// The Facebook app logger is activated only when the configured app id equals the
				// app_id string resource.
				if(AppConfigAndVars.configData.faceBookAppID!=null&&AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id))){
					FaceBookManager.activateFBAppLogger(this);
				}
				// Re-enables resource release on destroy, because a logout during the previous
				// session may have cleared it.
				allowRelaseResource=true;
				startAssetsStreaming();
				
				// For a logged-in customer the banner is hidden before the asynchronous token
				// check. An invalid token leads to logoutFromCurrentUser, which shows the banner
				// again.
				if(DataManager.isCurrentActiveUserExist()){
					credentialsBanner.setVisibility(View.GONE);
					AccountAPIManager.checkIfTokenExpired(this, new ExecutionCallback() {
						@Override
						public void onExecute(boolean isValid) {
							if (!isValid)
								logoutFromCurrentUser();
						}
					});
					// The customer is registered with the extended streamer only when that
					// streamer is configured.
					if(AppConfigAndVars.configData.extendedStreamerUrl!=null){
						createStreamCustomer();
					}
				}
		        
		        ConnectionChangeManager.setConnectivityChangeCallback(this);
		        ConnectionChangeManager.registerConnectivityReciever(this);
		        
		        updateAppConfigDataIfNeeded();
		        
		        // If the streamer kept its connection while the screen was paused, any stale error
		        // bar is cleared here.
		        if(StreamerManager.isConnected()){
		        	networkErrorNotificator.hideNetworkErrorNotification();
		        }
		        
		        // Rebinds the visible rows so that rates which changed while paused are shown.
		        if(!assetsViewlistAdapter.isEmpty()){
		        	assetsViewlistAdapter.notifyDataSetChanged();
		        }
		        
		        // getPlatformData reads stored data only on the first resume, unless the stored
		        // data has expired.
		        getPlatformData();
		        AnalyticsManager.MATmeasureSession();
		       
			}

			 
			/**
			 * Initialize extended streamer connection 
			 */
			private void initalizeStreamerExtented(){
				// Called from onCreate only when an extended streamer URL is configured. The port
				// list is prepared first, then the customer entry, then the connection. Stream
				// messages are only logged; errors and disconnects show the inactive network bar,
				// and a connect hides the bar.
				ExtendedStreamerManager.prepareValidPortsList(AppConfigAndVars.configData.extendedStreamerUrl,this);
				createStreamCustomer();
				ExtendedStreamerManager.startStreaming(new ExtendedResultCallback() {					
					@Override
					public void onStream(String stream) {
						mLogger.printInfo("Suppose to get any update from Extended streamer"+stream);
					}					
					
					@Override
					public void onError(Exception error) {
						// Listener callbacks are moved to the UI thread because the notificator
						// changes views.
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								networkErrorNotificator.showNetworkErrorNotificationNotActive();
							}
						});
					}
					
					@Override
					public void onDisconnect(int code, String reason) {
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								networkErrorNotificator.showNetworkErrorNotificationNotActive();
							}
						});
					}
					
					@Override
					public void onConnect() {
						runOnUiThread(new Runnable() {	
							@Override
							public void run()
							{
								networkErrorNotificator.hideNetworkErrorNotification();
								// Re-sending the customer after every connect keeps the customer
								// subscribed across reconnects.
								ExtendedStreamerManager.addCustomerForUpdate(streamedCustomer);
							}
						});
					}
				});
			}
			
			/**
			 * Builds a one-element JSON array whose element is a string of JSON text, not an
			 * object. For customer id 42 the element is the string {"clientInfo":{"id":42}}.
			 * Without a current customer nothing is sent, only a log line is written, and
			 * streamedCustomer keeps whatever it held before.
			 */
			private void createStreamCustomer() {
				if(DataManager.currentCustomer!=null){
					streamedCustomer = new JSONArray();
					streamedCustomer.put("{\"clientInfo\":{\"id\":"+DataManager.currentCustomer.id+"}}");
					ExtendedStreamerManager.addCustomerForUpdate(streamedCustomer);
				}
				else{
					mLogger.printInfo("user not loged in yet,thus,notconnected to extended streamer");
				}
			}

			/**
			 * Unsubscribes the trade list assets and stops listening for connectivity while the
			 * screen is hidden. onResume rebuilds streamedAssets and subscribes again.
			 */
			@Override
			protected void onPause() {
				super.onPause();
		        	
		        	mLogger.printInfo("@@@@@@@@@@@@@@@   ON PAUSE MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
		        	StreamerManager.removeAssetsFromUpdate(streamedAssets);
		        ConnectionChangeManager.unregisterConnectivityReciever(this);
			}	
		    
			
			/**
			 * The pipeline and sounds are released only while allowRelaseResource is still true.
			 * Both streamers are stopped two seconds later through a handler created here rather
			 * than uiUpdateHandler.
			 */
			@Override
			protected void onDestroy() {
				super.onDestroy();
				
				if(allowRelaseResource){
					DataManager.stopSerialTheadedPipleLine();
			        SoundManager.releaseResources();
		            
				}
				GeneralHandler handler=new GeneralHandler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						StreamerManager.stopStreaming();
						ExtendedStreamerManager.stopStreaming();
					}
				},2000);
		        mLogger.printInfo("@@@@@@@@@@@@@@@   ON DESTROY MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
			}
			
			/**
			 * Subscribe for the assets updates
			 */ 
			private void startAssetsStreaming() {
				// Builds the subscription list from the trade adapter: the literal "time" first,
				// then "asset_" plus each id, so ids 5 and 9 give ["time","asset_5","asset_9"]. If
				// the streamer is already connected, this activity becomes the result callback and
				// the list is sent only when the adapter holds assets. Otherwise streaming starts
				// with this activity as callback, and onConnect sends the list later.
				ArrayList<Asset> list=assetsViewlistAdapter.getAssetsItemsList();
				streamedAssets = new JSONArray();
				streamedAssets.put("time");
				for(int i=0;i<list.size();i++){
					streamedAssets.put("asset_"+String.valueOf(list.get(i).id));
				}
				if(StreamerManager.isConnected()){
					StreamerManager.setCurrentResultCallback(this);
					if(!list.isEmpty())
					   StreamerManager.addAssestsForUpdate(streamedAssets);
				}
				else{
					StreamerManager.startStreaming(this);
				}
				
			}
			
			/**
			 * Builds every view and adapter, restores a stored login, shows the products tab,
			 * schedules the rating prompt, reacts to launch extras, and finally applies the
			 * configured tab order and the extended streamer. The init calls depend on this order:
			 * verifyUserLoginAndGetUserInfoData needs the credentials banner, and
			 * handleTabViewSelection needs the labels, adapters and not-available views to exist
			 * first.
			 */
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				activityInstance = this;
				// The Adwords analytics call runs on each creation until the preference records
				// that it was sent.
				if(!ValuesAndPreferencesManager.getIndicateIfAdwordsWasSent()){
					AnalyticsManager.AdwordsSystem(this);
				}
				mLogger.printInfo("@@@@@@@@@@@@@@@   ON CREATE MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
				setContentView(R.layout.main_activity_layout);
				
				  
		        generalAPIManager=new GeneralAPIManager(this);
		        uiUpdateHandler=new GeneralHandler();
		    
		    	tabsHolder=(LinearLayout) findViewById(R.id.bottomTabHolder);
		    	LinearLayout tabsContainer=(LinearLayout) findViewById(R.id.tabs_container);
		    	// The tab bar height is known only after layout, so a one-shot global layout
		    	// listener measures it and passes it to the animator.
		    	ViewTreeObserver vto = tabsHolder.getViewTreeObserver(); 
		    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    		@TargetApi(16)
					@Override 
		            public void onGlobalLayout() { 
		                // The listener removes itself first so that later layouts do not create
		                // new animators. The SDK check only picks the removal method that exists
		                // on each version.
		                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
		                	tabsHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
		                } else { 
		                	tabsHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		                } 
		                int height =   tabsHolder.getMeasuredHeight(); 
		                // Below Honeycomb no animator is made, and showing or hiding the tab bar
		                // falls back to changing its visibility.
		                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		                	viewAnimator=new MyViewAnimator(tabsHolder,height);
		                }
		            } 
		        }); 
			    
			    initTopViewBar();
			    initTopInfoLabel();
			    initCredentialsBanner();
				initNetworkErrorViewLabel();
			
				// Runs before initAssetsListView, so assetsViewlistAdapter is still null at this
				// point. initAssetsListView sets the adapter's favorites flag itself when a user
				// exists.
				verifyUserLoginAndGetUserInfoData();
				initTabsLayouts();
				initAssetsListView();
				initTypesListView();
				initProductPickerView();
				
				notAavailableContainer=(LinearLayout) findViewById(R.id.optionNotAvailableContainer);
				notAvailableStringTitle=(TextView) findViewById(R.id.naTitle);
		        
			    // currentTabInView starts as PRODUCT_TAB, so the screen opens on the product
			    // picker.
			    handleTabViewSelection(currentTabInView);

		     
		        // Uncaught exceptions on any thread go to the custom handler, together with the
		        // given file name.
		        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExpetionHandler(this, "stucktrace.txt"));
		        
		        //-------   Prepare Rating dialog    -------------//
		        uiUpdateHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The rating prompt runs after the configured delay, and only if the
						// activity is not finishing; any exception it throws is only logged. It is
						// queued on uiUpdateHandler, so any tab change or row click that clears
						// that handler's pending posts also cancels the prompt if it has not fired
						// yet.
						if(!isFinishing()){
			            	try
			            	{
			            		ApplicationRater.promtRatingDialog(MainTabActivity.this);
			            	}
			            	catch(Exception e)
			            	{
			            		mLogger.printError("Application Rating Dialog Crushed !!");
			            	}
			            }
					}
		        	
				}, AppConfigAndVars.RATE_APPLICATION_POPUP_TIMOUT);
		        
		       
		        // followedByOpenAccount marks a launch right after registration. A pending or
		        // suspend status opens the matching dialog, and any other status, or none, shows
		        // the account-opened message. Without that extra, status dialogs appear only when
		        // the config enables regulation login.
		        Intent intent = getIntent();
		        if(intent != null) {
		            if ( intent.getBooleanExtra("followedByOpenAccount",false)){
		               
		                // A status counts as present only if it is non-null, non-empty and not the
		                // text "null".
		                if(DataManager.currentCustomer!=null&&DataManager.currentCustomer.appRequlationStatus!=null&&!DataManager.currentCustomer.appRequlationStatus.equals("")&&!DataManager.currentCustomer.appRequlationStatus.equals("null"))
			            {
		                	if(DataManager.currentCustomer.appRequlationStatus.equals("pending"))
			            	{
			            		pendingDialog();
			            	}
			            	else if (DataManager.currentCustomer.appRequlationStatus.equals("suspend"))
			            	{
			            		suspendDialog();
			            	}
			            	else
				            {
				            	NotificationDialog.showNotificationMessageDialog(this,LanguageManager.getLanguageStringValue("openAccountTitle"),LanguageManager.getLanguageStringValue("accountOpenedSuccessfully"));
				            }
			            }
			            else
			            {
			            	NotificationDialog.showNotificationMessageDialog(this,LanguageManager.getLanguageStringValue("openAccountTitle"),LanguageManager.getLanguageStringValue("accountOpenedSuccessfully"));
			            }
		                
		            }
		            else{
		            	if(AppConfigAndVars.configData.hasRegulationLogin)
			            {
			            	if(DataManager.currentCustomer !=null && DataManager.currentCustomer.appRequlationStatus!=null&&!DataManager.currentCustomer.appRequlationStatus.equals("")&&!DataManager.currentCustomer.appRequlationStatus.equals("null"))
				            {
			            		if(DataManager.currentCustomer.appRequlationStatus.equals("pending"))
			                	{
			                		pendingDialog();
			                	}
			            		if(DataManager.currentCustomer.appRequlationStatus.equals("suspend"))
			                	{
			                		suspendDialog();
			                	}
				            }
			            }
		            }
		            
		            // smsVerification opens the SMS regulation screen with the current customer's
		            // id, so a customer must be loaded when this extra is set.
		            boolean smsVerification = intent.getBooleanExtra("smsVerification",false);
					if(smsVerification){
	            	startActivity(new Intent(this,SmsRegulationActivity.class).putExtra("customerId", String.valueOf(DataManager.currentCustomer.id)));
	         		overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);

					}
		        }
	            
		        AnalyticsManager.initializeMAT(this);
		    	
				// A custom tab order is applied only for one to four entries; any other length
				// keeps the layout's own order.
				if(AppConfigAndVars.configData.arrayTabs!=null&&AppConfigAndVars.configData.arrayTabs.length>0&&AppConfigAndVars.configData.arrayTabs.length<5){
					switchingTabs(tabsContainer,AppConfigAndVars.configData.arrayTabs);
				}
				if(AppConfigAndVars.configData.extendedStreamerUrl!=null){
					initalizeStreamerExtented();
				}
				

			}
			
			
			/**
			 * Set the order of displayed tabs
			 * @param tabsContainer - LinearLayout 
			 * @param arrayTabs -  String[]
			 */
			private void switchingTabs(LinearLayout tabsContainer,String[] arrayTabs) {
				// Maps the configured names to tab views by their fixed child index in the layout,
				// with separators at 1 and 5, then empties the container and re-adds the views in
				// the configured order. Trade is not taken from the array: it is always added
				// before the third entry, and a separator before the second and the fourth. For
				// [products, assets, myAccount, deposit] the result is products, separator,
				// assets, trade, myAccount, separator, deposit.
				HashMap<String, LinearLayout> extractor=new HashMap<String, LinearLayout>();
				extractor.put("products", (LinearLayout)tabsContainer.getChildAt(0));
				extractor.put("assets", (LinearLayout)tabsContainer.getChildAt(2));
				extractor.put("trade", (LinearLayout)tabsContainer.getChildAt(3));
				extractor.put("myAccount", (LinearLayout)tabsContainer.getChildAt(4));
				extractor.put("myProtfolio", (LinearLayout)tabsContainer.getChildAt(6));
				extractor.put("deposit", (LinearLayout)tabsContainer.getChildAt(7));
				extractor.put("contactUs", (LinearLayout)tabsContainer.getChildAt(8));
				extractor.put("withdraw", (LinearLayout)tabsContainer.getChildAt(9));
				LinearLayout firstSeporator=(LinearLayout)tabsContainer.getChildAt(1);
				LinearLayout secondSeporator=(LinearLayout)tabsContainer.getChildAt(5);
				tabsContainer.removeAllViews();
				for(int i=0;i<arrayTabs.length;i++){
					if(i==1)
						tabsContainer.addView(firstSeporator);
					if(i==2)
						tabsContainer.addView(extractor.get("trade"));
					if(i==3)
						tabsContainer.addView(secondSeporator);
					
					// The deposit tab gets its picker dialog prepared. Contact us and withdraw are
					// only made visible, and tabs missing from the array stay out of the
					// container, so they are not shown.
					if(arrayTabs[i].contains("deposit"))
					  prepareDeposit(extractor.get(arrayTabs[i]));
					
					tabsContainer.addView(extractor.get(arrayTabs[i]));
					if(arrayTabs[i].contains("contactUs")){
						extractor.get(arrayTabs[i]).setVisibility(View.VISIBLE);
					}
					if(arrayTabs[i].contains("withdraw")){
						extractor.get(arrayTabs[i]).setVisibility(View.VISIBLE);
					}
				}
				
			}

			
			/**
			 * Makes the deposit tab visible and creates the picker whose choice opens either the
			 * deposit screen or a wallet page.
			 */
			private void prepareDeposit(LinearLayout linearLayout) {
				linearLayout.setVisibility(View.VISIBLE);
				depositPickerDialogManager = new DepositPickerDialogManager(this);
				
				depositPickerDialogManager.setOnDepositTypePickListener(new DepositTypePickListener() {

					@Override
					public void OnDepositTypePick(int type) {
						// Types above 7 are wallets, and type minus 8 indexes walletKeys: type 8
						// opens the URL of the first wallet key, type 9 the second. Types up to 7
						// open DepositFundsActivity with the type and a flag saying it was not
						// opened from trade.
						if(type>7){
							Intent i=new Intent(MainTabActivity.this, WebRegistrationActivity.class);
							i.putExtra("url", AppConfigAndVars.configData.wallets.get(DepositPickerDialogManager.walletKeys.get(type-7-1))).putExtra("is_need_login", true);
							startActivity(i);
						}
						else{
							Intent i=new Intent(MainTabActivity.this, DepositFundsActivity.class);
							i.putExtra("depositType",type);
							i.putExtra("isFromTrade", false);
							startActivity(i);
						}
					}
				});
			}


			/**
			 * Re-applies every translated label from LanguageManager: the current product name,
			 * the asset type shown, tab titles, banner texts and the top button. Product tile
			 * titles are set through the same ids used in initProductPickerView, and only for
			 * products not disabled in config. The chooser label counts are refreshed only for the
			 * products and assets tabs.
			 */
			@Override
			void initiateViewsWithProperTextLanguage() {
				actionTitle.setText(LanguageManager.getLanguageStringValue("trade"));
			    assetsTypeTitle.setText(LanguageManager.getLanguageStringValue("assetsType"));
			    productTypeTitle.setText(LanguageManager.getLanguageStringValue("productType"));
			    
			    if(DataManager.currentProductType==AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM)
					productType.setText(LanguageManager.getLanguageStringValue("binaryOption"));
				else if(DataManager.currentProductType==AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS)
					productType.setText(LanguageManager.getLanguageStringValue("sixtySec"));
				else if(DataManager.currentProductType==AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH)
					productType.setText(LanguageManager.getLanguageStringValue("oneTouch"));
				else if(DataManager.currentProductType==AppConfigAndVars.PRODUCT_TYPE_LONG_TERM)
					productType.setText(LanguageManager.getLanguageStringValue("longTerm"));
				else if(DataManager.currentProductType==AppConfigAndVars.PRODUCT_TYPE_PAIRS)
					productType.setText(LanguageManager.getLanguageStringValue("pairs"));
				else if(DataManager.currentProductType==AppConfigAndVars.PRODUCT_TYPE_FOREX)
					productType.setText(LanguageManager.getLanguageStringValue("FX / CFD"));
				
			    // Any type other than "all" is itself used as the language key for its display
			    // name.
			    if(assetsViewlistAdapter.getCurentTypeInView().equals("all"))
					assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));
				else
					assetsType.setText(LanguageManager.getLanguageStringValue(assetsViewlistAdapter.getCurentTypeInView()));
				tabTitle1.setText(LanguageManager.getLanguageStringValue("navProducts"));
			    tabTitle2.setText(LanguageManager.getLanguageStringValue("navAssets"));
			    tabTitle3.setText(LanguageManager.getLanguageStringValue("navTrade"));
			    tabTitle4.setText(LanguageManager.getLanguageStringValue("navAccount"));
			    tabTitle5.setText(LanguageManager.getLanguageStringValue("navPortfolio"));
			    tabTitle6.setText(LanguageManager.getLanguageStringValue("deposit"));
			    tabTitle7.setText(LanguageManager.getLanguageStringValue("contuctUs"));
			    tabTitle8.setText(LanguageManager.getLanguageStringValue("withdrawalRequest"));
			    loginButton.setText(LanguageManager.getLanguageStringValue("login"));
			    openAccountButton.setText(LanguageManager.getLanguageStringValue("openAccountTitle"));
				orTextView.setText(LanguageManager.getLanguageStringValue("or"));
			    notAvailableStringTitle.setText(LanguageManager.getLanguageStringValue("noOptionsTitle"));
				// The top button reads edit while in favorites mode and myAssets otherwise,
				// matching what open and close favorites mode set.
				if(isFavoritesMode)
					topViewButton.setText(LanguageManager.getLanguageStringValue("edit"));
				else
					topViewButton.setText(LanguageManager.getLanguageStringValue("myAssets"));
			    
			   if(!AppConfigAndVars.configData.disabledProducts.contains("sixtySec"))
					productCustomViewAdapter.setProductTitleText(1,LanguageManager.getLanguageStringValue("sixtySec"));
				
				if(!AppConfigAndVars.configData.disabledProducts.contains("binaryOption"))
					productCustomViewAdapter.setProductTitleText(0,LanguageManager.getLanguageStringValue("binaryOption"));
				
				if(!AppConfigAndVars.configData.disabledProducts.contains("longTerm"))
					productCustomViewAdapter.setProductTitleText(4,LanguageManager.getLanguageStringValue("longTerm"));
				
				if(!AppConfigAndVars.configData.disabledProducts.contains("pairs"))
					productCustomViewAdapter.setProductTitleText(2,LanguageManager.getLanguageStringValue("pairs"));
				
				if(!AppConfigAndVars.configData.disabledProducts.contains("oneTouch"))
					productCustomViewAdapter.setProductTitleText(3,LanguageManager.getLanguageStringValue("oneTouch"));
				
				if(!AppConfigAndVars.configData.disabledProducts.contains("forex"))
					productCustomViewAdapter.setProductTitleText(5,LanguageManager.getLanguageStringValue("FX / CFD"));
			    
			    // Type rows render their own translated names, so they are rebound here.
			    typeslistAdapter.notifyDataSetChanged();
			    
				if(currentTabInView==ASSETS_TAB){
					
					choseInfoLabeltitle1.setText(LanguageManager.getLanguageStringValue("chooseAssetType"));
					choseInfoLabeltitle2.setText(DataManager.assetsCachedByTypes.size()+" "+LanguageManager.getLanguageStringValue("types"));

				}
				else if (currentTabInView==PRODUCT_TAB){
					
					choseInfoLabeltitle1.setText(LanguageManager.getLanguageStringValue("chooseProductType"));
					choseInfoLabeltitle2.setText(productCustomViewAdapter.getProductsCount()+" "+LanguageManager.getLanguageStringValue("navProducts"));
				}
				
			   
			}
			
			/**
			 * Should be called on activity result 
			 */
			@Override
			protected void onActivityResult(int requestCode, int resultCode,Intent data) {
				// After a successful login or registration the customer is reloaded from the
				// database, along with favorites. Platform data is fetched again only when the
				// customer's VIP group is not Regular, since parsing takes that group.
				// Registration returns then show a status dialog or the account-opened message,
				// while login returns show a dialog only for a known, non-empty status.
				super.onActivityResult(requestCode, resultCode, data);
				
				if(requestCode==LOGIN_ACITVITY_REQUEST_CODE||requestCode==OPEN_ACCOUNT_ACITVITY_REQUEST_CODE){
					if (resultCode == RESULT_OK) {
						verifyUserLoginAndGetUserInfoData();
						DataManager.getCustomerFavoriteAssetsFromDB();
						// Reads VIPGroup from the customer just loaded, so this path expects a
						// stored customer to exist.
						if(!DataManager.currentCustomer.VIPGroup.equals("Regular"))
							getNewPlatformDataFromServer();
						if(requestCode==OPEN_ACCOUNT_ACITVITY_REQUEST_CODE)
						{
							if(DataManager.currentCustomer !=null && DataManager.currentCustomer.appRequlationStatus!=null && !DataManager.currentCustomer.appRequlationStatus.equals("") && !DataManager.currentCustomer.appRequlationStatus.equals("null"))
				            {
								if(DataManager.currentCustomer.appRequlationStatus.equals("pending"))
				                {
				                	pendingDialog();
				             
				                } 
								else if (DataManager.currentCustomer.appRequlationStatus.equals("suspend"))
		                		{
		                			// Here suspend opens the three-button suspension dialog, not
		                			// the plain message used in onCreate.
		                			showSusspendMessageDialog();
		                		}
								else if(DataManager.currentCustomer.appRequlationStatus.equals("inactive"))
								{
									inactiveDialog();
					             
				                } 
				                else if (DataManager.currentCustomer.appRequlationStatus.equals("decline")||DataManager.currentCustomer.appRequlationStatus.equals("close"))
				                {
				                	declineCloseDialog();
				             
				                }
								else
				            	{
				            		
				                	NotificationDialog.showNotificationMessageDialog(this,LanguageManager.getLanguageStringValue("openAccountTitle"),LanguageManager.getLanguageStringValue("accountOpenedSuccessfully"));
				            	}
				            }
			                else
			                {
			                	NotificationDialog.showNotificationMessageDialog(this,LanguageManager.getLanguageStringValue("openAccountTitle"),LanguageManager.getLanguageStringValue("accountOpenedSuccessfully"));
			                }
						}
						else if(DataManager.currentCustomer !=null && DataManager.currentCustomer.appRequlationStatus!=null && !DataManager.currentCustomer.appRequlationStatus.equals("") && !DataManager.currentCustomer.appRequlationStatus.equals("null"))
			            {
							if(DataManager.currentCustomer.appRequlationStatus.equals("pending"))
			                {
			                	pendingDialog();
			                } 
			                else if (DataManager.currentCustomer.appRequlationStatus.equals("suspend"))
			                {
			                	showSusspendMessageDialog();
			                }
							else if(DataManager.currentCustomer.appRequlationStatus.equals("inactive"))
							{
								inactiveDialog();
				             
			                } 
			                else if (DataManager.currentCustomer.appRequlationStatus.equals("decline")||DataManager.currentCustomer.appRequlationStatus.equals("close"))
			                {
			                	declineCloseDialog();
			                }
			           
			            }
					}
				} else if (requestCode == MY_ACCOUNT_ACITVITY_REQUEST_CODE) {
					if (resultCode == RESULT_OK) {
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
			
			/**
			 * Plain message titled with the login label; onCreate uses it for suspended customers.
			 */
			private void suspendDialog() {
				NotificationDialog.showNotificationMessageDialog(this,LanguageManager.getLanguageStringValue("login"),LanguageManager.getLanguageStringValue("customerSuspension"));
			}
			private void inactiveDialog() {
				NotificationDialog.showNotificationMessageDialog(this,LanguageManager.getLanguageStringValue("login"),LanguageManager.getLanguageStringValue("customerInactive"));
			}

			/**
			 * OK logs the user out; closing the dialog does nothing.
			 */
			private void declineCloseDialog() {
				NotificationDialog.showNotificationMessageDialog(this,AppConfigAndVars.configData.redirect?LanguageManager.getLanguageStringValue("customerClosedDecline"):LanguageManager.getLanguageStringValue("customerClosedDecline"),LanguageManager.getLanguageStringValue("pleaseFinishReguletionProcess"),new OnNotificationCloseCallback(){
					
					@Override
					public void onClose() {
					}
					@Override
					public void onOk() {
						logoutFromCurrentUser();
					}
				});
				
			}

			/**
			 * The message is chosen from DynamicRegulationActivity.lPhase: 1 and 2 ask to finish
			 * regulation, 3 reports the wizard completed, 4 uses its own key, and any other phase
			 * leaves the message empty.
			 */
			private void pendingDialog() {

				String dialogTitle = "";
				switch (DynamicRegulationActivity.lPhase) {
					case 1:
					case 2:
						dialogTitle = LanguageManager.getLanguageStringValue("pleaseFinishReguletionProcess");
						break;
					case 3:
						dialogTitle = LanguageManager.getLanguageStringValue("regulationWizardCompletedSuccessfuly");
						break;
					case 4:
						dialogTitle = LanguageManager.getLanguageStringValue("Too much phases...");
						break;
				}

			NotificationDialog.showNotificationMessageDialogForPending(this,AppConfigAndVars.configData.redirect?LanguageManager.getLanguageStringValue("login"):LanguageManager.getLanguageStringValue("login"),dialogTitle,new OnNotificationCloseCallback(){
				
				@Override
				public void onClose() {
				}
				@Override
				public void onOk() {
					// OK opens the regulation redirect, built as base plus customer id plus
					// FROM_ANDROID, so id 42 gives base42&from=AndroidApp. It opens in the in-app
					// web view or a browser according to config. Without a usable redirect it
					// starts the native regulation login when that option is enabled.
					if(AppConfigAndVars.configData.redirect && AppConfigAndVars.configData.redirectRegulationURL!=null && !AppConfigAndVars.configData.redirectRegulationURL.equals("") && !AppConfigAndVars.configData.redirectRegulationURL.equals("null"))
					{
						
						String url;
						if(AppConfigAndVars.configData.classicURL)
							url=AppConfigAndVars.configData.redirectRegulationURL+DataManager.currentCustomer.id+FROM_ANDROID;
						else
							url=AppConfigAndVars.configData.redirectRegulationURL+DataManager.currentCustomer.id+FROM_ANDROID;
						
						if(AppConfigAndVars.configData.internalWebView)
						{
							Intent i=new Intent(MainTabActivity.this, WebRegistrationActivity.class);
							i.putExtra("url", url);
							startActivity(i);
							overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
						}	
						else
						{
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							startActivity(browserIntent);
						}
					
					} else if (AppConfigAndVars.configData.hasNativeRegulationRegistration){
						loginNativeRegulationRegistration();
					}
				}
			});
			}
			
			
			/**
			 * A stored login id of -1 means nobody is logged in, and the banner is shown.
			 * Otherwise the customer is loaded from the database. If found, the banner hides,
			 * favorites actions are enabled on an existing adapter and the timed login analytics
			 * event starts. If not found, the session is cleared through logoutFromCurrentUser.
			 */
			private void verifyUserLoginAndGetUserInfoData(){
				if(ValuesAndPreferencesManager.getUserLoginID()!=-1){
					 DataManager.currentCustomer=DataManager.getCustomerFromDB(ValuesAndPreferencesManager.getUserLoginID());
					 if(DataManager.currentCustomer!=null){
						 credentialsBanner.setVisibility(View.GONE);
						 if(assetsViewlistAdapter!=null){
							assetsViewlistAdapter.allowFavoritesViewAction(true);
							assetsViewlistAdapter.notifyDataSetChanged();
						 }
						 sendAnalitycsLoginEvent();
						 
					 }else{
						 logoutFromCurrentUser();
					 }
				}
				else{
					credentialsBanner.setVisibility(View.VISIBLE);
				}
			
			}
			
			/**
			 * Init elements in top horizontal bar
			 */
			private void initTopViewBar() {
				// The top button starts disabled until updateMyAssetsButtonAndCounterView finds
				// favorites. Outside favorites mode it opens the favorites list only when myAssets
				// exists and is non-empty. Inside favorites mode it toggles edit mode and swaps
				// its label between edit and done.
				topViewButton=(Button) findViewById(R.id.topActionButton1);
				topViewButton.setVisibility(View.VISIBLE);
				topViewButton.setEnabled(false);
				topViewButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!isFavoritesMode){
							if(DataManager.assetsCachedByTypes.containsKey("myAssets")&&!DataManager.assetsCachedByTypes.get("myAssets").isEmpty())
							  openFavoritesModeView("myAssets");
						}
						else{
							if(assetsViewlistAdapter.isInEditMode()){
								topViewButton.setText(LanguageManager.getLanguageStringValue("edit"));
								assetsViewlistAdapter.setEditFavoritesMode(false);
							}
							else{
								assetsViewlistAdapter.setEditFavoritesMode(true);
								topViewButton.setText(LanguageManager.getLanguageStringValue("done"));
							}
							assetsViewlistAdapter.notifyDataSetChanged();
						}
					}
				});
				refreshMainDataBt=(ImageButton) findViewById(R.id.refreshMainDataButton1);
				refreshMainDataBt.setVisibility(View.VISIBLE);
				refreshMainDataBt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Refresh reloads platform data from the server, which also resets the
						// product selection after the first load.
						getNewPlatformDataFromServer();
					}
				});
				
				actionTitle=(TextView) findViewById(R.id.actionTitle1);
				topViewCounterHolder=(LinearLayout) findViewById(R.id.numViewCounterContainer);
				topViewCounterHolder.setVisibility(View.GONE);
				topViewCounter=(TextView) findViewById(R.id.openPosCounter);
			}
			
			/**
			 * Caches the two header label groups: the trade label shows the asset and product
			 * type, and the chooser label shows a prompt and a count.
			 */
			private void initTopInfoLabel() {
				tradeInfoLabelView=(LinearLayout) findViewById(R.id.tradeInfoLabelView1);
				choseInfoLabelView=(LinearLayout) findViewById(R.id.choseInfoLabelView1);
				choseInfoLabeltitle1=(AutofitTextView) findViewById(R.id.choseInfoTitle1);
				choseInfoLabeltitle2=(AutofitTextView) findViewById(R.id.choseInfoTitle2);
				assetsType=(AutofitTextView) findViewById(R.id.assetsTypeView2);
				assetsTypeTitle=(AutofitTextView) findViewById(R.id.assetTypeTitle1);
				productType=(AutofitTextView) findViewById(R.id.productTypeView2);
				productTypeTitle=(AutofitTextView) findViewById(R.id.productTypeTitle);
			}
				
		
			/**
			 * Login opens LoginActivity for a result. Open account first checks
			 * RegionCountryValidator and only then starts registration.
			 */
			private void initCredentialsBanner() {
				credentialsBanner = (LinearLayout) findViewById(R.id.credentialsBanner);
				loginButton=(Button) findViewById(R.id.mloginButton);
				loginButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(MainTabActivity.this, LoginActivity.class);
						intent.putExtra("fromAppCall",true);
						startActivityForResult(intent, LOGIN_ACITVITY_REQUEST_CODE);
					}
				});
				
				openAccountButton=(Button) findViewById(R.id.mopenAccountButton);
				openAccountButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(RegionCountryValidator.isOpenAccountAllowed(MainTabActivity.this)){
							startOpenAccountActivity();
						}
					}
				});

				orTextView=(TextView) findViewById(R.id.orTextView);
				// Open account and the "or" text are hidden when there is no open-account redirect
				// and either the isMetaTraderPlatform flag is set or config disables registration.
				if(!hasOpenAccountRedirect()&&(AppConfigAndVars.configData.isMetaTraderPlatform||(AppConfigAndVars.configData.disableOpenAccount))){
					openAccountButton.setVisibility(View.GONE);
					orTextView.setVisibility(View.GONE);
				}
				
				// The login button gets half the row weight, the configured banner button height
				// and 5dp margins on every side, converted to pixels.
				LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,(int) getResources().getDimension(R.dimen.main_activity_credentials_banner_buttons_height));
				p.weight=0.5f;
				p.setMargins(UtilityFunctions.pxFromDp(this, 5.0f),UtilityFunctions.pxFromDp(this, 5.0f),UtilityFunctions.pxFromDp(this, 5.0f),UtilityFunctions.pxFromDp(this, 5.0f));
				loginButton.setLayoutParams(p);
			
			}
		
			
			/**
			 * Refresh on the error bar restarts streaming only when a network is available,
			 * showing the active bar and a reconnect toast; otherwise it only shows a connection
			 * error toast.
			 */
			private void initNetworkErrorViewLabel() {
				networkNotificationContainer=(LinearLayout) findViewById(R.id.networkErrorContainer1);
				networkErrorNotificator = new NetworkErrorNotificator(this, networkNotificationContainer,new OnRefreshButtonListener() {
					
					@Override
					public void onRefreshClicked() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(ConnectionChangeManager.isNetworkAvailable(MainTabActivity.this)){
									networkErrorNotificator.showNetworkErrorNotificationActive();
									StreamerManager.startStreaming(MainTabActivity.this);
									ToastMessageManager.printShortToastMessage(MainTabActivity.this, LanguageManager.getLanguageStringValue("reconnectingToLiveTrading"));
								}else{
									ToastMessageManager.printShortToastMessage(MainTabActivity.this, LanguageManager.getLanguageStringValue("errorCheckInternetConnection"));
								}
							}
						});
						
					}
				});
				
			}
			
			/**
			 * Every tab button is routed to this activity's onClick. Tab title 3 is an autofit
			 * view, and the rest are plain text views.
			 */
			private void initTabsLayouts() {
				tradeTabLay=(LinearLayout) findViewById(R.id.tradeLay);
				productsTabLay=(LinearLayout) findViewById(R.id.productLay);
				assetsTabLay=(LinearLayout) findViewById(R.id.assetsLay);
				
			    tradeTabBT=(LinearLayout) findViewById(R.id.tradeTabBT);
			    tradeTabBT.setOnClickListener(this);
				
				productsTabBT=(LinearLayout) findViewById(R.id.productTabBT);
				productsTabBT.setOnClickListener(this);
				
				assetsTabBT=(LinearLayout) findViewById(R.id.assetsTabBT);
				assetsTabBT.setOnClickListener(this);
				
				myAccountTabBT=(LinearLayout) findViewById(R.id.myaccountTabBT);
				myAccountTabBT.setOnClickListener(this);
				
				myPortfolioTabBT=(LinearLayout) findViewById(R.id.myportfolioTabBT);
				myPortfolioTabBT.setOnClickListener(this);
				
				depositTabBT=(LinearLayout) findViewById(R.id.depositTabBT);
				depositTabBT.setOnClickListener(this);
				
				contactUsTabBT=(LinearLayout) findViewById(R.id.contactUsTabBT);
				contactUsTabBT.setOnClickListener(this);
				
				withdrawTabBT=(LinearLayout) findViewById(R.id.withdrawTabBT);
				withdrawTabBT.setOnClickListener(this);
				
				tabTitle1=(TextView) findViewById(R.id.tabTitle1);
			    tabTitle2=(TextView) findViewById(R.id.tabTitle2);
			    tabTitle3=(AutofitTextView) findViewById(R.id.tabTitle3);
			    tabTitle4=(TextView) findViewById(R.id.tabTitle4);
			    tabTitle5=(TextView) findViewById(R.id.tabTitle5);
			    tabTitle6=(TextView) findViewById(R.id.tabTitle6);
			    tabTitle7=(TextView) findViewById(R.id.tabTitle7);
			    tabTitle8=(TextView) findViewById(R.id.tabTitle8);
			    
			    }
			
			private void initAssetsListView() {
				assetsListView=(ListView) findViewById(R.id.tradeListView);
			    assetsViewlistAdapter=new AssetsListAdapter(this);
			    assetsViewlistAdapter.setOnAssetFavoriteChangeListener(new FavoriteAssetChangeCallBack() {
					
					// Toggling a favorite refreshes the counter and marks the types list dirty, so
					// the assets tab rebuilds it. It also leaves favorites mode once no myAssets
					// entries remain.
					@Override
					public void onChanged() {
						updateMyAssetsButtonAndCounterView();
						typeslistAdapter.setListDirty(true);
						if(isFavoritesMode&&!DataManager.assetsCachedByTypes.containsKey("myAssets")){
							closeFavoritesModeView();
						}
					}
				});
			    if(DataManager.isCurrentActiveUserExist()){
			    	assetsViewlistAdapter.allowFavoritesViewAction(true);
			    }
				assetsListView.setAdapter(assetsViewlistAdapter);
				assetsListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Tapping a row cancels every pending uiUpdateHandler post, including a
						// queued row repaint. Separator rows open nothing. Other rows open the
						// trade screen for the current product with the asset id, and forex also
						// passes the current rate.
						uiUpdateHandler.removeCallbacksAndMessages(null);
						if(!assetsViewlistAdapter.isSeparatorItem(position))
							switch (DataManager.currentProductType) {
	
							case AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM:{
								Intent intent1=new Intent(MainTabActivity.this, BinaryOptionTradeActivity.class);
								intent1.putExtra("asset_ID",assetsViewlistAdapter.getItem(position).id);
								startActivity(intent1);
								break;
							}
							case AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS:{
								Intent intent2=new Intent(MainTabActivity.this, SixtySecondTradeActivity.class);
								intent2.putExtra("asset_ID",assetsViewlistAdapter.getItem(position).id);
								startActivity(intent2);
								break;
							}
							case AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH:{
								Intent intent3=new Intent(MainTabActivity.this, OneTouchOptionTradeActivity.class);
								intent3.putExtra("asset_ID",assetsViewlistAdapter.getItem(position).id);
								startActivity(intent3);
								break;
							}
							case AppConfigAndVars.PRODUCT_TYPE_PAIRS:{
								Intent intent4=new Intent(MainTabActivity.this, PairsOptionTradeActivity.class);
								intent4.putExtra("asset_ID",assetsViewlistAdapter.getItem(position).id);
								startActivity(intent4);
								break;
							}
							// Long term shares the binary option trade screen with short term.
							case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:{
								Intent intent5=new Intent(MainTabActivity.this, BinaryOptionTradeActivity.class);
								intent5.putExtra("asset_ID",assetsViewlistAdapter.getItem(position).id);
								startActivity(intent5);
								break;
							}
							case AppConfigAndVars.PRODUCT_TYPE_FOREX:{
								Intent intent6=new Intent(MainTabActivity.this, ForexTradeActivity.class);
								intent6.putExtra("asset_ID",assetsViewlistAdapter.getItem(position).id).putExtra("rate",assetsViewlistAdapter.getItem(position).rate);
								startActivity(intent6);
								break;
							}
					}
				}});
			}
			
		   /**
		    * A myAssets row opens favorites mode. When the trade list holds a single type
		    * (isTradeView false), a row rebuilds it with that type's assets. When it already holds
		    * every type, the row switches to the trade tab and scrolls to that type's separator.
		    */
		   private void initTypesListView() {
				typesListView=(ListView) findViewById(R.id.productsList);
				typeslistAdapter=new AssetTypesListAdapter(this,R.layout.assets_list_row_layout,typesList);
				typesListView.setAdapter(typeslistAdapter);
				typesListView.setOnItemClickListener(new OnItemClickListener() {			
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3) {
						if(typesList.get(index).type.equals("myAssets")){
							openFavoritesModeView("myAssets");
							
						}
						else if(!isTradeView){
							sendAnalyticsAssetsTypeClickEvent(typesList.get(index).type);
							populateMainAssetViewListWithSingleTypeAssets(typesList.get(index).type);
						}
						else{
							sendAnalyticsAssetsTypeClickEvent(typesList.get(index).type);
							final int pos=assetsViewlistAdapter.getSeparatorPositionByType(typesList.get(index).type);
							
							assetsViewlistAdapter.allowFavoritesViewAction(true);
							// A type with no separator gives -1, so the tab does not change, yet
							// the labels below are still set to all assets.
							if(pos!=-1){
								handleTabChange(TRADE_TAB);
								// The scroll is posted so that it runs after the trade list has
								// been laid out in its newly shown pane.
								assetsListView.post(new Runnable() {
									
									@Override
									public void run() {
										assetsListView.setSelection(pos);
										
									}
								});
							}
							assetsType.setVisibility(View.VISIBLE);
							assetsTypeTitle.setVisibility(View.VISIBLE);
							assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));
						}
					}
				});
			}
		   
		   /**
		    * Replaces the trade list with one separator plus the assets of one type, then moves
		    * the stream subscription from the old list to the new one. The old streamedAssets must
		    * be removed first, because startAssetsStreaming overwrites it. Favorite toggles are
		    * turned off inside the myAssets list and on for any other type.
		    */
		   private void populateMainAssetViewListWithSingleTypeAssets(String type){
				StreamerManager.removeAssetsFromUpdate(streamedAssets);
				assetsViewlistAdapter.clearAdapterFromAllData();
				final Asset seporator=new Asset();
				seporator.isSeparator=true;
				seporator.type=type;
				assetsViewlistAdapter.addSeparatorItem(seporator);
				assetsViewlistAdapter.addItems(DataManager.getSingleTypeAssetList(type));
				
				if(type.equals("myAssets"))
					assetsViewlistAdapter.allowFavoritesViewAction(false);
				else
					assetsViewlistAdapter.allowFavoritesViewAction(true);
				
				assetsViewlistAdapter.notifyDataSetChanged();
				handleTabChange(TRADE_TAB);
				
			    if(assetsViewlistAdapter.getCurentTypeInView().equals("all"))
					assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));
				else
					assetsType.setText(LanguageManager.getLanguageStringValue(assetsViewlistAdapter.getCurentTypeInView()));
				
			    assetsType.setVisibility(View.VISIBLE);
				assetsTypeTitle.setVisibility(View.VISIBLE);
				startAssetsStreaming();
			}
		   
			
		   /**
		    * Adds one tile for each product not disabled in config, in the order sixty seconds,
		    * binary, long term, pairs, one touch, forex. Each tile carries a fixed id that is used
		    * again for titles and clicks. Forex reuses the one touch background.
		    */
		   private void initProductPickerView() {
			  productScrollContainerView=(LinearLayout) findViewById(R.id.productScrollContainerView);
			  productCustomViewAdapter=new ProductCustomViewAdapter(this, R.layout.product_grid_sell_layout);
			  LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			  productScrollContainerView.addView(productCustomViewAdapter, layoutParams);
			  if(!AppConfigAndVars.configData.disabledProducts.contains("sixtySec"))
			  productCustomViewAdapter.addProduct(R.drawable.sixty_sec_product_icon, LanguageManager.getLanguageStringValue("sixtySec"), 1,R.drawable.product_grid_sell_sixty_bg_selector);
			  if(!AppConfigAndVars.configData.disabledProducts.contains("binaryOption"))
			  productCustomViewAdapter.addProduct(R.drawable.binary_option_product_icon, LanguageManager.getLanguageStringValue("binaryOption"), 0,R.drawable.product_grid_sell_binary_bg_selector);
			  if(!AppConfigAndVars.configData.disabledProducts.contains("longTerm"))
			  productCustomViewAdapter.addProduct(R.drawable.long_term_product_icon, LanguageManager.getLanguageStringValue("longTerm"),  4,R.drawable.product_grid_sell_long_term_bg_selector);
			  if(!AppConfigAndVars.configData.disabledProducts.contains("pairs"))
			  productCustomViewAdapter.addProduct(R.drawable.pairs_product_icon_main, LanguageManager.getLanguageStringValue("pairs"), 2,R.drawable.product_grid_sell_pairs_bg_selector);
			  if(!AppConfigAndVars.configData.disabledProducts.contains("oneTouch"))
			  productCustomViewAdapter.addProduct(R.drawable.one_touch_product_icon, LanguageManager.getLanguageStringValue("oneTouch"),  3,R.drawable.product_grid_sell_one_touch_bg_selector);
			  if(!AppConfigAndVars.configData.disabledProducts.contains("forex"))
			  productCustomViewAdapter.addProduct(R.drawable.forex_product_icon, LanguageManager.getLanguageStringValue("FX / CFD"), 5,R.drawable.product_grid_sell_one_touch_bg_selector);
			  // Builds the tile views from the products added above, so every addProduct call must
			  // come first.
			  productCustomViewAdapter.constructProductsView();
			  
			  productCustomViewAdapter.setOnProductButtonClickListener(new OnProductButtonClickListener() {
				
				@Override
				public void onProductClick(int productId) {
					// A tile click unsubscribes and clears both lists, sets the product type in
					// DataManager and calls runPage. One touch (id 3) is the only product run
					// without rates.
					StreamerManager.removeAssetsFromUpdate(streamedAssets);
					assetsViewlistAdapter.clearAdapterFromAllData();
					typeslistAdapter.clearAdapterFromAllData();
					switch (productId) {
					case 0:
						DataManager.currentProductType = AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM;
						runPage(LanguageManager.getLanguageStringValue("binaryOption"),true);
						break;
					case 1:
						DataManager.currentProductType = AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS;
						runPage(LanguageManager.getLanguageStringValue("sixtySec"),true);
						break;
					case 2:
						DataManager.currentProductType = AppConfigAndVars.PRODUCT_TYPE_PAIRS;
						runPage(LanguageManager.getLanguageStringValue("pairs"),true);
						break;
					case 3:
						DataManager.currentProductType = AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH;
						runPage(LanguageManager.getLanguageStringValue("oneTouch"),false);
						break;
					case 4:
						DataManager.currentProductType = AppConfigAndVars.PRODUCT_TYPE_LONG_TERM;
						runPage(LanguageManager.getLanguageStringValue("longTerm"),true);break;
					case 5:
						DataManager.currentProductType = AppConfigAndVars.PRODUCT_TYPE_FOREX;
						runPage(LanguageManager.getLanguageStringValue("FX / CFD"),true);break;
					default:
						break;
					}
				}

				

			});
		   }
		   
		 
		   /**
			 * Prepare UI of the specific product view
			 * @param languageTerm - String 
			 * @param isWithStreamer - whether to subscribe the shown assets for rate updates
			 */
			private void runPage(final String languageTerm, final boolean isWithStreamer) {
				// Turns the rate display on or off, then builds the lists through
				// showProductAssets and stores its result in isTradeView. A full list goes
				// straight to the trade tab and subscribes for rates when isWithStreamer is set;
				// otherwise the assets tab is shown so a type can be chosen. The product label is
				// updated in both cases.
				assetsViewlistAdapter.enableRateView(isWithStreamer);
				Thread t=new Thread(new Runnable() {
				@Override
					public void run() {
					   isTradeView=showProductAssets();
					   runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(isTradeView){
									 navigateStraightToTradeTab();
									if(isWithStreamer)
										startAssetsStreaming();
								}
								else{
									 handleTabChange(ASSETS_TAB);
								}
								
								productType.setText(languageTerm);
							}
						});
				   }
				});
				t.run();
			}
			
			/**
			 * Navigate to Trade tab
			 */
			private void navigateStraightToTradeTab() {
				// Shows the trade tab and makes the asset type label visible, naming all assets or
				// the single type the list holds.
				handleTabChange(TRADE_TAB);
				assetsType.setVisibility(View.VISIBLE);
				assetsTypeTitle.setVisibility(View.VISIBLE);
				if(assetsViewlistAdapter.getCurentTypeInView().equals("all"))
				assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));
				else
					assetsType.setText(LanguageManager.getLanguageStringValue(assetsViewlistAdapter.getCurentTypeInView()));
				
			}

			/**
			 * Goes to the server when the stored data's TTL has expired or the settings host
			 * contains the given substring. Otherwise, on the first call only, stored platform
			 * data is parsed with the current VIP group, favorites are loaded and the lists are
			 * built. Later calls keep what is in memory.
			 */
			private void getPlatformData(){
				if(ValuesAndPreferencesManager.isDBExpiredTTL()||AppConfigAndVars.configData.settings_host.contains("optionrally")){
					getNewPlatformDataFromServer();
				}else{
					
					if(firstPlatformDataLoad){
						class MyRunnable implements Runnable{
							@Override
							public void run() {
								String data=DeviceStorageManager.getStringFromInternalStorage(MainTabActivity.this);
								GeneralDataParser.parsePlatformTraderData(data,ValuesAndPreferencesManager.getCurrentUserVIPGroup());
								DataManager.getCustomerFavoriteAssetsFromDB();
								showProductAssets();

							}
						}
						Thread t=new Thread(new MyRunnable());
						t.run();
					}
					firstPlatformDataLoad=false;
				}
			}
			
			/**
			 * Extract asset platform data from server and constructs arrays and view
			 */
			 private void getNewPlatformDataFromServer(){ 
					// Shows a blocking loading dialog. On any load after the first it clears both
					// lists, pending UI posts and the stream subscription, returns to the products
					// tab and resets the product type to none. The request carries the visitor's
					// stored country code.
					showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"),false);
					if(!firstPlatformDataLoad){
						assetsViewlistAdapter.clearAdapterFromAllData();
						assetsViewlistAdapter.notifyDataSetChanged();
						typeslistAdapter.clearAdapterFromAllData();
						uiUpdateHandler.removeCallbacksAndMessages(null);
						StreamerManager.removeAssetsFromUpdate(streamedAssets);
						topViewCounterHolder.setVisibility(View.GONE);
						topViewButton.setEnabled(false);
						handleTabChange(PRODUCT_TAB);
						DataManager.currentProductType = AppConfigAndVars.NO_PRODUCT_TYPE;
					}
					VisitorData data = DeviceStorageManager.getVisitorDataFromInternalStorage(this);
					generalAPIManager.getPlatformData(new DoneCallback() {
						
						public void onDone(final RestResponse result) {
							
							// A valid response with a body replaces the cached arrays, is stored
							// for later starts without a server call, and is parsed and turned
							// into lists. A null body or an invalid response removes the dialog
							// and shows a failure toast.
							if(result.isValidResponse()){
								if(result.getResponseString()!=null){
									class MyRunnable implements Runnable{
										@Override
										public void run() {
											DataManager.clearLocalStorageArrays();
											DeviceStorageManager.storeStringToInternalStorage(MainTabActivity.this, result.getResponseString());
											GeneralDataParser.parsePlatformTraderData(result.getResponseString(),ValuesAndPreferencesManager.getCurrentUserVIPGroup());
											DataManager.getCustomerFavoriteAssetsFromDB();
											showProductAssets();
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													removeLoadingDialog();
													// firstPlatformDataLoad is cleared only after a
													// successful load here, so after a failed first load
													// the next refresh still skips the view reset.
													firstPlatformDataLoad=false;
												}
											});
										}
									}
									Thread t=new Thread(new MyRunnable());
									t.run();
								}
								else{
									removeLoadingDialog();
									Toast.makeText(MainTabActivity.this,LanguageManager.getLanguageStringValue("errorOperationFailed")+" "+LanguageManager.getLanguageStringValue("errorCheckInternetConnection"), Toast.LENGTH_LONG).show();
								}

							}
							else{
								removeLoadingDialog();
								Toast.makeText(MainTabActivity.this,LanguageManager.getLanguageStringValue("errorOperationFailed")+" "+LanguageManager.getLanguageStringValue("errorCheckInternetConnection"), Toast.LENGTH_LONG).show();
							}
							
						}
					},data.getCountryCode());
				 
			 }
			
			/**
			 * Returns false at once when no product is chosen or the product has no cached types.
			 * Otherwise it sums the sizes of all cached groups, myAssets included. At 10 or fewer
			 * it rebuilds the trade list with every type except myAssets, each under a separator,
			 * in SortingUtils order, and returns true. Above 10 the trade list is left as it is
			 * and false sends the caller to the assets tab. For example, groups of 4, 3 and 2
			 * assets sum to 9 and give true.
			 */
			private boolean showProductAssets() {
				boolean result=false;
				 if(DataManager.currentProductType!=AppConfigAndVars.NO_PRODUCT_TYPE){
						DataManager.prepareLocalArraysByProductType();
						if(!DataManager.assetsCachedByTypes.isEmpty()){
							int size=0;
							Iterator<HashMap.Entry<String, ArrayList<Asset>>> iter =DataManager.assetsCachedByTypes.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry<String, ArrayList<Asset>> entry =iter.next();
								size+=entry.getValue().size();
							}
							
							if(size<=10){
								assetsViewlistAdapter.clearAdapterFromAllData();
								List<Object> types=Arrays.asList(DataManager.assetsCachedByTypes.keySet().toArray());
								SortingUtils.sortTypesForView(types);
								for (int i =0; i<types.size(); i++) {
									if(!((String)types.get(i)).equals("myAssets")){
									   final Asset seporator=new Asset();
									   seporator.isSeparator=true;
									   // The separator's type is taken from the group's first
									   // asset, so each cached group is expected to be non-empty.
									   seporator.type=DataManager.assetsCachedByTypes.get(((String)types.get(i))).get(0).type;
									   assetsViewlistAdapter.addSeparatorItem(seporator);
									   assetsViewlistAdapter.addItems(DataManager.assetsCachedByTypes.get(((String)types.get(i))));
									 }
								}
								result=true;
							}
							else{
								result=false;
							}
							// The types list is refilled whether or not the trade list was
							// rebuilt, and both adapters are redrawn on the UI thread.
							typeslistAdapter.addAssetTypesWithClearPrevious(DataManager.getOrderedListOfAssetsTypes());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateMyAssetsButtonAndCounterView();
									assetsViewlistAdapter.notifyDataSetChanged();
									typeslistAdapter.notifyDataSetChanged();
								}
							});
						}
					 
				 }
				return result;
			}

			/**
			 * Update localy "my assets" view Counter 
			 */
			private void updateMyAssetsButtonAndCounterView(){
				// With favorites present, shows their count and enables the top button; without
				// them, hides the counter and disables the button.
				if(DataManager.assetsCachedByTypes.containsKey("myAssets")){
					topViewCounterHolder.setVisibility(View.VISIBLE);
					topViewButton.setEnabled(true);
					topViewCounter.setText(String.valueOf(DataManager.assetsCachedByTypes.get("myAssets").size()));
				}
				else{
					topViewCounterHolder.setVisibility(View.GONE);
					topViewButton.setEnabled(false);
				}
			}
			
			/**
			 * Posts the shared repaint runnable to uiUpdateHandler. It walks only the visible
			 * rows: adapter position i maps to child i minus the first visible position, so with
			 * rows 10 to 14 visible, position 12 is child 2. A row whose asset moved blinks red or
			 * green.
			 */
			private  void updateCurrentlyViewedRowList() {
				if(streamerUpdateRunnable==null){
					streamerUpdateRunnable=new Runnable() {
						@Override
						public void run() {
							
							ArrayList<Asset> mlist=assetsViewlistAdapter.getAssetsItemsList();
							if(!mlist.isEmpty()){
								int start=assetsListView.getFirstVisiblePosition();
					            int j=assetsListView.getLastVisiblePosition();
					            for (int i=start;i<=j;i++)
					            {
					            	// Skips a visible position beyond the current item count.
					            	if(i<assetsListView.getCount()){
						            	Asset target=(Asset) assetsListView.getItemAtPosition(i);
						            	
						            	if(target!=null&&!target.isSeparator){
										    View rowView = assetsListView.getChildAt(i-start);
								            Holder holder = (Holder) rowView.getTag();
		
								            if(holder!=null) 
								            {
								            	// 2 = rate went down, 1 = rate went up, 0 = unchanged
								            	int change=target.getCurrentRateChange();
								            	if(change==2)
								            	{
								            		AnimationManager.startRateBlinkAnimation(MainTabActivity.this,holder.linearLayout, getResources().getColor(R.color.RED_BLINK_COLOR));
								            	}
								            	else if(change==1)
								            	{
								            		AnimationManager.startRateBlinkAnimation(MainTabActivity.this,holder.linearLayout, getResources().getColor(R.color.GREEN_BLINK_COLOR));
								            		
								            	}
								            	if(change!=0&&holder.rate!=null){
									             BigDecimal bd = new BigDecimal(target.rate);					             
												 // The shared formatter is reconfigured for each row
												 // because each asset has its own number of decimals.
												 // Exactly tailDigits decimals and at least one
												 // integer digit are shown, so 1.2 with 4 tail digits
												 // prints 1.2000.
												 FormaterManager.rateFormater.setMaximumFractionDigits(target.tailDigits);
												 FormaterManager.rateFormater.setMinimumFractionDigits(target.tailDigits);
												 FormaterManager.rateFormater.setMinimumIntegerDigits(1);
												 String newRate=FormaterManager.rateFormater.format(bd.floatValue());
												 holder.rate.setText(newRate);
								            	}
								             }
	
										}
						            } 
					            }
							}
							
							 
						}
					};
				}
				
				uiUpdateHandler.post(streamerUpdateRunnable);
			}

			/**
			 * StreamerManager callBacks
			 */
			
			@Override
			public void onConnect() {
				// Once the stream connects, this hides the error bar and sends the stored
				// subscription, skipping it when the trade list is empty.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						networkErrorNotificator.hideNetworkErrorNotification();
						if(!assetsViewlistAdapter.isEmpty()){
							StreamerManager.addAssestsForUpdate(streamedAssets);
						}
					}
				});
			}
			
			/**
			 * Parses one message into asset updates and applies each to the cached asset with the
			 * same id; ids not held by DataManager are ignored. A repaint is queued only when the
			 * message held at least one asset.
			 */
			@Override
			public void onStream(String stream) {
				ArrayList<Asset> tempStreamedList=GeneralDataParser.parseAssestStreamerInfo(stream);
				if(!tempStreamedList.isEmpty()){
					for(int i=0;i<tempStreamedList.size();i++){
						Asset asset=DataManager.getAsset(tempStreamedList.get(i).id);
						if(asset!=null)
							asset.setNewRateUpdate(tempStreamedList.get(i).rate,tempStreamedList.get(i).lastUpdated);
					}
					updateCurrentlyViewedRowList();
				}
				
			}
			
			/**
			 * Stream errors and disconnects only show the inactive network bar. Reconnecting
			 * happens through the refresh button or a network change.
			 */
			@Override
			public void onError(Exception error) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						networkErrorNotificator.showNetworkErrorNotificationNotActive();
					}
				});
			}

			@Override
			public void onDisconnect(int code, String reason) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						networkErrorNotificator.showNetworkErrorNotificationNotActive();
					}
				});
			}
			

			@Override
			public void onClick(View btView) {
				// Trade needs a chosen product and a non-empty trade list. Otherwise a toast asks
				// for an asset type or for a product.
				if(btView==tradeTabBT)
				{
					uiUpdateHandler.removeCallbacksAndMessages(null);
					if (DataManager.currentProductType != AppConfigAndVars.NO_PRODUCT_TYPE) {
						if(!assetsViewlistAdapter.isEmpty()){
							sendAnalyticsTabClickEvent("Trade");
							handleTabChange(TRADE_TAB);
						}else
							ToastMessageManager.printLongToastMessage(this, LanguageManager.getLanguageStringValue("chooseAssetType"));
					} else {
						ToastMessageManager.printLongToastMessage(this, LanguageManager.getLanguageStringValue("chooseProduct"));
					}
				}else if(btView==productsTabBT)
				{
					// Hides the favorites counter and disables its button, since favorites apply
					// only to the asset tabs.
					uiUpdateHandler.removeCallbacksAndMessages(null);
					handleTabChange(PRODUCT_TAB);
					sendAnalyticsTabClickEvent("Product");
					topViewCounterHolder.setVisibility(View.GONE);
					topViewButton.setEnabled(false);
				}else if(btView==assetsTabBT)
				{
					if(DataManager.currentProductType!=AppConfigAndVars.NO_PRODUCT_TYPE){
						sendAnalyticsTabClickEvent("Assets");
						// The types list is rebuilt only when a favorite change marked it dirty.
						if(typeslistAdapter.isListDirty()){
							typeslistAdapter.addAssetTypesWithClearPrevious(DataManager.getOrderedListOfAssetsTypes());
							typeslistAdapter.notifyDataSetChanged();
						}
						handleTabChange(ASSETS_TAB);
						
					}else{
		
						ToastMessageManager.printLongToastMessage(this, LanguageManager.getLanguageStringValue("chooseProduct"));
					}
		
				}else if(btView==myAccountTabBT)	{
					if(DataManager.isCurrentActiveUserExist()){
						sendAnalyticsTabClickEvent("My Account");
						uiUpdateHandler.removeCallbacksAndMessages(null);
						// With a usable redirect, the classic format appends query pairs, base
						// plus customerId=42&mobileToken=<token>&lang=en, and the other format
						// appends path parts, base/42/<token>. The language falls back to the
						// config default when none is stored. Without a redirect,
						// MyAccountActivity opens for a result so that its OK can return the user
						// to login.
						if(AppConfigAndVars.configData.redirect && AppConfigAndVars.configData.redirectMyAccount!=null && !AppConfigAndVars.configData.redirectMyAccount.equals("") && !AppConfigAndVars.configData.redirectMyAccount.equals("null"))
						{
							
							String url;
							
							if(AppConfigAndVars.configData.classicURL)
			           	 		url=AppConfigAndVars.configData.redirectMyAccount+"customerId"+"="+DataManager.currentCustomer.id + "&"+"mobileToken"+"="+ValuesAndPreferencesManager.getToken()+"&"+"lang"+"="+(ValuesAndPreferencesManager.getUILanguage()==null?AppConfigAndVars.configData.defaultLanguage:ValuesAndPreferencesManager.getUILanguage());
							else
			            		url=AppConfigAndVars.configData.redirectMyAccount+"/"+DataManager.currentCustomer.id +"/"+ValuesAndPreferencesManager.getToken();
							
							
							if(AppConfigAndVars.configData.internalWebView)
							{
								Intent i=new Intent(this, WebRegistrationActivity.class);
								i.putExtra("url", url);
								startActivity(i);
			        			overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
			
							}	
							else
							{
								Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
								startActivity(browserIntent);
							}
		            	
						}
						else
						{
							Intent intent=new Intent(this, MyAccountActivity.class);
							startActivityForResult(intent, MY_ACCOUNT_ACITVITY_REQUEST_CODE);
						}
						
					}else{
						startLoginSuggestionDialog();
					}
				}else if(btView==depositTabBT)	{
					if(DataManager.isCurrentActiveUserExist()){
						// Demo customers (isDemo "1") are refused unless config disables the demo
						// check.
						if(DataManager.currentCustomer.isDemo.equals("1")&&!AppConfigAndVars.configData.disableIsDemoUser){
							Toast.makeText(this, "sorry, demo account is not allowed to deposit", Toast.LENGTH_LONG).show();
						}else{
							sendAnalyticsTabClickEvent("Deposit");
									uiUpdateHandler.removeCallbacksAndMessages(null);
							if(AppConfigAndVars.configData.redirect && AppConfigAndVars.configData.redirectDepositURL!=null && !AppConfigAndVars.configData.redirectDepositURL.equals("") && !AppConfigAndVars.configData.redirectDepositURL.equals("null"))
							{
									String url;
									
									if(AppConfigAndVars.configData.classicURL)
					           	 		url=AppConfigAndVars.configData.redirectDepositURL+"customerId"+"="+DataManager.currentCustomer.id + "&"+"mobileToken"+"="+ValuesAndPreferencesManager.getToken()+"&"+"lang"+"="+(ValuesAndPreferencesManager.getUILanguage()==null?AppConfigAndVars.configData.defaultLanguage:ValuesAndPreferencesManager.getUILanguage());
					            	else
					            		url=AppConfigAndVars.configData.redirectDepositURL+"/"+DataManager.currentCustomer.id +"/"+ValuesAndPreferencesManager.getToken();
									
									
									
									if(AppConfigAndVars.configData.internalWebView)
									{
										Intent i=new Intent(this, WebRegistrationActivity.class);
										i.putExtra("url", url);
										startActivity(i);
					        			overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
					
									}	
									else
									{
										Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
										startActivity(browserIntent);
									}
									
								}

								else if(AppConfigAndVars.configData.depositTypes!=null && !AppConfigAndVars.configData.depositTypes.isEmpty()||AppConfigAndVars.configData.wallets!=null && !AppConfigAndVars.configData.wallets.isEmpty())
									depositPickerDialogManager.showDepositTypesDialog();
							
						}
						
					}else{
						startLoginSuggestionDialog();
					}

				}else if(btView==contactUsTabBT)	{
					{
						// Contact us needs no login. Its redirect always opens in the in-app web
						// view and carries only a lang parameter.
						if(AppConfigAndVars.configData.redirect && AppConfigAndVars.configData.redirectContactUsURL!=null && !AppConfigAndVars.configData.redirectContactUsURL.equals("") && !AppConfigAndVars.configData.redirectContactUsURL.equals("null"))
						{
							String url;
							 url=AppConfigAndVars.configData.redirectContactUsURL+"?"+"lang"+"="+(ValuesAndPreferencesManager.getUILanguage()==null?AppConfigAndVars.configData.defaultLanguage:ValuesAndPreferencesManager.getUILanguage());

								Intent i=new Intent(this, WebRegistrationActivity.class);
								i.putExtra("url", url);
								startActivity(i);
			        			overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
			
							
						}
						else
						{
							Toast.makeText(this, "Contact Us Url does not found",Toast.LENGTH_SHORT).show();
						}
					}

				}else if(btView==withdrawTabBT)	{
					if(DataManager.isCurrentActiveUserExist()){
						// Withdraw builds its URL the same two ways as my account, and toasts when
						// no redirect is configured.
						if(AppConfigAndVars.configData.redirect && AppConfigAndVars.configData.redirectWithdrawURL!=null && !AppConfigAndVars.configData.redirectWithdrawURL.equals("") && !AppConfigAndVars.configData.redirectWithdrawURL.equals("null"))
						{
							
							String url;
							
							if(AppConfigAndVars.configData.classicURL)
			           	 		url=AppConfigAndVars.configData.redirectWithdrawURL+"customerId"+"="+DataManager.currentCustomer.id + "&"+"mobileToken"+"="+ValuesAndPreferencesManager.getToken()+"&"+"lang"+"="+(ValuesAndPreferencesManager.getUILanguage()==null?AppConfigAndVars.configData.defaultLanguage:ValuesAndPreferencesManager.getUILanguage());
			            	else
			            		url=AppConfigAndVars.configData.redirectWithdrawURL+"/"+DataManager.currentCustomer.id +"/"+ValuesAndPreferencesManager.getToken();
							
							
							if(AppConfigAndVars.configData.internalWebView)
							{
								Intent i=new Intent(this, WebRegistrationActivity.class);
								i.putExtra("url", url);
								startActivity(i);
			        			overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
			
							}	
							else
							{
								Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
								startActivity(browserIntent);
							}
						}
						else
						{
							Toast.makeText(this, "Withdraw Url does not found",Toast.LENGTH_SHORT).show();
						}
					}else{
						startLoginSuggestionDialog();
					}	
				}else if(btView==myPortfolioTabBT)	{
					if(DataManager.isCurrentActiveUserExist()){
						sendAnalyticsTabClickEvent("Portfolio"); 
						uiUpdateHandler.removeCallbacksAndMessages(null);
						Intent intent=new Intent(this, PositionsActivity.class);
						intent.putExtra("lounhcMode", 0);
						// Without a chosen product, the portfolio opens for the first product
						// tile, which is the first enabled product in picker order.
						if(DataManager.currentProductType!=AppConfigAndVars.NO_PRODUCT_TYPE)
							intent.putExtra("gameType", DataManager.currentProductType);
						else
							intent.putExtra("gameType", productCustomViewAdapter.getProductsFromIndex(0).productId);
						startActivity(intent);
					}else{
						startLoginSuggestionDialog();
					}
				}
			}
			
			/**
			 * Shown instead of account, deposit, withdraw and portfolio pages when nobody is
			 * logged in.
			 */
			private void startLoginSuggestionDialog() {
				AlertDialog suggestionDialog=LoginSuggestionDialog.createSuggestionLoginDialog(this);
				if(!suggestionDialog.isShowing())
					suggestionDialog.show();
			}

			/**
			 * Switch to the given tab if it is not already shown
			 * 
			 * @param tabToSwitch
			 */
			private void handleTabChange(int tabToSwitch)
			{
				// Redraws only when the requested tab differs from currentTabInView, then records
				// the new tab. Unknown ids, and the tab already shown, do nothing.
				if(tabToSwitch==TRADE_TAB&&currentTabInView!=TRADE_TAB){
					if(currentTabInView!=TRADE_TAB){
						handleTabViewSelection(TRADE_TAB);
						currentTabInView=TRADE_TAB;
					}
				}
				else if(tabToSwitch==PRODUCT_TAB&&currentTabInView!=PRODUCT_TAB){
					if(currentTabInView!=PRODUCT_TAB){
							handleTabViewSelection(PRODUCT_TAB);
							currentTabInView=PRODUCT_TAB;
					}
				}
				else if(tabToSwitch==ASSETS_TAB&&currentTabInView!=ASSETS_TAB){
					if(currentTabInView!=ASSETS_TAB&&currentTabInView!=ASSETS_TAB){
							handleTabViewSelection(ASSETS_TAB);
							currentTabInView=ASSETS_TAB;
					}
				}
				
			}
			
			/**
			 * Change UI according to selected tab
			 * 
			 * @param tabToShow
			 */
			private void handleTabViewSelection(int tabToShow){
				/* Hide previous selection */
				productsTabLay.setVisibility(View.GONE);
				// Hides all three panes and deselects their buttons, then shows one. Products
				// shows the chooser label with the product count. Assets shows the type count,
				// plus the not-available view when no types exist. Trade shows the asset and
				// product label, plus the not-available view when the list is empty. This method
				// does not update currentTabInView.
				productsTabBT.setSelected(false);
				assetsTabLay.setVisibility(View.GONE);
				assetsTabBT.setSelected(false);
		        tradeTabLay.setVisibility(View.GONE);
				tradeTabBT.setSelected(false);	
				switch (tabToShow) {
				case PRODUCT_TAB:
					productsTabLay.setVisibility(View.VISIBLE);
					productsTabBT.setSelected(true);
					choseInfoLabeltitle1.setText(LanguageManager.getLanguageStringValue("chooseProductType"));
					choseInfoLabeltitle2.setText(productCustomViewAdapter.getProductsCount()+" "+LanguageManager.getLanguageStringValue("navProducts"));
					choseInfoLabelView.setVisibility(View.VISIBLE);
					tradeInfoLabelView.setVisibility(View.GONE);
					notAavailableContainer.setVisibility(View.GONE);
					break;
				case ASSETS_TAB:
					assetsTabLay.setVisibility(View.VISIBLE);
					assetsTabBT.setSelected(true);
					choseInfoLabeltitle1.setText(LanguageManager.getLanguageStringValue("chooseAssetType"));
					
					choseInfoLabeltitle2.setText(DataManager.assetsCachedByTypes.size()+" "+LanguageManager.getLanguageStringValue("types"));
					tradeInfoLabelView.setVisibility(View.GONE);
					choseInfoLabelView.setVisibility(View.VISIBLE);
					if(typeslistAdapter.isEmpty()){
						notAavailableContainer.setVisibility(View.VISIBLE);
					}else{
						notAavailableContainer.setVisibility(View.GONE);
					}
					updateMyAssetsButtonAndCounterView();
					
					
					break;
				case TRADE_TAB:
					tradeTabLay.setVisibility(View.VISIBLE);
					tradeTabBT.setSelected(true);
				    tradeInfoLabelView.setVisibility(View.VISIBLE);
				    choseInfoLabelView.setVisibility(View.GONE);
					if (assetsViewlistAdapter.isEmpty()) {
				    	notAavailableContainer.setVisibility(View.VISIBLE);
				    } else {
				    	notAavailableContainer.setVisibility(View.GONE);
				    }
					updateMyAssetsButtonAndCounterView();
					break;
				default:
					break;
				}
				
			}

			/**
			 * Logout from current user
			 */
			private void logoutFromCurrentUser(){
				// Clears stored customer data, shows the login banner and disables favorite
				// toggles. allowRelaseResource is cleared, so an onDestroy before the next resume
				// leaves the pipeline and sounds running.
				allowRelaseResource=false;
				DataManager.clearCustomerPrivateData();
				credentialsBanner.setVisibility(View.VISIBLE);
				if(assetsViewlistAdapter!=null){
					assetsViewlistAdapter.allowFavoritesViewAction(false);
					assetsViewlistAdapter.notifyDataSetChanged();
				}
			}
							
			/**
			 * On a regained connection the bar switches to its active state and streaming restarts
			 * with this activity as callback, whose onConnect resubscribes.
			 */
			@Override
			public void onConnectNetwork() {
				if(ConnectionChangeManager.isNetworkAvailable(this)){
					networkErrorNotificator.showNetworkErrorNotificationActive();
					StreamerManager.startStreaming(this);
				}else{
					ToastMessageManager.printShortToastMessage(this, LanguageManager.getLanguageStringValue("errorCheckInternetConnection"));
				}
				
			}
			@Override
			public void onDisconnectNetwork() {
				// Losing the network only shows the inactive bar; nothing is unsubscribed here.
				networkErrorNotificator.showNetworkErrorNotificationNotActive();
			}
			
			/**
			 * Re-fetch application configuration data if its TTL has expired
			 */
			private void updateAppConfigDataIfNeeded() {
				// Acts only when a network is available. When config exists and its expiryTTL is
				// earlier than the server's GMT time, the config is requested again. A valid
				// response with a non-null response code is parsed, and a parsed object is applied
				// to the live config and saved to storage; a null parse result changes nothing. An
				// invalid response shows the server error dialog.
				if(ConnectionChangeManager.isNetworkAvailable(this)){
					class MyRunnable implements Runnable
					{
						@Override
						public void run() {
							if(AppConfigAndVars.configData!=null&&AppConfigAndVars.configData.expiryTTL<AppConfigAndVars.getServerRealGMTtime()){
								generalAPIManager.getApplicationConfigrutaionData(new DoneCallback() {
									public void onDone(final RestResponse result) {
									if(result.isValidResponse())
									{
										if(result.getResponseCode()!=null){
											class MyRunnable2 implements Runnable{
												@Override
												public void run() {
													AppConfigDataObject appConfigData=ConfigParser.parseAppConfigData(result.getResponseString());
													if(appConfigData!=null){
														AppConfigAndVars.configData.applyConfiguration(appConfigData);
														DeviceStorageManager.saveSerializedConfigObjectToInternalStorage(MainTabActivity.this, appConfigData);	
													}
												}
											}
											Thread t=new Thread(new MyRunnable2());
											t.run();
										}
									}
									else{
										NotificationDialog.showServerErrorNotification(MainTabActivity.this);
									}
								}
								});
						}}
					}
					Thread t=new Thread(new MyRunnable());
					t.run();
			
				}
				
			}
			
			
			/**
			 * Saves the current list state so closeFavoritesModeView can restore it, and remembers
			 * the tab. It then hides the tab bar and the refresh button and relabels the header
			 * and top button before showing the favorites list. Edit mode is reset first, so the
			 * list always opens in view mode.
			 */
			private void openFavoritesModeView(String type){
				assetsViewlistAdapter.setEditFavoritesMode(false);
				assetsViewlistAdapter.notifyDataSetChanged();
				isFavoritesMode=true;
				prevTabInView=currentTabInView;
				
				assetsViewlistAdapter.saveCurrentViewStateList();
				hideButtomTabView();
				refreshMainDataBt.setVisibility(View.GONE);
				actionTitle.setText(LanguageManager.getLanguageStringValue("myAssets"));
				topViewButton.setText(LanguageManager.getLanguageStringValue("edit"));
				
				populateMainAssetViewListWithSingleTypeAssets(type);
				
			}
			
			/**
			 * Restores the saved list and mirrors it into DataManager.assetsCurrenltyInView.
			 * Returning to the assets tab rebuilds the types list; returning to trade resubscribes
			 * rates and relabels the asset type. For any other remembered tab only the header and
			 * buttons are reset.
			 */
			private void closeFavoritesModeView(){
				isFavoritesMode=false;
				showButtomTabView();
				
				assetsViewlistAdapter.setEditFavoritesMode(false);
				assetsViewlistAdapter.allowFavoritesViewAction(true);
				
				assetsViewlistAdapter.restoreSavedViewStateList();
				DataManager.assetsCurrenltyInView.clear();
				DataManager.assetsCurrenltyInView.addAll(assetsViewlistAdapter.getAssetsItemsList());
				
				if(prevTabInView==ASSETS_TAB)
				{
					typeslistAdapter.addAssetTypesWithClearPrevious(DataManager.getOrderedListOfAssetsTypes());
					typeslistAdapter.notifyDataSetChanged();
					handleTabChange(ASSETS_TAB);
				}
				else if(prevTabInView==TRADE_TAB){
					// product type 2 (one touch) has no live rates
					if(DataManager.currentProductType!=AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH)
						startAssetsStreaming();
					
					// A list that held a single type shows that type's name; a list of every type
					// shows all assets.
					if(!isTradeView){
						if(assetsViewlistAdapter.getCurentTypeInView().equals("all"))
						assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));
						else
							assetsType.setText(LanguageManager.getLanguageStringValue(assetsViewlistAdapter.getCurentTypeInView()));
					}
					else
						assetsType.setText(LanguageManager.getLanguageStringValue("allAssets"));
				}
				
				refreshMainDataBt.setVisibility(View.VISIBLE);
				actionTitle.setText(LanguageManager.getLanguageStringValue("trade"));
				topViewButton.setText(LanguageManager.getLanguageStringValue("myAssets"));
				assetsViewlistAdapter.notifyDataSetChanged();
			}
			
			/**
			 * Back leaves favorites mode first; otherwise it asks before exiting.
			 */
			@Override
			public void onBackPressed() {
				if(isFavoritesMode){
					closeFavoritesModeView();
				}else{
					showExitApprovalDialog(this);
				}
			}
			
			/**
			 * Open account registration activity O/R web view
			 */
			private void startOpenAccountActivity(){
				// With an open-account redirect, the URL opens in the in-app web view or the
				// browser, according to config. Otherwise native registration starts for a result,
				// using either the new-regulation form with a cepat flag or the standard form, so
				// onActivityResult can show the outcome.
				if(hasOpenAccountRedirect()){
					String url;
					if(AppConfigAndVars.configData.classicURL)
						url=AppConfigAndVars.configData.redirectOpenAccountURL;
					else
						url=AppConfigAndVars.configData.redirectOpenAccountURL;

					if(AppConfigAndVars.configData.internalWebView)
					{
						Intent i=new Intent(this, WebRegistrationActivity.class);
						i.putExtra("url", url);
						startActivity(i);
						overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
					}else
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(browserIntent);
					}
				}
				else{
					Intent intent;
					if(AppConfigAndVars.configData.isNewRegulation){
						intent=new Intent(getApplicationContext(), CepatOpenAccountActivity.class);
						intent.putExtra("cepat",true);
					}else{
						intent=new Intent(getApplicationContext(), OpenAccountActivity.class);
					}
					intent.putExtra("fromAppCall",true);
	
					startActivityForResult(intent,OPEN_ACCOUNT_ACITVITY_REQUEST_CODE);	
				}
				
			}
	

			/**
			 * Display  dialog for approval on leaving application
			 * 
			 * @param context
			 */
			public void showExitApprovalDialog(Context context){
				// The positive slot carries the cancel label and only dismisses. The negative slot
				// carries ok: it ends the timed login event, finishes the activity, then stops the
				// pipeline and sounds, logging any exception.
				final AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(context, null, LanguageManager.getLanguageStringValue("exitAppText"),-1);
				alertDialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("cancel"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialogBuilder.dismiss();	
					}
				});
				alertDialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendAnalitycsEndTimedEvent();
						finish();
						try{
							DataManager.stopSerialTheadedPipleLine();
				            SoundManager.releaseResources();	
						}catch(Exception e){
							mLogger.printError(e.getMessage());
						}

					}
				});
				alertDialogBuilder.show();
			}
			
			/**
			 * SDK above 10 matches the Honeycomb check in onCreate: the tab bar animates when an
			 * animator exists and does nothing otherwise. Older devices toggle visibility instead.
			 */
			private void showButtomTabView() {
				if (android.os.Build.VERSION.SDK_INT > 10) {  
					if(viewAnimator!=null)
						viewAnimator.show();
		        }else{
		        	 tabsHolder.setVisibility(View.VISIBLE);
		        }
				
			}
			private void hideButtomTabView() {
				if (android.os.Build.VERSION.SDK_INT > 10) {  
					if(viewAnimator!=null)
						viewAnimator.hide();
		        }else{
		        	tabsHolder.setVisibility(View.GONE);
		        }
				
			}
			
			/**********************************
			 * 					Analytics methods 
			 *********************************/
			
			private void sendAnalyticsTabClickEvent(String tabName){
				// Each analytics event carries one parameter naming the tab or asset type tapped.
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("Tab name", tabName);
				AnalyticsManager.flurryAnalyticsSendEvent("Tab click", eventParams, false);
			}
			private void sendAnalyticsAssetsTypeClickEvent(String typeName){
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("Type name", typeName);
				AnalyticsManager.flurryAnalyticsSendEvent("Asset type click", eventParams, false);
			}
			/**
			 * Shows a processing dialog, then posts the stored login name, password and session
			 * value to the settings host's login path over HTTPS. Whatever the response, it then
			 * starts the regulation status check, which removes the dialog.
			 */
			public void loginNativeRegulationRegistration(){
				showLoadingDialog(LanguageManager.getLanguageStringValue("processing"),false);
				String link="https://"+AppConfigAndVars.configData.settings_host+"/Login/login/1";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("email", ValuesAndPreferencesManager.getCurrentUserLoginName()));
				nameValuePairs.add(new BasicNameValuePair("password", ValuesAndPreferencesManager.getCurrentUserLoginPass()));
				nameValuePairs.add(new BasicNameValuePair("spotsession", getSession()));
			
				GeneralRestClient.makePostRequest(link,3, nameValuePairs, new DoneCallback() {
					
					@Override
					public void onDone(RestResponse response) {
						mLogger.printDebug("@@@@@Regulation Login @@@@@  Respond :"+response.getResponseString());
						
						startRequlationProcces(DataManager.currentCustomer.id);
						
					}
				});
				
			}
			
			
			private void startRequlationProcces(int customerId) { 			
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("spotsession", getSession()));
				String link = "https://"+AppConfigAndVars.configData.settings_host+"/"+AppConfigAndVars.configData.platformAjax+"/"+AppConfigAndVars.configData.myAccountData+"/"+customerId+"/"+AppConfigAndVars.configData.myAccountData+".json?lang="+(ValuesAndPreferencesManager.getUILanguage()!=null?ValuesAndPreferencesManager.getUILanguage():AppConfigAndVars.configData.defaultLanguage);
				GeneralRestClient.makePostRequest(link, 3, nameValuePairs, new DoneCallback() {
						public void onDone(RestResponse response) {
							mLogger.printDebug("@@@@@Regulation Phase1 Status @@@@@  Respond :"+response.getResponseString());
							GeneralDataParser.parseRegulation(response.getResponseString());
							removeLoadingDialog();
							if(AppConfigAndVars.configData.isNewRegulation){
								if(DynamicRegulationActivity.lPhase == 1 || DynamicRegulationActivity.lPhase == 2){
									startActivity(new Intent(MainTabActivity.this,DynamicRegulationActivity.class));
								} else if (DynamicRegulationActivity.lPhase == 0){
									logoutFromCurrentUser();
								}	else {
									startActivity(new Intent(MainTabActivity.this,RegulationRegistrationActivity.class));
								}
							}
						}
					});
			}
			
			/**
			 * Starts the timed login event; sendAnalitycsEndTimedEvent closes it when the user
			 * exits.
			 */
			private void sendAnalitycsLoginEvent(){
				AnalyticsManager.flurryAnalyticsSendEvent("Login to application", null, true);
			}
			
			private void sendAnalitycsEndTimedEvent(){
				AnalyticsManager.flurryAnalyticsEndTimedEvent("Login to application");
			}

			/**
			 * Offers three choices. Finish regulation restarts the status check. Contact us opens
			 * the contact page in the in-app web view, or shows a toast when no URL is set. Log
			 * out clears the session. The method always returns false.
			 */
			public boolean showSusspendMessageDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(LanguageManager.getLanguageStringValue("customerSuspension"));
				builder.setPositiveButton("Finish regulation", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startRequlationProcces(DataManager.currentCustomer.id);


					}
				});
				builder.setNegativeButton(LanguageManager.getLanguageStringValue("contuctUs"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(AppConfigAndVars.configData.redirect && AppConfigAndVars.configData.redirectContactUsURL!=null && !AppConfigAndVars.configData.redirectContactUsURL.equals("") && !AppConfigAndVars.configData.redirectContactUsURL.equals("null"))
						{
							String url;
							 url=AppConfigAndVars.configData.redirectContactUsURL+"?"+"lang"+"="+(ValuesAndPreferencesManager.getUILanguage()==null?AppConfigAndVars.configData.defaultLanguage:ValuesAndPreferencesManager.getUILanguage());
			
								Intent i=new Intent(MainTabActivity.this, WebRegistrationActivity.class);
								i.putExtra("url", url);
								startActivity(i);
			        			overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
								
			
						}else{
							Toast.makeText(getBaseContext(), "Contact Us Url does not found",Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();

					}
				});
				builder.setNeutralButton("Log out", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						logoutFromCurrentUser();

					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			    return false;
			}

	/**
	 * Keeps one dialog per activity. The first call creates it with ok and logout buttons; later
	 * calls only replace the title and message. It is shown only when not already visible, so
	 * repeated errors update one dialog instead of stacking new ones.
	 */
	protected void showAlertDialog(String errorTitle, String errorMeassage) {
		if(dialog==null){
			dialog=new AlertDialogBuilder(this, errorTitle, errorMeassage,-1);
			dialog.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {
			  	@Override
			  	public void onClick(DialogInterface dialogInterface, int i) {
			  		dialog.dismiss();
			  	}
			    });
			dialog.setNegativeButton(LanguageManager.getLanguageStringValue("logout"), new DialogInterface.OnClickListener() {
			  	@Override
			  	public void onClick(DialogInterface dialogInterface, int i) {
			  		logoutFromCurrentUser();
			  		dialog.dismiss();
			  	}
			    });
			
		}else{
			dialog.setTitle(errorTitle);
			dialog.setMeassage(errorMeassage);
		}
		
		if(!dialog.isShowing())
			dialog.show();
	}
		
}
