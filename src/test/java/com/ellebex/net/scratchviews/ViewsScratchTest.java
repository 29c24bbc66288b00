package com.ellebex.net.scratchviews;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.ellebex.net.adapters.PickerObject;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.ListPickerDialog;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ViewsScratchTest {
	@Test
	public void sanity() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialogBuilder b = new AlertDialogBuilder(a, "T", "M", -1);
		b.setNeutralButton("ok", null);
		assertFalse(b.isShowing());
		b.show();
		assertTrue(b.isShowing());
		b.setMeassage("M2");
		b.dismiss();
		assertFalse(b.isShowing());
		b.show();
		assertTrue(b.isShowing());

		LoadingCustomDialog l = new LoadingCustomDialog(a, Color.WHITE, R.drawable.loading_dialog_icon, Color.BLACK);
		l.setText("x");
		l.show();
		assertTrue(l.isShowing());
		l.dismiss();

		final int[] got = {-1, -1};
		ArrayList<PickerObject> items = new ArrayList<PickerObject>();
		PickerObject sep = new PickerObject(); sep.objectName = "A"; sep.isSeparator = true; items.add(sep);
		PickerObject p1 = new PickerObject(); p1.objectName = "Aa"; p1.realIndex = 0; items.add(p1);
		PickerObject p2 = new PickerObject(); p2.objectName = "Ab"; p2.realIndex = 1; items.add(p2);
		ListPickerDialog lp = new ListPickerDialog(a, items, false, 1, new ListPickerDialog.PickDialogCallabck() {
			public void onItemPicked(int r, int ai) { got[0] = r; got[1] = ai; }
		});
		lp.show();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = find(d.getWindow().getDecorView());
		assertNotNull(list);
		list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0,0,500,800);
		list.performItemClick(null, 2, 2);
		assertEquals(1, got[0]);
		assertEquals(2, got[1]);
		assertFalse(d.isShowing());

		AutofitTextView t = new AutofitTextView(a);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
		t.setText("a very long text that will never fit in fifty pixels");
		t.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		t.layout(0,0,50,50);
		System.out.println("AUTOFIT size " + t.getTextSize());
		assertTrue(t.getTextSize() < 40);
	}

	private static ListView find(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) { ListView r = find(g.getChildAt(i)); if (r != null) return r; }
		}
		return null;
	}
}
