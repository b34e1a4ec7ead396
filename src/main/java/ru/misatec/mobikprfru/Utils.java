/*
 * Static helpers: formatters that turn Unix times in seconds into date strings, a relative-age
 * phrase with Russian plural forms, and a blocking HTTP GET that returns a page body as a string.
 */
package ru.misatec.mobikprfru;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 
 * Другие утилиты
 */
public class Utils {
	public static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
	public static final long MILLISECS_PER_HOUR = 60 * 60 * 1000;
	public static final long MILLISECS_PER_MONTH = MILLISECS_PER_DAY * 30;
	
	public static final String getPubdate(long ld) {
		// ld is in seconds, hence the factor of 1000. The pattern uses the device's default locale
		// and time zone, and a new formatter is made on each call.
		return new SimpleDateFormat("dd.MM.yyyy, HH:mm").format(new Date(ld * 1000L));
	}
	
	public static final String getAnnouncementsTime(long ld) {
		return new SimpleDateFormat("HH:mm").format(new Date(ld * 1000L));
	}
	
	public static final String getAnnouncementsDateM(long ld) {
		return new SimpleDateFormat("MMM").format(new Date(ld * 1000L));
	}
	
	public static final String getAnnouncementsDateD(long ld) {
		return new SimpleDateFormat("dd").format(new Date(ld * 1000L));
	}
	
	public static final String getDatePeriod(long ld) {
		String oks = "";
		Date cur = new Date();
		Date d = new Date(ld * 1000L);
		long diff = cur.getTime() - d.getTime();
		String out;
		// A time within the last hour, or in the future (negative diff), gives the first phrase. A
		// time 3 hours 20 minutes ago gives diff / MILLISECS_PER_HOUR = 3, so the middle branch
		// picks the 2-to-4 form.
		if (diff <= MILLISECS_PER_HOUR) {
			out = "сейчас";
		} else if ((diff > MILLISECS_PER_HOUR) && (diff < MILLISECS_PER_DAY)) {
			int ok = (int)(diff / MILLISECS_PER_HOUR);
			// The word form depends on the count's last digit: 1 takes one form, 2 to 4 another,
			// and 0 or 5 to 9 a third, as do 11 to 14. So ok becomes 5 or that last digit.
			ok = (ok % 100 / 10 == 1 || ok % 10 == 0) ? 5 : ok % 10;
			if (ok <= 1) {
				oks = "час";
			} else if ((ok > 1) && (ok <= 4)) {
				oks = "часа";
			} else if (ok > 4) {
				oks = "часов";
			}
			out = String.valueOf(diff / MILLISECS_PER_HOUR) + " " + oks + " назад";
		} else if ((diff >= MILLISECS_PER_DAY) && (diff < MILLISECS_PER_MONTH)) {
			int ok = (int)(diff / MILLISECS_PER_DAY);
			// 21 days gives ok = 1 and the singular form. 12 days gives 12 % 100 / 10 == 1, so ok
			// = 5 and the third form.
			ok = (ok % 100 / 10 == 1 || ok % 10 == 0) ? 5 : ok % 10;
			if (ok <= 1) {
				oks = "день";
			} else if ((ok > 1) && (ok <= 4)) {
				oks = "дня";
			} else if (ok > 4) {
				oks = "дней";
			}
			out = String.valueOf(diff / MILLISECS_PER_DAY) + " " + oks + " назад";
		} else {
			// From 30 days on, months are counted in fixed 30-day blocks, so 59 days is still 1
			// month.
			int ok = (int)(diff / MILLISECS_PER_MONTH);
			ok = (ok % 100 / 10 == 1 || ok % 10 == 0) ? 5 : ok % 10;
			if (ok <= 1) {
				oks = "месяц";
			} else if ((ok > 1) && (ok <= 4)) {
				oks = "месяца";
			} else if (ok > 4) {
				oks = "месяцев";
			}
			out = String.valueOf(diff / MILLISECS_PER_MONTH) + " " + oks + " назад";			
		}
		return out;
	}

	/**
	 * Blocks until the whole body is read, so on Android it belongs off the main thread. An
	 * IOException, including a read timeout, yields an empty string, so callers cannot tell a
	 * failure from an empty page.
	 */
	public static String getURLDocument(String uri) {
	    String body="";
	    HttpParams httpParameters = new BasicHttpParams();
        // Set the socket read timeout in milliseconds.
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	        
	    // A malformed uri makes HttpGet throw IllegalArgumentException here, before the try, so
	    // that exception reaches the caller.
	    HttpGet httpGet = new HttpGet(uri);
	    try {

	         HttpResponse httpResponse = httpClient.execute(httpGet);
	         HttpEntity httpEntity = httpResponse.getEntity();
	         body=EntityUtils.toString(httpEntity);

	    } catch (IOException e) {
	    } finally {
	         // Each call makes its own client, so its connections are closed here.
	         httpClient.getConnectionManager().shutdown();
	    }
	    return body;
	}	
}
