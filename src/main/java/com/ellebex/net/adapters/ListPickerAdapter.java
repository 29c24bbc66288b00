/*
 * Adapts a list of PickerObject entries, mixing separator headers with checkable items, for a
 * single-choice picker. Header indexes live in mSeparatorsSet and choose the row layout. The
 * picked state is each item's isPicked flag, and currentPickedIndex names the item currently set.
 * None of the add or pick methods refresh the list, so callers call notifyDataSetChanged
 * themselves.
 */
package com.ellebex.net.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellebex.net.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class ListPickerAdapter extends BaseAdapter
{
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPES_COUNT = TYPE_SEPARATOR + 1;

	private TreeSet<Integer> mSeparatorsSet;
	private ArrayList<PickerObject> viewlist;
	/**
	 * Stays -1 until an item is picked.
	 */
	private int currentPickedIndex = -1;
	private LayoutInflater inflater;
	private boolean showImage;
	
	public ListPickerAdapter(Context context, boolean showImage)
	{
		this.showImage = showImage;
		viewlist = new ArrayList<PickerObject>();
		mSeparatorsSet = new TreeSet<Integer>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSeparatorsSet.clear();
		viewlist.clear();
	}
	
	@Override
	public int getViewTypeCount()
	{
		return TYPES_COUNT;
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
		Holder holder = null;
		
		int type = getItemViewType(position);
		
		if (rowView == null)
		{
			holder = new Holder();

			switch (type)
			{
				case TYPE_ITEM:
					rowView = inflater.inflate(R.layout.list_picker_dialog_row_layout, null);
					holder.name = (TextView) rowView.findViewById(R.id.listNameView1);
					holder.checkBox = (CheckBox) rowView.findViewById(R.id.listCheckBox1);
					holder.currencyChar = (TextView) rowView.findViewById(R.id.currencyCharView);
					break;
					
				case TYPE_SEPARATOR:
					rowView = inflater.inflate(R.layout.list_picker_separator_layout, null);
					holder.header = (TextView) rowView.findViewById(R.id.separatorHeaderTextView);
					break;
			}// switch end
			
			rowView.setTag(holder);
		}
		else
			holder = (Holder) rowView.getTag();

		final PickerObject item = getItem(position);

		switch (type)
		{
			case TYPE_ITEM:
				holder.name.setText(item.objectName);
				// The currency field is shown only when the item has a character, so a recycled row
				// does not keep a previous one.
				if(item.objectChar != null)
				{
					holder.currencyChar.setVisibility(View.VISIBLE);
					holder.currencyChar.setText(item.objectChar);
				}
				else
					holder.currencyChar.setVisibility(View.GONE);
				
				// The checkbox is set on every bind, so a recycled row does not keep the previous
				// item's check state.
				if (item.isPicked)
					holder.checkBox.setChecked(true);	
				else
					holder.checkBox.setChecked(false);
				
				break;
				
			case TYPE_SEPARATOR:
				holder.header.setText(item.objectName);
				break;
		}// switch end

		return rowView;
	}

	/**
	 * Moves the pick to index by clearing isPicked on the old item and setting it on the new one.
	 * Repeating the current index, or passing one at or past the end, does nothing. Whether the
	 * target is a separator is not checked here.
	 */
	public void setNewPickedIndex(int index)
	{
		if(currentPickedIndex != index && index < viewlist.size())
		{
			if (currentPickedIndex != -1)
				getItem(currentPickedIndex).isPicked = false;
			getItem(index).isPicked = true;
			currentPickedIndex = index;//Save only items
		}
	}

	public int getCurrentPickedIndex()
	{
		return currentPickedIndex;
	}

	public void addItem(PickerObject object)
	{
		viewlist.add(object);
	}
	
	public void addItems(ArrayList<PickerObject> objects)
	{
		viewlist.addAll(objects);
	}
	
	/**
	 * Adds the header and records its index as size minus one. The indexes stay aligned because
	 * entries are only appended.
	 */
	public void addSeparatorItem(PickerObject object)
	{
		viewlist.add(object);
		mSeparatorsSet.add(viewlist.size() - 1);
	}
	
	/**
	 * Reads mSeparatorsSet, not the object's isSeparator field.
	 */
	public boolean isItemASeparator(int index)
	{
		return mSeparatorsSet.contains(index);
	}
	
	public class Holder
	{
		public TextView name;
		public TextView header;
		public CheckBox checkBox;
		public TextView currencyChar;
	}

	@Override
	public int getCount()
	{
		return viewlist.size();
	}

	@Override
	public PickerObject getItem(int index)
	{
		return viewlist.get(index);
	}
	
	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

}//class end
