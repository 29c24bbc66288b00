/*
 * Builds the label view for one asset's sixty-second option. The asset id and expiry seconds
 * travel in the fragment arguments, and onCreate reads them. onCreateView then fills the layout
 * with the payout title, the asset name, the payout percentage from the asset's first sixty-second
 * rule and the asset icon. If the asset has no sixty-second rules, only the title is set and the
 * icon is not loaded.
 */
package com.ellebex.net.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.ImageAPImanager;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.RuleSixtySecond;
import com.ellebex.net.lang.LanguageManager;

public class SixtySecondPosFragment extends Fragment {
	
	protected int asset_id;
	protected int sixtySecondExpiryTime;
	/**
	 * Because this field is static, it is shared by all instances and holds the asset from
	 * whichever view was created last.
	 */
	protected static Asset asset;
	protected TextView profitRiskView;
	protected ImageView assetIcon;
	
	// newInstance constructor for creating fragment with arguments
    public static SixtySecondPosFragment newInstance(int asset_id, int sixtySecondExpiryTime) {
    	SixtySecondPosFragment fragment = new SixtySecondPosFragment();
        Bundle args = new Bundle();
        args.putInt("asset_id", asset_id);
        args.putInt("sixtySecondExpiryTime", sixtySecondExpiryTime);
        fragment.setArguments(args);
        return fragment;
    }
	
    public SixtySecondPosFragment(){ }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        asset_id = getArguments() != null ? getArguments().getInt("asset_id") : -1;
        // Defaults to 60 seconds when the fragment has no arguments, while asset_id defaults to
        // -1.
        sixtySecondExpiryTime = getArguments() != null ? getArguments().getInt("sixtySecondExpiryTime") : 60;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	asset = DataManager.getAsset(asset_id);
		View labelView = inflater.inflate(R.layout.asset_info_trade_label_reqular_layout, container, false);
		
		profitRiskView = (TextView)labelView.findViewById(R.id.profitRiskView1);
		assetIcon = (ImageView)labelView.findViewById(R.id.labelAssetIcon1);
		TextView title = (TextView)labelView.findViewById(R.id.potentialPayoutTitleView2);
		title.setText(LanguageManager.getLanguageStringValue("potentialPayout"));
		
		if(asset == null || asset.ruleSixtySeconds == null || asset.ruleSixtySeconds.isEmpty()){
			return labelView;
		}
		
		TextView assetNameView = (TextView)labelView.findViewById(R.id.assetNameView11);
			assetNameView.setText(AppConfigAndVars.configData.forcedTranslateAssets ? LanguageManager.getLanguageStringValue(asset.name) : asset.name);
			
		// Only the first rule's profit is shown.
		RuleSixtySecond ruleSixtySecond = asset.ruleSixtySeconds.get(0);
		if(ruleSixtySecond != null){
			// With multipliers enabled, the base profit is scaled by the multiplier stored under
			// the expiry seconds as a text key. For example, a profit of 70 with a multiplier of
			// 1.2 under "60" gives 84.0, which rounds to 84 and is shown as "84%".
			if(AppConfigAndVars.configData.IssixtySecondsMultipliers){
				float floatValue = Float.valueOf(ruleSixtySecond.profit);
				Integer profit = Math.round(floatValue * Float.valueOf(AppConfigAndVars.configData.sixtySecondsProfitMultipliers.get(String.valueOf(sixtySecondExpiryTime))));
				profitRiskView.setText(profit+"%");
			}else{
				// Without multipliers, the rule's profit is shown unchanged.
				profitRiskView.setText(ruleSixtySecond.profit+"%");
			}
		}
		
		// The icon is requested by the asset id as text and is set into assetIcon.
		ImageAPImanager.loadAssetImage(getResources(), assetIcon, String.valueOf(asset_id));
		return labelView;
	}
}
