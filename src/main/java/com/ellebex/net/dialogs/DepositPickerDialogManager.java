package com.ellebex.net.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.lang.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the configured deposit methods and wallets in one list. The fixed methods are types 1-7
 * (the order of DepositFundsActivity: bank wire, credit card, CashU, credit/debit, Moneybookers,
 * Webmoney, Western Union); a config entry names one by its text key or its number. Wallets follow
 * as types 8, 9, ..., type 8 + i being walletKeys.get(i), a key of configData.wallets.
 */
public class DepositPickerDialogManager {

	public interface DepositTypePickListener {
		void OnDepositTypePick(int type);
	}

	/**
	 * Text keys of the fixed deposit types; index i is type i + 1.
	 */
	private static final String[] DEPOSIT_TYPE_KEYS = {
		LanguageManager.BANK_WIRE_TRANSFER, "creditCard", LanguageManager.CASH_U, "creditAndDebit",
		LanguageManager.MONEY_BOOKERS, LanguageManager.WEB_MONEY, LanguageManager.WESTERN_UNION
	};

	public static List<String> walletKeys = new ArrayList<String>();

	private Context context;
	private DepositTypePickListener listener;

	public DepositPickerDialogManager(Context context) {
		this.context = context;
	}

	public void setOnDepositTypePickListener(DepositTypePickListener listener) {
		this.listener = listener;
	}

	public void showDepositTypesDialog() {
		final List<Integer> types = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();

		if (AppConfigAndVars.configData.depositTypes != null) {
			for (String configured : AppConfigAndVars.configData.depositTypes) {
				int type = depositTypeOf(configured.trim());
				// Unknown entries are skipped. A type named twice, such as "2" and "creditCard",
				// is listed only once.
				if (type != -1 && !types.contains(type)) {
					types.add(type);
					names.add(LanguageManager.getLanguageStringValue(DEPOSIT_TYPE_KEYS[type - 1]));
				}
			}
		}

		// The list is replaced on every show and is static, so a picked type of 8 + i maps back to
		// walletKeys.get(i). With 7 fixed types, wallet 0 is type 8.
		walletKeys = new ArrayList<String>();
		if (AppConfigAndVars.configData.wallets != null) {
			walletKeys.addAll(AppConfigAndVars.configData.wallets.keySet());
		}
		for (int i = 0; i < walletKeys.size(); i++) {
			types.add(DEPOSIT_TYPE_KEYS.length + 1 + i);
			names.add(walletKeys.get(i));
		}

		// When nothing is configured, no dialog appears and the listener is never called.
		if (types.isEmpty()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(LanguageManager.getLanguageStringValue("depositFunds"));
		builder.setItems(names.toArray(new CharSequence[names.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					// types and names are filled in step, so which indexes both.
					listener.OnDepositTypePick(types.get(which));
				}
			}
		});
		builder.setNegativeButton(LanguageManager.getLanguageStringValue("cancel"), null);
		builder.show();
	}

	/**
	 * The type (1-7) a config entry names, or -1 if it names none.
	 */
	private static int depositTypeOf(String configured) {
		for (int i = 0; i < DEPOSIT_TYPE_KEYS.length; i++) {
			// A key matches without regard to case, and a number must be exactly "1" to "7". The
			// caller trims the entry first.
			if (DEPOSIT_TYPE_KEYS[i].equalsIgnoreCase(configured) || String.valueOf(i + 1).equals(configured)) {
				return i + 1;
			}
		}
		return -1;
	}
}
