/*
 * Holds the app-wide settings as public fields: hosts, endpoint paths, per-currency amount limits,
 * product and regulation flags, analytics keys and redirect URLs. Each field starts with a
 * built-in default. applyConfiguration then merges a second instance into this one, field by
 * field. It uses three policies: overwrite always, overwrite only when the source value is
 * non-null, or overwrite only when the source collection is non-empty. The merge also derives
 * isNewRegulation, isVerificationFiles and the imagesHost fallback, and sets the static
 * isSettingsLoaded flag.
 */
package com.ellebex.net.config;

import com.ellebex.net.datamng.CreditCardType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

public class AppConfigDataObject implements Serializable {
	/**
	 * Fixed stream identifier. Serialized instances written with a different value fail to
	 * deserialize with InvalidClassException, so change it only when old serialized data no longer
	 * needs to load.
	 */
	private static final long serialVersionUID = -2876863239217246138L;
	
	/**
	 * Static, so it belongs to the class rather than to any instance and is not part of the
	 * serialized state. applyConfiguration sets it to true near its end, and nothing here sets it
	 * back to false.
	 */
	public static boolean isSettingsLoaded = false;
	/**
	 * serverDate is never touched by applyConfiguration. The same holds for useFireBaseAnalytics,
	 * useFOXAnalytics, openedAccountAlternativeTitleKey, forcedStreamer_Port, allowFolowRedirects,
	 * closeAfterIframeDeposit, forcedLanguageFromServer, hasForgotPassword through internovus, and
	 * settings_host. These keep whatever value this instance already has.
	 */
	public String serverDate;
	public boolean isDemo = false;
	public boolean forcedStartScreen = false;
	public String useFireBaseAnalytics = null;
	public boolean useFOXAnalytics = false;
	public boolean openedAccountAlternativeTitleKey = false;
	public String forcedStreamer_Port = null;
	public boolean allowFolowRedirects = false;
	public boolean closeAfterIframeDeposit = false;
	public boolean forcedLanguageFromServer = false;
	public boolean disableOpenAccount = false;
	public boolean hasForgotPassword = true;
	public boolean hasEditUserDetails = true;
	public boolean hasAreaCode = true;
	public boolean forcedPhoneNumberPrefix = true;
	public boolean cellexpertAnalytics = false;
	public boolean internovus = false;
	
	public String settings_host;
	public String labelName;
	public String mobileSiteName;
	/**
	 * The two loading colours are overwritten unconditionally during a merge. A source that never
	 * set them passes on its own defaults, which match these.
	 */
	public String loadingBGColor = "#DA000000";
	public String loadingTextColor = "#FFFFFFFF";
	public String api_host = null;
	/**
	 * Replaced only when the source value is non-null. A source carrying null leaves "http" (or
	 * the previously applied protocol) in place.
	 */
	public String api_http_protocol = "http";
	public String api_path = "Api";
	public String api_username = null;
	public String api_password = null;
	/**
	 * Starts as null and is assigned unconditionally at the end of the merge, so a source without
	 * tabs resets this back to null.
	 */
	public String[] arrayTabs  = null;
	public String site_host = null;
	public String site_http_protocol = "http";
	public String captchaImage = "Captcha";
	/**
	 * These endpoint paths are all overwritten unconditionally from the source. A source that
	 * holds null here turns the path into null, unlike api_host or site_host, which are
	 * null-guarded.
	 */
	public String openAccountController = "openAccount/wpRegister";
	public String forgotPasswordController = "ForgotPassword/emailConformation";
	public String forgetPasswordAuthUrl = null;
	public String forgotPasswordWebPage = "ForgotPassword";
	public String platformAjax = "platformAjax/getJsonFile";
	public String platformAjaxRegulation = "/platformAjax/putUploadFile/regulation";
	public String platformAjaxVerification = "/platformAjax/putUploadFile/verification";
	public String platformAjaxRegulationDynamicQuestionsProcess = "/PlatformAjax/getJsonFile/RunJsonMethod/OpenAccount/regulationDynamicQuestionsProcess?lang=en";
	public String platformAjaxUploadVerificationFiles = "/PlatformAjax/uploadVerificationFiles?lang=en";
	public String rpcwp = "RPCWP/getJsonFile";
	/**
	 * pushNotificationController and myAccountData are not part of applyConfiguration, so only
	 * their defaults or direct assignments apply.
	 */
	public String pushNotificationController = "/rpcwp/setNotificationToken";
	public String myAccountData = "MyAccountData";
	public String platformData = "PlatformData.json";
	public String countriesData = "CountryData.json";
	public String applicationSettings = "mobileSettings.json";
	/**
	 * Overwritten unconditionally. A source instance that never changed it carries the same
	 * default of 3600.
	 */
	public int tokenMaxExpirationInterval = 3600;
	public boolean automaticLogin = false;
	/**
	 * touchID and passwordRadio are not copied by applyConfiguration.
	 */
	public boolean touchID = false;
	public boolean passwordRadio = true;
	public boolean allowDomStorage = false;
	public String imagesHost;
	/**
	 * Each image path holds one %d placeholder, so it is a format pattern that needs an integer
	 * argument before it can be used as a path.
	 */
	public String assetsImages = "sysproxy/platform.v2/assetsLogos/iphone/regular/%d.png";
	public String assetsImagesRetina = "sysproxy/platform.v2/assetsLogos/iphone/retina/%d.png";
	public String walletImagesRetina = "sysProxy/mobile/apm/%d.png";
	/**
	 * The merge assigns references from the source for this map and for most collections below.
	 * After applyConfiguration, both instances share the same map or list objects, and a mutation
	 * through either one is visible in the other.
	 */
	public HashMap<String, String> languages = new HashMap<String, String>();
	public String currentLanguage = "en";
	public String defaultLanguage = "en";
	public ArrayList<String> currencys = new ArrayList<String>();
	public HashMap<String, String> currencySigns = new HashMap<String, String>();
	public String labelFullName;
	public String currencyChar = "$";
	/**
	 * The minimum map holds Float values while the maximum and tier maps hold Integer values. Code
	 * reading both must handle the two types.
	 */
	public HashMap<String, Float> regularPositionMinAmount = new  HashMap<String, Float>();
	public HashMap<String, Integer> regularPositionMaxAmount = new  HashMap<String, Integer>();
	public HashMap<String, Integer> maxPositionVip = new HashMap<String, Integer>();
	public HashMap<String, Integer> minPositionVip = new HashMap<String, Integer>();
	public HashMap<String, Integer> maxPositionGold = new HashMap<String, Integer>();
	public HashMap<String, Integer> minPositionGold = new HashMap<String, Integer>();
	public HashMap<String, Integer> maxPositionSilver = new HashMap<String, Integer>();
	public HashMap<String, Integer> minPositionSilver = new HashMap<String, Integer>();
	public HashMap<String, Integer> defaultRegularPositionAmount = new HashMap<String, Integer>();
	public String timeZone = "0";
	/**
	 * Defaults to UTC through TimeZone.getTimeZone. It is overwritten unconditionally, so a null
	 * in the source yields a null zone here.
	 */
	public TimeZone lable_timeZone = TimeZone.getTimeZone("UTC");
	public String streamerUrl;
	public String extendedStreamerUrl;
	public String platfromDefaultCurrency = "USD";
	public String newAccountDefaultCurrency = null;
	public ArrayList<String> allowedCurrencies = new ArrayList<String>();
	public String compaingId = null;
	public String subCampaign = null;
	public String forcedCountry = null;
	public String forcedCurrency = null;
	/**
	 * Unlike most collections, this list and forcedExtraFields are filled by copying entries into
	 * the existing object during a merge, so the source's container is not shared.
	 */
	public ArrayList<String> extraRequiredFields = new ArrayList<String>();
	public HashMap<String,String> forcedExtraFields = new HashMap<String,String>();
	public String forcedBirthdayFormat = null;
	/**
	 * Null by default, unlike the neighbouring sets, and assigned unconditionally. Callers must
	 * handle null both before and after a merge.
	 */
	public TreeSet<String> editableFields = null;
	/**
	 * These three sets are replaced only when the source set is non-empty, and then by reference.
	 * An empty source set keeps the current contents.
	 */
	public TreeSet<String> disabledProducts = new TreeSet<String>();
	public TreeSet<String> disableCancelInProducts = new TreeSet<String>();
	public TreeSet<String> preConfirmationPopUp = new TreeSet<String>();
	/**
	 * Null until a merge supplies a map, and assigned unconditionally, so it can stay null.
	 */
	public HashMap<String, String> mCurrenciesInvestmentStepAmount= null;
	public HashMap<String, Integer> builderPositionMinAmount = new HashMap<String, Integer>();
	public HashMap<String, Integer> builderPositionMaxAmount = new HashMap<String, Integer>();
	public boolean builderDisabled = false;
	public boolean sixtyDisabled = false;
	/**
	 * Null by default and overwritten unconditionally, so it may be null after a merge.
	 */
	public HashMap<String, ArrayList<String>> sixtySecAmmountRange = null;
	public ArrayList<String> sixtyExpiryTimes = new ArrayList<String>();
	public String sixtyExpiryTimeDefault = "60";
	public HashMap<String,String> oneTouchUnitPrice = new HashMap<String,String>();
	public HashMap<String, String> oneTouchUnitMultiplier = new HashMap<String,String>();
	public HashMap<String, String> sixtySecondCurrencyMultipliers = new HashMap<String,String>();
	public HashMap<String, String> sixtySecondsLossMultipliers = new HashMap<String,String>();
	public HashMap<String, String> sixtySecondsProfitMultipliers = new HashMap<String,String>();
	public HashMap<String, String> forexCurrencyMultipliers = new HashMap<String,String>();
	public String forexExitRatesStepPercantage = "0.25";
	/**
	 * Default of -1, copied unconditionally from the source.
	 */
	public int sixtySecondDefaultSelectedOptions = -1;
	public boolean IssixtySecondCurrencyMultipliers = false;
	public boolean IssixtySecondsLossMultipliers = false;
	public boolean IssixtySecondsProfitMultipliers = false;
	public boolean IssixtySecondsMultipliers = false;
	public boolean lastDayOptionRollover = false;
	public boolean forexBuyMeOutEnabled = false;
	public String numberOfRolloversAllowed;
	public int lastRolloverInterval = 0;
	/**
	 * No initializer, so it holds 0 until assigned. The merge copies it unconditionally.
	 */
	public long expiryTTL;
	public int rolloverPercentage;
	public ArrayList<String> alternativePorts = null;
	public String mainPort = null;
	public int confirmationDilogTimerCountDownOffset = 3;
	public int sellConfirmationDilogTimerCountDownOffset = 3;
	public int confirmationDialogDisableCancelLongerThanOffset = 4;
	public int numberOfAddtionalGraphHistoryPoints = 50;
	public HashMap<String, String> localizationsLanguages = null;
	public boolean allowLocalization = false;
	public boolean allowLanguageByIP = false;
	public boolean forcedTranslateAssets = false;
	public ArrayList<String> metaTraderServers = null;
	public ArrayList<String> metaTraderServersNames = null;
	public boolean isMetaTraderPlatform = false;
	/**
	 * Kept as Strings rather than booleans. Both are null-guarded in the merge, so a source with
	 * null leaves the current value.
	 */
	public String bankingHistory = null;
	public String withdrawalEnabled = null;
	public boolean hasCvvOnSecondDposit = false;
	public boolean enableBidAsk = false;
	/**
	 * depositTypes and creditCardsAvailable start as null and are replaced only by a non-null
	 * source list, by reference.
	 */
	public ArrayList<String> depositTypes = null; 
	public ArrayList<CreditCardType> creditCardsAvailable = null;
	/**
	 * The wallet map and the deposit amount maps are replaced only when the source reference is
	 * non-null. An empty source map still replaces them.
	 */
	public TreeMap<String,String> wallets = new TreeMap<String,String>();
	public HashMap<String,String> minDepositAmmounts = new HashMap<String,String>();
	public HashMap<String,String> maxDepositAmmounts = new HashMap<String,String>(); 
	public String appForceUpdateVersionStr = null;
	public boolean externalLogin = false;
	public boolean externalOpenAccount = false;
	public boolean tracking = false;
	public boolean internalWebView = false;
	public boolean classicURL = false;
	public boolean redirect = false;
	public boolean conversion = false;
	public boolean shouldAcceptTerms = false;
	public boolean acceptPolicyByDefult = false;
	public boolean shouldAcceptNewsletter = false;
	public boolean acceptNewsletterByDefult = false;
	public boolean hasRegulationLogin = false;
	public boolean hasInvitationCode = false;
	public boolean loginCustomerID = false;
	/**
	 * checkGooglePlayServices and cardIO are not assigned by applyConfiguration.
	 */
	public boolean checkGooglePlayServices = true;
	public boolean hasNativeRegulationRegistration = false;
	public boolean regulationEnable = false;
	public boolean useDynamicRegulationForms = false;
	public boolean regulationEnableCysecCepat = false;
	public boolean regulationUseDynamicModules = false;
	public boolean regulationEnableCustomerDemo = false;
	/**
	 * Only ever set to true, inside applyConfiguration, and never cleared. Once a merge satisfies
	 * its condition, it stays true across later merges.
	 */
	public boolean isNewRegulation = false; //this value set by using other values
	/**
	 * Same rule as isNewRegulation: set to true only by the merge and never reset to false.
	 */
	public boolean isVerificationFiles = false;
	public String serviceName;
	public String advertiserId;
	public String conversionKey;
	public String trackedEvents;
	public String adwordsAdvertiserId;
	public String adwordsConversionKey;
	public String redirectOpenAccountURL;
	public String redirectForgetPasswordURL;
	public String redirectDepositURL;
	public String redirectRegulationURL;
	public String redirectOpenTermsOfUse;
	public String redirectFatcaUrl;
	public String redirectContactUsURL;
	public String redirectMyAccount;
	public String redirectFAQURL;
	public String redirectWithdrawURL;
	public String faceBookAppID = null;
	public boolean facebookAllowShareToFeed = false;
	public String fbFeedPictureLink = null;
	public String fbFeedLink = null;
	public String fbFeedLinkName = null;
	public String fbFeedCaptionText = null;
	public String fbFeedDescriptionText = null;
	public String fbFeedActionTitle = null;
	public String fbFeedActionLink = null;
	public String flurryAnalyticsKey = null;
	public String appsFlyerAnalyticsKey = null;
	public String ixmelor = null;
	public String gcmProjectNumber = null;
	public boolean cardIO = false;
	public boolean disableIsDemoUser = false;
	
    /**
     * Merges config into this instance in place. config must be non-null, since it is dereferenced
     * at once. Its extraRequiredFields, forcedExtraFields, disabledProducts,
     * disableCancelInProducts and preConfirmationPopUp must also be non-null, because isEmpty is
     * called on each. The method returns nothing and throws NullPointerException on those inputs.
     */
    public void applyConfiguration(AppConfigDataObject config) {
    	loadingBGColor = config.loadingBGColor;
    	loadingTextColor = config.loadingTextColor;
    	// Null guard: the source replaces the host only when it supplies one, so a partial config
    	// can leave earlier hosts and credentials intact.
    	if (config.site_host != null) {
    		site_host = config.site_host;
    	}    	
		if (config.api_host != null) {
			api_host = config.api_host;
	    }
		if (config.labelName != null) {
			 labelName = config.labelName;
		} 
		if (config.mobileSiteName != null) {
			 mobileSiteName = config.mobileSiteName;
		}
	    if (config.api_username != null) {
	        	api_username = config.api_username;
	    }
		if (config.api_password != null) {
			api_password = config.api_password;
	    }
		if (config.api_http_protocol != null) {
			api_http_protocol = config.api_http_protocol;
	    }
		if (config.site_http_protocol != null) {
			site_http_protocol = config.site_http_protocol;
	    }
		if (config.forcedCountry != null) {
			forcedCountry = config.forcedCountry;
	    }
		if (config.forcedCurrency != null) {
			forcedCurrency = config.forcedCurrency;
	    }
		// An empty source list keeps the current entries. A non-empty one replaces them: clear
		// first, then addAll, so no old entries remain mixed in.
		if (!config.extraRequiredFields.isEmpty()) {
			extraRequiredFields.clear();
			extraRequiredFields.addAll(config.extraRequiredFields);
	    }
		if (!config.forcedExtraFields.isEmpty()) {
			forcedExtraFields.clear();
			forcedExtraFields.putAll(config.forcedExtraFields);
	    }
		if (config.forcedBirthdayFormat != null) {
			forcedBirthdayFormat = config.forcedBirthdayFormat;
	    }
		// From here the endpoint paths are overwritten with no null check.
		api_path = config.api_path;
		captchaImage = config.captchaImage;
        openAccountController = config.openAccountController;
        forgotPasswordController = config.forgotPasswordController;
        // Unlike the controller paths around it, this URL is null-guarded.
        if (config.forgetPasswordAuthUrl != null) {
        	forgetPasswordAuthUrl = config.forgetPasswordAuthUrl;
        }
        forgotPasswordWebPage = config.forgotPasswordWebPage;
        platformAjax = config.platformAjax;
        platformAjaxRegulation = config.platformAjaxRegulation;
        platformAjaxVerification = config.platformAjaxVerification;
        platformAjaxRegulationDynamicQuestionsProcess = config.platformAjaxRegulationDynamicQuestionsProcess;
        platformAjaxUploadVerificationFiles = config.platformAjaxUploadVerificationFiles;
        rpcwp = config.rpcwp;
        platformData = config.platformData;
        countriesData = config.countriesData;
        applicationSettings = config.applicationSettings;
        tokenMaxExpirationInterval = config.tokenMaxExpirationInterval;
        
        //images
        if (config.imagesHost != null) {
        	imagesHost = config.imagesHost;
        }
        // The fallback runs after site_host has been merged above, so it uses the newly applied
        // host. For example, if both instances have imagesHost null and config.site_host is "h",
        // imagesHost becomes "h". If site_host is also null, imagesHost stays null. A non-null
        // imagesHost from an earlier merge is never replaced by the fallback.
        if(imagesHost == null){
        	imagesHost = site_host;
        }
        assetsImages = config.assetsImages;
        assetsImagesRetina = config.assetsImagesRetina;
        walletImagesRetina = config.walletImagesRetina;
        // From here most collections are assigned by reference, so this instance and config share
        // them afterwards.
        languages = config.languages;
        currentLanguage = config.currentLanguage;
        defaultLanguage = config.defaultLanguage;
        currencys = config.currencys;
        currencySigns = config.currencySigns;
        currencyChar = config.currencyChar;
        regularPositionMinAmount = config.regularPositionMinAmount;
        regularPositionMaxAmount = config.regularPositionMaxAmount;
        minPositionVip = config.minPositionVip;
        maxPositionVip = config.maxPositionVip;
        minPositionGold = config.minPositionGold;
        maxPositionGold = config.maxPositionGold;
        minPositionSilver = config.minPositionSilver;
        maxPositionSilver = config.maxPositionSilver;
        defaultRegularPositionAmount = config.defaultRegularPositionAmount;
        timeZone = config.timeZone;
        lable_timeZone = config.lable_timeZone;
        streamerUrl = config.streamerUrl;
        extendedStreamerUrl = config.extendedStreamerUrl;
        platfromDefaultCurrency = config.platfromDefaultCurrency;
    	newAccountDefaultCurrency = config.newAccountDefaultCurrency;
        allowedCurrencies = config.allowedCurrencies;
        if (config.compaingId != null) {
        	compaingId = config.compaingId;
        }
        if (config.subCampaign != null) {
        	subCampaign = config.subCampaign;
        }
        editableFields = config.editableFields;
		// An empty source set is treated as "not configured" and keeps the current set. A
		// non-empty one is shared by reference rather than copied in, unlike extraRequiredFields.
		if (!config.disabledProducts.isEmpty()) {
			disabledProducts = config.disabledProducts;
		}
		if (!config.disableCancelInProducts.isEmpty()) {
			disableCancelInProducts = config.disableCancelInProducts;
		}
		if (!config.preConfirmationPopUp.isEmpty()) {
			preConfirmationPopUp = config.preConfirmationPopUp;
		}
        // Assigned unconditionally, so a source with null clears this map.
        mCurrenciesInvestmentStepAmount = config.mCurrenciesInvestmentStepAmount;
        disableOpenAccount = config.disableOpenAccount;
        builderPositionMinAmount = config.builderPositionMinAmount;
        builderPositionMaxAmount = config.builderPositionMaxAmount;
        builderDisabled = config.builderDisabled;
        sixtyDisabled = config.sixtyDisabled;
        sixtySecAmmountRange = config.sixtySecAmmountRange;
        sixtyExpiryTimes = config.sixtyExpiryTimes;
        sixtyExpiryTimeDefault = config.sixtyExpiryTimeDefault;
        sixtySecondDefaultSelectedOptions = config.sixtySecondDefaultSelectedOptions;
        sixtySecondCurrencyMultipliers = config.sixtySecondCurrencyMultipliers;
    	sixtySecondsLossMultipliers = config.sixtySecondsLossMultipliers;
    	sixtySecondsProfitMultipliers = config.sixtySecondsProfitMultipliers;
    	IssixtySecondCurrencyMultipliers = config.IssixtySecondCurrencyMultipliers;
        IssixtySecondsLossMultipliers = config.IssixtySecondsLossMultipliers;
        IssixtySecondsProfitMultipliers = config.IssixtySecondsProfitMultipliers;
        IssixtySecondsMultipliers = config.IssixtySecondsMultipliers;
        forexCurrencyMultipliers = config.forexCurrencyMultipliers;
        forexExitRatesStepPercantage = config.forexExitRatesStepPercantage;
        forexBuyMeOutEnabled = config.forexBuyMeOutEnabled;
        
    	oneTouchUnitPrice = config.oneTouchUnitPrice;
    	oneTouchUnitMultiplier = config.oneTouchUnitMultiplier;
    	
    	// The rollover fields are copied unconditionally, including expiryTTL, whose default is 0.
    	rolloverPercentage = config.rolloverPercentage;
    	lastDayOptionRollover = config.lastDayOptionRollover;
    	numberOfRolloversAllowed = config.numberOfRolloversAllowed;
    	lastRolloverInterval = config.lastRolloverInterval;
    	expiryTTL = config.expiryTTL;
    	
    	// Assigned unconditionally, so a source with null clears any earlier port list.
    	alternativePorts = config.alternativePorts;
    	mainPort = config.mainPort;
    	confirmationDilogTimerCountDownOffset = config.confirmationDilogTimerCountDownOffset;
    	sellConfirmationDilogTimerCountDownOffset = config.sellConfirmationDilogTimerCountDownOffset;
    	confirmationDialogDisableCancelLongerThanOffset = config.confirmationDialogDisableCancelLongerThanOffset; 
    	numberOfAddtionalGraphHistoryPoints = config.numberOfAddtionalGraphHistoryPoints;
    	localizationsLanguages = config.localizationsLanguages;
    	allowLocalization = config.allowLocalization;
    	allowLanguageByIP = config.allowLanguageByIP;
    	forcedTranslateAssets = config.forcedTranslateAssets;
    	isMetaTraderPlatform = config.isMetaTraderPlatform;
    	metaTraderServers = config.metaTraderServers;
    	metaTraderServersNames = config.metaTraderServersNames;
    	if (config.bankingHistory != null) {
    		bankingHistory = config.bankingHistory;
    	}
    	if (config.withdrawalEnabled != null) {
    		withdrawalEnabled = config.withdrawalEnabled;
    	}
    	if (config.depositTypes != null) {
    		depositTypes = config.depositTypes;
    	}
    	hasCvvOnSecondDposit = config.hasCvvOnSecondDposit;
    	enableBidAsk = config.enableBidAsk;
    	
    	// Only null skips the replacement. The field defaults are non-null, so a source built from
    	// defaults always replaces wallets and both deposit maps with its own maps.
    	if (config.wallets != null) {
    		wallets = config.wallets;
    	}
    	 
    	if (config.creditCardsAvailable != null) {
    		creditCardsAvailable = config.creditCardsAvailable;
    	} 
    	
    	if (config.minDepositAmmounts != null) {
    		minDepositAmmounts = config.minDepositAmmounts;
    	} 
    	if (config.maxDepositAmmounts != null) {
    		maxDepositAmmounts = config.maxDepositAmmounts;
    	}
    	
    	if (config.appForceUpdateVersionStr != null) {
    		appForceUpdateVersionStr = config.appForceUpdateVersionStr;
    	}
    	// Plain booleans such as tracking, conversion and redirect are always taken from the
    	// source, while the related identifiers and keys below are null-guarded.
    	tracking = config.tracking;
    	
    	if (config.serviceName != null) {
    		serviceName = config.serviceName;
    	} 
    	
    	if (config.advertiserId != null) {
    		advertiserId = config.advertiserId;
    	} 
    	
    	if (config.conversionKey != null) {
    		conversionKey = config.conversionKey;
    	} 
    	
    	if (config.trackedEvents != null) {
    		trackedEvents = config.trackedEvents;
    	}
    	
    	conversion = config.conversion;
    	
    	if (config.adwordsAdvertiserId != null) {
    		adwordsAdvertiserId = config.adwordsAdvertiserId;
    	}
    	
    	if (config.adwordsConversionKey != null) {
    		adwordsConversionKey = config.adwordsConversionKey;
    	}
    	
    	redirect = config.redirect;
    	classicURL = config.classicURL;
    	internalWebView = config.internalWebView;
    	
    	// Each redirect URL is replaced only when the source has one, so URLs from an earlier
    	// merge persist if the new config omits them.
    	if (config.redirectOpenAccountURL != null) {
    		redirectOpenAccountURL = config.redirectOpenAccountURL;
    	}
    	
    	if (config.redirectForgetPasswordURL != null) {
    		redirectForgetPasswordURL = config.redirectForgetPasswordURL;
    	}
    	 
    	if (config.redirectDepositURL != null) {
    		redirectDepositURL = config.redirectDepositURL;
    	}
    	
    	if (config.redirectRegulationURL != null) {
    		redirectRegulationURL = config.redirectRegulationURL;
    	}
    	
    	if (config.redirectOpenTermsOfUse != null) {
    		redirectOpenTermsOfUse = config.redirectOpenTermsOfUse;
    	}
    	
    	if (config.redirectFatcaUrl != null) {
    		redirectFatcaUrl = config.redirectFatcaUrl;
    	}
    	
    	if (config.redirectContactUsURL != null) {
    		redirectContactUsURL = config.redirectContactUsURL;
    	}
    	
    	if (config.redirectMyAccount != null) {
    		redirectMyAccount = config.redirectMyAccount;
    	}
    	
    	if (config.redirectFAQURL != null) {
    		redirectFAQURL = config.redirectFAQURL;
    	}
    	
    	if(config.redirectWithdrawURL != null) {
    		redirectWithdrawURL = config.redirectWithdrawURL;
    	} 
    	
    	externalLogin = config.externalLogin;
    	externalOpenAccount = config.externalOpenAccount;
    	shouldAcceptTerms = config.shouldAcceptTerms;
    	acceptPolicyByDefult = config.acceptPolicyByDefult;
    	shouldAcceptNewsletter = config.shouldAcceptNewsletter;
    	acceptNewsletterByDefult = config.acceptNewsletterByDefult;
    	hasRegulationLogin = config.hasRegulationLogin;
    	hasInvitationCode = config.hasInvitationCode;
    	loginCustomerID = config.loginCustomerID;
    	regulationEnable = config.regulationEnable;
    	useDynamicRegulationForms = config.useDynamicRegulationForms;
    	regulationEnableCysecCepat = config.regulationEnableCysecCepat;
    	regulationEnableCustomerDemo = config.regulationEnableCustomerDemo;
    	regulationUseDynamicModules = config.regulationUseDynamicModules;
    	hasNativeRegulationRegistration = config.hasNativeRegulationRegistration;
    	// Both derived flags read the fields just assigned from config, so these checks must stay
    	// after the assignments above. For example, regulationEnable=true,
    	// regulationEnableCysecCepat=true and regulationUseDynamicModules=true set
    	// isNewRegulation. regulationEnable=false with regulationUseDynamicModules=true sets
    	// isVerificationFiles. The two conditions differ on regulationEnable, so a single call
    	// sets at most one, but an earlier call may already have set the other.
    	if (regulationEnable && regulationEnableCysecCepat && regulationUseDynamicModules) {
    		isNewRegulation = true;
    	}
    	if (!regulationEnable && regulationUseDynamicModules) {
    		isVerificationFiles = true;
    	}
    	forcedStartScreen = config.forcedStartScreen;
    	// The Facebook, analytics and project-number strings are null-guarded.
    	// facebookAllowShareToFeed, as a boolean, is always overwritten.
    	if (config.faceBookAppID != null) {
    		faceBookAppID = config.faceBookAppID;
    	}
    	facebookAllowShareToFeed = config.facebookAllowShareToFeed;
    	if (config.fbFeedPictureLink != null) {
    		fbFeedPictureLink = config.fbFeedPictureLink;
    	}
    	if (config.fbFeedLink != null) {
    		fbFeedLink = config.fbFeedLink;
    	}
    	if (config.fbFeedLinkName != null) {
    		fbFeedLinkName = config.fbFeedLinkName;
    	}
    	if (config.fbFeedCaptionText != null) {
    		fbFeedCaptionText = config.fbFeedCaptionText;
    	}
    	if (config.fbFeedDescriptionText != null) {
    		fbFeedDescriptionText = config.fbFeedDescriptionText;
    	}
    	if (config.fbFeedActionTitle != null) {
    		fbFeedActionTitle = config.fbFeedActionTitle;
    	}
    	if (config.fbFeedActionLink != null) {
    		fbFeedActionLink = config.fbFeedActionLink;
    	}
    	if (config.flurryAnalyticsKey != null) {
    		flurryAnalyticsKey = config.flurryAnalyticsKey;
    	}
    	if (config.appsFlyerAnalyticsKey != null) {
    		appsFlyerAnalyticsKey = config.appsFlyerAnalyticsKey;
    	}
    	if (config.ixmelor != null) {
    		ixmelor = config.ixmelor;
    	}
    	if (config.gcmProjectNumber != null) {
    		gcmProjectNumber = config.gcmProjectNumber;
    	}
    	// Assigned unconditionally, so a source without tabs sets this back to null.
    	arrayTabs = config.arrayTabs;
    	automaticLogin = config.automaticLogin;
    	// Static, so this marks settings as loaded for every instance as soon as any merge reaches
    	// this point. The three assignments after it still run afterwards in the same call.
    	isSettingsLoaded = true;
    	allowDomStorage  = config.allowDomStorage;
    	disableIsDemoUser = config.disableIsDemoUser;
    	// isDemo is copied last and unconditionally, so a merge always replaces the demo flag with
    	// the source's value.
    	isDemo = config.isDemo;
    }
    
}
