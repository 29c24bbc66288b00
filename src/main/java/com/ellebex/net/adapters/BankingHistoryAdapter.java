/*
 * Feeds a list view with one row per banking history record, each with a summary and a collapsible
 * detail section. getView binds a record to a recycled row through a Holder, and
 * openOrCloseExpandedView flips the record's isExpandedRowView flag while prevOpenedRow tracks the
 * open row. For withdrawals the row also gets a cancel control whose click either shows the stored
 * cancel reason or calls cancelWithdrawal. On success cancelWithdrawal marks the record canceled
 * and sends four analytics events. An optional IOnLoading listener is told when a cancel request
 * starts and when its callback ends.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.DepositAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.BankingHistoryData;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.interfaces.IOnLoading;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.utils.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BankingHistoryAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<BankingHistoryData> mBankingHistoryData = new ArrayList<BankingHistoryData>();
	private IOnLoading mOnLoading;
	
	/**
	 * Localized labels are looked up once, when the adapter is created, and reused for every row.
	 */
	private String mMethod = LanguageManager.getLanguageStringValue("Method");
	private String mDeposit = LanguageManager.getLanguageStringValue("deposit");
	private String mWithdrawal = LanguageManager.getLanguageStringValue("BankingHistoryWithdrawal");
	private String mStatus = LanguageManager.getLanguageStringValue("status");
	private String mTransactionID = LanguageManager.getLanguageStringValue("TransactionId");
	private String Amount = LanguageManager.getLanguageStringValue("Amount");
	private String transactionType = LanguageManager.getLanguageStringValue("TransactionType");
	private String cardType = LanguageManager.getLanguageStringValue("Cardtype");
	private String cancel = LanguageManager.getLanguageStringValue("cancel");
	private String canceled = LanguageManager.getLanguageStringValue("canceled");
	private String approved = LanguageManager.getLanguageStringValue("approved");
	/**
	 * Index of the row last expanded through openOrCloseExpandedView, or -1 when none is open;
	 * prevOpenedView is the row view passed in at that time.
	 */
	protected int prevOpenedRow = -1;
	protected View prevOpenedView = null;

	private DepositAPIManager depositAPIManager;
	
	/**
	 * Keeps the given list itself as the backing data, so changes the caller makes to that list
	 * show up after the next refresh.
	 */
	public BankingHistoryAdapter(Context c, ArrayList<BankingHistoryData> bankingHistoryData)
	{
		context = c;
		mBankingHistoryData = bankingHistoryData;
		depositAPIManager = new DepositAPIManager(context);
		
	}

	@Override
	public int getCount()
	{
		return mBankingHistoryData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mBankingHistoryData.get(position);
	}

	/**
	 * The id is the row position, so ids change when the list changes.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		Holder holder;

		// Inflation and view lookup happen only for a new row. The column titles are set here once
		// because they are the same for every record, while per-record values are bound below on
		// every call.
		if (rowView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.banking_history_list_row_layout, null, false);

			holder = new Holder();
			holder.extendedView = (RelativeLayout) rowView.findViewById(R.id.extendedRowView);
			holder.methodTitle = (AutofitTextView) rowView.findViewById(R.id.methodTitleView);
			holder.depositTitle = (AutofitTextView) rowView.findViewById(R.id.depositTitleView);
			holder.statusTitle = (AutofitTextView) rowView.findViewById(R.id.statusTitleView);
			holder.transactionIDTitle = (AutofitTextView) rowView.findViewById(R.id.transactionIDTitleView);
			holder.date = (AutofitTextView) rowView.findViewById(R.id.expDateAndTime1);
			holder.buttonWithdrwawlCancel = (TextView) rowView.findViewById(R.id.button_withdrwawl_cancel);
			
			holder.methodTitle.setText(mMethod);
			holder.statusTitle.setText(mStatus);
			holder.transactionIDTitle.setText(mTransactionID);
			
			holder.transactionID = (TextView) rowView.findViewById(R.id.transactionID);
			holder.deposit = (TextView) rowView.findViewById(R.id.deposit);
			holder.status = (TextView) rowView.findViewById(R.id.status);
			holder.method = (TextView) rowView.findViewById(R.id.method);
			
			
			holder.bottomTransactionIDTitle = (TextView) rowView.findViewById(R.id.bottomTransIDTitle);	
			holder.bottomTransactionTypeTitle = (TextView) rowView.findViewById(R.id.bottomTransTypeTitle);	
			holder.bottomCardTypeTitle = (TextView) rowView.findViewById(R.id.bottomCardTypeTitle);	
			holder.bottomAmountTitle = (TextView) rowView.findViewById(R.id.bottomAmountTitle);	
			
			holder.bottomTransactionIDTitle.setText(mTransactionID);
			holder.bottomTransactionTypeTitle.setText(transactionType);
			holder.bottomCardTypeTitle.setText(cardType);
			holder.bottomAmountTitle.setText(Amount);
			
			holder.bottomTransactionID = (TextView) rowView.findViewById(R.id.bottomTransID);
			holder.bottomTransactionType = (TextView) rowView.findViewById(R.id.bottomTransType);
			holder.bottomCardType = (TextView) rowView.findViewById(R.id.bottomCardType);
			holder.bottomAmount = (TextView) rowView.findViewById(R.id.bottomAmount);
			
			rowView.setTag(holder);
		}
		else
			holder = (Holder) rowView.getTag();
		
		final BankingHistoryData bank = mBankingHistoryData.get(position);
		 
		// Visibility is set both ways on every bind, because a recycled row may come from an
		// expanded record.
		if (bank.isExpandedRowView)
			holder.extendedView.setVisibility(View.VISIBLE);
		else
			holder.extendedView.setVisibility(View.GONE);
		
		// The displayed amount is the currency sign followed by the amount string; for example "$"
		// and "250" give "$250".
		String amount = mBankingHistoryData.get(position).getCurrencySign() + mBankingHistoryData.get(position).getAmount();
		
		holder.transactionID.setText(mBankingHistoryData.get(position).getTransactionId());
		// The record's type string is the key for the localized title, while the bottom detail
		// shows the same type unchanged.
		holder.depositTitle.setText(LanguageManager.getLanguageStringValue(mBankingHistoryData.get(position).getType()));
		
		holder.deposit.setText(amount);
		holder.status.setText(LanguageManager.getLanguageStringValue(mBankingHistoryData.get(position).getStatus()));
		// When getClearedBy is empty the literal "Default" is shown instead of the payment method.
		holder.method.setText(mBankingHistoryData.get(position).getClearedBy().isEmpty() ? "Default" : mBankingHistoryData.get(position).getPaymentMethod());
		holder.date.setText(mBankingHistoryData.get(position).getRequestTime());
		holder.bottomTransactionID.setText(mBankingHistoryData.get(position).getTransactionId());
		holder.bottomTransactionType.setText(mBankingHistoryData.get(position).getType());
		// The card type cell gets a fixed string rather than a field of the record.
		holder.bottomCardType.setText("XXXX");
		holder.bottomAmount.setText(amount);
		
		// These comparisons use the raw type and status values, not the localized text shown in
		// the row.
		if(mBankingHistoryData.get(position).getType().equals("withdrawal"))
		{
			holder.buttonWithdrwawlCancel.setVisibility(View.VISIBLE);
			
			// There are three states. Canceled keeps the control visible and clickable in grey so
			// its reason can be shown, approved hides it with INVISIBLE so its space stays, and
			// any other status shows a red cancel action.
			if(mBankingHistoryData.get(position).getStatus().equals("canceled"))
			{
				holder.buttonWithdrwawlCancel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cancelation_info, 0);
				holder.buttonWithdrwawlCancel.setText(canceled);
				holder.buttonWithdrwawlCancel.setTextColor(Color.parseColor("#828282"));
				holder.buttonWithdrwawlCancel.setEnabled(true);
			}
			else if(mBankingHistoryData.get(position).getStatus().equals("approved"))
			{
				holder.buttonWithdrwawlCancel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cancelation_info, 0);
				holder.buttonWithdrwawlCancel.setText(approved);
				holder.buttonWithdrwawlCancel.setTextColor(Color.parseColor("#828282"));
				holder.buttonWithdrwawlCancel.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.buttonWithdrwawlCancel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cancelation_trash, 0);
				holder.buttonWithdrwawlCancel.setText(cancel);
				holder.buttonWithdrwawlCancel.setTextColor(Color.parseColor("#C02626"));
				holder.buttonWithdrwawlCancel.setEnabled(true);
			}
			
			// The row index and record id travel in the view's tag; for example, row 3 with id
			// 1057 gives "3-1057". The click handler splits the tag on "-" to find the record and
			// the id to send.
			String rowIndexWithId = position + "-" + mBankingHistoryData.get(position).getId();
			holder.buttonWithdrwawlCancel.setTag(rowIndexWithId);
			
			holder.buttonWithdrwawlCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The status is read again at click time, so a row already marked canceled by
					// a successful request shows the reason instead of sending another request.
					String tag = (String) v.getTag();
					String [] parts = tag.split("-");
					
					if(mBankingHistoryData.get(Integer.valueOf(parts[0])).getStatus().equals("canceled"))
					{
						Toast.makeText(context, mBankingHistoryData.get(Integer.valueOf(parts[0])).getCancelReason(), Toast.LENGTH_SHORT).show();
					}
					else
					{
						// onStartRequest here is matched by onFinishRequest at the end of the
						// cancel callback.
						if(mOnLoading != null)
							mOnLoading.onStartRequest();
						cancelWithdrawal(parts);
					}
				}
			});
		
		}
		else
			holder.buttonWithdrwawlCancel.setVisibility(View.GONE);
		
		return rowView;
	}
	

	/**
	 * Empties the current list, then switches to the given one; it does not call
	 * notifyDataSetChanged, so the caller must.
	 */
	public void updateList(ArrayList<BankingHistoryData> bankingHistoryData)
	{
		mBankingHistoryData.clear();
		mBankingHistoryData = bankingHistoryData;
	}
	
	/**
	 * Toggles the detail section of row rowId and ignores indexes past the end. Closing rebinds
	 * the given view directly. Opening first collapses the previously open row in the data and
	 * refreshes the list, then marks, remembers and rebinds the new row. For example, with row 2
	 * open, opening row 5 sets row 2's flag false, calls notifyDataSetChanged, sets row 5's flag
	 * true and sets prevOpenedRow to 5.
	 */
	public void openOrCloseExpandedView(int rowId, View view)
	{
		if(mBankingHistoryData.size() - 1 >= rowId)
		{
			if(mBankingHistoryData.get(rowId).isExpandedRowView)
			{
				mBankingHistoryData.get(rowId).isExpandedRowView = false;
				prevOpenedRow = -1;
				
				// getView gets the current row view as convertView, so it reuses that view's
				// Holder and updates it in place; getView does not use the null parent.
				getView(rowId, view, null);
			}
			else
			{
				// The previous row is collapsed in the data and the visible rows are refreshed,
				// since the view saved when it opened may since have been recycled.
				if(prevOpenedRow != -1 && mBankingHistoryData.size() - 1 >= prevOpenedRow)
				{
					mBankingHistoryData.get(prevOpenedRow).isExpandedRowView = false;
					notifyDataSetChanged();
				}
				
				mBankingHistoryData.get(rowId).isExpandedRowView = true;
				prevOpenedRow = rowId;
				prevOpenedView = view;
				getView(prevOpenedRow, prevOpenedView, null);
			}			
		}
	}
	

	/**
	 * parts[0] is the row index and parts[1] the record id from the tag. The request is sent with
	 * the current customer's id, and its result is handled in the callback.
	 */
	private void cancelWithdrawal(final String [] parts)
	{
		depositAPIManager.cancelWithdrawal(parts[1], DataManager.currentCustomer.id, new GeneralRestClient.DoneCallback()
		{
			@Override
			public void onDone(RestResponse response)
			{
				// A null response string counts as a server failure. Otherwise the JSON status
				// chooses between success and a localized error message whose key comes from the
				// response.
				if(response.getResponseString() != null)
				{
					boolean statusObj = BaseParser.parseJasonStatus(response.getResponseString());
					
					if(statusObj == true)
					{
						// Only the local status changes to "canceled"; the refresh then redraws
						// the row with the grey canceled control.
						mBankingHistoryData.get(Integer.valueOf(parts[0])).setStatus("canceled");
						notifyDataSetChanged();
						sendAppsFlyerAnalitycsOncancelWithdrawalEvent();
						sendMATAnalitycscancelWithdrawalEvent();
						sendFlurryAnalitycscancelWithdrawalEvent();
						sendFireBaseAnalitycsOncancelWithdrawalEvent();
					}
					else
					{
						String key = BaseParser.parsePlatformJsonErrorMessage(response.getResponseString());
						NotificationDialog.showNotificationMessageDialog
						(
								context,
								LanguageManager.getLanguageStringValue("errorOperationFailed"),
								LanguageManager.getLanguageStringValue(key)
						);
					}
				}
				else
					NotificationDialog.showServerErrorNotification(context);
				
				// This runs on every path through the callback, so the loading state started by
				// the click always ends.
				if(mOnLoading != null)
					mOnLoading.onFinishRequest();
			}
		});
	}


	public void setIOnLoadingListener(IOnLoading onLoading)
	{
		this.mOnLoading = onLoading;
	}
	
	/**
	 * Each analytics helper reports the same event name with the current customer's data; the
	 * revenue sent is "0".
	 */
	private void sendAppsFlyerAnalitycsOncancelWithdrawalEvent()
	{
		final String eventName 	= "successfulCancelwithdrawal";
		String revenue 			= "0";
		AnalyticsManager.AppsFlyerAnalyticsSendEventCancelWithdrawal(context, eventName, revenue, DataManager.currentCustomer.currency);
	}
	
	private void sendFireBaseAnalitycsOncancelWithdrawalEvent()
	{
		final String eventName 	= "successfulCancelwithdrawal";
		String revenue 			= "0";
		AnalyticsManager.fireBaseAnalyticsSendEvent(context, eventName, revenue, String.valueOf(DataManager.currentCustomer.id));
	}
	
	private void sendMATAnalitycscancelWithdrawalEvent()
	{
		final String eventName 	= "successfulCancelwithdrawal";
		
		AnalyticsManager.sendMATAnalitycsCancelWithdrawalEvent(eventName, 
															   String.valueOf(DataManager.currentCustomer.id),
															   DataManager.currentCustomer.currency,
															   DataManager.currentCustomer.FirstName + " " + DataManager.currentCustomer.LastName);
	}
	
	private void sendFlurryAnalitycscancelWithdrawalEvent()
	{
		// The Flurry event is sent only when a Flurry key is configured.
		if(AppConfigAndVars.configData.flurryAnalyticsKey != null)
		{
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Currency",   DataManager.getCustomerCurrency());  
			
			AnalyticsManager.flurryAnalyticsSendEvent("successfulCancelwithdrawal" , articleParams, false);
		}
	}
	
	/**
	 * Caches one row's views so recycled rows skip findViewById; it is stored in the row's tag.
	 */
	private class Holder
	{
		public AutofitTextView transactionIDTitle;
		public AutofitTextView statusTitle;
		public AutofitTextView depositTitle;
		public AutofitTextView methodTitle;
		public AutofitTextView date;
		public RelativeLayout extendedView;
		public TextView deposit;
		public TextView transactionID;
		public TextView status;
		public TextView method;
		/** bottom info **/
		public TextView bottomAmount;
		public TextView bottomAmountTitle;
		public TextView bottomCardType;
		public TextView bottomCardTypeTitle;
		public TextView bottomTransactionID;
		public TextView bottomTransactionIDTitle;
		public TextView bottomTransactionType;
		public TextView bottomTransactionTypeTitle;
		public TextView buttonWithdrwawlCancel;
	}
	
}//adapter class
