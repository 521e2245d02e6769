/*
 * Launches MainActivity under Robolectric and prints what its screen ends up showing, and shares
 * its static helpers with MainActivityTest. launch pumps the main looper until loading ends. start
 * starts a local ForecastServer only when no forecast.url is set, and stops it afterwards.
 */
package com.calrelin.philadelphiaweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import forecast.ForecastServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (mvn -B test -Dtest=ForecastScreen): launches MainActivity in Robolectric as a
 * launcher would, against the forecast stand-in (unless -Dforecast.url is given; -Dforecast.data
 * picks its data file), and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreen
{
	/** Launches MainActivity and lets its forecast task finish. */
	static Activity launch() throws InterruptedException
	{
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View prb = activity.findViewById(R.id.progressBar);
		// Polls at most 200 times, 50 ms apart, so about ten seconds. It stops early once the
		// progress bar is missing or no longer VISIBLE, or once the activity is finishing.
		for (int i = 0; i < 200 && prb != null && prb.getVisibility() == View.VISIBLE && !activity.isFinishing(); i++)
		{
			Thread.sleep(50);
			// Idling runs whatever the forecast task posted to the main looper, so results reach
			// the views before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}
	static View view(Activity activity, String id)
	{
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}
	static String text(Activity activity, String id)
	{
		return ((TextView) view(activity, id)).getText().toString();
	}
	static boolean iconShown(Activity activity, int day)
	{
		ImageView icon = (ImageView) view(activity, "Image" + day);
		// Counts as shown only when the ImageView holds a BitmapDrawable with a non-null bitmap;
		// an empty slot or another drawable type counts as no icon.
		return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null;
	}
	@Test
	public void start() throws Exception
	{
		ForecastServer server = null;
		if (System.getProperty("forecast.url") == null)
		{
			server = new ForecastServer(Paths.get(System.getProperty("forecast.data", ForecastServer.HOME.resolve("cities.csv").toString())));
			System.setProperty("forecast.url", server.url());
		}
		Activity activity = launch();
		// A finishing activity means loading failed, so only its latest toast is printed.
		if (activity.isFinishing())
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "\nthe activity finished");
		else
		{
			System.out.println(text(activity, "TextViewCity") + "\ntoday " + text(activity, "textViewMainDate") + " " + text(activity, "textViewMainTemp"));
			for (int day = 1; day <= 6; day++)
				System.out.println(text(activity, "TextViewDate" + day) + " " + text(activity, "TextViewTemp" + day) + (iconShown(activity, day) ? " icon shown" : " no icon"));
			System.out.println("ad banner: " + (view(activity, "adView").getVisibility() == View.VISIBLE ? "shown, " + text(activity, "adView") : "hidden"));
		}
		if (server != null)
			server.stop();
	}
}
