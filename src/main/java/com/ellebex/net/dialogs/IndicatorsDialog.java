package com.ellebex.net.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ellebex.net.interfaces.IOnIndicatorListener;
import com.ellebex.net.lang.LanguageManager;

/**
 * Chooser of the candle-graph indicators (those AssetCandleGraphData computes: SMA over 20
 * candles, EMA over 50, Bollinger bands, RSI, ATR). Each check or uncheck is reported to the
 * listener with the indicator's text key (LanguageManager.INDICATORS_*) as its name. The checks
 * live here between shows; the list is built anew on each show().
 */
public class IndicatorsDialog {

	private static final String[] INDICATORS = {
		LanguageManager.INDICATORS_SMA_SHORT, LanguageManager.INDICATORS_EMA,
		LanguageManager.INDICATORS_BOLLINGER_BANDS, LanguageManager.INDICATORS_RSI,
		LanguageManager.INDICATORS_ATR
	};

	private Context context;
	private IOnIndicatorListener listener;
	private boolean[] checked = new boolean[INDICATORS.length];
	private boolean removedByRefresh = false;
	private AlertDialog dialog;

	public IndicatorsDialog(Context context, IOnIndicatorListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void show() {
		String[] titles = new String[INDICATORS.length];
		for (int i = 0; i < INDICATORS.length; i++) {
			titles[i] = LanguageManager.getLanguageStringValue(INDICATORS[i]);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(LanguageManager.getLanguageStringValue(LanguageManager.INDICATORS));
		// The dialog gets a copy. checked changes only through onClick and removeAllChecks, never
		// through the dialog's own array.
		builder.setMultiChoiceItems(titles, checked.clone(), new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface d, int which, boolean isChecked) {
				checked[which] = isChecked;
				// a new check belongs to no earlier refresh
				removedByRefresh = false;
				if (listener != null) {
					listener.onIndicatorChecked(INDICATORS[which], isChecked);
				}
			}
		});
		builder.setPositiveButton(LanguageManager.getLanguageStringValue("ok"), null);
		// Kept so removeAllChecks can untick rows while the dialog is showing.
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Clears every check when the graph is refreshed, reporting each active indicator as removed so
	 * its series leaves the graph. Until setRemovedByRefresh(false) ends that refresh, further
	 * calls report nothing again.
	 */
	public void removeAllChecks() {
		for (int i = 0; i < INDICATORS.length; i++) {
			if (checked[i]) {
				checked[i] = false;
				if (dialog != null && dialog.isShowing()) {
					// Only a visible list is updated. The next show() reads checked anyway.
					dialog.getListView().setItemChecked(i, false);
				}
				// Removals are reported once per refresh. A new check (onClick) or
				// setRemovedByRefresh(false) allows them again.
				if (!removedByRefresh && listener != null) {
					listener.onIndicatorChecked(INDICATORS[i], false);
				}
			}
		}
		// Set even when nothing was checked, so the refresh counts as started.
		removedByRefresh = true;
	}

	public void setRemovedByRefresh(boolean removedByRefresh) {
		this.removedByRefresh = removedByRefresh;
	}
}
