/*
 * Base for plain activities that share one loading dialog, styled from configured colors and
 * shown, retitled or dismissed through the helpers here. onResume calls the abstract text hook
 * every time and starts the Facebook app logger only when the configured app id equals the app_id
 * resource. It also supplies session-key helpers and a check for an open-account redirect.
 */
package com.ellebex.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

public abstract class BaseLoadingDialogActivity extends Activity
{

    /**
     * Callback pair for a notification dialog being closed or confirmed.
     */
    public static interface OnNotificationCloseCallback
    {

        void onClose();

        void onOk();
    }

    /**
     * Created on first show and reused, so repeated show calls update the same dialog instead of
     * stacking new ones.
     */
    private LoadingCustomDialog customDialog;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so a subclass must have its views ready by the end of onCreate.
        initiateViewsWithProperTextLanguage();
	if (AppConfigAndVars.configData.faceBookAppID != null && AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id)))
	{
	    FaceBookManager.activateFBAppLogger(this);
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    abstract void initiateViewsWithProperTextLanguage();

    public void showLoadingDialog(String text, boolean isCancelable)
    {
	if (customDialog == null)
	{
	    // Color.parseColor throws IllegalArgumentException if a configured color string is
	    // malformed.
	    customDialog = new LoadingCustomDialog(this, Color.parseColor(AppConfigAndVars.configData.loadingTextColor),
		    R.drawable.loading_dialog_icon, Color.parseColor(AppConfigAndVars.configData.loadingBGColor));
	}

	customDialog.setCancelable(isCancelable);
	customDialog.setText(text);
	if (!customDialog.isShowing())
	{
	    customDialog.show();
	}
    }

    public void showLoadingDialog(int res_id, boolean isCancelable)
    {
	if (customDialog == null)
	{
	    customDialog = new LoadingCustomDialog(this, Color.parseColor(AppConfigAndVars.configData.loadingTextColor),
		    R.drawable.loading_dialog_icon, Color.parseColor(AppConfigAndVars.configData.loadingBGColor));
	}

	customDialog.setCancelable(isCancelable);
	// Passing -1 keeps the dialog's current text.
	if (res_id != -1)
	{
	    customDialog.setText(res_id);
	}
	if (!customDialog.isShowing())
	{
	    customDialog.show();
	}
    }

    public void removeLoadingDialog()
    {
	// Nothing is done while finishing; any exception from dismiss is logged and swallowed.
	if (!isFinishing())
	{
	    try
	    {
		if (customDialog != null && customDialog.isShowing())
		{
		    customDialog.dismiss();
		}
	    }
	    catch (Exception e)
	    {
		mLogger.printError("Loading Dialog");
	    }

	}
    }

    /**
     * Builds a separate dialog that customDialog does not track, so the caller must show and
     * dismiss it; despite its name, res_id is the text itself.
     */
    public static LoadingCustomDialog createLocalLoadingDialogInstance(Context context, String res_id,
	    boolean isCancelable)
    {
	LoadingCustomDialog customDialog = new LoadingCustomDialog(context,
		Color.parseColor(AppConfigAndVars.configData.loadingTextColor), R.drawable.loading_dialog_icon,
		Color.parseColor(AppConfigAndVars.configData.loadingBGColor));

	customDialog.setCancelable(isCancelable);
	customDialog.setText(res_id);

	return customDialog;
    }

    public void setNewTextToLoadingDialog(String res)
    {
	// Does nothing until a show call has created the dialog.
	if (customDialog != null)
	{
	    customDialog.setText(res);
	    if (!customDialog.isShowing())
	    {
		customDialog.show();
	    }
	}
    }

    protected void returnToLogin()
    {
    }

    protected String getSession()
    {
	// Returns the stored key, or a newly made one when none is stored; this method stores nothing.
	return ValuesAndPreferencesManager.getSessionKey() == null ? AccountAPIManager.makeSessionKey()
		: ValuesAndPreferencesManager.getSessionKey();
    }

    protected String getNewSession()
    {
	return AccountAPIManager.makeSessionKey();
    }

    protected boolean hasOpenAccountRedirect()
    {

	// Needs redirect on and a URL that is neither null, empty, nor the literal text "null".
	return AppConfigAndVars.configData.redirect
		&& AppConfigAndVars.configData.redirectOpenAccountURL != null
		&& !AppConfigAndVars.configData.redirectOpenAccountURL.equals("")
		&& !AppConfigAndVars.configData.redirectOpenAccountURL.equals("null");
    }
}
