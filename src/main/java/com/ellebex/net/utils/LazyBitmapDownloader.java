package com.ellebex.net.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.datamng.DataManager;

import java.lang.ref.WeakReference;

/**
 * This class wraps up completing some arbitrary long running work when loading a
 * bitmap to an ImageView. It handles things like using a memory cache,
 * running the work in a background thread and setting a placeholder image.
 */
public class LazyBitmapDownloader {

	/**
	 * Load an image specified by the bitmapKey to the imageView in a background thread.
	 * 
	 * @param resources
	 * @param url
	 * @param imageView
	 * @param bitmapKey
	 * @param fadeAnimatioDurration
	 */
	@TargetApi(11)
	public static void loadImage(Resources resources, String url,
			ImageView imageView, String bitmapKey, int fadeAnimatioDurration) {

		// A cache hit is applied on the calling thread with no task; a miss starts a task only
		// when no task for the same url is already bound to the view.
		Bitmap bitmap = null;

		// With no cache manager every call misses and downloads again.
		if (DataManager.bitmapCacheManager!=null) {
			// Check memory cache
			bitmap = DataManager.bitmapCacheManager
					.getBitmapFromMemCache(bitmapKey);
		}

		if (bitmap != null) {
			if (imageView!=null){
				// Bitmap found in memory cache
				if(fadeAnimatioDurration != 0){
					// We need to do the transition animation from transparent drawable to image
					TransitionDrawable td =
							new TransitionDrawable(new Drawable[] {
									new ColorDrawable(android.R.color.transparent),
									new BitmapDrawable(resources, bitmap)
							});

					// The transition starts from transparent, so the image fades in over
					// fadeAnimatioDurration milliseconds; 0 sets the bitmap directly with no fade.
					imageView.setImageDrawable(td);
					td.startTransition(fadeAnimatioDurration);

				} else {
					imageView.setImageBitmap(bitmap);
				}
			}

		} else if (cancelPotentialDownload(url, imageView)) {

			// The placeholder drawable is what ties the view to this task; getBitmapDownloaderTask
			// reads it back to cancel or to check ownership.
			final BitmapDownloaderTask task = new BitmapDownloaderTask(resources, imageView, bitmapKey, fadeAnimatioDurration);
			final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			if (imageView!=null){
				// Setting the placeholder before the task runs means a later loadImage on the same
				// view finds and cancels this task.
				imageView.setImageDrawable(downloadedDrawable);
			}
			// executeOnExecutor allows parallel downloads; the plain execute path relies on the
			// platform default for older versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						url); //ONLY by API11+
			} else {
				task.execute(url);
			}

		}
	}
	
	
	/**
	 * Load an image specified by the bitmapKey to the imageView in a background thread.
	 * 
	 * @param resources
	 * @param url
	 * @param imageView
	 * @param bitmapKey
	 * @param fadeAnimatioDurration
	 */
	@TargetApi(11)
	public static void loadTextViewImage(Resources resources, String url,
			ImageView imageView, String bitmapKey, int fadeAnimatioDurration) {

		// Same flow as loadImage, with the same parameters and behaviour.
		Bitmap bitmap = null;

		if (DataManager.bitmapCacheManager!=null) {
			// Check memory cache
			bitmap = DataManager.bitmapCacheManager
					.getBitmapFromMemCache(bitmapKey);
		}

		if (bitmap != null) {
			if (imageView!=null){
				// Bitmap found in memory cache
				if(fadeAnimatioDurration != 0){
					// We need to do the transition animation from transparent drawable to image
					TransitionDrawable td =
							new TransitionDrawable(new Drawable[] {
									new ColorDrawable(android.R.color.transparent),
									new BitmapDrawable(resources, bitmap)
							});

					imageView.setImageDrawable(td);
					td.startTransition(fadeAnimatioDurration);

				} else {
					imageView.setImageBitmap(bitmap);
				}
			}

		} else if (cancelPotentialDownload(url, imageView)) {

			final BitmapDownloaderTask task = new BitmapDownloaderTask(resources, imageView, bitmapKey, fadeAnimatioDurration);
			final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			if (imageView!=null){
				imageView.setImageDrawable(downloadedDrawable);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						url); //ONLY by API11+
			} else {
				task.execute(url);
			}

		}
	}

	/**
	 * An AsyncTask is needed to drop the file download to a background thread.
	 * 
	 * The {@link BitmapDownloaderTask} tries to associate the URL that is being
	 * downloaded with the {@link ImageView}. If the {@link ImageView} is reused
	 * for another {@link BitmapDownloaderTask} the old one should be cancelled.
	 * 
	 */
	private static class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * url is never assigned, so cancelPotentialDownload always sees null here and cancels any
		 * bound task rather than keeping it.
		 */
		private String url;
		private Resources resources;
		private String bitmapKey;
		private int fadeAnimatioDurration;
		/**
		 * Held weakly so a pending download does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapDownloaderTask(Resources resources, ImageView imageView, String bitmapKey, int fadeAnimatioDurration) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.bitmapKey = bitmapKey;
			this.resources = resources;
			this.fadeAnimatioDurration = fadeAnimatioDurration;
		}

		@Override
		/**
		 * Actual download method, run in the task thread
		 */
		protected Bitmap doInBackground(String... params) {
			// params comes from the execute() call: params[0] is the url to download from.
			return GeneralRestClient.loadImageFromUrl(params[0]);
		}

		@Override
		/**
		 * Once the image is downloaded, associates it to the imageView
		 */
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task leaves the view untouched.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				final ImageView imageView = imageViewReference.get();
				// If the view now shows another task's placeholder or a different image, this
				// result is dropped, so only the last started download binds regardless of finish
				// order.
				final BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Change bitmap only if this process is still associated with it
				if (this == bitmapDownloaderTask && bitmap!=null) {

					// The bitmap is cached only when it is still wanted by its view.
					if (DataManager.bitmapCacheManager!=null) {
						// Add the bitmap to the memory cache
						DataManager.bitmapCacheManager.addBitmapToMemoryCache(bitmapKey, bitmap);
					}

					if (imageView!=null){
						imageView.setImageBitmap(bitmap);
						if(fadeAnimatioDurration != 0){
							// We need to do the transition animation from transparent drawable to image
							TransitionDrawable td =
									new TransitionDrawable(new Drawable[] {
											new ColorDrawable(android.R.color.transparent),
											new BitmapDrawable(resources, bitmap)
									});

							imageView.setImageDrawable(td);
							td.startTransition(fadeAnimatioDurration);

						} else {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			}
		}
	}

	/**
	 * A fake Drawable that will be attached to the imageView while the download is in progress.
	 * 
	 * Contains a reference to the actual download task, so that a download task can be stopped
	 * if a new binding is required, and makes sure that only the last started download process
	 * can bind its result, independently of the download finish order.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		/**
		 * The task is held weakly; once collected, the view counts as having no download in
		 * progress.
		 */
		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference =
					new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * Returns true if the current download has been canceled or
	 * if there was no download in progress on this image view.
	 * Returns false if the download in progress deals with the same url.
	 * The download is not stopped in that case.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		// Returns true when the caller should start a new download: no task bound, or the bound
		// one was cancelled.
		final BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			final String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				// cancel(true) may interrupt the running download; onPostExecute then discards its
				// result.
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}	

	
	/**
	 * Cancel The download in progress on this image view.
	 */
	public static void cancelCurrentDownload(ImageView imageView) {
		// Only a task whose placeholder is still on the view can be found; a finished task has
		// replaced it with the bitmap.
		final BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {

			bitmapDownloaderTask.cancel(true);
			
		}
	}
	
	
	/**
	 * @param imageView Any imageView
	 * @return Retrieve the currently active download task (if any) associated with this imageView.
	 * null is this is no such task ongoing.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		// A null view, or one showing anything but a DownloadedDrawable, yields null.
		if (imageView!=null){
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				final DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

}
