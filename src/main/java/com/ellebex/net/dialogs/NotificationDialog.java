/*
 * Static helpers that show titled message dialogs through AlertDialogBuilder and report button
 * taps to an optional OnNotificationCloseCallback; one more helper shows a toast for communication
 * errors. The buttons are picked from configuration, or for pending notices from
 * DynamicRegulationActivity.lPhase. Proceed-style buttons call onClose and onOk, dismiss-style
 * buttons call only onClose, and every listener checks for a null callback first. approveRedireact
 * is the shared test of whether a regulation redirect URL is configured. Each method shows its own
 * dialog, so callers need only invoke it.
 */
package com.ellebex.net.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ellebex.net.BaseLoadingDialogActivity;
import com.ellebex.net.DynamicRegulationActivity;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.lang.LanguageManager;

public class NotificationDialog {

	
	/**
	 * Simplest form: a single neutral OK button that only dismisses, with no callback to notify.
	 */
	public static void showNotificationMessageDialog(Context context , String title, String message){
		  
		final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, title, message, -1);
	    
	    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            alertDialogBuilder.dismiss();

	        }
	    };
	    alertDialogBuilder.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), listener);
	    alertDialogBuilder.show();
	}
	
	public static void showNotificationMessageDialog(Context context , String title, String message,final BaseLoadingDialogActivity.OnNotificationCloseCallback callback){
		  
		final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, title, message, -1);
	   
	    // Offers OK and Cancel when a regulation redirect is configured or native regulation
	    // registration is on. Otherwise it shows one neutral OK that reports only onClose.
	    if(approveRedireact() || 
	    		AppConfigAndVars.configData.hasNativeRegulationRegistration){
		    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            alertDialogBuilder.dismiss();
		            // The dialog is dismissed before the callbacks run, and onClose always
		            // precedes onOk. This lets the callback tell OK from Cancel by whether onOk
		            // follows.
		            if(callback!=null){
		            	callback.onClose();
		            	callback.onOk();
		            }
		           
	
		        }
		    };
		    alertDialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("ok"), listener);   
		    
		    final DialogInterface.OnClickListener listener3 = new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialogBuilder.dismiss();
						// Cancel reports only onClose, so the callback never sees onOk for this
						// button.
						if(callback!=null){
			            	callback.onClose();
			            }
						
					}
			};
			alertDialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("cancel"), listener3);
	    }else{
		    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            alertDialogBuilder.dismiss();
		            if(callback!=null){
		            	callback.onClose();
		            }
	
		        }
		    };
		    alertDialogBuilder.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), listener);
	    }
	    alertDialogBuilder.show();
	}
	
	/**
	 * Shows the localized communication-error text as a short toast; no dialog or callback is
	 * involved.
	 */
	public static void showServerErrorNotification(final Context context){
			Toast.makeText(context, LanguageManager.getLanguageStringValue("errorCommunicationProblem"), 
				     Toast.LENGTH_SHORT).show(); 
	}
	
	/**
	 * Returns true only when redirect is enabled and redirectRegulationURL is non-null, non-empty
	 * and not the literal "null". For example, redirect true with an empty URL gives false.
	 */
	public static boolean approveRedireact(){
		return ( AppConfigAndVars.configData.redirect && 
				(AppConfigAndVars.configData.redirectRegulationURL !=null && 
				!AppConfigAndVars.configData.redirectRegulationURL.equals("") &&
				!AppConfigAndVars.configData.redirectRegulationURL.equals("null")));
	}
	
	/**
	 * Chooses buttons from the static DynamicRegulationActivity.lPhase at call time. Phases 1 and
	 * 2 give OK/Cancel, phase 0 gives Personal details/Logout, and any other value gives a single
	 * OK.
	 */
	public static void showNotificationMessageDialogForPending(Context context , String title, String message,final BaseLoadingDialogActivity.OnNotificationCloseCallback callback){
		  
		final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, title, message, -1);
	   
	    if(DynamicRegulationActivity.lPhase == 1 ||
	    		DynamicRegulationActivity.lPhase == 2){
		    
		    
		    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            alertDialogBuilder.dismiss();
		            // In phases 1 and 2, OK reports onClose followed by onOk, while Cancel reports
		            // onClose only.
		            if(callback!=null){
		            	callback.onClose();
		            	callback.onOk();
		            }
	
		        }
		    };
		    
		    alertDialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("ok"), listener);   
		    
		    final DialogInterface.OnClickListener listener3 = new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialogBuilder.dismiss();
						if(callback!=null){
			            	callback.onClose();
			            }
						
					}
			};
			alertDialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("cancel"), listener3);
	    
	    }else if(DynamicRegulationActivity.lPhase == 0){ 
		    
		    
		    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            alertDialogBuilder.dismiss();
		            // Phase 0's positive button reports onClose then onOk.
		            if(callback!=null){
		            	callback.onClose();
		            	callback.onOk();
		            }
		           
	
		        }
		    };
		    
		    alertDialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("personalDetails"), listener);   
		    
		    final DialogInterface.OnClickListener listener3 = new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialogBuilder.dismiss();
						if(callback!=null){
			            	// Both phase-0 buttons call both callback methods; the logout button
			            	// differs only by calling onOk first and onClose second.
			            	callback.onOk();
			            	callback.onClose();
			            }
						
					}
			};
			alertDialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("logout"), listener3);
	    
	    }else{
	    	final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	    		
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                alertDialogBuilder.dismiss();
	                if(callback!=null){
	                	callback.onClose();
	                }

	            }
	        };

	        // Any phase other than 0, 1 or 2 falls here: one neutral OK that reports only onClose.
	        alertDialogBuilder.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), listener);
	    }
	    
	    alertDialogBuilder.show();
	}
}
