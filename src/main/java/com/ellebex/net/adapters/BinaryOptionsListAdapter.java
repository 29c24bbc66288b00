/*
 * Backs a list of expiry choices that mixes date headers with time rows. addSeparatorItem records
 * each header's index in mSeparatorsSet. getItemViewType reads that set, so each row type is
 * inflated and recycled with its own layout. getTheClosetOption returns the first time row, and
 * islastItemIsSameDate compares a date with the last entry's date.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.datamng.ExpiryData;

import java.util.ArrayList;
import java.util.TreeSet;

public class BinaryOptionsListAdapter extends BaseAdapter
{
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * With two view types, the list only hands back a recycled row of the same type.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	LayoutInflater inflater;

	
	public class ViewHolder
	{
		public TextView time;
		public TextView dateTitle;	
	}
	
	private ArrayList<ExpiryData> expirytimeList;
	private TreeSet<Integer> mSeparatorsSet;	
	
	public BinaryOptionsListAdapter(Context c)
	{
		expirytimeList = new ArrayList<ExpiryData>();
		mSeparatorsSet = new TreeSet<Integer>();
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSeparatorsSet.clear();
		expirytimeList.clear();
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPE_MAX_COUNT;
	}
	
	@Override
	public int getItemViewType(int position)
	{
	    return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		ViewHolder holder = null;
		int type = getItemViewType(position);

		// Only the holder field for this row's type is set and the other stays null; binding below
		// switches on the same type, so it reads only the field that was set.
		if (rowView == null)
		{	
			holder = new ViewHolder();
			
			switch (type)
			{
				case TYPE_ITEM:
					rowView = inflater.inflate(R.layout.binary_position_expirytime_row_layout, null);
					holder.time = (TextView) rowView.findViewById(R.id.expiryTimeView1);
					break;
					
				case TYPE_SEPARATOR:
					rowView = inflater.inflate(R.layout.binary_position_expirytitle_row_layout, null);
					holder.dateTitle = (TextView) rowView.findViewById(R.id.expiryTitle1);
					break;
			}// switch end
			
			rowView.setTag(holder);
		}// if convert end
		else
			holder = (ViewHolder) rowView.getTag();
		
		switch (type)
		{
			case TYPE_ITEM:
				holder.time.setText(expirytimeList.get(position).expiryTime);
				break;
				
			case TYPE_SEPARATOR:
				holder.dateTitle.setText(expirytimeList.get(position).expiryDate);
				break;
		}// switch end

		return rowView;
	}

	@Override
	public int getCount()
	{
		return expirytimeList.size();
	}

	@Override
	public ExpiryData getItem(int pos)
	{
		return expirytimeList.get(pos);
	}
	@Override
	public long getItemId(int pos)
	{
		return pos;
	}
	
	public void addItem(ExpiryData expiryData)
	{
		expirytimeList.add(expiryData);
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<ExpiryData> expirylsit)
	{
		expirytimeList.addAll(expirylsit);
		notifyDataSetChanged();
	}
	
	/**
	 * The header's index is its position after adding; for example, with four entries already
	 * present it lands at index 4. The recorded indexes stay valid because entries are only
	 * appended or cleared all at once.
	 */
	public void addSeparatorItem(final ExpiryData expiryData)
	{
		expirytimeList.add(expiryData);  
		// save separator position
		mSeparatorsSet.add(expirytimeList.size() - 1);
		notifyDataSetChanged();
	}
	
	public void clearAllItems()
	{
		expirytimeList.clear();
		mSeparatorsSet.clear();
		notifyDataSetChanged();
	}
	
	public boolean isSeparator(int index)
	{
		return mSeparatorsSet.contains(index);
	}
	
	/**
	 * Scans from the start and returns the first entry that is not a separator. It returns null
	 * when the list is empty or holds only separators.
	 */
	public ExpiryData getTheClosetOption()
	{
		int k = 0;
		ExpiryData obj = null;
		while(k < expirytimeList.size())
		{
			if(!mSeparatorsSet.contains(k))
			{
				obj = expirytimeList.get(k);
				break;
			}
			else
				k++;
		}
		return obj;
	}
	
	/**
	 * Compares with the last entry whatever its type, and returns false for an empty list.
	 */
	public boolean islastItemIsSameDate(String date)
	{
		if(!expirytimeList.isEmpty())
			{
				return expirytimeList.get((expirytimeList.size() - 1)).expiryDate.equals(date);
			}

		return false;
	}
}// class end
