/*
 * Binds a list of asset-type entries to rows, each showing a translated type name, a translated
 * asset count and an icon chosen by the type key. getView inflates a row once, caches its three
 * views in a Holder tag, and rebinds that holder from typeList for each position. The add and
 * clear methods change the same list object the adapter was built with. A dirty flag is stored for
 * callers to set and read.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.datamng.TypeVal;
import com.ellebex.net.lang.LanguageManager;

import java.util.ArrayList;

public class AssetTypesListAdapter extends ArrayAdapter<TypeVal> {
	
	private Context context;
	private ArrayList<TypeVal> typeList;
	/**
	 * Set only through setListDirty and reset to false by addAssetTypesWithClearPrevious; nothing
	 * else in this adapter reads it.
	 */
	private boolean isDirty = false;
	private int rowRsourceID;

	public AssetTypesListAdapter(Context context, int rowRsourceID, ArrayList<TypeVal> assetTypesList) {
		super(context, rowRsourceID, assetTypesList);
		this.context = context;
		// The same list object passed to the superclass, so getView and the add and clear methods
		// read and change the adapter's data directly.
		this.typeList = assetTypesList;
		this.rowRsourceID = rowRsourceID;
	}

	public class Holder {
		public TextView assetType;
		public TextView numOfAsets;
		public ImageView typeImage;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Only a freshly inflated row gets a new Holder; a recycled row already carries one in its
		// tag, which the step after this block reads back.
		if (rowView == null) {
			LayoutInflater inflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			rowView = inflater.inflate(rowRsourceID, parent, false);
			Holder holder = new Holder();
			holder.assetType = (TextView) rowView.findViewById(R.id.assetType);
			holder.numOfAsets = (TextView) rowView.findViewById(R.id.numOfAssets);
			holder.typeImage = (ImageView) rowView.findViewById(R.id.assetTypeImageView);
			rowView.setTag(holder);
		}
		
		Holder holder = (Holder) rowView.getTag();
		TypeVal type = typeList.get(pos);
		holder.assetType.setText(LanguageManager.getLanguageStringValue(type.type));
		// For type.num 5 this shows "(5 ", then the translated word for "assets", then ")".
		holder.numOfAsets.setText("("+String.valueOf(type.num)+" "+LanguageManager.getLanguageStringValue("assets")+")");
		// Keys outside these six set no image, so a recycled row keeps whichever icon it showed
		// before.
		if(type.type.equals("myAssets")){
			holder.typeImage.setImageResource(R.drawable.favorites_type_icon);
		}else if(type.type.equals("commodities")){
			holder.typeImage.setImageResource(R.drawable.comodities_type_icon);
		}else if(type.type.equals("stocks")){
			holder.typeImage.setImageResource(R.drawable.stocks_type_icon);
		}else if(type.type.equals("indices")){
			holder.typeImage.setImageResource(R.drawable.indices_type_icon);
		}else if(type.type.equals("currencies")){
			holder.typeImage.setImageResource(R.drawable.currencies_type_icon);
		}else if(type.type.equals("pairs")){
			holder.typeImage.setImageResource(R.drawable.pairs_product_icon);
		}
		return rowView;
	}
	
	public void addAssetTypes(ArrayList<TypeVal> items){
		 typeList.addAll(items);
		 notifyDataSetChanged();
	}
	
	/**
	 * Replaces the contents and marks the list clean; unlike the other two mutators, it does not
	 * call notifyDataSetChanged itself.
	 */
	public void addAssetTypesWithClearPrevious(ArrayList<TypeVal> items){
		typeList.clear();
		typeList.addAll(items);
		isDirty = false;
	}
	
	public void clearAdapterFromAllData(){
		typeList.clear();
		notifyDataSetChanged();
	}
	
	public void setListDirty(boolean isDirty){
		this.isDirty = isDirty;
	}
	
	public boolean isListDirty(){
		return isDirty;
	}
}
