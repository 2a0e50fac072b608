/*
 * Android helpers. The instance methods use the stored context to read the app's own package info,
 * to read battery state from the last battery broadcast, to check audio output and to open the
 * dialer, email or Play Store. The static methods cover the soft keyboard, the country code, media
 * folders, name casing, rotating and sampling bitmaps, and gallery intents. The intents started
 * from the stored context carry FLAG_ACTIVITY_NEW_TASK, so any Context can start them, not only an
 * Activity. Email and gallery intents start only after canResolveIntent finds a matching app;
 * otherwise they do nothing.
 */
package com.norsanix.Utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norsanix.android.BaseApp;
import com.norsanix.android.platform.PlatformFactory;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Device and app helpers. The instance methods work on the context given to the constructor; the
 * static ones on the app context. Media files live under the app's files directory in "images" and
 * "audio".
 */
public class AppUtils {
    /**
     * Every instance method reads this context; the constructor stores it exactly as given.
     */
    private final Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    public int getAppVersionCode() {
        try {
            // Reads versionCode from the app's own PackageInfo. If the package manager cannot find
            // its own package name, the result is 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Opens the app's Play Store page, in the store app when there is one, else in the browser.
     */
    public void openPlayStoreDescription(String packageName) {
        try {
            // Tries the market: scheme first. When no app handles it, startActivity throws
            // ActivityNotFoundException and the https store page opens instead. If that also fails
            // to resolve, the second exception leaves the method.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private Intent getBatteryStatus() {
        // Passing a null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null when there is none.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public boolean isCharging() {
        Intent status = getBatteryStatus();
        // A missing intent or status extra becomes -1, which matches neither status, so the result
        // is false.
        int state = status == null ? -1 : status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // FULL counts too, so a plugged-in battery at 100% still reports charging.
        return state == BatteryManager.BATTERY_STATUS_CHARGING || state == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * @return the battery level as a fraction from 0 to 1
     */
    public float getCurrentBatteryLevel() {
        Intent status = getBatteryStatus();
        if (status == null) {
            return 0F;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 with scale 100 gives 0.45. A missing scale (-1) or a scale of 0
        // returns 0 instead of dividing.
        return scale > 0 ? level / (float) scale : 0F;
    }

    public boolean isHeadphonePluggedIn() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    public void showDialer(String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * @return the device's own phone number, or null when it is unknown or not allowed
     */
    public String getTelephoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may need phone permission; when it is refused, the SecurityException
            // is turned into null.
            return tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public void sendEmail(String[] recipients, String subject, String text) {
        // ACTION_SENDTO with a bare mailto: URI matches only email apps; recipients, subject and
        // body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token, so any view in the same window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        // Focus is requested first because showSoftInput acts on the view that has input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isNetworkAvailable() {
        return PlatformFactory.getNetworkHandler().isInternetConnected();
    }

    /**
     * @return the ISO country code of the network, else of the SIM, else of the locale
     */
    public static String getTelephoneCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Example: network ISO "" and SIM ISO "in" gives "IN". A null manager skips straight to
        // the locale, whose country may also be "" and is then returned as "".
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        if (iso == null || iso.isEmpty()) {
            iso = tm == null ? null : tm.getSimCountryIso();
        }
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.ENGLISH);
    }

    private static File getMediaDir(String name) {
        // The folder is created with its parents on first use and reused after that.
        File dir = new File(BaseApp.getAppContext().getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getImageFilePath() {
        return getMediaDir("images");
    }

    public static File getAudioFilePath() {
        return getMediaDir("audio");
    }

    /**
     * @return the cached image file named by the key, or null when it is not there
     */
    public static File getLocalImageFile(String key) {
        // A null key returns null early instead of resolving to the images folder itself.
        if (key == null) {
            return null;
        }
        File file = new File(getImageFilePath(), key);
        return file.exists() ? file : null;
    }

    public static boolean isLocalFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Capitalises the first letter of each word: "john smith" gives "John Smith".
     */
    public static String getCapitalName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(name.length());
        boolean wordStart = true;
        for (char c : name.toCharArray()) {
            // Only the first character of each word is upper-cased and the rest are left as they
            // are, so "mcDonald" stays "McDonald". Whitespace marks the next character as a word
            // start.
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static String getFirstLetterCapital(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes; "hello World" gives "Hello World".
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Name case: each word capitalised and the rest lower case, "jOHN smith" gives "John Smith".
     */
    public static String getNameCaseString(String name) {
        // Lower-casing in the English locale first resets mixed case before each word start is
        // capitalised.
        return name == null ? null : getCapitalName(name.toLowerCase(Locale.ENGLISH));
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        // The rotation is around the origin; createBitmap then fits the result and filters it.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The largest power of two that keeps both sides at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Example for a 4000x3000 image and 96x96: the halves are 2000 and 1500, and the size
        // doubles 1, 2, 4, 8, 16 until 1500/16 = 93 falls below 96. The result 16 leaves 250x187.
        // An image no larger than requested keeps 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static String generateUniqueFileName(String prefix, String id, long time) {
        // Example: ("img", "42", 1000) gives "img_42_1000"; the parts are joined without any
        // checks.
        return prefix + "_" + id + "_" + time;
    }

    public static Calendar getNormalizedCalendar(Long timeInMillis) {
        // Nothing is zeroed: the calendar holds the given instant, or the current time when null,
        // in the default time zone.
        Calendar calendar = Calendar.getInstance();
        if (timeInMillis != null) {
            calendar.setTimeInMillis(timeInMillis);
        }
        return calendar;
    }

    public static void openImageInGallery(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "image/*");
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }

    public static void openImageWithAbsolutePathInGallery(Context context, String path) {
        openImageInGallery(context, Uri.fromFile(new File(path)).toString());
    }
}
