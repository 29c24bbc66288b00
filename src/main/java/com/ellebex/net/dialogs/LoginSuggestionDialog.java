/*
 * Builds a login-required menu dialog whose items depend on configuration: Login, an optional
 * open-account entry, and Cancel. The click listener dispatches by item position, so it reads the
 * captured array's length to know whether index 1 means open account (three items) or Cancel (two
 * items). Login starts LoginActivity for a result unless LoginManager reports the country as
 * blocked. Open account, if RegionCountryValidator allows it, goes either to a configured redirect
 * URL (in-app web view or external browser) or to a native account-opening activity. The caller
 * receives the built dialog and must show it.
 */
package com.ellebex.net.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ellebex.net.CepatOpenAccountActivity;
import com.ellebex.net.LoginActivity;
import com.ellebex.net.MainTabActivity;
import com.ellebex.net.OpenAccountActivity;
import com.ellebex.net.R;
import com.ellebex.net.WebRegistrationActivity;
import com.ellebex.net.account.LoginManager;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.RegionCountryValidator;

public class LoginSuggestionDialog {

	public static AlertDialog createSuggestionLoginDialog(final Activity activity){
		
		CharSequence[] items;
		// The open-account item is offered only when the platform is not MetaTrader and opening
		// accounts is not disabled; in every other case the list has just two items.
		if(!AppConfigAndVars.configData.isMetaTraderPlatform && !AppConfigAndVars.configData.disableOpenAccount){
			
			String openAccountStr;
			// This flag only chooses which language key supplies the open-account label; the
			// item's behaviour is the same either way.
			if(AppConfigAndVars.configData.openedAccountAlternativeTitleKey){
				openAccountStr = LanguageManager.getLanguageStringValue("openAccount");
			}else{
				openAccountStr = LanguageManager.getLanguageStringValue("openAccountTitle");
			}
			
		    items = new CharSequence[]{LanguageManager.getLanguageStringValue("login")
		    		,openAccountStr
		    		,LanguageManager.getLanguageStringValue("cancel")};
		}else{
			items = new CharSequence[]{LanguageManager.getLanguageStringValue("login")
		    		,LanguageManager.getLanguageStringValue("cancel")};
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(LanguageManager.getLanguageStringValue("loginRequiredTitle"));
		// The listener reads this final copy's length to tell what index 1 means, since the item
		// list itself differs between the two configurations.
		final CharSequence[] sequences = items;
		alertDialog.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				
				case 0:
					
					// When the country is blocked, this branch opens no login screen.
					if(!LoginManager.checkIfCoutryBlocked(activity)){

						dialog.dismiss();   
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("fromAppCall", true);
						// The request code lets the calling activity's onActivityResult tell the
						// return from login apart from the open-account flow.
						activity.startActivityForResult(intent, MainTabActivity.LOGIN_ACITVITY_REQUEST_CODE);
					}
					
					
					break;
				case 1:
					dialog.dismiss();
					// With only two items, index 1 is Cancel, so the tap only closes the dialog.
					if(sequences.length==2){
						dialog.dismiss();
					}else if(sequences.length==3){//Handling open Account
						// When the region check refuses, the tap starts nothing further.
						if(RegionCountryValidator.isOpenAccountAllowed(activity)){
							// The redirect is used only when it is enabled and the URL is
							// non-null, non-empty and not the literal text "null". Otherwise the
							// native account-opening screen runs.
							if(AppConfigAndVars.configData.redirect 
									  &&
									  AppConfigAndVars.configData.redirectOpenAccountURL !=null && 
									  !AppConfigAndVars.configData.redirectOpenAccountURL.equals("") &&
									  !AppConfigAndVars.configData.redirectOpenAccountURL.equals("null"))
								{
									final String url;
									
										if(AppConfigAndVars.configData.classicURL){
											url = AppConfigAndVars.configData.redirectOpenAccountURL;
										}else{
											url = AppConfigAndVars.configData.redirectOpenAccountURL;
										}

									// Chooses between loading the URL inside the app, with a
									// slide-up transition, and handing it to whatever app handles
									// ACTION_VIEW.
									if(AppConfigAndVars.configData.internalWebView){
										Intent i = new Intent(activity, WebRegistrationActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.putExtra("url", url);
										activity.startActivity(i);
										activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
									}else{
										Intent i1 = new Intent(Intent.ACTION_VIEW);
										i1.setData(Uri.parse(url));
										activity.startActivity(i1);
									}
									
								}
								else
								{
									// Both native paths pass fromAppCall and use the open-account
									// request code. isNewRegulation picks CepatOpenAccountActivity
									// and also sets the "cepat" extra.
									if(AppConfigAndVars.configData.isNewRegulation){
										Intent intent = new Intent(activity, CepatOpenAccountActivity.class);
										intent.putExtra("cepat", true);
										intent.putExtra("fromAppCall", true);
										activity.startActivityForResult(intent, MainTabActivity.OPEN_ACCOUNT_ACITVITY_REQUEST_CODE);
									}else{
										Intent intent = new Intent(activity, OpenAccountActivity.class);
										intent.putExtra("fromAppCall", true);
										activity.startActivityForResult(intent, MainTabActivity.OPEN_ACCOUNT_ACITVITY_REQUEST_CODE);
									}
									
								}
						}
						
					}
					break;
				// Index 2 exists only in the three-item list, where it is Cancel.
				case 2:
					dialog.dismiss();
					break;
				}				
			}
		});
		return alertDialog.create();
	}
	
}
