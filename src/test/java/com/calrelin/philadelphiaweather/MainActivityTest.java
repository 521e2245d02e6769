/*
 * Checks MainActivity end to end against local ForecastServer instances, reusing ForecastScreen's
 * launch and view helpers. serve writes the given lines to a temporary cities file, or takes the
 * shipped one, then starts a server on it and sets forecast.url. The @After method stops every
 * server started and clears the property. Expected dates come from LocalDate.now in dd/MM form, so
 * they follow the clock of the run.
 */
package com.calrelin.philadelphiaweather;

import static com.calrelin.philadelphiaweather.ForecastScreen.iconShown;
import static com.calrelin.philadelphiaweather.ForecastScreen.launch;
import static com.calrelin.philadelphiaweather.ForecastScreen.text;
import static com.calrelin.philadelphiaweather.ForecastScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import forecast.ForecastServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private final List<ForecastServer> servers = new ArrayList<>();

	/** Starts the forecast stand-in on the given data (the shipped file when none) and points the app at it. */
	private ForecastServer serve(String... lines) throws IOException
	{
		Path data = ForecastServer.HOME.resolve("cities.csv");
		if (lines.length > 0)
			data = Files.write(Files.createTempFile("cities", ".csv"), List.of(lines));
		ForecastServer server = new ForecastServer(data);
		servers.add(server);
		System.setProperty("forecast.url", server.url());
		return server;
	}
	@After
	public void stop()
	{
		servers.forEach(ForecastServer::stop);
		// Clearing the property keeps one test's URL from leaking into the next, because system
		// properties outlive a single test.
		System.clearProperty("forecast.url");
	}
	private static String day(int offset)
	{
		return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd/MM"));
	}
	private static void assertFinishedWith(Activity activity, int message)
	{
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
	@Test
	public void showsTheSevenDayForecastFromTheService() throws Exception
	{
		serve();
		Activity activity = launch();
		assertFalse(activity.isFinishing());
		assertEquals("Philadelphia", text(activity, "TextViewCity"));
		assertEquals(day(0), text(activity, "textViewMainDate"));
		assertEquals("23°", text(activity, "textViewMainTemp"));
		String[] temps = {"-2°", "18°", "12°", "0°", "0°", "31°"};
		for (int i = 1; i <= 6; i++)
		{
			assertEquals(day(i), text(activity, "TextViewDate" + i));
			assertEquals(temps[i - 1], text(activity, "TextViewTemp" + i));
			assertTrue("icon " + i, iconShown(activity, i));
		}
		for (String id : new String[] {"line", "lay1", "lay2", "adView", "textViewMainTemp"})
			assertEquals(id, View.VISIBLE, view(activity, id).getVisibility());
		assertEquals("Ad", text(activity, "adView"));
		assertEquals(View.GONE, view(activity, "progressBar").getVisibility());
	}
	@Test
	public void anIconThatCannotBeDownloadedLeavesOnlyItsSlotEmpty() throws Exception
	{
		// Line index 0 is today, so index 3, hail, lands in slot 3. The test expects the server to
		// have no hail icon, so only Image3 stays empty while TextViewTemp3 still reads 23°.
		serve("Philadelphia,20,sunny", "Philadelphia,21,sunny", "Philadelphia,22,sunny", "Philadelphia,23,hail",
			"Philadelphia,24,rain", "Philadelphia,25,snow", "Philadelphia,26,cloudy");
		Activity activity = launch();
		for (int i = 1; i <= 6; i++)
			assertEquals("icon " + i, i != 3, iconShown(activity, i));
		assertEquals("23°", text(activity, "TextViewTemp3"));
		assertEquals(View.VISIBLE, view(activity, "lay1").getVisibility());
	}
	@Test
	public void anUnusableAnswerGivesHata1AndFinishes() throws Exception
	{
		int closed;
		// Binding port 0 and then closing the socket yields a free port that, most likely, nothing
		// listens on.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closed = socket.getLocalPort();
		}
		String nothingListens = "http://localhost:" + closed + "/v1/forecast.json";
		// Together with nothingListens, these give four failures: a refused connection, a PNG body
		// where JSON is expected, a city other than the one asked for, and only three days where
		// the screen fills seven.
		String notJson = serve().url().replace("/v1/forecast.json", "/icons/sunny.png");
		String unknownCity = serve("Pittsburgh,10,rain").url();
		String threeDays = serve("Philadelphia,1,rain", "Philadelphia,2,rain", "Philadelphia,3,rain").url();
		for (String url : new String[] {nothingListens, notJson, unknownCity, threeDays})
		{
			System.setProperty("forecast.url", url);
			Activity activity = launch();
			assertFinishedWith(activity, R.string.hata1);
			assertEquals(url, View.GONE, view(activity, "adView").getVisibility());
		}
	}
	@Test
	public void aRequestThatCannotBeBuiltGivesHata2AndFinishes() throws Exception
	{
		// The space in the host keeps the request from being built at all, a different failure
		// from those that give hata1.
		System.setProperty("forecast.url", "http://local host/v1/forecast.json");
		assertFinishedWith(launch(), R.string.hata2);
	}
	@Test
	public void noNetworkGivesHataFinishesAndSetsNoLayout() throws Exception
	{
		serve();
		// With no active network info the app sees no connection, and the null TextViewCity shows
		// it finished before setting its layout.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity activity = launch();
		assertFinishedWith(activity, R.string.hata);
		assertNull(activity.findViewById(R.id.TextViewCity));
	}
	@Test
	public void theThemeIsLightFrom7To19AndDarkOtherwise() throws Exception
	{
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TimeZone zone = TimeZone.getDefault();
		// The UTC hour is read once so that a zone offset can be picked that puts local time at
		// each wanted hour.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		try
		{
			int[][] hourThemes = {{6, android.R.style.Theme_Holo}, {7, android.R.style.Theme_Holo_Light},
				{19, android.R.style.Theme_Holo_Light}, {20, android.R.style.Theme_Holo}};
			for (int[] hourTheme : hourThemes)
			{
				// Worked example: at 15 UTC, hour 6 gives floorMod(6 - 15, 24) = 15, so GMT+15
				// reads 6 o'clock. floorMod keeps the offset in 0..23, and hours 6, 7, 19 and 20
				// probe both edges of the light range.
				TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + Math.floorMod(hourTheme[0] - utcHour, 24)));
				assertEquals("hour " + hourTheme[0], hourTheme[1], ((MainActivity) launch()).getThemeResId());
			}
		}
		finally
		{
			// Restores the JVM default zone even when an assertion fails, since other tests rely
			// on local dates.
			TimeZone.setDefault(zone);
		}
	}
	@Test
	public void backClosesTheActivity() throws Exception
	{
		serve();
		Activity activity = launch();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
