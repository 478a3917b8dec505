package com.aldatro.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.aldatro.framework.R;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date, text, device and network helpers shared by the framework and the app.
 */
public class Utils {

    public static final String DEFAULT_DATETIME_PATTERN = "dd/MM/yyyy HH:mm:ss";

    private static final int PING_TIMEOUT = 1000;

    /**
     * Today at 00:00, so that it compares equal to getDate of the same day.
     */
    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return getDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The month is zero-based, as a DatePicker gives it.
     */
    public static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    public static Date getCurrentDateTime() {
        return new Date();
    }

    public static String convertDateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String convertDateTimeToString(Date date) {
        return convertDateToString(date, DEFAULT_DATETIME_PATTERN);
    }

    public static Date convertStringToDate(String date) throws Exception {
        return convertStringToDate(date, DEFAULT_DATETIME_PATTERN);
    }

    public static Date convertStringToDate(String date, String pattern) throws Exception {
        return new SimpleDateFormat(pattern).parse(date);
    }

    /**
     * The message of the innermost cause, so that a failure wrapped by reflection or by another
     * exception shows what really went wrong.
     */
    public static String getExceptionCause(Throwable exception) {
        Throwable cause = exception;
        while (cause.getCause() != null)
            cause = cause.getCause();

        return cause.getMessage() != null ? cause.getMessage() : cause.toString();
    }

    /**
     * The telephony device id where the system gives it; with useAndroidId, the Android id stands
     * in where it does not.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context, boolean useAndroidId) {
        String deviceId = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception ignored) { }

        if ((deviceId == null || deviceId.trim().length() == 0) && useAndroidId)
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return deviceId != null ? deviceId.trim() : "";
    }

    public static boolean isMobileNetworkConnected(Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isWifiNetworkConnected(Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    private static boolean isNetworkConnected(Context context, int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == type;
    }

    /**
     * There is no ping binary to call, so the JVM's reachability check stands in for it.
     */
    public static boolean doPing(String host) {
        try {
            return InetAddress.getByName(host).isReachable(PING_TIMEOUT);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Day 1 is Monday and 7 is Sunday; any other number gives an empty name.
     */
    public static String getDayName(Context context, int day) {
        String[] dayNames = context.getResources().getStringArray(R.array.dayNames);
        return day >= 1 && day <= dayNames.length ? dayNames[day - 1] : "";
    }
}
