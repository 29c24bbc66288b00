package com.ellebex.net.lang;

import static com.ellebex.net.config.AppConfigAndVars.configData;
import static com.ellebex.net.utils.mLogger.printError;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellebex.net.BaseLoadingDialogActivity;
import com.ellebex.net.R;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Shows a dialog of the configured languages and switches the UI language, loading it from device
 * storage first and from the server only when nothing usable is stored.
 */
public class LanguagePicker
{
	private Context context;
	private ArrayList<LangListItem> langItems = new ArrayList<LangListItem>();
	private AlertDialog mAlertDialog;
	private LangugaeCallbacks callbacks;
	private LoadingCustomDialog customDialog;
	private FlagsImageIndexer imageIndexer;

	/**
	 * LanguagePicker constructor
	 * 
	 * @param _context
	 *            <p>
	 *            MUST be Activity context
	 * @param mCallbacks
	 *            {@link LangugaeCallbacks}
	 */
	public LanguagePicker(Context _context, LangugaeCallbacks mCallbacks)
	{
		callbacks=mCallbacks;
		context=_context;
		imageIndexer = new FlagsImageIndexer();
		// The loading dialog is built once here and only shown or dismissed later, so its text
		// comes from the language active when the picker is created.
		customDialog = BaseLoadingDialogActivity.createLocalLoadingDialogInstance(_context, LanguageManager.getLanguageStringValue("loadingLanguage"), false);
		customDialog.setCancelable(false);
		customDialog.setText(LanguageManager.getLanguageStringValue("loadingLanguage"));
	}
	
	/**
	 * Start the language picker
	 */
	public void startLanguagePicker()
	{
		// The dialog and its item list are built only on the first call; languages added to the
		// config afterwards do not appear until a new picker is created.
		if(mAlertDialog==null)
		{
			Set<String> set = configData.localizationsLanguages.keySet();
			final Iterator<String> it=set.iterator();
			langItems.clear();
			String str;
			while(it.hasNext())
			{
				
				str=it.next();
				// Locales whose display name is null or empty are left out of the list entirely.
				if(configData.localizationsLanguages.get(str)==null || configData.localizationsLanguages.get(str).equals(""))	
					continue;
				else
					langItems.add(new LangListItem(str, configData.localizationsLanguages.get(str),imageIndexer.getLanguageFlagImageResource(str)));
			}
			
			// The row view is restyled on every getView call because recycled views may carry
			// another row's drawable and text.
			ListAdapter adapter = new ArrayAdapter<LangListItem>(context,android.R.layout.select_dialog_item,android.R.id.text1,langItems)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					View v=super.getView(position, convertView, parent);
					TextView tv=(TextView)v.findViewById(android.R.id.text1);
					tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
					tv.setCompoundDrawablesWithIntrinsicBounds(langItems.get(position).iconRes, 0, 0, 0);
					tv.setText(langItems.get(position).value);
					
					//Add margin between image and text (support various screen densities)
					int dp10 = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
					tv.setCompoundDrawablePadding(dp10);
	    
					return v;
				}
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(LanguageManager.getLanguageStringValue("pickLanguage"));
			builder.setAdapter( adapter, new DialogInterface.OnClickListener()
		    {
		        public void onClick( DialogInterface dialog, int item )
		        {
		        	// The click index matches langItems because the adapter was built over that
		        	// same list.
		        	String currentlyPickedLangLocale=langItems.get(item).key;
		        	// Records whether the pick equals the current locale so other code can skip
		        	// reloading.
		        	if(LanguageManager.isSameLocal(currentlyPickedLangLocale))	// Nothing to do if they are already same Languages
		        		ValuesAndPreferencesManager.saveIfTheySamelang(true);
		        	else
		        	{
		        		ValuesAndPreferencesManager.saveIfTheySamelang(false);
			        	//Tring to get language from device and not from the server
			        	LanguageObj mLanguageObj=DeviceStorageManager.getLanguageFromInternalStorage(context, currentlyPickedLangLocale);
			        	// A stored language with an empty dictionary counts as missing and forces
			        	// a server load.
			        	if(mLanguageObj==null || mLanguageObj.isDictionaryEmpty())	// Could'nt find language in the device so we will try getting it from the server
			        	{
			        		loadLanguageFromServer(currentlyPickedLangLocale);
			        	}
			        	else
			        	{
			        		LanguageManager.setNewLanguage(mLanguageObj);
			        		ValuesAndPreferencesManager.saveUILanguage(mLanguageObj.getLanguageLocale());
			        		if(callbacks!=null)
			        			callbacks.onLanuageSelected(imageIndexer.getLanguageFlagImageResource(currentlyPickedLangLocale), configData.localizationsLanguages.get(currentlyPickedLangLocale));
			        	}
		        	}
		            // Dismissed on every path, including while a server load is still running
		            // behind the loading dialog.
		            mAlertDialog.dismiss();
		        }
		    });
			mAlertDialog=builder.create();
		}
		// Avoids showing the same dialog twice; the title is reset so it follows the current
		// language.
		if(!mAlertDialog.isShowing())
		{
			mAlertDialog.setTitle(LanguageManager.getLanguageStringValue("pickLanguage"));
			mAlertDialog.show();
		}
	}// End Method

	/**
	 * Get the current language string name. Format example [English]
	 * 
	 * @return English' string name
	 */
	public String getCurrentLanguageStringName()
	{
		// Falls back to "English" when no localizations are configured or the current locale has
		// no entry.
		String val="English";
		if(isLocalizationAvailable())
			if(configData.localizationsLanguages.containsKey(LanguageManager.getCurrentLanguageLocal()))
				val=configData.localizationsLanguages.get(LanguageManager.getCurrentLanguageLocal());
		return val;
	}// End Method

	/**
	 * Return Flag Resource that can be use with ImageSlwitch ("R.drawable.uk"...). Example:
	 * imageViewName.setImageResource(getCurrentLanguageImageResource());
	 */
	public int getCurrentLanguageImageResource()
	{
        return imageIndexer.getLanguageFlagImageResource(LanguageManager.getCurrentLanguageLocal());
	}// End Method

	/**
	 * @return true if lanugaes ations downloaded (doesen't matter if the localazation file was downloaded successfuly or not). return false if config not downloaded yet.
	 **/
	public boolean isLocalizationAvailable()
	{
		// True only when the config holds at least one language entry.
		if (!(configData.localizationsLanguages == null || configData.localizationsLanguages.isEmpty()))
				return true;
		return false;
	}// End Method
	
//####################################	Private Methods	 ####################################################
	/**
	 * Load the language from the server
	 * @param locale
	 */
	private void loadLanguageFromServer(final String locale)
	{
		// The loading dialog stays up until one of the completion branches dismisses it.
		if(customDialog!=null)
			customDialog.show();
		
		GeneralAPIManager apiManager = new GeneralAPIManager(context);
		apiManager.getLanguage(locale, new GeneralRestClient.DoneCallback()
		{
			@Override
			public void onDone(final RestResponse result)
			{
				// An invalid response dismisses the loading dialog and is reported as a loading
				// error.
				final Runnable loadingError = new Runnable() 
				{
					@Override
					public void run()
					{
						if(!((Activity)context).isFinishing())
						{
							try
							{
								if(customDialog != null && customDialog.isShowing())
									customDialog.dismiss();
							}
							catch(Exception e)
							{
								printError("Loading Dialog");
							}
						}
						if(callbacks!=null)
							callbacks.onLanuageLoadingError();
					}
				};
				if(result.isValidResponse())
				{
					if(result.getResponseString()!=null)
					{
						// Parsing runs in the response callback, before the runnable below.
						final LanguageObj languageObj = GeneralDataParser.parseLanguage(result.getResponseString(),locale);
						
						// run() is called directly, so this body executes on the calling thread,
						// not on a new one.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								if(languageObj==null || languageObj.isDictionaryEmpty())		//Couldn't parse Language
								{
									if(callbacks!=null)
										callbacks.onLanuageLoadingError();
								}
								else
								{
									// The language is applied, remembered as the UI language and
									// cached on the device so the next pick of this locale skips
									// the server.
									LanguageManager.setNewLanguage(languageObj);
									ValuesAndPreferencesManager.saveUILanguage(languageObj.getLanguageLocale());
									DeviceStorageManager.saveLanguageToInternalStorage(context, languageObj);
								}


								//Run on UI Thread, add to UI Thread Queue
								((Activity)context).runOnUiThread(new Runnable() 
								{
									@Override
									public void run()
									{
										// Dismissing a dialog of a finishing Activity can throw,
										// so it is skipped then and otherwise guarded.
										if(!((Activity)context).isFinishing())
										{
											try
											{
												if(customDialog != null && customDialog.isShowing())
													customDialog.dismiss();
											}
											catch(Exception e)
											{
												printError("Loading Dialog");
											}
										}
										// Runs after a parse failure too when languageObj is
										// non-null but empty, so onLanuageSelected may follow
										// onLanuageLoadingError.
										if(callbacks!=null && languageObj!=null)
											callbacks.onLanuageSelected(imageIndexer.getLanguageFlagImageResource(languageObj.getLanguageLocale()), configData.localizationsLanguages.get(languageObj.getLanguageLocale()));
									}
								});
							}
						}).run();
					}
					else 
					{
						// A valid response without a body is reported as a loading error.
						((Activity)context).runOnUiThread(loadingError);
					}
				}
				else
				{
					((Activity)context).runOnUiThread(loadingError);
				}
			}
		});
	}// End method
	
    
//  ############################	Inner Classes	###################################
    
    class FlagsImageIndexer
    {
    	/**
    	 * Maps a locale code to a flag drawable; several codes may share one flag.
    	 */
    	private HashMap<String, Integer> map;
    	
    	public FlagsImageIndexer()
    	{
    		Init();
    	}
    	
    	/**
    	 * Init the locales to images HashMap
    	 */
    	private void Init()
        {
        	map = new HashMap<String, Integer>();
        	map.put("ar", R.drawable.ar);
        	map.put("sq", R.drawable.al);
        	map.put("br", R.drawable.br);
        	map.put("bg", R.drawable.bg);
        	map.put("cn", R.drawable.cn);
        	map.put("cz", R.drawable.cz);
        	map.put("da", R.drawable.da);
        	map.put("de", R.drawable.de);
        	map.put("es", R.drawable.es);
        	map.put("fi", R.drawable.fi);
        	map.put("fr", R.drawable.fr);
        	map.put("el", R.drawable.el);	// Greek
        	map.put("he", R.drawable.he);
        	map.put("hi", R.drawable.hi);
        	map.put("hu", R.drawable.hu);
        	map.put("id", R.drawable.id);
        	map.put("ig", R.drawable.ig);
        	map.put("in", R.drawable.in);
        	map.put("it", R.drawable.it);
        	map.put("jp", R.drawable.jp);
        	map.put("ja", R.drawable.jp); 		//Japanese
        	map.put("km", R.drawable.km);
        	map.put("ko", R.drawable.ko);
        	map.put("lt", R.drawable.lt);
        	map.put("lv", R.drawable.lv);
        	map.put("mk", R.drawable.mk);	// Macedonia
        	map.put("mn", R.drawable.mn);
        	map.put("my", R.drawable.my);
        	map.put("nl", R.drawable.nl);
        	map.put("no", R.drawable.no);
        	map.put("pl", R.drawable.pl);
        	map.put("pt", R.drawable.pt);
        	map.put("ro", R.drawable.ro);
        	map.put("ru", R.drawable.ru);
        	map.put("sr", R.drawable.sr);
        	map.put("sv", R.drawable.sv);
        	map.put("te", R.drawable.te); 		 // Telugu - India
        	map.put("th", R.drawable.th);
        	map.put("tr", R.drawable.tr);
        	map.put("tw", R.drawable.tw);
        	map.put("ua", R.drawable.ua);
        	map.put("uk", R.drawable.uk); 		// Great Britain
        	map.put("en", R.drawable.uk); 		// England
        	map.put("vi", R.drawable.vi);
        	map.put("zh", R.drawable.zh); 		//Chinese
        }//End Method
    	
    	/**
    	 * Get Flag image resource by it's language locale
    	 * @param locale (ISO 639-1 code, e.g. "en, fr, de, ar, ko, zh, ja").
    	 */
    	public int getLanguageFlagImageResource(String locale)
    	{
    		int res;
    		// Unknown or null locales get the "en" flag, so "en" must stay in the map or unboxing
    		// a null throws.
    		if(map.get(locale)==null)
    			res=map.get("en");// Return English
    		else
    			res=map.get(locale);
			return res;
    	}// End Method
        
    }
    
    /**
     * Results of a language change; both callbacks may be skipped when the picker was given null.
     */
    public interface LangugaeCallbacks
    {
    	/**
    	 * Get's called if An error occured while loading the new language
    	 */
    	void onLanuageLoadingError();
		
    	/**
    	 * called when user selected lang that's successfully loaded from server /device storage
    	 * @param flagImageResource
    	 * @param localString
    	 */
		 void onLanuageSelected(int flagImageResource,String localString);
    }    
    
}
