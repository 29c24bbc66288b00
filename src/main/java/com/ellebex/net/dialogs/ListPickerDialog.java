package com.ellebex.net.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellebex.net.adapters.ListPickerAdapter;
import com.ellebex.net.adapters.PickerObject;

import java.util.ArrayList;

/**
 * Single-choice list of picker items with separator headers. The dialog itself is built in show(),
 * so the picker can be prepared off the UI thread. A pick reports the item's real index (its
 * index in the source list, separators not counted) and its row in the adapter, then closes.
 */
public class ListPickerDialog {

	public interface PickDialogCallabck {
		void onItemPicked(int realIndex, int adapterListIndex);
	}

	private Context context;
	private ListPickerAdapter adapter;
	private int pickedAdapterIndex;
	private PickDialogCallabck callback;

	/**
	 * pickedAdapterIndex is the adapter row shown as picked, -1 for none.
	 */
	public ListPickerDialog(Context context, ArrayList<PickerObject> items, boolean showImage,
			int pickedAdapterIndex, PickDialogCallabck callback) {
		this.context = context;
		this.callback = callback;
		this.pickedAdapterIndex = pickedAdapterIndex;
		adapter = new ListPickerAdapter(context, showImage);
		for (int i = 0; i < items.size(); i++) {
			PickerObject item = items.get(i);
			if (item.isSeparator) {
				adapter.addSeparatorItem(item);
			} else {
				item.isPicked = (i == pickedAdapterIndex);
				adapter.addItem(item);
			}
		}
	}

	public void show() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on a separator does nothing and the dialog stays open.
				if (adapter.isItemASeparator(position)) {
					return;
				}
				// The range check skips -1 or an index past the list, so only a real row loses its
				// mark.
				if (pickedAdapterIndex >= 0 && pickedAdapterIndex < adapter.getCount()) {
					adapter.getItem(pickedAdapterIndex).isPicked = false;
				}
				pickedAdapterIndex = position;
				PickerObject item = adapter.getItem(position);
				item.isPicked = true;
				adapter.notifyDataSetChanged();
				// The dialog closes before the callback, so the callback may open another dialog.
				dialog.dismiss();
				if (callback != null) {
					callback.onItemPicked(item.realIndex, position);
				}
			}
		});
		// The list scrolls to the picked row only when that row exists.
		if (pickedAdapterIndex >= 0 && pickedAdapterIndex < adapter.getCount()) {
			listView.setSelection(pickedAdapterIndex);
		}
		dialog.setContentView(listView);
		dialog.show();
	}
}
