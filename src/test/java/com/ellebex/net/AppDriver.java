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
	/**
	 * The screen the driver acts on; it is replaced whenever settle follows a started activity.
	 */
	public Activity current;

	public static void startServers()
	{
		try
		{
			StubServer.start();
		}
		catch (Exception e)
		{
			// Setup fails at once, because every later step needs the stub server.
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
		return settle(10000); // a screen that never idles (live rates, a clock) must not hold the run forever
	}

	/** As settle(), but returns after maxMillis at the latest (screens with a live rate stream or a clock never idle). */
	public Activity settle(long maxMillis)
	{
		long idleSince = System.currentTimeMillis();
		// Saturates instead of overflowing, so maxMillis of Long.MAX_VALUE means no deadline.
		long end = maxMillis > Long.MAX_VALUE - idleSince ? Long.MAX_VALUE : idleSince + maxMillis;
		// Returns once the looper has stayed idle with no new activity for 4 s, or at the
		// deadline.
		while (System.currentTimeMillis() - idleSince < 4000 && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			// Each pass pops one started intent; intents without a component are consumed and not
			// followed.
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
			{
				try
				{
					@SuppressWarnings("unchecked")
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					// The driver does not finish the previous activity; later calls act only on
					// the new one.
					current = Robolectric.buildActivity(cls, next).setup().get();
				}
				catch (ClassNotFoundException e)
				{
					throw new IllegalStateException(e);
				}
				// A new screen restarts the 4 s quiet period.
				idleSince = System.currentTimeMillis();
			}
			// A real 50 ms pause lets background threads post their results; an interrupt returns
			// the current screen.
			try { Thread.sleep(50); } catch (InterruptedException e) { return current; }
			// Pending work on the looper restarts the quiet period.
			if (shadowOf(Looper.getMainLooper()).isIdle() == false)
				idleSince = System.currentTimeMillis();
		}
		return current;
	}

	/** Opens a new account on the stand-in's web site (captcha, then the form), as a person does in a browser; returns its e-mail. */
	public static String newCustomer(String firstName, String password) throws Exception
	{
		// nanoTime keeps every generated e-mail unique, even for the same first name.
		String site = "http://localhost:8080/", email = firstName.toLowerCase() + System.nanoTime() + "@ellebex.test";
		// Fetching the captcha first gives StubServer.lastCaptcha() a code to return.
		new java.net.URL(site + "Captcha").openStream().close();
		// Only the e-mail is URL-encoded, so firstName and password must not contain &, = or
		// spaces.
		String form = "FirstName=" + firstName + "&LastName=Tester&email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + password
				+ "&repeatPassword=" + password + "&captcha=" + StubServer.lastCaptcha() + "&Country=56&currency=USD&phone_prefix=357&Phone=99000000";
		String reply = post("openAccount/wpRegister", form);
		// Any reply without status true fails setup, with the reply as the message.
		if (!reply.contains("\"status\":true"))
			throw new IllegalStateException(reply);
		return email;
	}

	/** Posts a form to the stand-in back-end (what a browser or another client sees of the account); returns the reply. */
	public static String post(String path, String form) throws Exception
	{
		java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://localhost:8080/" + path).openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(form.getBytes("UTF-8"));
		// InputStream.readAllBytes needs Java 9 or later.
		return new String(post.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Starts an activity as launch does, following the app for a bounded time (live rates never let it idle). */
	public Activity open(Class<? extends Activity> cls, Intent intent)
	{
		current = Robolectric.buildActivity(cls, intent).setup().get();
		// The 8 s cap stops screens with live rates from holding the full 10 s default.
		return settle(8000);
	}

	/** Follows the app until it settles, lets the splash's minimum display time pass, and follows it again. */
	public Activity next()
	{
		settle(8000);
		// Moves the looper's clock 2 s ahead without waiting in real time, so the splash timer
		// fires.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		return settle(8000);
	}

	/** The program's start, the demo customer's log-in, then the My account tab. */
	public Activity demoMyAccount()
	{
		start();
		login("demo@ellebex.test", "demo1234");
		return click(R.id.myaccountTabBT);
	}

	/** The program's start: SplashActivity, until it has handed over to the next screen. */
	public Activity start()
	{
		launch(SplashActivity.class, null);
		// At most 5 rounds of 2 s each; a splash still showing after that is returned as it is.
		for (int i = 0; i < 5 && current instanceof SplashActivity; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the splash's own timer runs out
			settle();
		}
		return current;
	}

	/** Logs in as a person does: the LoginActivity form, then the screen it leads to. */
	public Activity login(String email, String password)
	{
		// A new LoginActivity is launched whatever screen is current, so login works from
		// anywhere.
		launch(LoginActivity.class, null);
		((android.widget.EditText) current.findViewById(R.id.userNameBox)).setText(email);
		((android.widget.EditText) current.findViewById(R.id.passWordBox)).setText(password);
		current.findViewById(R.id.loginButton).performClick();
		return settle();
	}

	/** Types text into a field of the current screen. */
	public void type(int id, String text)
	{
		((android.widget.EditText) current.findViewById(id)).setText(text);
	}

	/** Taps a view of the current screen and lets the app settle. */
	public Activity click(int id)
	{
		current.findViewById(id).performClick();
		return settle();
	}

	/** Taps the row showing text in the latest dialog's list, else in the current screen's first list. */
	public Activity pick(String text)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog can still be the latest one, so only a showing dialog is searched.
		android.widget.ListView list = dialog != null && dialog.isShowing() ? findList(dialog.getWindow().getDecorView()) : null;
		// Otherwise the screen's first ListView in depth-first order is used.
		if (list == null)
			list = findList(current.getWindow().getDecorView());
		List<String> rowTexts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Rows are built from the adapter, which also covers rows not laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			rowTexts.clear();
			collectAll(row, rowTexts);
			// Matches any text in the row, or the item's toString for adapters of plain strings.
			if (rowTexts.contains(text) || text.equals(String.valueOf(list.getAdapter().getItem(i))))
			{
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return settle();
			}
		}
		// rowTexts is cleared for each row, so the message shows only the last row's texts.
		throw new AssertionError("no row \"" + text + "\" in the list; last row: " + rowTexts);
	}

	/** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest alert dialog. */
	public Activity dialogButton(int which)
	{
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		return settle();
	}

	/** Taps the latest alert dialog's confirming button: positive, else neutral (a single OK). */
	public Activity ok()
	{
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		View positive = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
		// A single OK may be the neutral button; a hidden positive button counts as absent.
		return dialogButton(positive != null && positive.getVisibility() == View.VISIBLE
				? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEUTRAL);
	}

	private static android.widget.ListView findList(View view)
	{
		if (view instanceof android.widget.ListView)
			return (android.widget.ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static void collectAll(View view, List<String> texts)
	{
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectAll(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Runs the app, the looper's clock moving with real time, until the condition holds (at most maxMillis); its last value. */
	public boolean waitFor(java.util.function.BooleanSupplier condition, long maxMillis)
	{
		long end = System.currentTimeMillis() + maxMillis;
		// Each pass moves the looper's clock 100 ms and settles for up to 100 ms, so looper time
		// keeps pace with real time.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			settle(100);
		}
		// Read once more, so a condition that became true at the deadline still counts.
		return condition.getAsBoolean();
	}

	/** On MainTab: taps a product of the grid (its tag as MainTabActivity numbers them), then the first asset listed: its trade screen, once it takes positions. */
	public Activity openTrade(int product)
	{
		Activity main = current;
		main.findViewById(R.id.productScrollContainerView).findViewWithTag(product).performClick();
		// Allows 3 s for the product's asset list to fill before it is tapped.
		settle(3000);
		((android.widget.ListView) main.findViewById(R.id.tradeListView)).performItemClick(null, 1, 1);
		// Waits until the trade screen has replaced the main tab.
		waitFor(() -> current != main, 5000);
		settle(4000);
		// The 75 s limit covers a whole last minute plus time for the successor to load.
		waitFor(() -> !(current instanceof BaseTradeActivity) || ((BaseTradeActivity) current).isOptionActionAllowed, 75000); // in an option's last minute (closed to new positions): its successor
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
		// isShown also checks ancestors, so hidden subtrees are skipped whole.
		if (!view.isShown())
			return;
		// Empty texts are left out here, unlike in collectAll.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
