/*
 * Feeds a list view with asset rows interleaved with separator rows that head each asset type.
 * Callers build the list by appending with addSeparatorItem and addItem in display order.
 * mSeparatorsSet records which indexes are headers, and typesToPosition maps each header's type to
 * its index, so getItemViewType and the lookups stay correct only while those indexes match
 * assetsList. getView binds rate, favorite and delete controls according to the edit, rate and
 * favorites flags, and the adapter handles those controls' clicks itself, updating DataManager and
 * calling a registered callback. Rows and headers can be saved as a snapshot and later restored
 * once.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class AssetsListAdapter extends BaseAdapter implements View.OnClickListener {
	private ArrayList<Asset> assetsList = new ArrayList<Asset>();
	/**
	 * Positions must match indexes in assetsList; removing an item shifts later indexes in this set
	 * and typesToPosition as well.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	/**
	 * Maps the type key of a separator to its index in assetsList; a later separator with the same
	 * type overwrites the earlier entry.
	 */
	private HashMap<String, Integer> typesToPosition = new HashMap<String, Integer>();
	private LayoutInflater inflater;
	private boolean isAllowFavouritesViewAction = false;
	private boolean isAllowRateView = true;
	private boolean isEditMode = false;
	
	private FavoriteAssetChangeCallBack favoriteAssetChangeCallBack;
	
	private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPES_COUNT = 2;
    
    /**
     * Snapshot filled by saveCurrentViewStateList and emptied by restoreSavedViewStateList;
     * typesToPosition is not part of it.
     */
    private ArrayList<Asset> tempSaveList = new  ArrayList<Asset>();
    private TreeSet<Integer> tempSeparatorsSaveList = new TreeSet<Integer>();
    
    /**
     * Item rows fill every field except separatorTitle; separator rows fill only separatorTitle,
     * so deleteBt is null in a separator's holder.
     */
    public class Holder{
    	public TextView name;
    	public TextView rate;
    	public CheckBox favoriteBox;
    	public TextView separatorTitle;
    	public TextView arrowView;
    	public LinearLayout linearLayout;
    	public Button deleteBt;
    	public LinearLayout rateViewContainer;
    }
    
	public AssetsListAdapter(Context context ){
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSeparatorsSet.clear();
		assetsList.clear();
		typesToPosition.clear();
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPES_COUNT;
	}
	
	@Override
	public int getCount(){
		return assetsList.size();
	}
	
	 @Override
	    public int getItemViewType(int position) {
	        // With two view types, the list hands back item rows only for item positions and
	        // separator rows only for separator positions, so getView can reuse convertView
	        // without checking its layout.
	        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Holder holder = null; 
        int type = getItemViewType(position);
        
		// New item rows wire the checkbox and delete button to this adapter, so onClick receives
		// their clicks and finds the row through the tag set during binding.
		if(rowView==null){
			 holder = new Holder();
			switch (type) {
			case TYPE_ITEM: 
				rowView = inflater.inflate(R.layout.trade_list_row_layout, null);
				holder.name = (TextView)rowView.findViewById(R.id.name);
				holder.rate = (TextView)rowView.findViewById(R.id.rate);
				holder.rateViewContainer = (LinearLayout)rowView.findViewById(R.id.changeRateHolder1);
				holder.favoriteBox = (CheckBox)rowView.findViewById(R.id.favoriteCheckBox);
				holder.linearLayout = (LinearLayout)rowView.findViewById(R.id.backgroundAnim);
				holder.favoriteBox.setOnClickListener(this);
				holder.arrowView = (TextView)rowView.findViewById(R.id.arrowView1);
				holder.deleteBt = (Button)rowView.findViewById(R.id.favRowDelBt);
				holder.deleteBt.setOnClickListener(this);
				holder.deleteBt.setText(LanguageManager.getLanguageStringValue("delete"));
				break;
			case TYPE_SEPARATOR:
				rowView = inflater.inflate(R.layout.trade_list_row_separator_layout, null);
				holder.separatorTitle = (TextView)rowView.findViewById(R.id.trade_separator_Title);
				break;
			default:
				break;
			}
			rowView.setTag(holder);
		}else{
			holder = (Holder) rowView.getTag();
			// Only item holders have a delete button; its label is refreshed on reuse so a
			// language change shows on recycled rows.
			if(holder.deleteBt != null)
				holder.deleteBt.setText(LanguageManager.getLanguageStringValue("delete"));
		}
		
		// A position past the end returns the row unbound, for example position 5 when there are
		// four rows.
		if(assetsList.size()-1 < position){
			return rowView;
		}
		
		Asset asset = assetsList.get(position);
		if(asset == null) return rowView;
		
		switch (type) {
		case TYPE_ITEM: 
			holder.name.setText(AppConfigAndVars.configData.forcedTranslateAssets?LanguageManager.getLanguageStringValue(asset.name):asset.name);
			if(isEditMode){
				holder.rateViewContainer.setVisibility(View.INVISIBLE);
				holder.arrowView.setVisibility(View.INVISIBLE);
				holder.deleteBt.setVisibility(View.VISIBLE);
				// This tag is the row index that onClick removes; it is set only in edit mode,
				// when the button is visible.
				holder.deleteBt.setTag(position);
			}else{
				if(isAllowRateView)
					holder.rateViewContainer.setVisibility(View.VISIBLE);
				else holder.rateViewContainer.setVisibility(View.GONE);
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.deleteBt.setVisibility(View.GONE);
			}
			
			// The formatter is shared static state, so both fraction-digit limits are reset from
			// asset.tailDigits on every bind. With tailDigits 3, the rate shows exactly three
			// decimals and at least one integer digit. The value passes through float before it is
			// formatted.
			if(isAllowRateView && asset.rate!=null){
				BigDecimal bigDec = new BigDecimal(asset.rate);
				if(FormaterManager.rateFormater!=null){
					FormaterManager.rateFormater.setMaximumFractionDigits(asset.tailDigits);
					FormaterManager.rateFormater.setMinimumFractionDigits(asset.tailDigits);
					FormaterManager.rateFormater.setMinimumIntegerDigits(1);
					holder.rate.setText(FormaterManager.rateFormater.format(bigDec.floatValue()));
				}
			}
			if(isAllowFavouritesViewAction){ 
				holder.favoriteBox.setVisibility(View.VISIBLE);
				// The tag lets onClick map the checkbox back to its asset; the checked state is
				// set on every bind because a recycled row keeps the previous row's state.
				holder.favoriteBox.setTag(position);
			if(asset.isInFavorites)
				holder.favoriteBox.setChecked(true);
			else 
				holder.favoriteBox.setChecked(false);
			}else
				holder.favoriteBox.setVisibility(View.GONE);
			break;
		case TYPE_SEPARATOR:
			holder.separatorTitle.setText(LanguageManager.getLanguageStringValue(assetsList.get(position).type));
			break;
		default:
			break;
		}
		return rowView;
	}
	
	public void addItem(Asset item){
		assetsList.add(item);
	}
	
	public void addItems(ArrayList<Asset> assetlsit){
		assetsList.addAll(assetlsit);
	}
	
	public void addSeparatorItem(Asset item){
		assetsList.add(item);
        mSeparatorsSet.add(assetsList.size() - 1);
        typesToPosition.put(item.type, assetsList.size() - 1);
	}
	
	public boolean isSeparatorItem(int pos){
		return mSeparatorsSet.contains(pos);
	}
	
	@Override
	public Asset getItem(int pos){
		return assetsList.get(pos);
	}
	
	@Override
	public long getItemId(int pos){
		return pos;
	}

	@Override
	public void onClick(View view) {
		
		// A checkbox has already flipped its state when the click arrives, so isChecked gives the
		// new favorite status. That status is stored on the asset and sent to both the remote and
		// the local favorite lists.
		if(view instanceof CheckBox){
			CheckBox checkBox = (CheckBox)view;
			Asset asset = assetsList.get((Integer)checkBox.getTag());
			asset.isInFavorites = checkBox.isChecked();
			if(asset.isInFavorites){
				DataManager.addAssetAsynchronuslyToFavorites(asset.id);
				DataManager.addAssetToLocalFavoritesTypeList(asset);
			}else{
				DataManager.removeAssetAsynchronuslyFromFavorites(asset.id);
				DataManager.removeAssetFromLocalFavoritesTypeList(asset);
			}
			
			if(favoriteAssetChangeCallBack!=null)
				favoriteAssetChangeCallBack.onChanged();
		}else if(view instanceof Button){
			Button delBt = (Button) view;
			int tagVal = (Integer)delBt.getTag();
			 // Removing shifts later indexes; separator positions are shifted to match.
			 if(!assetsList.isEmpty()){
				 // Example: separators {0, 3} with tagVal 2 become {0, 2}, and a typesToPosition
				 // entry of 3 becomes 2; entries at or before tagVal keep their index.
				 Asset asset = assetsList.remove(tagVal);
				 TreeSet<Integer> shifted = new TreeSet<Integer>();
				 for(Integer pos : mSeparatorsSet)
					 shifted.add(pos > tagVal ? pos - 1 : pos);
				 mSeparatorsSet.clear();
				 mSeparatorsSet.addAll(shifted);
				 for(Map.Entry<String, Integer> entry : typesToPosition.entrySet())
					 if(entry.getValue() > tagVal)
						 entry.setValue(entry.getValue() - 1);
				 if(asset!=null){
					 DataManager.removeAssetAsynchronuslyFromFavorites(asset.id);
					 DataManager.removeAssetFromLocalFavoritesTypeList(asset);
					 DataManager.assetsCurrenltyInView.remove(asset);
				 }
			 }
			// The notify and the callback run even when the list was empty and nothing was
			// removed.
			notifyDataSetChanged();
			if(favoriteAssetChangeCallBack!=null)
				favoriteAssetChangeCallBack.onChanged();
		}
		
	}
	
	/**
	 * Empties the rows and separator indexes only; typesToPosition keeps its entries and no change
	 * is notified.
	 */
	public void clearAdapterFromAllData(){
		mSeparatorsSet.clear();
		assetsList.clear();
	}
	
	/**
	 * Builds a new list of the non-separator rows in display order.
	 */
	public ArrayList<Asset> getAssetsItemsList(){
		ArrayList<Asset> list = new ArrayList<Asset>();
		for(int i=0;i<assetsList.size();i++)
			if(!mSeparatorsSet.contains(i))
				list.add(assetsList.get(i));
		return list;
	}
	
	/**
	 * Returns the stored separator index for the type, or -1 when no separator of that type was
	 * added.
	 */
	public int getSeparatorPositionByType(String type){
		if(typesToPosition.containsKey(type)){
			return typesToPosition.get(type);
		}else return -1;
	}
	
	/**
	 * TreeSet.first gives the lowest index, so this is the type of the topmost separator, or null
	 * when there are none.
	 */
	public String getFirstSeparatorType(){
		String type = null;
		if(!mSeparatorsSet.isEmpty())
			type = assetsList.get(mSeparatorsSet.first()).type;
		return type;
	}
	
	/**
	 * Returns the type of the single separator when exactly one exists, otherwise "all", including
	 * when there are none.
	 */
	public String getCurentTypeInView(){
		String type = "all";
		if(!mSeparatorsSet.isEmpty() && mSeparatorsSet.size()==1)
			type = assetsList.get(mSeparatorsSet.first()).type;
		return type;
	}
	
	public void allowFavoritesViewAction(boolean isAllow){
		isAllowFavouritesViewAction = isAllow;
	}
	
	public void enableRateView(boolean enable){
		this.isAllowRateView = enable;
	}
	
	public void saveCurrentViewStateList(){
		tempSaveList.clear();
		tempSeparatorsSaveList.clear();
		tempSaveList.addAll(assetsList);
		tempSeparatorsSaveList.addAll(mSeparatorsSet);
	}
	
	/**
	 * Restoring consumes the snapshot, so a second call without a new save leaves the list empty.
	 * It neither notifies the view nor restores typesToPosition.
	 */
	public void restoreSavedViewStateList(){
		assetsList.clear();
		assetsList.addAll(tempSaveList);
		mSeparatorsSet.clear();
		mSeparatorsSet.addAll(tempSeparatorsSaveList);
		tempSeparatorsSaveList.clear();
		tempSaveList.clear();
	}
	
	public void setEditFavoritesMode(boolean editMode){
		this.isEditMode = editMode;
	}
	
	public boolean isInEditMode(){
		return isEditMode;
	}
	
	public interface FavoriteAssetChangeCallBack{
		public void onChanged();
	}
	
	public void setOnAssetFavoriteChangeListener(FavoriteAssetChangeCallBack callBack){
		this.favoriteAssetChangeCallBack = callBack;
	}

}
