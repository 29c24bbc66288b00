/*
 * Builds the label view for one asset's one-touch option. newInstance puts the asset id and option
 * index into the fragment arguments, and onCreateView reads them back and looks the asset up
 * through DataManager. It then fills the layout with translated titles, the asset name, the
 * option's payout percentage and its sale end time. If the asset or its filtered one-touch list is
 * missing or empty, the inflated layout is returned with none of these texts set.
 */
package com.ellebex.net.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;

import java.util.Date;

public class OneTouchOptionFragment extends Fragment {
	
	/**
	 * These static fields are set from the arguments in onCreate, but onCreateView reads its own
	 * local copies instead.
	 */
	protected static int asset_id ;
	protected static int position ;
	protected static Asset asset ;
	
	// newInstance constructor for creating fragment with arguments
    public static OneTouchOptionFragment newInstance(int asset_id ,int position) {
    	OneTouchOptionFragment fragment = new OneTouchOptionFragment();
        Bundle args = new Bundle();
        args.putInt("asset_id", asset_id);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Android recreates fragments through this empty constructor and restores the arguments
     * bundle, so the values have to travel in the arguments rather than as constructor parameters.
     */
    public OneTouchOptionFragment() {    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of -1 marks a fragment built without arguments, for example through the
        // no-argument constructor.
        asset_id = getArguments() != null ? getArguments().getInt("asset_id") : -1;
		position = getArguments() != null ? getArguments().getInt("position") : -1;
    }
       
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	TextView temp = null ;
		View greenLabelView = inflater.inflate(R.layout.asset_info_trade_label_onetouch_layout, container, false);
		int asset_id = getArguments() != null ? getArguments().getInt("asset_id") : -1;
		int position = getArguments() != null ? getArguments().getInt("position") : -1;
		
		Asset asset = DataManager.getAsset(asset_id);
		// Every label text is set only inside this check, so a missing asset leaves the layout's
		// default texts in place.
		if(asset != null && asset.oneTouchOptionsFiltered != null && !asset.oneTouchOptionsFiltered.isEmpty()){
		
			TextView assetNameView = (TextView)greenLabelView.findViewById(R.id.assetNameView11);
			   // When the config forces asset translation, the asset name itself is used as the
			   // language key.
			   assetNameView.setText(AppConfigAndVars.configData.forcedTranslateAssets ? LanguageManager.getLanguageStringValue(asset.name) : asset.name);
					
			temp = (TextView)greenLabelView.findViewById(R.id.assetTitleView1);
				temp.setText(LanguageManager.getLanguageStringValue("asset"));
				
			temp = (TextView)greenLabelView.findViewById(R.id.optionExpiersTitleView1);
				temp.setText(LanguageManager.getLanguageStringValue("saleEndsIn"));
				
			temp = (TextView)greenLabelView.findViewById(R.id.payoutTitleView1);
				temp.setText(LanguageManager.getLanguageStringValue("payout"));
				
			TextView profitRiskView = (TextView)greenLabelView.findViewById(R.id.profitRiskView1);
				// Indexes with the position read from this instance's own arguments.
				profitRiskView.setText(asset.oneTouchOptionsFiltered.get(position).profit+"%");
				
			TextView expiryDate = (TextView)greenLabelView.findViewById(R.id.expiryDateView1);
				// The timestamp is passed to Date, so it is read as milliseconds since the epoch,
				// and the shared dateTimeFormater turns it into display text.
				String expiry_date = FormaterManager.dateTimeFormater.format(new Date(asset.oneTouchOptionsFiltered.get(position).endSaleTimeTimestamp));
				expiryDate.setText(expiry_date);
				
		}
		return greenLabelView;
	}
}
