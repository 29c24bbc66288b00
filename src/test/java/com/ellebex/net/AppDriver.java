package com.ellebex.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import com.ellebex.stub.StubServer;

/** Drives the app under Robolectric as Android would: starts activities, follows the ones they start, runs the looper. */
public class AppDriver
{
	public Activity current;

	public static void startServers()
	{
		try
		{
			StubServer.start();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Starts an activity and follows every activity it starts until the app settles. */
	public Activity launch(Class<? extends Activity> cls, Intent intent)
	{
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		current = controller.get();
		return settle();
	}

	/** Runs the main looper (background work posts back to it) and follows started activities. */
	public Activity settle()
	{
		long idleSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - idleSince < 4000)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
			{
				try
				{
					@SuppressWarnings("unchecked")
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					current = Robolectric.buildActivity(cls, next).setup().get();
				}
				catch (ClassNotFoundException e)
				{
					throw new IllegalStateException(e);
				}
				idleSince = System.currentTimeMillis();
			}
			try { Thread.sleep(50); } catch (InterruptedException e) { return current; }
			if (shadowOf(Looper.getMainLooper()).isIdle() == false)
				idleSince = System.currentTimeMillis();
		}
		return current;
	}

	/** The texts a person sees: the latest dialog's, then the screen's. */
	public List<String> visibleTexts()
	{
		List<String> texts = new ArrayList<>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			collect(dialog.getWindow().getDecorView(), texts);
		collect(current.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts)
	{
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
