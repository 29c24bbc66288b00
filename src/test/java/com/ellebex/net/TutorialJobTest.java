package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ellebex.net.help.UserTutorialDialog;
import com.ellebex.net.lang.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job J33: the tutorial overlay of the first trade screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the overlay draws partly beyond the screen's edge, which only real drawing clips
public class TutorialJobTest
{
	// J33: the first binary trade screen shows the tutorial; Next steps through its captions to the end, it closes, and is not shown again
	@Test
	public void tutorialShownOnceOnFirstTradeScreen()
	{
		AppDriver app = new AppDriver();
		AppDriver.startServers();
		app.start();
		app.login("demo@ellebex.test", "demo1234");
		MainTabActivity main = (MainTabActivity) app.current;
		Activity trade = app.openTrade(0);
		// The tutorial must be the most recent dialog, so nothing else may open a dialog while the
		// trade screen opens.
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(tutorial instanceof UserTutorialDialog && tutorial.isShowing());
		// Captions are placed only while drawing, so each step is drawn before its text is looked
		// for.
		draw(tutorial);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("helpClickToIncrease")));
		Button next = findButton(tutorial.getWindow().getDecorView(), LanguageManager.getLanguageStringValue("next"));
		// The order matters: each Next must bring up exactly the next caption in this array.
		String[] captions = { "helpChooseExpiry", "helpClickPutOrCall", "helpSwipeBanner", "helpCustomerInfo", "helpClickOpenPositions" };
		for (String caption : captions)
		{
			next.performClick();
			draw(tutorial);
			assertTrue(caption, app.visibleTexts().contains(LanguageManager.getLanguageStringValue(caption)));
		}
		// A Next after the last caption closes the overlay instead of showing another one.
		next.performClick();
		draw(tutorial);
		assertTrue(app.waitFor(() -> !tutorial.isShowing(), 3000));

		trade.finish();
		app.current = main;
		app.openTrade(0);
		// The latest dialog is still the first tutorial, which proves the second visit opened no
		// dialog at all.
		assertEquals(tutorial, ShadowDialog.getLatestDialog());
		assertFalse(tutorial.isShowing());
	}

	/** A frame of the overlay, as the screen draws it (the steps' captions are placed while drawing). */
	private static void draw(Dialog dialog)
	{
		View decor = dialog.getWindow().getDecorView();
		// Math.max(1, ...) is needed because Bitmap.createBitmap throws for a width or height of
		// 0, which a decor view that has not been laid out still reports.
		decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
		// Idling runs the tasks posted to the main looper, so what the draw or click started takes
		// effect before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Button findButton(View view, String text)
	{
		// The search is depth-first and returns the first matching button, or null if none
		// matches.
		if (view instanceof Button && text.equals(((Button) view).getText().toString()))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
