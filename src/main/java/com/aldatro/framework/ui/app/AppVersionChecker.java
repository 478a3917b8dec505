/*
 * Compares the installed app's version with the version read from the app's Google Play details
 * page, and can open the store listing. getGooglePlayVersion scrapes the store page with Jsoup,
 * while getVersionName and getVersionCode read the installed package through getPackageInfo.
 * updateIsNecessary compares the two version names component by component, and
 * getCompleteAppVersionInfo bundles every value as strings. Each call goes to the package manager
 * or the network again, since no result is kept in fields.
 */
package com.aldatro.framework.ui.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.FragmentManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class AppVersionChecker
{
	public static final int ERROR_CHECKING_UPDATE = -1;
	public static final int UPDATE_IS_NOT_NECESSARY = 0;
	public static final int UPDATE_IS_NECESSARY = 1;

	public static final int INVALID_APP_VERSION_CODE = -1;
	public static final String INVALID_APP_VERSION_NAME = "";
	public static final String INVALID_GOOGLE_PLAY_VERSION_NAME =  "";

	public static final int GOOGLE_PLAY_ACTIVITY_REQUEST_CODE = 1;

	private static final int DEFAULT_TIMEOUT = 30*1000;
	private static final String DEFAULT_REFERRER_URL = "http://www.google.com";

	private String mPackageName;
	private Context mContext;
	private FragmentManager mFragmentManager;

	public AppVersionChecker(Context context)
	{
		this(context, context.getPackageName());
	}

	public AppVersionChecker(Context context, String packageName)
	{
		mContext = context;
		mPackageName = packageName;
	}

	/**
	 * Fetches the English details page with a 30-second timeout and returns the text of the
	 * seventh element with CSS class "htlgb". Network failures, parse failures and a page with
	 * fewer than seven such elements throw to the caller rather than returning the INVALID value.
	 */
	public String getGooglePlayVersion() throws Exception
	{
		String result = INVALID_GOOGLE_PLAY_VERSION_NAME;

		String url = String.format("https://play.google.com/store/apps/details?id=%s&hl=en", mPackageName);
		Document doc = Jsoup.connect(url).timeout(DEFAULT_TIMEOUT).referrer(DEFAULT_REFERRER_URL).get();
		if (doc != null) result = doc.getElementsByClass("htlgb").get(6).text();

		return result;
	}

	public void gotoGooglePlay()
	{
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", mPackageName))));
	}

	/**
	 * Returns null when the lookup throws, for example when the package is not installed, so both
	 * callers below fall back to their INVALID constants.
	 */
	public PackageInfo getPackageInfo()
	{
		PackageInfo result = null;

		try
		{
			PackageManager pm = mContext.getPackageManager();
			result = pm.getPackageInfo(mPackageName, 0);
		}
		catch (Exception ignored) { }

		return result;
	}

	public String getVersionName()
	{
		String result = INVALID_APP_VERSION_NAME;

		PackageInfo pinfo = getPackageInfo();
		if (pinfo !=  null) result = pinfo.versionName;

		return result;
	}

	public int getVersionCode()
	{
		long result = INVALID_APP_VERSION_CODE;

		PackageInfo pinfo = getPackageInfo();
		if (pinfo !=  null) result = PackageInfoCompat.getLongVersionCode(pinfo);

		// Keeps the low 32 bits of the long version code, so the fallback -1 comes back as -1
		// after the cast.
		return (int)(result & 0xffffffffL);
	}

	/**
	 * Slots 0 to 3 hold store version, installed name, installed code and update state. An
	 * exception from the store fetch escapes before anything is returned, and updateIsNecessary
	 * fetches the store page a second time.
	 */
	public String[] getCompleteAppVersionInfo() throws Exception
	{
		String[] result = new String[] {INVALID_GOOGLE_PLAY_VERSION_NAME, INVALID_APP_VERSION_NAME, String.valueOf(INVALID_APP_VERSION_CODE), String.valueOf(UPDATE_IS_NOT_NECESSARY)};

		result[0] = getGooglePlayVersion();
		result[1] = getVersionName();
		result[2] = String.valueOf(getVersionCode());
		result[3] = String.valueOf(updateIsNecessary());

		return result;
	}


	public int updateIsNecessary()
	{
		// Any exception thrown in the try block, such as a failed store fetch, leaves this at -1
		// (ERROR_CHECKING_UPDATE).
		int result = ERROR_CHECKING_UPDATE;

		try
		{
			String googlePlayVersion = getGooglePlayVersion();
			if (googlePlayVersion.equals(INVALID_GOOGLE_PLAY_VERSION_NAME)) return UPDATE_IS_NOT_NECESSARY;

			String appVersionName = getVersionName();
			if (appVersionName.equals(INVALID_APP_VERSION_NAME)) return UPDATE_IS_NOT_NECESSARY;

			// Dots become '#' before splitting because String.split takes a regex, in which a bare
			// dot matches every character and the split would yield no parts.
			googlePlayVersion = googlePlayVersion.replace(".", "#");

			String[] array = googlePlayVersion.split("#");
			String[] array2 = appVersionName.replace(".", "#").split("#");

			// The longer version sets the count; a missing component throws below and counts as 0,
			// so store "1.2.1" against installed "1.2" ends as UPDATE_IS_NECESSARY.
			int numElements = array.length >= array2.length ? array.length : array2.length;

			// Compare version components one by one; non-numeric components count as 0
			for (int i = 0; i < numElements; i++)
			{
				long a, b;

				a = 0;
				b = 0;

				try { a = Long.parseLong(array[i]); } catch (Exception ignored) { }
				try { b = Long.parseLong(array2[i]); } catch (Exception ignored) { }

				// Components compare as numbers, not text: store "1.10" against installed "1.9"
				// ties on 1, then 10 > 9 returns UPDATE_IS_NECESSARY.
				if (a > b) return UPDATE_IS_NECESSARY;
				if (a < b) return UPDATE_IS_NOT_NECESSARY;
			}

			result = UPDATE_IS_NOT_NECESSARY;
		}
		catch(Exception ignored) { }

		return result;
	}
}
