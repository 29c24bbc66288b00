package com.ellebex.net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start (README): the stand-in servers, then SplashActivity as Android launches it. Not a test of a job. */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		AppDriver.startServers();
		AppDriver app = new AppDriver();
		// The test asserts nothing; it prints where the start ends up and what that screen shows.
		app.start();
		System.out.println("Screen reached: " + app.current.getClass().getSimpleName());
		for (String text : app.visibleTexts())
			System.out.println("  " + text);
	}
}
