package com.ellebex.net.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * This class includes/provides utility functions<br>
 * e.g. <br>
 * 1) Handlers definitions which can be used to post executions
 *    to the thread that created them. <br>
 * 2) Listeners definitions which should be used in the case of callbacks.<br>
 * 3) Some helper functions such as pxFromDp.<br>
 */
public final class UtilityFunctions {

	/**
	 * Helper function which calculates the conversion between dp to the corresponding px.<br>
	 * Usefull when dynamic(in runtime) layout resizing needed.
	 *  
	 * @param context
	 * @param dp
	 * @return pixel size
	 */
	public static int pxFromDp(Context context, float dp) {
		// Truncates toward zero: 10dp at density 1.5 gives 15, 3dp at 1.5 gives 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}


	/**
	 * Helper Handler class bound to the looper of the thread that creates it.
	 */
	public static class GeneralHandler extends Handler {
		/**
		 * Empty on purpose; the handler is used only through post, which runs Runnables without
		 * reaching handleMessage.
		 */
		@Override
		public void handleMessage(Message msg) {
		}
	}


	/**
	 *  Callback listener to get callbacks for executions
	 */
	public	interface ExecutionCallback {
		void onExecute(boolean success);
	}

}
