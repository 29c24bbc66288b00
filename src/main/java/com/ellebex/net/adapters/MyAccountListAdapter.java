/*
 * Shows menu rows of icon and title held in three parallel lists of thumbnails, names and ids.
 * addMenuItem fills them together, so one position indexes all three. getCount follows the
 * thumbnail list. getItemID returns the caller's id for a position, while getItemId always returns
 * 0.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ellebex.net.R;
import com.ellebex.net.custom.AutofitTextView;

import java.util.ArrayList;

public class MyAccountListAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<Integer> mThumbnailsIds;
	private ArrayList<String> names;
	private ArrayList<Integer> ids;
	
	public MyAccountListAdapter(Context c)
	{
		names = new ArrayList<String>();
		ids = new ArrayList<Integer>();
		mThumbnailsIds = new ArrayList<Integer>();
		context = c;
	}
	
	@Override
	public int getCount()
	{
		return mThumbnailsIds.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mThumbnailsIds.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		Holder holder;
	    
		if(rowView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.my_account_list_row_layout, null, false);
			
			holder = new Holder();
			holder.title = (AutofitTextView) rowView.findViewById(R.id.textRow1);
			holder.icon = (ImageView) rowView.findViewById(R.id.rowIcon1);			
			rowView.setTag(holder);
		}
		else
			holder = (Holder) rowView.getTag();
		
		holder.icon.setImageResource(mThumbnailsIds.get(position));
		holder.title.setText(names.get(position));
		
		return rowView;
	}
	
	private class Holder
	{
		public ImageView icon;
		public AutofitTextView title;
	}
	
	/**
	 * Appends to all three lists in the same order. Unlike clearMenusList, it does not refresh the
	 * list.
	 */
	public void addMenuItem(String menuName, int menu_iamge_res, int itemId)
	{
		ids.add(itemId);
		mThumbnailsIds.add(menu_iamge_res);
		names.add(menuName);
	}
	
	public void clearMenusList()
	{
		mThumbnailsIds.clear();
		names.clear();
		ids.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns -1 only when there are no items; on a non-empty list, ids.get throws for a position
	 * out of range.
	 */
	public int getItemID(int position)
	{
		return !ids.isEmpty() ? ids.get(position) : -1;
	}
}
