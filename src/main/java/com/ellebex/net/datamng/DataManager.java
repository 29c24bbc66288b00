/*
 * Keeps the app's in-memory trading state in static fields: the asset catalogue, per-product open
 * and expired position lists, sixty-second rule maps for each VIP group, and the logged-in
 * customer. Server data arrives through the set, store and assign methods.
 * prepareLocalArraysByProductType then filters mainAssetsList for currentProductType into
 * assetsCurrenltyInView and groups the result into assetsCachedByTypes for adapters. Open
 * positions live both in a per-type list and in openPositionsListMapedByID, so adds and removals
 * touch both. initDataManagerInstance must run first, because it creates the database manager, the
 * caches and the single background pipeline that queued database and cache writes use.
 */
package com.ellebex.net.datamng;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.sqldb.SQLDBmanager;
import com.ellebex.net.graph.AssetCandleGraphData;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.graph.GraphDataCacheManager;
import com.ellebex.net.utils.BitmapCacheManagerClass;
import com.ellebex.net.utils.SortingUtils;
import com.ellebex.net.utils.ThreadExecutionPipeLine;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * All members are static, so every caller reads and changes one shared copy of this state.
 */
public final class DataManager {
	/**
	 * Null means no logged-in customer; its VIPGroup decides which binary options and sixty-second
	 * rules are shown.
	 */
	public static Customer currentCustomer;
	public static SQLDBmanager sqlDBmanager;
	/**
	 * Null after stopSerialTheadedPipleLine, and runTaskInSeparatedThread then drops queued work.
	 */
	public static ThreadExecutionPipeLine executionPipeLine;
	public static BitmapCacheManagerClass bitmapCacheManager;

	/**
	 * Selects the filter branch in prepareLocalArraysByProductType; a value that matches no case
	 * leaves the view empty.
	 */
	public static int currentProductType = AppConfigAndVars.NO_PRODUCT_TYPE;
	public static long lastExpiredPositionsUpdateTTL = 0;

	/**
	 * Replaced by reference in setAssetListToLocalMemory, so it is the caller's own list.
	 */
	public static ArrayList<Asset> mainAssetsList = new ArrayList<Asset>();
	/**
	 * Also reused as the return value of getSingleTypeAssetList, so a list handed out from there
	 * is overwritten by the next filtering or lookup.
	 */
	public static ArrayList<Asset> assetsCurrenltyInView = new ArrayList<Asset>();
	/**
	 * Keyed by integer asset id; positions carry assetId as a string, which is converted to int
	 * before lookup.
	 */
	public static HashMap<Integer, Asset> assetsCachedByID = new HashMap<Integer, Asset>();
	/**
	 * Keyed by the type strings from Asset.getAssetsSortedByType, plus "myAssets" for favourites.
	 */
	public static HashMap<String, ArrayList<Asset>> assetsCachedByTypes = new HashMap<String, ArrayList<Asset>>();
	/**
	 * Receives every expired "B" position, whatever its subtype, in addition to the split pairs,
	 * long-term and regular lists.
	 */
	public static ArrayList<Position> expiredPositionsBinaryList = new ArrayList<Position>();

	// OPEN POSITION HOLDERS
	public static ArrayList<Position> openPositionsSixtySecList = new ArrayList<Position>();
	public static ArrayList<Position> expiredPositionsSixtySecList = new ArrayList<Position>();
	public static ArrayList<Position> openPositionsOneTouchList = new ArrayList<Position>();
	public static ArrayList<Position> expiredPositionsOneTouchList = new ArrayList<Position>();
	public static ArrayList<Position> openPositionsPairsList = new ArrayList<Position>();
	public static ArrayList<Position> expiredPositionsPairsList = new ArrayList<Position>();
	public static ArrayList<Position> openPositionsLongTermList = new ArrayList<Position>();
	public static ArrayList<Position> expiredPositionsLongTermList = new ArrayList<Position>();
	public static ArrayList<Position> openPositionsRegularBinaryList = new ArrayList<Position>();
	public static ArrayList<Position> expiredPositionsRegularBinaryList = new ArrayList<Position>();
	public static ArrayList<Position> openPositionsForexList = new ArrayList<Position>();
	public static ArrayList<Position> expiredPositionsForexList = new ArrayList<Position>();

	/**
	 * Index over every open list by position id; removeOpenPositionByID reads the stored
	 * position's format to find which list to strip.
	 */
	public static HashMap<String, Position> openPositionsListMapedByID = new HashMap<String, Position>();
	public static GraphDataCacheManager graphCacheManager;
	/**
	 * One map per VIP group; sixtySecondRules serves "Regular", logged-out users and any group
	 * other than Gold, VIP or Silver.
	 */
	public static HashMap<Integer, RuleSixtySecond> sixtySecondRules = new HashMap<Integer, RuleSixtySecond>();
	public static HashMap<Integer, RuleSixtySecond> sixtySecondRulesVip = new HashMap<Integer, RuleSixtySecond>();
	public static HashMap<Integer, RuleSixtySecond> sixtySecondRulesGold = new HashMap<Integer, RuleSixtySecond>();
	public static HashMap<Integer, RuleSixtySecond> sixtySecondRulesSilver = new HashMap<Integer, RuleSixtySecond>();


	/**
	 * Reset to false by initDataManagerInstance; this class never sets it to true.
	 */
	public static boolean isLoadedPlatformData = false;

	/**
	 * Initialized the Singleton
	 * 
	 * @param ctx
	 */
	public static void initDataManagerInstance(Context ctx) {
		// Re-running init forgets the customer but keeps any running pipeline, because
		// startSerialTheadedPipleLine only creates one when the field is null.
		currentCustomer = null;
		sqlDBmanager = new SQLDBmanager( ctx);
		bitmapCacheManager = new BitmapCacheManagerClass( ctx);
		graphCacheManager = new GraphDataCacheManager( ctx);
		startSerialTheadedPipleLine();
		isLoadedPlatformData = false;
	}

	/**
	 * Clears platform generated data from local arrays, keeping open forex positions mapped by id.
	 * 
	 */
	public static void clearLocalStorageArrays() {
		mainAssetsList.clear();
		assetsCurrenltyInView.clear();
		assetsCachedByID.clear();
		assetsCachedByTypes.clear();
		expiredPositionsBinaryList.clear();
		openPositionsSixtySecList.clear();
		expiredPositionsSixtySecList.clear();
		openPositionsOneTouchList.clear();
		expiredPositionsOneTouchList.clear();
		// The id map is cleared and then refilled with the forex open positions, so those stay
		// findable by id after a platform reload; in the reverse order the clear would wipe them.
		openPositionsListMapedByID.clear();
		addOnlyForexOpenPosition();
		sixtySecondRules.clear();
		sixtySecondRulesGold.clear();
		sixtySecondRulesSilver.clear();
		sixtySecondRulesVip.clear();
	}

	private static void addOnlyForexOpenPosition(){
		// A later position with a duplicate id overwrites the earlier entry in the map.
		for(int i = 0; i < openPositionsForexList.size(); i++){
			openPositionsListMapedByID.put(openPositionsForexList.get(i).id, openPositionsForexList.get(i));
		}
	}
	
	/**
	 * 
	 * Stores main AssetList to local memory
	 * 
	 * @param assetList
	 */
	public static void setAssetListToLocalMemory(ArrayList<Asset> assetList) {
		// Ids are only added to assetsCachedByID here, so ids from an earlier list stay cached
		// unless clearLocalStorageArrays ran first.
		mainAssetsList = assetList;
		for (int i = 0; i < assetList.size(); i++) {
			assetsCachedByID.put(assetList.get(i).id, assetList.get(i));
		}
	}

	/**
	 * Prepares the local memory arrays for adapters use, after they being set by
	 * product type choice by user. If there is no current customer the
	 * "Regular" group options and rules are used.
	 * 
	 */
	public static void prepareLocalArraysByProductType() {
		// Both view collections are rebuilt from scratch on every call.
		assetsCurrenltyInView.clear();
		assetsCachedByTypes.clear();
		boolean haveCustomer = chackIfHaveCustomer(currentCustomer);
		switch (currentProductType) {
			// Needs a tradable, live, non-pairs asset with options and the short-term flag, which
			// assignBinaryOptionToAsset sets.
			case AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM: // product type Binary
				for (Asset asset : mainAssetsList) {
					if(asset.name.equals("USD/RUB")){
						Log.d("USD/JPY", "you have it");
					}
					if (asset.isAssetTradable()
							&& !asset.type.equals("pairs") && asset.isLive
							&& asset.binaryOptionsList.size() > 0
							&& asset.isBinaryShortTermOptionExists) {
						// sortOptionsBinaryByVIP prunes the asset's own binaryOptionsList in
						// place, so options of other groups are gone from mainAssetsList until
						// they are assigned again.
						assetsCurrenltyInView.add(sortOptionsBinaryByVIP(asset, haveCustomer));
					}
				}
				break;
			case AppConfigAndVars.PRODUCT_TYPE_SIXTY_SECONDS: // product type 60 second
				// One timestamp serves every rule, and both bounds are exclusive: a rule from 1000
				// to 2000 matches at 1500 but not at 1000 or 2000.
				long gmtTimeStamp = AppConfigAndVars.getServerRealGMTtime();
				// The map is chosen by the customer's group through getSixtySecondRulsType.
				ArrayList<RuleSixtySecond> list = new ArrayList<RuleSixtySecond>(getSixtySecondRulsType().values());
				for (int i = 0; i < list.size(); i++) {
					if (gmtTimeStamp > list.get(i).startTimeTimestamp
							&& gmtTimeStamp < list.get(i).endTimeTimestamp) {
						Asset asset = assetsCachedByID.get(list.get(i).assetId);
						if (asset != null && asset.isAssetTradable() && asset.isLive) {
							if (haveCustomer) {
								// The rule's own VIPGroup must also match; a Gold customer reads
								// sixtySecondRulesGold and keeps only the rules marked "Gold".
								if (list.get(i).VIPGroup.equals(currentCustomer.VIPGroup)) {
									assetsCurrenltyInView.add(asset);
									// The rule list is cleared before each add, so when several
									// rules match one asset it keeps the last one in map iteration
									// order.
									asset.ruleSixtySeconds.clear();
									asset.ruleSixtySeconds.add(list.get(i));
								}
							}else{
								if (list.get(i).VIPGroup.equals("Regular")) { // when user not logged in show regular
									assetsCurrenltyInView.add(asset);
									asset.ruleSixtySeconds.clear();
									asset.ruleSixtySeconds.add(list.get(i));
								}
							}
						}
					}

				}
				break;
			case AppConfigAndVars.PRODUCT_TYPE_ONE_TOUCH:
				for (int i = 0; i < mainAssetsList.size(); i++) {
					Asset asset = mainAssetsList.get(i);
					// The filtered list is rebuilt on each call. Sale start is inclusive, sale end
					// is exclusive, and dissapear "1" hides an option.
					asset.oneTouchOptionsFiltered.clear();
					if (asset.oneTouchOptions.size() > 0) {
						for (int j = 0; j < asset.oneTouchOptions.size(); j++) {
							if (AppConfigAndVars.getServerRealGMTtime() < asset.oneTouchOptions.get(j).endSaleTimeTimestamp
									&& AppConfigAndVars.getServerRealGMTtime() >= asset.oneTouchOptions.get(j).startSaleTimeTimestamp
									&& !asset.oneTouchOptions.get(j).dissapear.equals("1")) {
								asset.oneTouchOptionsFiltered.add(asset.oneTouchOptions.get(j));
							}
						}
						// An asset is shown only if at least one one-touch option survives the
						// filter.
						if (asset.oneTouchOptionsFiltered.size() > 0) {
							assetsCurrenltyInView.add(asset);
						}

					}
				}
				break;
			case AppConfigAndVars.PRODUCT_TYPE_PAIRS:
				for (Asset asset : mainAssetsList) {
					// Pairs are selected by asset type alone; their options are pruned by VIP
					// group like the other binary products.
					if (asset.isAssetTradable()
							&& asset.isLive
							&& asset.binaryOptionsList.size() > 0
							&& asset.type.equals("pairs")) {
						assetsCurrenltyInView.add(sortOptionsBinaryByVIP(asset, haveCustomer));
					}
				}
				break;
			case AppConfigAndVars.PRODUCT_TYPE_LONG_TERM:
				for (Asset asset : mainAssetsList) {
					if (asset.isAssetTradable()
							&& asset.isLive
							&& asset.binaryOptionsList.size() > 0
							&& asset.isBinaryLongTermOptionsExists) {
						assetsCurrenltyInView.add(sortOptionsBinaryByVIP(asset, haveCustomer));
					}
				}
				break;
			case AppConfigAndVars.PRODUCT_TYPE_FOREX:
				// Forex needs only a non-empty ruleForexList; no VIP filtering is applied.
				for (Asset asset : mainAssetsList) {
					if (asset.isAssetTradable() && asset.isLive 
							&& asset.isLive && asset.ruleForexList.size() > 0) {
						assetsCurrenltyInView.add(asset);
					}
				}
			break;

			default:
				break;
		}
		// Grouping runs after filtering, so the type map holds only the assets now in view.
		assetsCachedByTypes = Asset.getAssetsSortedByType(assetsCurrenltyInView);
	}

	/**
	 * Gold, VIP and Silver get their own maps, and every other group gets sixtySecondRules; a
	 * logged-in customer's VIPGroup must be non-null or equals throws.
	 */
	public static HashMap<Integer, RuleSixtySecond> getSixtySecondRulsType() {
		if (currentCustomer != null){
			return currentCustomer.VIPGroup.equals("Gold") ? sixtySecondRulesGold : currentCustomer.VIPGroup.equals("VIP") ? sixtySecondRulesVip : currentCustomer.VIPGroup.equals("Silver") ? sixtySecondRulesSilver : sixtySecondRules;
		}else{
			return sixtySecondRules;
		}
	}

	/**
	 * The result depends only on the static currentCustomer, not on the argument.
	 */
	private static boolean chackIfHaveCustomer(Customer currentCus) {
		return (currentCustomer != null && (currentCustomer == null || !currentCustomer
				.equals(null))) ? true : false;
	}

	/**
	 * Keeps the options whose VIPGroup equals the customer's group, or "Regular" when logged out;
	 * for example Regular, Gold, Gold leaves two options for a Gold customer. tempAsset only
	 * serves as a scratch list, and the same asset is returned.
	 */
	private static Asset sortOptionsBinaryByVIP(Asset asset, boolean haveCustomer) {
		Asset tempAsset = new Asset();

		if (haveCustomer) {
			String VIPGroup = currentCustomer.VIPGroup;
			for (int i = 0; i < asset.binaryOptionsList.size(); i++) {
				if (asset.binaryOptionsList.get(i).VIPGroup.equals(VIPGroup)) {
					tempAsset.binaryOptionsList.add(asset.binaryOptionsList.get(i));
				} 
			}
			asset.binaryOptionsList.clear();
			asset.binaryOptionsList.addAll(tempAsset.binaryOptionsList);

		} else {
			String VIPGroup = "Regular";
			for (int i = 0; i < asset.binaryOptionsList.size(); i++) {
				if (asset.binaryOptionsList.get(i).VIPGroup.equals(VIPGroup)) {
					tempAsset.binaryOptionsList.add(asset.binaryOptionsList.get(i));
				}
			}
			asset.binaryOptionsList.clear();
			asset.binaryOptionsList.addAll(tempAsset.binaryOptionsList);
		}
		return asset;
	}

	/**
	 * 
	 * Assigns single immediate binary option to asset local memory reference
	 * 
	 * @param binaryOption
	 */
	public static void assignBinaryOptionToAsset(BinaryOption binaryOption) {
		// Options for asset ids not in the cache are dropped. The product flags are only ever set
		// to true here.
		Asset asset = assetsCachedByID.get(binaryOption.assetId);
		if (asset != null) {
			asset.binaryOptionsList.add(binaryOption);
			if (binaryOption.isLongTerm) {
				asset.isBinaryLongTermOptionsExists = true;
			} else {
				asset.isBinaryShortTermOptionExists = true;
			}
		}
	}

	/**
	 * 
	 * Set immediate fetched rules list to DataManager local memory
	 * 
	 * @param rules
	 */
	public static void setSixtySecondRulesToLocalMemory(HashMap<Integer,RuleSixtySecond> rules) {
		// Contents are replaced rather than the map itself, so references held elsewhere see the
		// new rules.
		sixtySecondRules.clear();
		sixtySecondRules.putAll(rules);
	}
	public static void setSixtySecondSilverRulesToLocalMemory(HashMap<Integer,RuleSixtySecond> rules) {
		sixtySecondRulesSilver.clear();
		sixtySecondRulesSilver.putAll(rules);
	}
	public static void setSixtySecondVipRulesToLocalMemory(HashMap<Integer,RuleSixtySecond> rules) {
		sixtySecondRulesVip.clear();
		sixtySecondRulesVip.putAll(rules);
	}
	public static void setSixtySecondGoldRulesToLocalMemory(HashMap<Integer,RuleSixtySecond> rules) {
		sixtySecondRulesGold.clear();
		sixtySecondRulesGold.putAll(rules);
	}

	/**
	 * Gets Ordered list of asset Types, ready to use in adapter
	 * 
	 * @return
	 */
	public static ArrayList<TypeVal> getOrderedListOfAssetsTypes() {
		ArrayList<TypeVal> tList = new ArrayList<TypeVal>();

		// The favourites entry is added first, and the others follow in HashMap order before
		// SortingUtils orders the list; num is the asset count for each type.
		if (assetsCachedByTypes.containsKey("myAssets")) {
			TypeVal typeVal = new TypeVal();
			typeVal.type = "myAssets";
			typeVal.num = assetsCachedByTypes.get("myAssets").size();
			tList.add(typeVal);
		}


		for (Map.Entry<String, ArrayList<Asset>> entry : assetsCachedByTypes.entrySet()) {
			if (!entry.getKey().equals("myAssets")) {
				TypeVal typeVal = new TypeVal();
				typeVal.type = entry.getKey();
				typeVal.num = entry.getValue().size();
				tList.add(typeVal);
			}
		}
		SortingUtils.sortAssetsTypes(tList);
		return tList;
	}

	/**
	 * Returns ordered by name list of assets paired to single asset type
	 * 
	 * @param type
	 * @return
	 */
	public static ArrayList<Asset> getSingleTypeAssetList(String type) {
		// The cached type list is sorted in place and copied into the shared view list. An unknown
		// type gets a fresh empty list that is not linked to any state.
		if (assetsCachedByTypes.containsKey(type)) {
			DataManager.assetsCurrenltyInView.clear();
			SortingUtils.sortAssetsByName(assetsCachedByTypes.get(type));
			DataManager.assetsCurrenltyInView.addAll(assetsCachedByTypes.get(type));
			return DataManager.assetsCurrenltyInView;
		} else {
			return new ArrayList<Asset>();
		}
	}

	/**
	 * adds myAssets type with single favorite asset to local memory
	 * 
	 * @param asset
	 */
	public static void addAssetToLocalFavoritesTypeList(Asset asset) {
		// Only assets already flagged isInFavorites are added, so callers set the flag first.
		// There is no duplicate check, so a second add lists the asset twice.
		if (asset.isInFavorites) {
			if (assetsCachedByTypes.containsKey("myAssets")) {
				assetsCachedByTypes.get("myAssets").add(asset);
			} else {
				ArrayList<Asset> listByType = new ArrayList<Asset>();
				listByType.add(asset);
				assetsCachedByTypes.put("myAssets", listByType);
			}
		}
	}

	/**
	 * removes asset from myAssets type list in local memory
	 * 
	 * @param asset
	 */
	public static void removeAssetFromLocalFavoritesTypeList(Asset asset) {
		// The flag is cleared even when no favourites list exists. When the list empties, its key
		// is dropped so getOrderedListOfAssetsTypes stops showing favourites.
		asset.isInFavorites = false;
		if (assetsCachedByTypes.containsKey("myAssets") && !assetsCachedByTypes.get("myAssets").isEmpty()) {
			assetsCachedByTypes.get("myAssets").remove(asset);
			if(assetsCachedByTypes.get("myAssets").isEmpty()){
				assetsCachedByTypes.remove("myAssets");
			}
		}
	}

	/**
	 * 
	 * Sets into local open positions holders, according to their type:
	 * sixty_second, binary(pairs,longTerms,regular binary).
	 * 
	 * @param openPositionsList
	 */
	public static void setOpenPositionsToLocalMemory(ArrayList<Position> openPositionsList) {
		// Only these four lists are cleared. The id map is added to, so entries from earlier calls
		// stay until they are removed or clearLocalStorageArrays runs.
		openPositionsPairsList.clear();
		openPositionsLongTermList.clear();
		openPositionsRegularBinaryList.clear();
		openPositionsSixtySecList.clear();
		for (Position position : openPositionsList) {
			if (position.format.equals("B")) {
				// parseInt throws NumberFormatException for a non-numeric assetId. A "B" position
				// whose asset is not cached lands in no list but is still indexed at 409.
				int id = Integer.parseInt(position.assetId);
				if(assetsCachedByID.containsKey(id)){
					Asset asset = assetsCachedByID.get(id);
					// The asset type is tested first, so a long-term position on a pairs asset
					// goes to the pairs list.
					if (asset.type.equals("pairs")) {
						openPositionsPairsList.add(position);
					} else if(position.isLongTerm){
						openPositionsLongTermList.add(position);
					}else{
						openPositionsRegularBinaryList.add(position);
					}
				}

			} else if (position.format.equals("60")) {
				openPositionsSixtySecList.add(position);
			}
			openPositionsListMapedByID.put(position.id, position);
		}
	}
	/**
	 * Appends without clearing; storeOpenForexPositionsToLocalMemory replaces the whole list.
	 */
	public static void setForexOpenPositionsToLocalMemory(Position position) {
		openPositionsForexList.add(position);
		openPositionsListMapedByID.put(position.id, position);
	}

	/**
	 * 
	 * Adds immediate open position to relevant local memory holders.
	 * 
	 * @param position
	 */
	public static void addOpenRegularPositionToLocalMemory(Position position) {
		// Forcing format "B" lets removeOpenPositionByID find the position among the binary lists.
		position.format = "B";
		openPositionsRegularBinaryList.add(position);
		openPositionsListMapedByID.put(position.id, position);
	}
	public static void addOpenLongTermPositionToLocalMemory(Position position) {
		// Both flags are set so the position matches what setOpenPositionsToLocalMemory would
		// produce for a long-term binary.
		position.isLongTerm = true;
		position.format = "B";
		openPositionsLongTermList.add(position);
		openPositionsListMapedByID.put(position.id, position);
	}
	public static void addOpenPairsPositionToLocalMemory(Position position) {
		position.format = "B";
		openPositionsPairsList.add(position);
		openPositionsListMapedByID.put(position.id, position);
	}

	/**
	 * 
	 * Removes open position by specified id
	 * 
	 * @param positionId
	 */
	public static void removeOpenPositionByID(String positionId) {

		// Map removal comes first. For "B" all three binary lists are checked because the subtype
		// is not stored on the position. A position with any other format leaves the map only.
		if (openPositionsListMapedByID.containsKey(positionId)) {
			Position position = openPositionsListMapedByID.remove(positionId);
			if(position != null){
				if(position.format.equals("B")){
					if(openPositionsRegularBinaryList.contains(position)){
						openPositionsRegularBinaryList.remove(position);
					}
					if(openPositionsPairsList.contains(position)){
						openPositionsPairsList.remove(position);
					}
					if(openPositionsLongTermList.contains(position)){
						openPositionsLongTermList.remove(position);
					}
				}else if(position.format.equals("60")){
					openPositionsSixtySecList.remove(position);
				}else if(position.format.equals("OT")){
					openPositionsOneTouchList.remove(position);
				}else if(position.format.equals("forex")){
					openPositionsForexList.remove(position);
				}
			}
		}
	}

	/**
	 * 
	 * Stores open one touch position to local memory.
	 * 
	 * @param openOneTouchPositions
	 */
	public static void storeOpenOneTouchPositionsToLocalMemory(ArrayList<Position> openOneTouchPositions) {
		// List contents are replaced, while map entries are upserted by id.
		openPositionsOneTouchList.clear();
		openPositionsOneTouchList.addAll(openOneTouchPositions);
		for (int i = 0; i < openOneTouchPositions.size(); i++) {
			openPositionsListMapedByID.put(openOneTouchPositions.get(i).id,	openOneTouchPositions.get(i));
		}
	}
	public static void storeOpenForexPositionsToLocalMemory(ArrayList<Position> openForexPos) {
		openPositionsForexList.clear();
		openPositionsForexList.addAll(openForexPos);
		for (int i = 0; i < openForexPos.size(); i++) {
			openPositionsListMapedByID.put(openForexPos.get(i).id,	openForexPos.get(i));
		}
	}

	/**
	 * 
	 * Sets expired and settled positions from serves into local memory holders
	 * as it being divided by their type: sixty_second, binary(pairs, longTerms,
	 * regular binary)
	 * 
	 * @param openpositionsList
	 */
	public static void setSixtyBinaryExpiredPositionsToLocalMemory(ArrayList<Position> openpositionsList) {
		// Appends rather than replaces, so the same data passed twice is listed twice unless
		// clearOpenAndExpieredPositonsLocalMemory ran in between.
		for (int i = 0; i < openpositionsList.size(); i++) {
			Position position = openpositionsList.get(i);

			if (position.format.equals("B")) {
				expiredPositionsBinaryList.add(position);
				// intValueExact accepts "12.0" as 12, where parseInt would throw, but throws
				// ArithmeticException for "12.5" or for values beyond int range.
				BigDecimal bigDecimal = new BigDecimal(position.assetId);
				if(assetsCachedByID.containsKey(bigDecimal.intValueExact())){
					Asset asset = assetsCachedByID.get(bigDecimal.intValueExact());
					if (asset.type.equals("pairs")) {
						expiredPositionsPairsList.add(position);
					} else if(position.isLongTerm){
						expiredPositionsLongTermList.add(position);
					}else{
						expiredPositionsRegularBinaryList.add(position);
					}
				}

			} else if (position.format.equals("60")) {
				expiredPositionsSixtySecList.add(position);
			}	
		}

		// Sorting runs once after every position has been added.
		SortingUtils.sortPositionsByDate(expiredPositionsBinaryList);
		SortingUtils.sortPositionsByDate(expiredPositionsSixtySecList);
		SortingUtils.sortPositionsByDate(expiredPositionsPairsList);
		SortingUtils.sortPositionsByDate(expiredPositionsLongTermList);
	}

	/**
	 * 
	 * Sets expired and settled positions from serves into local memory holders
	 * as it being divided by their type: one_touch
	 * 
	 * @param expierdPositionsList
	 */
	public static void setOneTouchExpiredPositionsToLocalMemory(ArrayList<Position> expierdPositionsList) {
		// Appends and then re-sorts the whole list, old entries included.
		expiredPositionsOneTouchList.addAll(expierdPositionsList);
		SortingUtils.sortPositionsByDate(expiredPositionsOneTouchList);
	}
	public static void setForexExpiredPositionsToLocalMemory(ArrayList<Position> expierdPositionsList) {
		expiredPositionsForexList.addAll(expierdPositionsList);
		SortingUtils.sortPositionsByDate(expiredPositionsForexList);
	}

	/**
	 * Returns open position by specific id
	 * 
	 * @param positionId
	 * @return
	 */
	public static Position getOpenPositionByID(String positionId) {
		// Returns null for an unknown id.
		return openPositionsListMapedByID.get(positionId);
	}
	/**
	 * Updates open position by its id
	 * 
	 * @param position
	 */
	public static void setOpenPositionByID(Position position) {
		// Only the map entry changes; the per-type list keeps the previous object if a different
		// instance is passed.
		openPositionsListMapedByID.put(position.id,position );
	}

	// //////////////SQL db actions
	// //////////////////////////////////////////////////////////////////////////////////////////////
	public static void storeCountriesListAsynchronuslyToDB(final ArrayList<Country> countries) {
		// The clear and the insert run in order on the pipeline thread.
		runTaskInSeparatedThread(new Runnable() {
			@Override
			public void run() {
				sqlDBmanager.clearCountriesTable();
				sqlDBmanager.addCountriesListToDB(countries);
			}

		});
		// The timestamp is saved at once on the calling thread, before the write finishes, and
		// even when the task is dropped because no pipeline is running.
		ValuesAndPreferencesManager
		.setLastCountriesUpdateTime(AppConfigAndVars.getServerRealGMTtime());
	}

	public static ArrayList<Country> getCountriesListFromDB() {
		return sqlDBmanager.getCountriesListFromDB();
	}

	public static void storeCustomerInfoAsynchronuslyToDB(final Customer customer) {
		// currentCustomer is set synchronously, even to null; only the database write is queued.
		currentCustomer = customer;
		if (customer != null) {
			runTaskInSeparatedThread(new Runnable() {
				@Override
				public void run() {
					sqlDBmanager.addCustomerToDB(customer);
				}
			});
		}
	}

	public static void storeCustomerInfoToDB(final Customer customer) {
		currentCustomer = customer;
		if (customer != null) {
			// Runs on the calling thread, unlike storeCustomerInfoAsynchronuslyToDB.
			sqlDBmanager.addCustomerToDB(customer);
		}
	}

	public static void updateCustomerInfoAsynchronuslyToDB(final Customer customer) {
		runTaskInSeparatedThread(new Runnable() {
			@Override
			public void run() {
				sqlDBmanager.updateCustomerData(customer);
			}
		});
	}

	public static void updateCustomerInfoToDB(final Customer customer) {
		sqlDBmanager.updateCustomerData(customer);
	}

	public static void updateAsynchronuslyCustomerBalance(final String customer_id, final String balance) {
		runTaskInSeparatedThread(new Runnable() {
			@Override
			public void run() {
				sqlDBmanager.updateCustomerBalance(customer_id, balance);
			}
		});
	}

	public static void addAssetAsynchronuslyToFavorites(final int asset_id) {
		runTaskInSeparatedThread(new Runnable() {
			@Override
			public void run() {
				// currentCustomer is read when the task runs, not when it is queued; if it is null
				// by then, the task throws on the pipeline thread.
				sqlDBmanager.addAssetToFavoritesTable(asset_id, currentCustomer.id);
			}
		});
	}

	public static void removeAssetAsynchronuslyFromFavorites(final int asset_id) {
		runTaskInSeparatedThread(new Runnable() {
			@Override
			public void run() {
				sqlDBmanager.removeAssetFromFavoritesTable(asset_id, currentCustomer.id);
			}
		});
	}

	public static void removeCustomerFromDB(int customer_id) {
		currentCustomer = null;
	}

	public static void getCustomerFavoriteAssetsFromDB() {
		if (currentCustomer != null) {
			// A synchronous database query on the calling thread. The flags are only ever set to
			// true here, so favourites removed elsewhere are not cleared.
			TreeSet<Integer> temp = sqlDBmanager
					.getCustomerFavoriteAssetsList(currentCustomer.id);
			if (!temp.isEmpty()) {
				for (Integer integer : temp) {
					if (assetsCachedByID != null
							&& assetsCachedByID.containsKey(integer)) {
						Asset asset = assetsCachedByID.get(integer);
						if (asset != null) {
							asset.isInFavorites = true;
						}
					}
				}
			}
		}
	}

	public static Customer getCustomerFromDB(int customer_id) {
		return sqlDBmanager.getCustomerFromDB(customer_id);
	}

	public static Country getCountryByIDFromDB(String country_id) {
		return sqlDBmanager.getSingleCountryByIdFromDB(country_id);
	}

	public static Country getCountryByISOFromDB(String iso) {
		return sqlDBmanager.getSingleCountryByISOFromDB(iso);
	}

	public static void addExpiredPositionToDBAsync(final ArrayList<Position> positions) {
		runTaskInSeparatedThread(new Runnable() {
			@Override
			public void run() {
				sqlDBmanager.addExpiredPositionListToDB(positions);
			}
		});
	}

	public static Asset getAsset(int id) {
		return assetsCachedByID.get(id);
	}

	public static int searchAsset(String name) {
		// Linear scan that returns the first asset whose name matches and whose
		// leadingCurrencyCode is neither null nor the string "null", or 0 when none does; among
		// duplicates, HashMap order decides.
		Iterator<Map.Entry<Integer, Asset>> it = assetsCachedByID.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Asset> pair = it.next();
			if ((pair.getValue().leadingCurrencyCode != null && !pair
					.getValue().leadingCurrencyCode.equals("null"))
					&& name.equals(pair.getValue().name)) {
				return pair.getValue().id;
			}
		}
		return 0;
	}

	public static void clearCustomersTableFromDB() {
		sqlDBmanager.clearCustomerTable();
	}

	public static void clearCountriesTableFromDB() {
		sqlDBmanager.clearCountriesTable();
	}

	public static void clearFavoritesAssetsTableFromDB() {
		sqlDBmanager.clearFavoritesTable();
	}

	public static void clearOpenAndExpieredPositonsLocalMemory() {
		// The forex open list and the id map are left untouched.
		expiredPositionsBinaryList.clear();
		expiredPositionsOneTouchList.clear();
		expiredPositionsSixtySecList.clear();
		expiredPositionsPairsList.clear();
		expiredPositionsLongTermList.clear();
		expiredPositionsRegularBinaryList.clear();
		expiredPositionsForexList.clear();
		openPositionsLongTermList.clear();
		openPositionsOneTouchList.clear();
		openPositionsPairsList.clear();
		openPositionsRegularBinaryList.clear();
		openPositionsSixtySecList.clear();
	}

	public static AssetGraphData getAssetCachedGraphData(String asset_id) {
		return graphCacheManager.getGraphDataFromMemoryCache(asset_id);
	}

	public static AssetCandleGraphData getAssetCachedCandleGraphData(String asset_id) {
		return graphCacheManager.getCandleGraphDataFromMemoryCache(asset_id);
	}


	public static void saveAssetGraphDataToCache(String asset_id, AssetGraphData graphData) {
		graphCacheManager.addGraphDataToMemoryCache(asset_id, graphData);
	}
	public static void saveAssetCandleGraphDataToCache(String asset_id, AssetCandleGraphData graphData) {
		graphCacheManager.addCandleGraphDataToMemoryCache(asset_id, graphData);
	}


	public static boolean isCurrentActiveUserExist() {
		return currentCustomer != null;
	}

	public static void clearCustomerPrivateData() {
		ValuesAndPreferencesManager
		.saveCurrentUserLoginID(-1);
		ValuesAndPreferencesManager.resetTokenData();
		ValuesAndPreferencesManager.clearCurrentUserLoginCredentials(true);
		currentCustomer = null;
	}

	public static int getNumOfCutomersRegistered() {
		return sqlDBmanager.getCustomersCount(-1);
	}

	public static boolean checkIfCustomerExistInDB(int id) {
		// True when the database holds at least one customer row for this id.
		return (sqlDBmanager.getCustomersCount(id) > 0) ? true : false;
	}

	public static void addBitmapToCache(final String key, final Bitmap bitmap, boolean isAsync) {	
		// Always queued, whatever isAsync says, and dropped when the pipeline is not running.
		runTaskInSeparatedThread(new Runnable() {

			@Override
			public void run() {
				bitmapCacheManager.addBitmapToMemoryCache(key, bitmap);

			}
		});
	}

	public static int saveServerGap(long millis) {

		return sqlDBmanager.getCustomersCount(-1);
	}

	/**
	 * Used to run tasks in serial manner, for realizing the single input queue
	 * thread principle.
	 * 
	 * @param r
	 */
	private static void runTaskInSeparatedThread(Runnable r) {
		// Tasks are discarded when the pipeline is null or its thread has died; they never run
		// inline as a fallback.
		if (executionPipeLine != null && executionPipeLine.isAlive()) {
			executionPipeLine.enqueueExecutionTread(r);
		}
	}

	/**
	 * starts the single pipeline thread queue, used for running DB and cache
	 * operations off the main thread
	 */
	public static void startSerialTheadedPipleLine() {
		// Creates and starts the thread only once; after a stop the field is null, so the next
		// call starts a new one.
		if (executionPipeLine == null) {
			executionPipeLine = new ThreadExecutionPipeLine(null);
			executionPipeLine.start();
		}
	}

	/**
	 * Properly stops the single pipe line immediate threaded operation par an
	 * asynchron task execution
	 */
	public static void stopSerialTheadedPipleLine() {
		if (executionPipeLine != null) {
			// The field is nulled right after the stop request, so tasks are dropped from then
			// until a restart.
			executionPipeLine.requestStop();
			executionPipeLine = null;
		}
	}

	/**
	 * Gets current active user currency sign.
	 * @return
	 */
	public static String getCustomerCurrencySign() {
		String cSign = null;
			// A currency code takes precedence and is mapped through configData.currencySigns; the
			// customer's own currencySign is used only when currency is null. A code missing from
			// the map therefore falls back to currencyChar, not to currencySign.
			if (currentCustomer != null
					&& currentCustomer.currency != null) {
				cSign = AppConfigAndVars.configData.currencySigns.get(currentCustomer.currency);
			}else if(currentCustomer != null
					&& currentCustomer.currencySign != null && !currentCustomer.currencySign.equals("")){

				cSign = currentCustomer.currencySign;
			}
			if (cSign == null || cSign.equals("")) {
				cSign = AppConfigAndVars.configData.currencyChar;
			}
		// Dots are stripped, so "R$." becomes "R$".
		if(cSign.contains(".")){
			cSign = cSign.replaceAll("\\.","");
		}
		return cSign;
	}

	public static String getCustomerCurrency() {
		String currency = null;
		if (currentCustomer != null
				&& currentCustomer.currency != null) {
			currency = currentCustomer.currency;
		}
		// An empty currency string is kept as it is; only null falls back to forcedCurrency and
		// then to the platform default.
		if (currency == null) {
			if (AppConfigAndVars.configData.forcedCurrency != null) {
				currency = AppConfigAndVars.configData.forcedCurrency;
			} else {
				currency = AppConfigAndVars.configData.platfromDefaultCurrency;
			}
		}
		return currency;
	}

	public static String getCustomerVipGroup() {
		String VIPGroup = null;
		// Null when there is no customer or no group.
		if (currentCustomer != null
				&& currentCustomer.VIPGroup != null) {
			VIPGroup = currentCustomer.VIPGroup;
		}
		return VIPGroup;
	}
}
