/*
 * Builds the label panel for one asset on a trading screen and picks the layout by product type.
 * Short and long term show the asset icon and a payout title; pairs show a payout title and a
 * which-will-perform-better caption. The asset is looked up through DataManager by the id passed
 * to newInstance. The panel shows the asset's name, with pair names reordered, and fills the
 * profit view with the last value given to updateProfitRisk.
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

public class BinaryOptionFragment extends Fragment{

    /**
     * The static fields are shared by every instance; the last fragment created overwrites
     * the arguments of any earlier one.
     */
    protected static Asset asset = null;
    protected static int asset_id;
    protected ImageView assetIcon;
    protected static int gameType;
    protected TextView profitRiskView;
    protected static String profitValue = "";

    /**
     * Arguments go into the bundle so they survive fragment recreation; onCreate and onCreateView
     * both read them back.
     */
    public static BinaryOptionFragment newInstance(int asset_id , int gameType) {
        BinaryOptionFragment fragment = new BinaryOptionFragment();
        Bundle args = new Bundle();
        args.putInt("asset_id", asset_id);
        args.putInt("gameType", gameType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to asset id -1 and game type 0.
        asset_id = getArguments() != null ? getArguments().getInt("asset_id") : -1;
        gameType = getArguments() != null ? getArguments().getInt("gameType") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // These locals, read straight from the arguments, shadow the static fields, so this view
        // uses its own arguments even if a later fragment has overwritten the statics.
        int asset_id = getArguments() != null ? getArguments().getInt("asset_id") : -1;
        int gameType = getArguments() != null ? getArguments().getInt("gameType") : 0;
        Asset asset = DataManager.getAsset(asset_id);
        View labelView = null;
        // Short and long term share one layout that has an icon; the pairs layout has none, so
        // assetIcon is only looked up in this branch.
        if (gameType == AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM || gameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM){
             labelView = inflater.inflate(R.layout.asset_info_trade_label_reqular_layout, container, false);
             assetIcon = (ImageView) labelView.findViewById(R.id.labelAssetIcon1);
            TextView title = (TextView) labelView.findViewById(R.id.potentialPayoutTitleView2);
            title.setText(LanguageManager.getLanguageStringValue("potentialPayout"));
        }
        else if(gameType == AppConfigAndVars.PRODUCT_TYPE_PAIRS){
             labelView = inflater.inflate(R.layout.asset_info_trade_label_pairs_layout, container, false);
            TextView title = (TextView) labelView.findViewById(R.id.potentialPayoutTitleView3);
            title.setText(LanguageManager.getLanguageStringValue("potentialPayout"));
            TextView title1 = (TextView) labelView.findViewById(R.id.whichBettertitleView1);
            title1.setText(LanguageManager.getLanguageStringValue("whichWillPerformBetter"));


        }
        profitRiskView = (TextView)labelView.findViewById(R.id.profitRiskView1);
        if (asset != null) {
            String newName = asset.name;
            if(gameType == AppConfigAndVars.PRODUCT_TYPE_PAIRS) {
                // check the spaced separator first so it is not shadowed by the bare one
                if (asset.name.contains(" VS ")) {
                    String[] names = asset.name.split(" VS ");
                    // Splitting "Gold VS Silver" gives ["Gold", "Silver"], which is shown as
                    // "Silver or Gold" with a localized "or".
                    newName = names[1] + " " + LanguageManager.getLanguageStringValue("or") + " " + names[0];
                } else if (asset.name.contains("VS")) {
                    String[] names = asset.name.split("VS");
                    newName = names[1] + " " + LanguageManager.getLanguageStringValue("or") + " " + names[0];
                } else
                    newName = asset.name;
            }
            TextView assetNameView = (TextView)labelView.findViewById(R.id.assetNameView11);
            // With forced translation, the final name, already reordered for pairs, is used as the
            // language key.
            if (AppConfigAndVars.configData.forcedTranslateAssets)
                assetNameView.setText(LanguageManager.getLanguageStringValue(newName));
            else
                assetNameView.setText(newName);

            // The profit text and icon are filled only when the asset has binary options; the icon
            // loads by asset id, and only for the two layouts that have one.
            if (!asset.binaryOptionsList.isEmpty()) {
                profitRiskView.setText(profitValue);
                if (gameType == AppConfigAndVars.PRODUCT_TYPE_SHORT_TERM || gameType == AppConfigAndVars.PRODUCT_TYPE_LONG_TERM){
                    ImageAPImanager.loadAssetImage(getResources(), assetIcon, String.valueOf(asset_id));
                }
            }

        }
        return labelView;
    }

    /**
     * Stores the value in the shared static so a view created later shows it, then updates the
     * current view if there is one.
     */
    public void updateProfitRisk(String value){
        profitValue = value;
        if (profitRiskView != null){
            profitRiskView.setText(profitValue);
        }
    }


}
