/*
 * Gives FragmentActivity subclasses the same lazily created, single loading dialog and resume-time
 * language and Facebook logger setup as the plain base activity. It adds helpers for a one-button
 * alert and a short server-error toast. Subclasses call showLoadingDialog before a request and
 * removeLoadingDialog when it finishes; both work on the one shared dialog instance.
 */
package com.ellebex.net;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.mLogger;

public abstract class BaseLoadingDialogFragmentActivity extends FragmentActivity {

    /**
     * Created on the first show call and reused afterwards; stays null until then, which the
     * removal method tolerates.
     */
    private LoadingCustomDialog customDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so subclass views must be bound in onCreate before this runs.
        initiateViewsWithProperTextLanguage();

        if (AppConfigAndVars.configData.faceBookAppID != null && AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id))){
            FaceBookManager.activateFBAppLogger(this);
        }
    }

    abstract void initiateViewsWithProperTextLanguage();

    public void showLoadingDialog(String text, boolean isCancelable) {
        if (customDialog == null) {
            // Color.parseColor throws IllegalArgumentException if a configured color string is
            // malformed.
            customDialog = new LoadingCustomDialog(this, Color.parseColor(AppConfigAndVars.configData.loadingTextColor),
                    R.drawable.loading_dialog_icon, Color.parseColor(AppConfigAndVars.configData.loadingBGColor));
        }

        customDialog.setCancelable(isCancelable);
        customDialog.setText(text);
        if (!customDialog.isShowing()) {
            customDialog.show();
        }
    }

    public void showLoadingDialog(int res_id, boolean isCancelable) {
        if (customDialog == null) {
            customDialog = new LoadingCustomDialog(this, Color.parseColor(AppConfigAndVars.configData.loadingTextColor),
                    R.drawable.loading_dialog_icon, Color.parseColor(AppConfigAndVars.configData.loadingBGColor));
        }

        customDialog.setCancelable(isCancelable);
        // Every res_id is passed to setText; this overload has no -1 value that keeps the old
        // text.
        customDialog.setText(res_id);

        if (!customDialog.isShowing()) {
            customDialog.show();
        }
    }

    public void showNotificationMessageDialog(Context context, String title, String text){
        // Builds an alert on the given context with a single localized OK button that dismisses
        // the builder.
        final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, title, text, -1);
        alertDialogBuilder.setNeutralButton(LanguageManager.getLanguageStringValue("ok"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogBuilder.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    public void showServerErrorNotification(Context context){
        // Short toast with the localized communication-problem text, shown on the given context
        // rather than necessarily this activity.
        Toast.makeText(context, LanguageManager.getLanguageStringValue("errorCommunicationProblem"), Toast.LENGTH_SHORT).show();
    }

    public void showRegulationErrorNotification(Context context, String title, String text){
        // Behaves the same as showNotificationMessageDialog: a single localized OK button that
        // dismisses the alert.
        final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, title, text, -1);
        alertDialogBuilder.setNeutralButton(LanguageManager.getLanguageStringValue("ok"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogBuilder.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    public void removeLoadingDialog()
    {
	// Skipped while the activity is finishing; exceptions from dismiss are logged and swallowed.
	if (!this.isFinishing())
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
     * Empty here; subclasses override it to send the user back to login.
     */
    protected void returnToLogin()
    {
    }
}
