/*
 * Loads images into ImageViews: asset images go through the lazy downloader, and the captcha image
 * is fetched by a single shared AsyncTask. Starting a new captcha load cancels the previous task
 * held in a static field, so at most one of those tasks is tracked. The captcha task clears the
 * view, tries up to three downloads through GeneralRestClient.loadImageFromUrl, then sets the
 * bitmap and notifies the callback if the view still exists.
 */
package com.ellebex.net.connection;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.LazyBitmapDownloader;

import java.lang.ref.WeakReference;

public final class ImageAPImanager {

    /**
     * Shared across all callers; each loadCaptchaImage call replaces it after cancelling the task
     * it held.
     */
    protected static CaptchaLoaderAsyncTask captchaLoaderAsyncTask = null;

    /**
     * Use api call for delivier Asset(button) image. Lazy downloader!
     *
     * @param res
     * @param imageView
     * @param assetId
     */
    public static void loadAssetImage(final Resources res, final ImageView imageView, final String assetId) {

        // Cancelling first stops an earlier download for this view from finishing later over the
        // new image. The URL is built by replacing "%d" in the configured template with assetId.
        LazyBitmapDownloader.cancelCurrentDownload(imageView);
        LazyBitmapDownloader.loadImage(res, BaseConnectionManager.prepareUrlForSITErequest((AppConfigAndVars.configData.imagesHost + "/" + AppConfigAndVars.configData.assetsImagesRetina).replace("%d", assetId)), imageView, String.valueOf(assetId), 450);
    }

    /**
     * Use API call download Captcha image asynchonic!
     *
     * @param imageView
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void loadCaptchaImage(final ImageView imageView, final CaptchaLoadedCallback captchaLoadedCallback) {

        if (captchaLoaderAsyncTask != null) {
            // cancel(true) may interrupt the running download thread.
            captchaLoaderAsyncTask.cancel(true);
        }
        captchaLoaderAsyncTask = new CaptchaLoaderAsyncTask(imageView, captchaLoadedCallback);
        final String url = AppConfigAndVars.configData.site_host + "/" + AppConfigAndVars.configData.captchaImage;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            captchaLoaderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, BaseConnectionManager.prepareUrlForSITErequest(url));
        } else {
            captchaLoaderAsyncTask.execute(BaseConnectionManager.prepareUrlForSITErequest(url));
        }

    }

    /**
     * Downloads the CAPTCHA image. When image is loaded
     * show in ImageView.
     */
    static class CaptchaLoaderAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private CaptchaLoadedCallback captchaLoadedCallback;

        public CaptchaLoaderAsyncTask(final ImageView imageView, final CaptchaLoadedCallback captchaLoadedCallback) {
            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.captchaLoadedCallback = captchaLoadedCallback;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before the download and blanks the view, so an old captcha
            // is not shown while the new one loads.
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(final String... params) {
            final int maxTry = 3;
            int numTry = 1;
            Bitmap localBitmap = null;

            // Up to three attempts, stopping at the first non-null bitmap. If all fail, null is
            // returned and the view is left empty.
            while (numTry <= maxTry) {
                localBitmap = GeneralRestClient.loadImageFromUrl(params[0]);
                numTry++;
                if (localBitmap != null) {
                    break;
                }

            }

            return localBitmap;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (isCancelled()) {
                bitmap = null;
                if (captchaLoadedCallback != null) {
                    captchaLoadedCallback.onLoad();
                }
            }

            if (imageViewReference != null) {
                final ImageView imageView = imageViewReference.get();

                // If the view has been garbage collected, nothing is shown and the callback is not
                // called.
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    if (captchaLoadedCallback != null) {
                        captchaLoadedCallback.onLoad();
                    }

                }
            }

        }
    }

    /**
     * Callback when captcha image is loaded.
     */
    public static interface CaptchaLoadedCallback {
        void onLoad();
    }

}
