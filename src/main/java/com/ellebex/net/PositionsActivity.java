/*
 * Lists one product's positions in two tabs, open and expired, and keeps the open ones moving with
 * live rates. onResume calls switchViewMode, which loads the current tab's positions from the
 * server into DataManager's shared lists. The product's list is then handed, as a copy, to
 * PositionsListAdapter, whose rows the empty view and the streamer read through shownPositions.
 * Only after open positions are shown does startRatesStreaming subscribe to their rate keys,
 * because the keys are built from the shown rows. onStream updates those rows on the streamer's
 * thread under the same lock that showPositions takes. onPause drops pending redraws and
 * unsubscribes.
 */
package com.ellebex.net;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellebex.net.adapters.PositionsListAdapter;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.PositionsAPIManager;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.mLogger;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Portfolio of one product: its open positions (view mode 0) or its expired ones (view mode 1),
 * loaded from the server into DataManager's lists and shown by PositionsListAdapter. Extras:
 * "gameType" (product, default the current one), "viewMode" and "lounhcMode" (1 when opened from
 * a trade screen: rows then show the potential payout and the sell/double-up/roll-over actions).
 * Open positions follow the streamed rates of their options.
 */
public class PositionsActivity extends BaseLoadingDialogActivity implements PositionsListAdapter.RefreshParentAcitivtyCallback,
		PositionsListAdapter.ReloadPositionsRequestCallback, StreamerManager.ResultCallback {

	/**
	 * Values of the "viewMode" extra and of viewMode; the adapter gets the same value through
	 * setPositionViewMode.
	 */
	protected static final int VIEW_MODE_OPEN = 0;
	protected static final int VIEW_MODE_EXPIRED = 1;
	// expired positions asked for at most, newest first
	protected static final int EXPIRED_POSITIONS_LIMIT = 50;

	private int gameType;
	/**
	 * Value of the "lounhcMode" extra, passed on to the adapter unchanged.
	 */
	private int lounchMode;
	private int viewMode;
	private TextView titleView, emptyView;
	private Button openTabButton, expiredTabButton;
	private ListView positionsListView;
	private PositionsListAdapter positionsListAdapter;
	private final ArrayList<Position> shownPositions = new ArrayList<Position>();
	private PositionsAPIManager positionsAPIManager;
	private UtilityFunctions.GeneralHandler uiHandler;
	/**
	 * Rate keys currently subscribed for the shown positions; null until the first subscription
	 * and replaced on every reload.
	 */
	private JSONArray streamJSONassets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.positions_activity_layout);

		lounchMode = getIntent().getIntExtra("lounhcMode", 0);
		viewMode = getIntent().getIntExtra("viewMode", VIEW_MODE_OPEN);
		// Without a "gameType" extra, the current product is used, or the short-term product when
		// none is set.
		gameType = getIntent().getIntExtra("gameType", DataManager.currentProductType != AppConfigAndVars.NO_PRODUCT_TYPE ? DataManager.currentProductType : AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM);

		positionsAPIManager = new PositionsAPIManager(this);
		uiHandler = new UtilityFunctions.GeneralHandler();

		titleView = (TextView) findViewById(R.id.positionsTitleView);
		emptyView = (TextView) findViewById(R.id.positionsEmptyView);
		openTabButton = (Button) findViewById(R.id.openPositionsTabBt);
		expiredTabButton = (Button) findViewById(R.id.expiredPositionsTabBt);
		positionsListView = (ListView) findViewById(R.id.positionsListView);

		positionsListAdapter = new PositionsListAdapter(this, R.layout.positions_list_row_layout, shownPositions);
		positionsListAdapter.setGameType(gameType);
		positionsListAdapter.setLounchMode(lounchMode);
		positionsListAdapter.setRefreshParentAcitivtyCallBack(this);
		positionsListAdapter.setReloadPositionCallback(this);
		positionsListView.setAdapter(positionsListAdapter);
		positionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				positionsListAdapter.openOrCloseExpandedView(position, view);
			}
		});

		openTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchViewMode(VIEW_MODE_OPEN);
			}
		});
		expiredTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchViewMode(VIEW_MODE_EXPIRED);
			}
		});
	}

	@Override
	void initiateViewsWithProperTextLanguage() {
		titleView.setText(LanguageManager.getLanguageStringValue("portfolio"));
		openTabButton.setText(LanguageManager.getLanguageStringValue(LanguageManager.OPEN_POSITIONS));
		expiredTabButton.setText(LanguageManager.getLanguageStringValue(LanguageManager.EXPIRED));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so the tab shows fresh positions and streaming
		// starts again after onPause stopped it.
		switchViewMode(viewMode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops rate redraws already posted by onStream so none runs while the screen is paused.
		uiHandler.removeCallbacksAndMessages(null);
		if (StreamerManager.isConnected()) {
			StreamerManager.removeAssetsFromUpdate(streamJSONassets);
		}
	}

	/**
	 * Sets the tab state and adapter mode before loading, so a reply that arrives later is shown
	 * only if this tab is still selected. Without a logged-in customer the list is just emptied,
	 * since the loaders read DataManager.currentCustomer.id.
	 */
	private void switchViewMode(int mode) {
		viewMode = mode;
		openTabButton.setEnabled(mode != VIEW_MODE_OPEN);
		expiredTabButton.setEnabled(mode != VIEW_MODE_EXPIRED);
		positionsListAdapter.setPositionViewMode(mode);
		if (!DataManager.isCurrentActiveUserExist()) {
			showPositions(new ArrayList<Position>());
			return;
		}
		// The request is sent again on every tab switch, even back to a tab loaded before.
		if (mode == VIEW_MODE_OPEN) {
			loadOpenPositions();
		} else {
			loadExpiredPositions();
		}
	}

	/**
	 * The open positions of the product, as the trade screens load them.
	 */
	private void loadOpenPositions() {
		showLoadingDialog(LanguageManager.getLanguageStringValue(LanguageManager.LOADING_PLEASE_WAIT), true);
		int customerId = DataManager.currentCustomer.id;
		if (gameType == AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH) {
			positionsAPIManager.getOneTouchOpenPositions(customerId, new GeneralRestClient.DoneCallback() {
				@Override
				public void onDone(RestResponse result) {
					// A failed or unparsable reply leaves DataManager's stored list as it was, and
					// onOpenPositionsLoaded shows that older list.
					ArrayList<Position> positions = result.isValidResponse() ? PositionsParser.parseOneTouchOpenPositions(result.getResponseString()) : null;
					if (positions != null) {
						DataManager.storeOpenOneTouchPositionsToLocalMemory(positions);
					}
					onOpenPositionsLoaded();
				}
			});
		} else if (gameType == AppConfigAndVars.PRODUCT_TYPE_FOREX) {
			positionsAPIManager.getForexOpenPositions(customerId, new GeneralRestClient.DoneCallback() {
				@Override
				public void onDone(RestResponse result) {
					// the forex parser reads the open list ("forexPositions") of this response too
					ArrayList<Position> positions = result.isValidResponse() ? PositionsParser.parseForexExpiredPositions(result.getResponseString()) : null;
					if (positions != null) {
						DataManager.storeOpenForexPositionsToLocalMemory(positions);
					}
					onOpenPositionsLoaded();
				}
			});
		} else {
			// Every other product is loaded as open binary positions, with the sixty-second option
			// type only for the sixty-second product.
			positionsAPIManager.getPositions(customerId, gameType == AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS ? PositionsAPIManager.OPTION_TYPE_SIXTYSECONDS : PositionsAPIManager.OPTION_TYPE_REGULAR,
					PositionsAPIManager.POSITION_STATUS_OPEN, new GeneralRestClient.DoneCallback() {
						@Override
						public void onDone(RestResponse result) {
							ArrayList<Position> positions = result.isValidResponse() ? PositionsParser.parseSixtyBinaryOpenPositions(result.getResponseString()) : null;
							if (positions != null) {
								DataManager.setOpenPositionsToLocalMemory(positions);
							}
							onOpenPositionsLoaded();
						}
					});
		}
	}

	/**
	 * Runs on the UI thread because the callbacks may not; the viewMode check drops the result if
	 * the user switched to the expired tab meanwhile.
	 */
	private void onOpenPositionsLoaded() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeLoadingDialog();
				if (viewMode == VIEW_MODE_OPEN) {
					showPositions(getOpenPositionsOfProduct());
					startRatesStreaming();
				}
			}
		});
	}

	/**
	 * Any product not listed here, such as short term, uses the regular binary list.
	 */
	private ArrayList<Position> getOpenPositionsOfProduct() {
		switch (gameType) {
			case AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS:
				return DataManager.openPositionsSixtySecList;
			case AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH:
				return DataManager.openPositionsOneTouchList;
			case AppConfigAndVars.PRODUCT_TYPE_PAIRS:
				return DataManager.openPositionsPairsList;
			case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
				return DataManager.openPositionsLongTermList;
			case AppConfigAndVars.PRODUCT_TYPE_FOREX:
				return DataManager.openPositionsForexList;
			default:
				return DataManager.openPositionsRegularBinaryList;
		}
	}

	private ArrayList<Position> getExpiredPositionsOfProduct() {
		switch (gameType) {
			case AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS:
				return DataManager.expiredPositionsSixtySecList;
			case AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH:
				return DataManager.expiredPositionsOneTouchList;
			case AppConfigAndVars.PRODUCT_TYPE_PAIRS:
				return DataManager.expiredPositionsPairsList;
			case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
				return DataManager.expiredPositionsLongTermList;
			case AppConfigAndVars.PRODUCT_TYPE_FOREX:
				return DataManager.expiredPositionsForexList;
			default:
				return DataManager.expiredPositionsRegularBinaryList;
		}
	}

	/**
	 * Positions settle all the time, so each showing empties the product's lists and loads them
	 * again, newest first.
	 */
	private void loadExpiredPositions() {
		showLoadingDialog(LanguageManager.getLanguageStringValue(LanguageManager.LOADING_PLEASE_WAIT), true);
		GeneralRestClient.DoneCallback callback = new GeneralRestClient.DoneCallback() {
			@Override
			public void onDone(RestResponse result) {
				ArrayList<Position> positions = null;
				if (result.isValidResponse()) {
					if (gameType == AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH) {
						positions = PositionsParser.parseOneTouchExpiredPositions(result.getResponseString());
					} else if (gameType == AppConfigAndVars.PRODUCT_TYPE_FOREX) {
						positions = PositionsParser.parseForexExpiredPositions(result.getResponseString());
					} else {
						positions = PositionsParser.parseSixtyBinaryExpiredPositions(result.getResponseString());
					}
				}
				if (positions != null) {
					if (gameType == AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH) {
						DataManager.expiredPositionsOneTouchList.clear();
						DataManager.setOneTouchExpiredPositionsToLocalMemory(positions);
					} else if (gameType == AppConfigAndVars.PRODUCT_TYPE_FOREX) {
						DataManager.expiredPositionsForexList.clear();
						DataManager.setForexExpiredPositionsToLocalMemory(positions);
					} else {
						// The binary request covers every non-one-touch, non-forex product, so all
						// of their expired lists are emptied before the single reply fills them
						// again; otherwise old rows would stay next to the new ones.
						DataManager.expiredPositionsBinaryList.clear();
						DataManager.expiredPositionsSixtySecList.clear();
						DataManager.expiredPositionsPairsList.clear();
						DataManager.expiredPositionsLongTermList.clear();
						DataManager.expiredPositionsRegularBinaryList.clear();
						DataManager.setSixtyBinaryExpiredPositionsToLocalMemory(positions);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						removeLoadingDialog();
						if (viewMode == VIEW_MODE_EXPIRED) {
							showPositions(getExpiredPositionsOfProduct());
						}
					}
				});
			}
		};
		// The same callback serves all three requests and picks the parser from gameType.
		int customerId = DataManager.currentCustomer.id;
		if (gameType == AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH) {
			positionsAPIManager.getOneTouchExpiredPositions(customerId, null, null, EXPIRED_POSITIONS_LIMIT, true, callback);
		} else if (gameType == AppConfigAndVars.PRODUCT_TYPE_FOREX) {
			positionsAPIManager.getForexExpiredPositions(0, callback);
		} else {
			positionsAPIManager.getExpiredSixtyBinaryPositions(customerId, null, null, EXPIRED_POSITIONS_LIMIT, true, callback);
		}
	}

	private void showPositions(ArrayList<Position> positions) {
		// The copy decouples the adapter from DataManager's shared list; the lock keeps onStream
		// from walking the rows while they are replaced.
		synchronized (shownPositions) {
			positionsListAdapter.populateAdapterWithNewData(new ArrayList<Position>(positions));
		}
		positionsListAdapter.notifyDataSetChanged();
		updateEmptyView();
	}

	private void updateEmptyView() {
		String key;
		// Forex uses its own empty-list texts for each tab.
		if (gameType == AppConfigAndVars.PRODUCT_TYPE_FOREX) {
			key = viewMode == VIEW_MODE_OPEN ? LanguageManager.NO_RECORDS_POSITIONS_FOREX_OPEN : LanguageManager.NO_RECORDS_POSITIONS_FOREX_EXPIRED;
		} else {
			key = viewMode == VIEW_MODE_OPEN ? LanguageManager.NO_OPEN_POSITIONS : LanguageManager.NO_EXPIRED_POSITIONS;
		}
		emptyView.setText(LanguageManager.getLanguageStringValue(key));
		emptyView.setVisibility(shownPositions.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRefreshParentActivity() {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					positionsListAdapter.notifyDataSetChanged();
					updateEmptyView();
				}
			});
		}
	}

	@Override
	public void onReloadRequest() {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switchViewMode(viewMode);
				}
			});
		}
	}

	/*----------------------------- rates of the open positions ------------------------------*/

	/**
	 * Binary positions follow their option's rate ("asset_<assetId>_<optionId>"), sixty-second
	 * positions their asset's rate ("asset_<assetId>").
	 */
	private void startRatesStreaming() {
		// One-touch and forex rows are not updated from the streamer.
		if (gameType == AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH || gameType == AppConfigAndVars.PRODUCT_TYPE_FOREX) {
			return;
		}
		// Drops the previous subscription first, so repeated reloads do not keep rate keys of
		// positions no longer shown.
		if (StreamerManager.isConnected() && streamJSONassets != null) {
			StreamerManager.removeAssetsFromUpdate(streamJSONassets);
		}
		streamJSONassets = new JSONArray();
		for (Position position : shownPositions) {
			// E.g. asset 12 gives "asset_12" for sixty-second positions and, with option 345,
			// "asset_12_345" for the others; positions on the same option give the same key twice.
			String key = gameType == AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS ? "asset_" + position.assetId : "asset_" + position.assetId + "_" + position.optionId;
			streamJSONassets.put(key);
		}
		// No open positions means no subscription and no streamer connection.
		if (streamJSONassets.length() == 0) {
			return;
		}
		if (StreamerManager.isConnected()) {
			StreamerManager.setCurrentResultCallback(this);
			StreamerManager.addAssestsForUpdate(streamJSONassets);
		} else {
			// When not yet connected, the subscription is made in onConnect once the connection is
			// up.
			StreamerManager.startStreaming(this);
		}
	}

	@Override
	public void onStream(String response) {
		boolean changed = false;
		synchronized (shownPositions) {
			if (gameType == AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS) {
				for (Asset asset : GeneralDataParser.parseAssestStreamerInfo(response)) {
					for (Position position : shownPositions) {
						if (String.valueOf(asset.id).equals(position.assetId)) {
							position.setNewRateUpdate(asset.rate);
							changed = true;
						}
					}
				}
			} else {
				for (Position update : GeneralDataParser.parseOptionsStreamerInfo(response)) {
					for (Position position : shownPositions) {
						if (update.assetId.equals(position.assetId) && update.optionId.equals(position.optionId)) {
							position.setNewRateUpdate(update.rate);
							changed = true;
						}
					}
				}
			}
		}
		// The redraw is posted through uiHandler so onPause can cancel it, and only while the open
		// tab is shown.
		if (changed && viewMode == VIEW_MODE_OPEN) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					positionsListAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onConnect() {
		// Subscribes the keys prepared by startRatesStreaming once the connection started there is
		// up.
		StreamerManager.addAssestsForUpdate(streamJSONassets);
	}

	@Override
	public void onDisconnect(int code, String reason) {
		mLogger.printInfo("positions streamer disconnected: " + reason);
	}

	@Override
	public void onError(Exception error) {
		mLogger.printError("positions streamer: " + error);
	}
}
