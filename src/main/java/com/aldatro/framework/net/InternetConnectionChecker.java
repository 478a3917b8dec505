/*
 * Reports whether the network can be reached, either with one HTTPS request whose status must be
 * 200 or, when no URL is set, by pinging a host through Utils.doPing until it answers or a time
 * budget runs out. The constructor picks the mode: the URL constructor leaves host, sleep and
 * budget at null and zero, and the others leave the URL null.
 */
package com.aldatro.framework.net;

import com.aldatro.framework.util.Utils;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class InternetConnectionChecker {

	public static final String DEFAULT_HOST_TO_CHECK = "8.8.8.8";

	public static final String HOST_TO_CHECK_PREFERENCE = "com.aldatro.framework.net.InternetConnectionChecker.hostToCheck";
	
	/**
	 * Three minutes in milliseconds.
	 */
	public static final int DEFAULT_MAX_ELAPSED_TIME_CHECKING_CONNECTION = 3 * 60 * 1000;

	public static final int DEFAULT_SLEEP_TIMEOUT = 1000;
	
	public static final String GOOGLE_URL = "https://www.google.com";
	
	private String mHost;
	private int mSleepTimeout;
	private int mMaxElapsedTime;
	
	private String mUrl;

	public InternetConnectionChecker() {
		this(DEFAULT_HOST_TO_CHECK, DEFAULT_SLEEP_TIMEOUT, DEFAULT_MAX_ELAPSED_TIME_CHECKING_CONNECTION);
	}
	
	public InternetConnectionChecker(int maxElapsedTime) {
		this(DEFAULT_HOST_TO_CHECK, DEFAULT_SLEEP_TIMEOUT, maxElapsedTime);
	}
	
	public InternetConnectionChecker(String hostToCheck, int sleepTimeout, int maxElapsedTime) {
		mHost = hostToCheck;
		mSleepTimeout = sleepTimeout;
		mMaxElapsedTime = maxElapsedTime;
	}
	
	public InternetConnectionChecker(String url) {
		mUrl = url;
	}
	
	/**
	 * Synchronized, so one instance runs one check at a time. A blank URL falls through to the
	 * ping branch. Any exception, including a non-HTTPS URL failing the cast, gives false.
	 */
	public synchronized boolean check() {
		boolean result = false;
		HttpsURLConnection urlc = null;
		try {
			
			if ((mUrl != null) && (mUrl.trim().length() > 0)) {
				URL url = new URL(mUrl);
				urlc = (HttpsURLConnection) url.openConnection();
				if (urlc.getResponseCode() == 200) {
					result = true;
				}
			}
			else {
				// ping the host until it answers or the time budget runs out
				int elapsedTime = 0;
				// Only the sleeps count toward the budget, not the time spent pinging. With the
				// defaults, pings run at elapsed 0, 1000, and so on up to 179000, so there are at
				// most 180 of them.
				while (elapsedTime < mMaxElapsedTime) {
					if (Utils.doPing(mHost)) {
						result = true;
						break;
					}
					Thread.sleep(mSleepTimeout);
					elapsedTime = elapsedTime + mSleepTimeout;
				}
			}
		} catch (Exception e) {
			result = false;
			// The interrupt is kept for the caller to see.
			if (e instanceof InterruptedException) Thread.currentThread().interrupt();
		} finally {
			// Runs on every exit from the try, including failures.
			if (urlc != null) {
				urlc.disconnect();
			}
		}
		return result;
	}
}
