/*
 * Confirmation dialog for rolling over an open position. It shows the position's current expiry,
 * investment, asset and payout. It derives the new investment from the configured rollover
 * percentage and the new payout from the position's profit percentage, and lets the user pick
 * which qualifying option to roll into. populateDialogViews must run before approve or the picker
 * is used, because it fills qualifiedOptions, asset, choosenOptionIndex and the picker adapter.
 * Approve swaps the form for a loading bar and hands the chosen option id to the callback. The
 * caller then reports the outcome with showMessage, which shows a success or failure message and
 * schedules dismissal.
 */
package com.ellebex.net.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.adapters.BinaryOptionsListAdapter;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.ExpiryData;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;

import java.util.ArrayList;
import java.util.Date;

public class RollOverConfirmationDialog extends MyAbstractDialog implements View.OnClickListener {

	/**
	 * Receives the chosen qualifying option's id, as a string, when the user approves.
	 */
	public interface RollOverDialogActionCallback{

		 public void onStartRollOver(final String optionId);
	}
	
	protected Asset asset;
	private RollOverDialogActionCallback dialogActionCallback;
	private AutofitTextView mPayout,mInvestment,mExpiryTime,assetName;
	private CustomProgressBar loadingBar;
	private LinearLayout messageConatiner;
	private TextView message;
	private ImageView messageImage;
	private LinearLayout buttomContainer;
	private Button approveBt, cancelBt;
	private LinearLayout rollOverContainer; 
	private ImageButton optionPickerButton;
	private TextView optionPickTextView,newInvestmentView,newPayoutView;
    /**
     * Built lazily on the first picker tap and reused afterwards; it lists positionListAdapter's
     * rows.
     */
    protected AlertDialog binaryPistionsPickerDialog = null;
	protected BinaryOptionsListAdapter positionListAdapter;
	/**
	 * Index into qualifiedOptions, not into the adapter. It is set to the closest option on
	 * populate and changed by picker taps, and starts at 0.
	 */
	private int choosenOptionIndex;
    protected ArrayList<BinaryOption> qualifiedOptions;
    /**
     * The position's amount raised by the rollover percentage; it is also the base for the new
     * payout.
     */
    private float userInvestmentAmmount;
	/**
	 * Inflates the layout, fills localized titles and wires approve, cancel and picker clicks to
	 * this dialog. It ends in the form state: rollover views and buttons visible, message hidden
	 * and loading bar gone.
	 */
	public RollOverConfirmationDialog(Context context,RollOverDialogActionCallback callback) {
		super(context);
		this.dialogActionCallback = callback;
		// The window animation is set on the window attributes before the content view is
		// attached.
		getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		setContentView(R.layout.confirmation_rollover_dialog_layout);
		this.positionListAdapter = new BinaryOptionsListAdapter(context);
		this.positionListAdapter.clearAllItems();
		
		mPayout = (AutofitTextView) findViewById(R.id.titleValueView4);
	    mInvestment = (AutofitTextView) findViewById(R.id.titleValueView2);
	    mExpiryTime = (AutofitTextView) findViewById(R.id.titleValueView1);
	    assetName = (AutofitTextView) findViewById(R.id.titleValueView3);
	    
	    final AutofitTextView currentExpiryTitleView = (AutofitTextView) findViewById(R.id.titleTextView1);
	    currentExpiryTitleView.setText(LanguageManager.getLanguageStringValue("current") + 
	    		" " + LanguageManager.getLanguageStringValue("expiry"));
	    
	    final AutofitTextView investmentTitleView = (AutofitTextView) findViewById(R.id.titleTextView2);
	    investmentTitleView.setText(LanguageManager.getLanguageStringValue("current") + 
	    		" " + LanguageManager.getLanguageStringValue("investment"));
	    
	    final AutofitTextView assetTitleView = (AutofitTextView) findViewById(R.id.titleTextView3);
	    assetTitleView.setText(LanguageManager.getLanguageStringValue("asset"));
	    
	    final AutofitTextView payoutTitleView = (AutofitTextView) findViewById(R.id.titleTextView4);
	    payoutTitleView.setText(LanguageManager.getLanguageStringValue("payout"));
	    
	    final TextView newExpiryTitleView = (TextView) findViewById(R.id.newExpiryTitle1);
	    newExpiryTitleView.setText(LanguageManager.getLanguageStringValue("new") + 
	    		" " + LanguageManager.getLanguageStringValue("expiry"));
	    
	    final TextView newInvestmentTitleView = (TextView) findViewById(R.id.newInvestmentTitle1);
	    newInvestmentTitleView.setText(LanguageManager.getLanguageStringValue("new") + 
	    		" " + LanguageManager.getLanguageStringValue("investment"));
	    
	    final TextView newPayoutTitleView = (TextView) findViewById(R.id.newPayoutTitle1);
	    newPayoutTitleView.setText(LanguageManager.getLanguageStringValue("new") + 
	    		" " + LanguageManager.getLanguageStringValue("payout"));
	    
	    final TextView actionTitleView = (TextView) findViewById(R.id.actionTitle1);
	    actionTitleView.setText( LanguageManager.getLanguageStringValue("rollover"));
	    
	    loadingBar = (CustomProgressBar) findViewById(R.id.customProgressBar4);
	    messageConatiner = (LinearLayout) findViewById(R.id.messageContainer1);
	    message = (TextView) findViewById(R.id.messageView1);
	    messageImage = (ImageView) findViewById(R.id.messageIconView1);
	    buttomContainer = (LinearLayout) findViewById(R.id.btContainer1);
	    approveBt = (Button) findViewById(R.id.approveButton1);
	    approveBt.setOnClickListener(this);
	    approveBt.setText(LanguageManager.getLanguageStringValue("approve"));
	    cancelBt = (Button) findViewById(R.id.cancelButton1);
	    cancelBt.setOnClickListener(this);
	    cancelBt.setText(LanguageManager.getLanguageStringValue("cancel"));
	    
	    rollOverContainer = (LinearLayout) findViewById(R.id.rollOverViewsContainer);
	    optionPickerButton = (ImageButton) findViewById(R.id.rolloverOptionPicker_Bt1);
	    optionPickerButton.setOnClickListener(this);
	    optionPickTextView = (TextView) findViewById(R.id.optionPickTextView1);
	    newInvestmentView = (TextView) findViewById(R.id.rollOverDialogNewInvestment);
	    newPayoutView = (TextView) findViewById(R.id.rollOverDialogNewPayout);
	    
	   
	    
	    rollOverContainer.setVisibility(View.VISIBLE);
	    buttomContainer.setVisibility(View.VISIBLE);
	    // INVISIBLE rather than GONE keeps the message area's space in the layout, so the later
	    // swap to the message does not resize the dialog.
	    messageConatiner.setVisibility(View.INVISIBLE);
	    loadingBar.setVisibility(View.GONE);
	    loadingBar.stopLoadingAnimation();
	    
	}
	
	@Override
	public void onClick(View v) {
		if(v==approveBt){
			rollOverContainer.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		    loadingBar.startLoadingAnimation();
			buttomContainer.setVisibility(View.INVISIBLE);
			
			// The callback fires only when it is set, an asset was resolved and at least one
			// qualifying option exists. The loading state above is entered even when these checks
			// fail.
			if(this.dialogActionCallback!=null && asset!=null && !qualifiedOptions.isEmpty()){
				String optionId = String.valueOf(qualifiedOptions.get(choosenOptionIndex).id);
				dialogActionCallback.onStartRollOver(optionId);
			}
		}else if(v==cancelBt){
			dismiss();
		}else if(v==optionPickerButton){
			// Creating on first use means the list always reads positionListAdapter. Later
			// populate calls refill that adapter, so the reused picker shows current rows.
			if(binaryPistionsPickerDialog == null){
		    	createBinaryOptionPickerDialogView();
	        }
			binaryPistionsPickerDialog.show();
		}
		
	}
	
	public void populateDialogViews(Position position,ArrayList<BinaryOption> validOptions){
		assetName.setText(position.name);
		// Payout and new values are prefixed with the customer currency sign from DataManager.
		// winSum is appended as given, while the investment values pass through moneyFormater.
		mPayout.setText(DataManager.getCustomerCurrencySign() + position.winSum);
		mExpiryTime.setText(FormaterManager.timeDateFormater.format(new Date(position.endDateMillis)));
		
		// amount is parsed as a float; a non-numeric string throws NumberFormatException here,
		// before any new values are shown.
		float investment = Float.valueOf(position.amount);
		mInvestment.setText(DataManager.getCustomerCurrencySign() + 
	    		FormaterManager.moneyFormater.format(investment));
		
		//Populating investment
		
		userInvestmentAmmount = investment+ ((investment * AppConfigAndVars.configData.rolloverPercentage) / 100F);
		// The new investment is the amount plus rolloverPercentage percent of it. For example,
		// amount 100 with percentage 20 gives 100 + 2000/100 = 120.
		newInvestmentView.setText(DataManager.getCustomerCurrencySign() + 
	    		FormaterManager.moneyFormater.format(userInvestmentAmmount));
		
		//Populating payout
		
		investment = userInvestmentAmmount + ((userInvestmentAmmount * 
				Integer.valueOf(position.profit).intValue()) /100F);
		// The new payout is the new investment plus profit percent of it, with profit parsed as an
		// integer. For example, 120 with profit 80 gives 120 + 9600/100 = 216. A decimal profit
		// such as "80.5" throws NumberFormatException.
		newPayoutView.setText(DataManager.getCustomerCurrencySign() + 
	    		FormaterManager.moneyFormater.format(investment));
		
		populateAdapterWithValidOptions(position,validOptions);
	}
	
	
	protected void createBinaryOptionPickerDialogView(){
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LanguageManager.getLanguageStringValue("expiryDate"));
        // No listener is given to the builder; item taps are handled by the list view listener
        // attached after create().
        builder.setAdapter(positionListAdapter, null);
        
        binaryPistionsPickerDialog = builder.create();            	
        binaryPistionsPickerDialog.getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Separator rows, such as the leading title row, are ignored and leave the picker
                // open.
                if (!positionListAdapter.isSeparator(position)) {
                    final ExpiryData item = positionListAdapter.getItem(position);
                    // Adapter row positions are shifted by the separator, so the item's stored
                    // optionsArrayIndex is used to map back to qualifiedOptions.
                    choosenOptionIndex = item.optionsArrayIndex;
                    optionPickTextView.setText(item.expiryTime);
                    binaryPistionsPickerDialog.dismiss();
                }
            }
        });
    }
	
	private void populateAdapterWithValidOptions(Position position, ArrayList<BinaryOption> validOptions){
		//Getting valid options list
		this.qualifiedOptions = validOptions;
    	// assetId is parsed as an int to look up the asset. approve later requires the result to
    	// be non-null before calling back.
    	asset = DataManager.getAsset(Integer.parseInt(position.assetId));
    	positionListAdapter.clearAllItems();
    	//Adding Title 
    	final ExpiryData itemForTitle = new ExpiryData();
    	// The title separator is always the first row, so the adapter count is one more than the
    	// number of options.
    	itemForTitle.expiryDate = "Today";
        positionListAdapter.addSeparatorItem(itemForTitle);
     
    	for(int i=0;i<qualifiedOptions.size();i++){
    		final ExpiryData expiryDateItem = new ExpiryData();
    		// Each option's end timestamp yields both an hour-minute label shown on the picker
    		// text and a date string.
    		expiryDateItem.expiryTime = FormaterManager.hmFormater.format(new Date(qualifiedOptions.get(i).endDateTimestamp));
    		expiryDateItem.expiryDate = FormaterManager.dateFormater.format(new Date(qualifiedOptions.get(i).endDateTimestamp));
    		expiryDateItem.optionsArrayIndex = i;
            positionListAdapter.addItem(expiryDateItem);
    	}
    	
    	// The count includes the separator; for example, three options give a count of 4. With no
    	// options, the picker label and choosenOptionIndex keep their earlier values.
    	if(positionListAdapter.getCount()>1){
    		// The item returned by getTheClosetOption becomes the preselected choice and its time
    		// is shown on the picker label.
    		final ExpiryData closestOption = positionListAdapter.getTheClosetOption();
    		optionPickTextView.setText(closestOption.expiryTime);
    		choosenOptionIndex = closestOption.optionsArrayIndex;
    		
    	}
    	
	}
	
	/**
	 * Final state after a rollover attempt: a green check or red cross with the status text, the
	 * form and buttons hidden, and the loading bar stopped. dismissWithDelay from MyAbstractDialog
	 * closes the dialog later.
	 */
	public void showMessage(final String statusMsg,boolean isSucces){
		if(isSucces){
			this.messageImage.setImageResource(R.drawable.green_check_icon);
		}else{
			this.messageImage.setImageResource(R.drawable.red_cross_icon);
		}
		this.message.setText(statusMsg);
		
		buttomContainer.setVisibility(View.INVISIBLE);
		rollOverContainer.setVisibility(View.INVISIBLE);
		dismissWithDelay();
		messageImage.setVisibility(View.VISIBLE);
	    messageConatiner.setVisibility(View.VISIBLE);
	    loadingBar.setVisibility(View.GONE);
	    loadingBar.stopLoadingAnimation();
	    messageImage.setVisibility(View.VISIBLE);
	    messageConatiner.setVisibility(View.VISIBLE);
	    loadingBar.setVisibility(View.GONE);
	    loadingBar.stopLoadingAnimation();
	}

}
