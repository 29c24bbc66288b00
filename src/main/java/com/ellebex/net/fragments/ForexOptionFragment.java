/*
 * Builds a label for one asset. newInstance puts the asset id and payout into the arguments,
 * onCreate copies them into static fields, and onCreateView reads the arguments again to look up
 * the asset in DataManager and show its name and, when it has forex rules, its payout and icon.
 * updateList then replaces the payout text on the view that was already inflated.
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
import com.ellebex.net.lang.LanguageManager;

/**
 * Shows an asset's name, icon and potential payout percentage. Most fields are static, so every
 * instance shares them, and the most recently created arguments take effect.
 */
public class ForexOptionFragment extends Fragment {

    protected static String profitValue = "";
    protected static Asset asset;
    protected ImageView assetIcon;
    protected TextView profitRiskView;
    protected static int asset_id;
    protected static int profit;

    protected View labelView;

    //Method to inject arguments to this Static View
    public static ForexOptionFragment newInstance(int asset_id, int currentProfit) {
        ForexOptionFragment fragment = new ForexOptionFragment();
        Bundle args = new Bundle();
        args.putInt("asset_id", asset_id);
        args.putInt("profit", currentProfit);
        fragment.setArguments(args);
        return fragment;
    }

    public ForexOptionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            asset_id = getArguments().getInt("asset_id");
            profit = getArguments().getInt("profit");
        } else {
            // -1 and 0 mark a fragment that was created without arguments.
            asset_id = -1;
            profit = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The id and profit are read again from the arguments, and the local asset shadows the
        // static asset field.
        int assetId = getArguments() != null ? getArguments().getInt("asset_id") : -1;
        int assetProfit = getArguments() != null ? getArguments().getInt("profit") : 0;
        // A missing id falls back to -1, and a null result is handled below.
        Asset asset = DataManager.getAsset(assetId);

        labelView = inflater.inflate(R.layout.asset_info_trade_label_reqular_layout, container, false);

        assetIcon = (ImageView) labelView.findViewById(R.id.labelAssetIcon1);
        TextView potentialPayoutTitle = (TextView) labelView.findViewById(R.id.potentialPayoutTitleView2);
        potentialPayoutTitle.setText(LanguageManager.getLanguageStringValue("potentialPayout"));
        profitRiskView = (TextView) labelView.findViewById(R.id.profitRiskView1);

        // With no asset, the view is returned with only the payout title filled in.
        if (asset != null) {
            String newName = asset.name;
            TextView assetNameView = (TextView) labelView.findViewById(R.id.assetNameView11);

            // When forced translation is on, the asset's name is used as a language key and
            // replaced by its translation.
            if (AppConfigAndVars.configData.forcedTranslateAssets) {
                newName = LanguageManager.getLanguageStringValue(newName);
            }

            assetNameView.setText(newName);

            // The payout and icon are set only for assets with at least one forex rule; otherwise
            // they keep the layout's defaults.
            if (!asset.ruleForexList.isEmpty()) {

                profitRiskView.setText(assetProfit + "%");

                if(assetIcon.getDrawable()!=null){
                }

                // The icon is loaded by the asset id passed as a string.
                ImageAPImanager.loadAssetImage(getResources(), assetIcon, String.valueOf(assetId));

            }
        }
        return labelView;
    }

    public void updateList(String value) {
        // labelView is set in onCreateView, so this must be called only after the view exists; a
        // value of "85" is shown as "85%".
        profitRiskView = (TextView) labelView.findViewById(R.id.profitRiskView1);
        profitRiskView.setText(value + "%");
    }
}
