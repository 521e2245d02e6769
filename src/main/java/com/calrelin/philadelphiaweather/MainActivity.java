/*
 * Shows a seven-day forecast for one city on a single screen. onCreate checks connectivity, picks
 * a light or dark theme from the hour, finds and styles the views, hides the forecast area and
 * starts an Operation task. The task fetches the JSON forecast and the six icon images off the UI
 * thread and stores them in its own fields. Its onPostExecute then fills the views and reveals
 * them, or shows a toast and closes the activity according to the err code it set.
 */
package com.calrelin.philadelphiaweather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity
{
	private View line;
	private ProgressBar prb;
	private AdView adView;
	private TextView City;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;
	private TextView Temp1;
	private TextView Temp2;
	private TextView Temp3;
	private TextView Temp4;
	private TextView Temp5;
	private TextView Temp6;
	private TextView Date1;
	private TextView Date2;
	private TextView Date3;
	private TextView Date4;
	private TextView Date5;
	private TextView Date6;
	private TextView MainDate;
	private TextView MainTemp;
	private LinearLayout lay1;
	private LinearLayout lay2;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//loading screen
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView, so they come first in onCreate.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setProgressBarIndeterminateVisibility(true);
		//loading screen

		// light theme during the day, dark theme at night
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours 7 to 19 get the light theme and all others the dark one. For example, 19 gives
		// light, while 6 and 20 give dark. The theme is set before super.onCreate so it applies to
		// the layout inflated below.
		if(h > 6 && h < 20)
			super.setTheme(android.R.style.Theme_Holo_Light);
		else
			super.setTheme(android.R.style.Theme_Holo);

		super.onCreate(savedInstanceState);
		// With no usable network the activity shows a toast and closes without inflating its
		// layout, so none of the view fields are assigned.
		if(!checknet())
		{
			Toast.makeText(this, getResources().getString(R.string.hata), Toast.LENGTH_LONG).show();
			finish();
		}

		else
		{
			setContentView(R.layout.activity_main); 
			// The ad is requested right away but stays hidden until the forecast has loaded
			// successfully.
			adView = (AdView)super.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.GONE);
			Typeface custom_font = Typeface.createFromAsset(getAssets(),"Raw.ttf");
			// with this, you just make the object you will append textView
			City = (TextView)super.findViewById(R.id.TextViewCity);
			MainTemp = (TextView)super.findViewById(R.id.textViewMainTemp);
			prb = (ProgressBar)super.findViewById(R.id.progressBar);
			line = super.findViewById(R.id.line);
			lay1 = (LinearLayout)super.findViewById(R.id.lay1);
			lay2 = (LinearLayout)super.findViewById(R.id.lay2);
			MainDate = (TextView)super.findViewById(R.id.textViewMainDate);
			Temp1 = (TextView)super.findViewById(R.id.TextViewTemp1);
			Date1 = (TextView)super.findViewById(R.id.TextViewDate1);
			Temp2 = (TextView)super.findViewById(R.id.TextViewTemp2);
			Date2 = (TextView)super.findViewById(R.id.TextViewDate2);
			Temp3 = (TextView)super.findViewById(R.id.TextViewTemp3);
			Date3 = (TextView)super.findViewById(R.id.TextViewDate3);
			Temp4 = (TextView)super.findViewById(R.id.TextViewTemp4);
			Date4 = (TextView)super.findViewById(R.id.TextViewDate4);
			Temp5 = (TextView)super.findViewById(R.id.TextViewTemp5);
			Date5 = (TextView)super.findViewById(R.id.TextViewDate5);
			Temp6 = (TextView)super.findViewById(R.id.TextViewTemp6);
			Date6 = (TextView)super.findViewById(R.id.TextViewDate6);
			// The forecast area stays hidden until onPostExecute has data; meanwhile only the city
			// name and the progress bar show.
			line.setVisibility(View.GONE);
			MainTemp.setVisibility(View.GONE);
			MainDate.setVisibility(View.GONE);
			lay1.setVisibility(View.GONE);
			lay2.setVisibility(View.GONE);
			img1 = (ImageView)super.findViewById(R.id.Image1);
			img2 = (ImageView)super.findViewById(R.id.Image2);
			img3 = (ImageView)super.findViewById(R.id.Image3);
			img4 = (ImageView)super.findViewById(R.id.Image4);
			img5 = (ImageView)super.findViewById(R.id.Image5);
			img6 = (ImageView)super.findViewById(R.id.Image6);
			City.setTypeface(custom_font);
			MainDate.setTypeface(custom_font);
			MainTemp.setTypeface(custom_font);
			Temp1.setTypeface(custom_font);
			Date1.setTypeface(custom_font);
			Temp2.setTypeface(custom_font);
			Date2.setTypeface(custom_font);
			Temp3.setTypeface(custom_font);
			Date3.setTypeface(custom_font);
			Temp4.setTypeface(custom_font);
			Date4.setTypeface(custom_font);
			Temp5.setTypeface(custom_font);
			Date5.setTypeface(custom_font);
			Temp6.setTypeface(custom_font);
			Date6.setTypeface(custom_font);
			// The task runs once per onCreate, and its result callback needs every view field
			// above to be assigned already.
			new Operation().execute();
		}
	}
	/**
	 * Returns true only when an active network exists and reports itself both connected and
	 * available.
	 */
	public boolean checknet()
	{
		ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable())
			return false;
		else
			return true;
	}
	/**
	 * Downloads and decodes an image synchronously, so it must run off the UI thread. It returns
	 * null on an IOException, and also when the stream cannot be decoded, and callers pass that
	 * null straight to setImageBitmap.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("error",e.getMessage());

		}
		return myBitmap;
	}
	/**
	 * Takes epoch seconds as a string and multiplies by 1000 because Date expects milliseconds.
	 * For example, "0" gives "01/01" when the default time zone is UTC. A non-numeric string
	 * throws NumberFormatException, which the caller's catch turns into err = 1.
	 */
	@SuppressLint("SimpleDateFormat")
	public String unixdatetodate(String dateunix)
	{
		long l = Long.parseLong(dateunix);
		Date date = new Date(l*1000);
		SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM");
		return dateformat.format(date);
	}
	/**
	 * Holds the parsed results in its own fields so that doInBackground never touches views and
	 * onPostExecute applies everything on the UI thread.
	 */
	private class Operation extends AsyncTask<String, Void, String>
	{
		// 0 = success, 1 = request or parse error, 2 = request setup error
		int err = 0;
		Bitmap bim1;
		Bitmap bim2;
		Bitmap bim3;
		Bitmap bim4;
		Bitmap bim5;
		Bitmap bim6;
		int maintemp;
		String Maindate;
		/**
		 * These fields share names with the activity's views, so onPostExecute reaches the views
		 * through MainActivity.this.
		 */
		String img1,Date1,img2,Date2,img3,Date3,img4,Date4,img5,Date5,img6,Date6;
		int Temp1, Temp2, Temp3, Temp4, Temp5, Temp6;
		protected void onPreExecute()
		{

		}
		@Override
		protected String doInBackground(String... params) 
		{	
			// An exception escaping this outer block comes from building the client, the encoded
			// query or the request, which makes it err = 2. Failures from sending the request
			// onward are caught inside and give err = 1.
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				// The base URL can be overridden by the forecast.url system property. The city
				// comes from a string resource and is URL-encoded, and days=7 asks for the seven
				// entries read below.
				String urii = System.getProperty("forecast.url", "http://api.apixu.com/v1/forecast.json")+"?key=YOUR_API_KEY&q="+URLEncoder.encode(getResources().getString(R.string.city),"utf-8")+"&days=7";
				HttpPost httppost = new HttpPost(urii);
				try{
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity ent = response.getEntity();
					String responsestring = EntityUtils.toString(ent);
					//json object
					JSONObject jobje = null;	
					// If the body still fails to parse on the second attempt, err becomes 1 and
					// the task stops before any field is read.
					try{
						jobje = new JSONObject(responsestring);
					}catch(JSONException j)
					{
						try{
							jobje = new JSONObject(responsestring);}
						catch(JSONException e){
						err = 1;
						}
					}
					if(err != 0)
						return null;	
					try
					{	    
						// Entry 0 supplies only the headline date and maximum temperature. Entries
						// 1 to 6 fill the six slots, each with an icon, a date and a maximum
						// temperature. A forecastday array with fewer than 7 entries throws
						// JSONException, which gives err = 1.
						JSONObject mainObject = jobje.getJSONObject("forecast");
						JSONArray mainarray = mainObject.getJSONArray("forecastday");
						JSONObject mainobj = mainarray.getJSONObject(0);
						JSONObject tempobj = mainobj.getJSONObject("day");
						Maindate = unixdatetodate(mainobj.getString("date_epoch"));
						// The temperature is parsed as a double and truncated toward zero, so
						// "23.7" becomes 23 and "-3.6" becomes -3.
						maintemp = Double.valueOf(tempobj.getString("maxtemp_c")).intValue();
						///////////////////////
						mainobj = mainarray.getJSONObject(1);
						tempobj = mainobj.getJSONObject("day");
						JSONObject imgs = tempobj.getJSONObject("condition");
						img1 = imgs.getString("icon");		
						Date1 = unixdatetodate(mainobj.getString("date_epoch"));
						Temp1 = Double.valueOf(tempobj.getString("maxtemp_c")).intValue();
						/////////////////////////
						mainobj = mainarray.getJSONObject(2);
						tempobj = mainobj.getJSONObject("day");
						imgs = tempobj.getJSONObject("condition");
						img2 = imgs.getString("icon");		
						Date2 = unixdatetodate(mainobj.getString("date_epoch"));
						Temp2 = Double.valueOf(tempobj.getString("maxtemp_c")).intValue();
						////////////////////////////
						mainobj = mainarray.getJSONObject(3);
						tempobj = mainobj.getJSONObject("day");
						imgs = tempobj.getJSONObject("condition");
						img3 = imgs.getString("icon");		
						Date3 = unixdatetodate(mainobj.getString("date_epoch"));
						Temp3 = Double.valueOf(tempobj.getString("maxtemp_c")).intValue();
						///////////////////////////////
						mainobj = mainarray.getJSONObject(4);
						tempobj = mainobj.getJSONObject("day");
						imgs = tempobj.getJSONObject("condition");
						img4 = imgs.getString("icon");		
						Date4 = unixdatetodate(mainobj.getString("date_epoch"));
						Temp4 = Double.valueOf(tempobj.getString("maxtemp_c")).intValue();
						////////////////////////////////////
						mainobj = mainarray.getJSONObject(5);
						tempobj = mainobj.getJSONObject("day");
						imgs = tempobj.getJSONObject("condition");
						img5 = imgs.getString("icon");		
						Date5 = unixdatetodate(mainobj.getString("date_epoch"));
						Temp5 = Double.valueOf(tempobj.getString("maxtemp_c")).intValue();
						///////////////////////////////////////
						mainobj = mainarray.getJSONObject(6);
						tempobj = mainobj.getJSONObject("day");
						imgs = tempobj.getJSONObject("condition");
						img6 = imgs.getString("icon");		
						Date6 = unixdatetodate(mainobj.getString("date_epoch"));
						Temp6 = Double.valueOf(tempobj.getString("maxtemp_c")).intValue();
						// "http:" is prepended, so an icon value such as "//host/x.png" becomes a
						// full URL. A failed image leaves that slot's bitmap null rather than
						// setting err.
						bim1 = getBitmapFromURL("http:"+img1);
						bim2 = getBitmapFromURL("http:"+img2);
						bim3 = getBitmapFromURL("http:"+img3);
						bim4 = getBitmapFromURL("http:"+img4);
						bim5 = getBitmapFromURL("http:"+img5);
						bim6 = getBitmapFromURL("http:"+img6);
					}catch(Exception e)
					{
						err = 1;
						return null;
					}
				}catch(Exception e)
				{
					err = 1;
					return null;
				}
			}catch(Exception e)
			{
				err = 2;
				return null;
			}
			return null;
		}
		/**
		 * Runs on the UI thread. Err 0 fills and reveals the views and hides the progress bar. Err
		 * 1 and 2 each show their own toast and close the activity.
		 */
		protected void onPostExecute(String result)
		{
			if(err == 0)
			{
				MainActivity.this.img1.setImageBitmap(bim1);
				MainActivity.this.img2.setImageBitmap(bim2);
				MainActivity.this.img3.setImageBitmap(bim3);
				MainActivity.this.img4.setImageBitmap(bim4);
				MainActivity.this.img5.setImageBitmap(bim5);
				MainActivity.this.img6.setImageBitmap(bim6);
				MainTemp.setText(maintemp+"°");
				MainDate.setText(Maindate);
				MainActivity.this.Date1.setText(Date1);
				MainActivity.this.Temp1.setText(Temp1+"°");
				MainActivity.this.Date2.setText(Date2);
				MainActivity.this.Temp2.setText(Temp2+"°");
				MainActivity.this.Date3.setText(Date3);
				MainActivity.this.Temp3.setText(Temp3+"°");
				MainActivity.this.Date4.setText(Date4);
				MainActivity.this.Temp4.setText(Temp4+"°");
				MainActivity.this.Date5.setText(Date5);
				MainActivity.this.Temp5.setText(Temp5+"°");
				MainActivity.this.Date6.setText(Date6);
				MainActivity.this.Temp6.setText(Temp6+"°");
				// The views hidden in onCreate are made visible only here, so a failed load never
				// shows partial data.
				line.setVisibility(View.VISIBLE);
				MainTemp.setVisibility(View.VISIBLE);
				MainDate.setVisibility(View.VISIBLE);
				lay1.setVisibility(View.VISIBLE);
				lay2.setVisibility(View.VISIBLE);
				adView.setVisibility(View.VISIBLE);
				prb.setVisibility(View.GONE);
			}
			else if(err == 1)
			{
				Toast.makeText(MainActivity.this,getResources().getString(R.string.hata1), Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				Toast.makeText(MainActivity.this, getResources().getString(R.string.hata2), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	/**
	 * After the default back handling, finish is called so the activity closes.
	 */
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
}
