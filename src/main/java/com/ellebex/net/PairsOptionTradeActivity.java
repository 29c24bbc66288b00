/*
 * Specialises the binary-option trading screen for pairs options. The base onCreate sets up the
 * screen; after it, this class retitles the screen, shows a container with two asset images, puts
 * in its own put/call button layout, and counts open positions from the pairs list. The images are
 * loaded from myAsset when the screen is created and again whenever the base class reports a page
 * change.
 */
package com.ellebex.net;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellebex.net.connection.ImageAPImanager;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.mLogger;

public class PairsOptionTradeActivity extends BinaryOptionTradeActivity{
	
	
	private ImageView leftPairsImageView;
	private ImageView rightPairsImageView;
	private RelativeLayout pairsPicViewContainer;

	 
	
	/**
	 * Starts an analytics session, which onStop ends.
	 */
	@Override
	public void onStart(){
		super.onStart();
		
		AnalyticsManager.flurryAnalyticsStart(this);
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
		
		AnalyticsManager.flurryAnalyticsStop(this);
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON STOP MAIN ACITIVTY    @@@@@@@@@@@@@@@@");
		
		
	}
	

	/**
	 * actionTitle, assetInfoBanner and myAsset are inherited and used after super.onCreate, so the
	 * base class must have set them by then. The container is found first because
	 * initiatePairsImageLabelView adds to it, and that must come before loadPairsImages uses the
	 * image views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		

        actionTitle.setText(LanguageManager.getLanguageStringValue("pairs"));
        
        pairsPicViewContainer = (RelativeLayout) findViewById(R.id.pairsPicViewContainer);
        pairsPicViewContainer.setVisibility(View.VISIBLE);
        initiatePairsImageLabelView();
        loadPairsImages();
        this.assetInfoBanner.setBackgroundResource(R.drawable.asset_info_pairs_label_bg);
		
		
	}
	
	
	/**
	 * Inflates the pairs button layout into the inherited bottomButtonContainer. Put and call
	 * clicks go to this activity, and the inherited ratingView and bigRateView fields are set from
	 * the same layout.
	 */
	@Override
	protected void initiateBottomViewButtons(){
		
		
        LayoutInflater myinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View buttonsView = myinflater.inflate(R.layout.trade_screen_buttons_pairs, null, false);
        bottomButtonContainer.addView(buttonsView);
        
        putButton = (LinearLayout)buttonsView.findViewById(R.id.putButton);
        putButton.setOnClickListener(PairsOptionTradeActivity.this);
        
        callButton = (LinearLayout)buttonsView.findViewById(R.id.callButton);
        callButton.setOnClickListener(PairsOptionTradeActivity.this);

        ratingView = (LinearLayout)buttonsView.findViewById(R.id.bigRatingBg);
		bigRateView = (TextView)buttonsView.findViewById(R.id.bigRatingView);
       
	}
	
	@Override
    protected void updateLocalGameOpenPisitionCounter(){
    	// Counts only positions in DataManager.openPositionsPairsList.
    	updateOpenPositionCounter(DataManager.openPositionsPairsList.size());
    }
	
	
	
	private void initiatePairsImageLabelView(){
		
		LayoutInflater myinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View buttonsView = myinflater.inflate(R.layout.trade_screen_pairs_images_label, null, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pairsPicViewContainer.addView(buttonsView, params);
        
        leftPairsImageView = (ImageView) buttonsView.findViewById(R.id.leftPairsImageView);
        rightPairsImageView = (ImageView) buttonsView.findViewById(R.id.rightPairsImageView);
        
	}
	
	public void loadPairsImages(){
		
		// The left image shows the asset's put picture and the right one its call picture.
		ImageAPImanager.loadAssetImage(getResources(), leftPairsImageView, myAsset.pairsPut);
        ImageAPImanager.loadAssetImage(getResources(), rightPairsImageView, myAsset.pairsCall);
        
	}

	/**
	 * Left empty, so no text is set on the pairs buttons.
	 */
	@Override
	protected void setTextToButtons() {
		
	}

	@Override
	protected void onPageSelectionSwaped() {
		// Reloads both images from myAsset each time the base class reports a page change.
		loadPairsImages();
	}

}
