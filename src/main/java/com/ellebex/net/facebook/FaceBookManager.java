/*
 * Wraps the Facebook SDK in static helpers that an Android activity calls during its lifecycle: it
 * logs app events, shares a link post, sends app invites, reads the current access token, logs
 * out, and keeps the user's Facebook id and nickname in shared preferences. Logging, sharing,
 * activity results, saved state and logout are gated on isAppUseFaceBook, so they do nothing when
 * the config has no Facebook app id. One CallbackManager from getcallback is shared by all of
 * them: the share and invite dialogs register on it, and onActivityResult feeds results back to
 * it. The event logger is created lazily in onResume, so the event helpers stay silent until
 * onResume has run.
 */
package com.ellebex.net.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.mLogger;

import java.util.Arrays;
import java.util.List;

public final class FaceBookManager {

    private static String id = "error";

    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions", "email");

    /**
     * Read permissions handed out through getReadPermisions.
     */
    private static final List<String> readPremissions = Arrays.asList("user_status", "email");

    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * Written into the saved instance state by onSaveInstanceState under PENDING_PUBLISH_KEY.
     */
    private static boolean pendingPublishReauthorization = false;

    /**
     * Created once in onResume; sendEventFacbook and sendEventFacebookCreditCard drop events while
     * it is still null.
     */
    private static AppEventsLogger logger = null;

    /**
     * Name of the private shared-preferences file that holds the user id and nickname; the two
     * keys below are its entries, and clearUserFaceBookLoginDetails wipes the whole file.
     */
    private final static String USER_FB_DETAILS_SETTINGS_KEY = "user_fb_details";
    private final static String USER_ID_SETTING_KEY = "user_id";
    private final static String USER_NAME_SETTING_KEY = "user_name";

    private static ShareDialog shareDialog;
    private static AppInviteDialog appInviteDialog;

    /**
     * Created lazily by getFacebookToken and stopped in onDestroy when Facebook is configured.
     */
    private static AccessTokenTracker accessTokenTracker = null;



    public static String getFID() {
        return id;
    }

    public static List<String> getReadPermisions() {
        return readPremissions;
    }

    public static final int facbookResultCode = 0xface;

    public FaceBookManager() {}


    /**
     * Reports an app activation to Facebook analytics under the configured app id; does nothing
     * when no id is set.
     */
    public static void activateFBAppLogger(Context ctx) {
        if (isAppUseFaceBook()) {
            AppEventsLogger.activateApp(ctx, AppConfigAndVars.configData.faceBookAppID);
        }
    }

    public static void onDestroy() {
        if (isAppUseFaceBook()) {
            if(accessTokenTracker != null)
                accessTokenTracker.stopTracking();
        }
    }

    /**
     * onResume calls this on every resume, before it creates the logger, so the SDK is initialised
     * first.
     */
    public static void initializeSdk(Activity activity) {
        FacebookSdk.sdkInitialize(activity);
    }

    public static void onResume(Activity  activity) {
         initializeSdk(activity);
        if (isAppUseFaceBook()) {
            // The null check keeps one logger for the process, so later resumes, even from other
            // activities, reuse the logger built from the first one.
            if (logger == null)
                logger = AppEventsLogger.newLogger(activity);
        }
    }


    public static void onPause() {
    }

    public static void onStop() {
    }

 static CallbackManager callbackManager = null;
    /**
     * Lazily creates the single CallbackManager; call it before a login, share or invite so the
     * dialogs register on a live instance and onActivityResult has a target.
     */
    public static CallbackManager getcallback() {
        if (callbackManager==null){
            callbackManager =    CallbackManager.Factory.create();
        }
        return callbackManager;
    }
    /**
     * Receives the host activity's onActivityResult; the shared callbackManager routes the result
     * to the share, invite or login callback that registered on it.
     */
    public static  void onActivityResult(int requestCode, int resultCode, Intent data ){
        if (isAppUseFaceBook()) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the pending-reauthorization flag so the host can read it back from the restored
     * bundle under the same key.
     */
    public static void onSaveInstanceState(Bundle outState) {
        if (isAppUseFaceBook()) {
            outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
        }
    }

    /**
     * Builds a new ShareDialog on each call, registers logging callbacks on the shared
     * callbackManager, and shows a link post built from the wall object; the outcome only reaches
     * these callbacks if the activity forwards onActivityResult here.
     */
    public static void publishToFeedWithWebDialog(Activity  activity ,FaceBookWallObject wallObject) {
        if (isAppUseFaceBook()) {
            shareDialog = new ShareDialog(activity);

            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    mLogger.printInfo("Facebook Shared post");
                }

                @Override
                public void onCancel() {
                    mLogger.printInfo("Facebook Share cancel ");
                }

                @Override
                public void onError(FacebookException error) {
                    mLogger.printError("Facebook Share error " + error.toString());
                }


            });

            // Title, description, link and image all come straight from the wall object's getters.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(wallObject.getName())
                    .setContentDescription(wallObject.getDescription())
                    .setContentUrl(Uri.parse(wallObject.getLink()))
                    .setImageUrl(Uri.parse(wallObject.getPicture()))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * Facebook counts as enabled only when the config holds a non-null app id.
     */
    public static boolean isAppUseFaceBook() {
        return (AppConfigAndVars.configData.faceBookAppID != null);
    }

    // Facebook - Save user id/nick name for future use in app
    public static void saveUserFaceBookLoginDetails(Context ctx,String userID,String userNickName) {
        // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so the values are stored by
        // the time this returns.
        SharedPreferences settings = ctx.getSharedPreferences(USER_FB_DETAILS_SETTINGS_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_ID_SETTING_KEY, userID);
        editor.putString(USER_NAME_SETTING_KEY, userNickName);
        editor.commit();
    }

    public static String getUserID(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(USER_FB_DETAILS_SETTINGS_KEY, 0);
        // Returns null when no id has been saved or after clearUserFaceBookLoginDetails.
        return settings.getString(USER_ID_SETTING_KEY, null);
    }

    public static String getUserNickName(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(USER_FB_DETAILS_SETTINGS_KEY, 0);
        return settings.getString(USER_NAME_SETTING_KEY, null);
    }

    public static void clearUserFaceBookLoginDetails(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(USER_FB_DETAILS_SETTINGS_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        // clear removes every entry in the file, so the id and nickname go together.
        editor.clear();
        editor.commit();
    }

    /**
     * Logs only when onResume has created the logger and an app id is configured; a null name is
     * reported as an error instead of being sent.
     */
    public static void sendEventFacbook(String eventName) {
        if (logger != null) {
            if (isAppUseFaceBook()) {
                if (eventName != null)
                    logger.logEvent(eventName);
                else
                    mLogger.printError("facbook eventName is empty");
            }
        }
    }


    /**
     * Sends the standard add-to-cart event with the credit amount as the value to sum, under the
     * same logger and app-id conditions as sendEventFacbook.
     */
    public static void sendEventFacebookCreditCard(Double credit){
        if (logger != null) {
            if (isAppUseFaceBook()) {
                logger.logEvent("fb_mobile_add_to_cart",credit);
            }
        }
    }

    /**
     * Creates the token tracker once and keeps it in the static field that onDestroy stops; the
     * returned string comes from the SDK's current access token.
     */
    public static String getFacebookToken() {
        if(accessTokenTracker == null)
            accessTokenTracker  = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(
                        AccessToken oldAccessToken,
                        AccessToken currentAccessToken) {
                }
            };

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        return accessToken.getToken();


    }

    /**
     * Logs out through LoginManager only when Facebook is configured and a current token exists;
     * in the other case, or if logOut throws a FacebookException, it just logs "No facebook
     * session".
     */
    public static void closeSession( ) {

                if (isAppUseFaceBook() && AccessToken.getCurrentAccessToken()!=null) {
                    try {
                        LoginManager.getInstance().logOut();
                    } catch (FacebookException e) {
                        mLogger.printError("No facebook session");
                    }
                } else {
                    mLogger.printError("No facebook session");
                }
    }

    /**
     * Shows an app invite that uses the configured app-link and preview-image URLs, with its
     * logging callback registered on the shared callbackManager.
     */
    public static void inviteFromFacebook(Activity activity) {

        FacebookCallback<AppInviteDialog.Result> appInviteCallback = new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                mLogger.printInfo("Facebook Invite send");
            }

            @Override
            public void onCancel() {
                mLogger.printInfo("Facebook Invite canceled");
            }

            @Override
            public void onError(FacebookException error) {
                mLogger.printError("Facebook Invite Error: " + error.toString());
            }
        };

        appInviteDialog = new AppInviteDialog(activity);
        appInviteDialog.registerCallback(callbackManager, appInviteCallback);

        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(AppConfigAndVars.configData.fbFeedActionLink)
                .setPreviewImageUrl(AppConfigAndVars.configData.fbFeedPictureLink)
                .build();

        // When the invite dialog cannot be shown on this device, the invite is skipped and only a
        // log line is written.
        if (AppInviteDialog.canShow()) {
            appInviteDialog.show(content);
        } else {
            mLogger.printInfo("Facebook Invite dilog not show: min version API14");
        }
    }

}
