/*
 * Gives app code one shared access point to the current activity's resources, display metrics,
 * preferences, assets and UI thread. instance() creates the object on first use. init must store
 * an activity before any call that reads it, and deinit clears it; after that, those calls throw
 * NullPointerException. Only stringHtml and coordinate work without an activity.
 */
package ru.belsania.plus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import ru.belsania.plus.UIMain;

public class Resources {
    private static Resources _sharedInstance;

    /**
     * Held strongly until deinit, so the activity stays reachable through the shared instance
     * until then.
     */
    private FragmentActivity _activity;

    private Resources() {
    }

    public static Resources instance() {
        if (_sharedInstance == null) {
            _sharedInstance = new Resources();

        }
        return _sharedInstance;
    }

    public void init(FragmentActivity uiActivity) {
        _activity = uiActivity;
    }

    public void deinit() {
        _activity = null;
    }

    public View inflateLayout(int id) {
        return _activity.getLayoutInflater().inflate(id, null);
    }

    public String string(int id) {
        return _activity.getString(id);
    }

    public Spanned stringHtml(String string) {
        return Html.fromHtml(string);
    }

    public String[] getStrings(int id) {
        return _activity.getResources().getStringArray(id);
    }

    public String string(int id, Object... formatArgs) {
        return _activity.getString(id, formatArgs);
    }

    public Drawable drawable(int id) {
        return _activity.getResources().getDrawable(id);
    }

    /**
     * ARGB_8888 keeps full 32-bit color with alpha. With shouldScale false the decoder skips
     * density scaling and keeps the resource's own pixel size.
     */
    public Bitmap bitmap(int id, boolean shouldScale) {
        BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
        bitmap_options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap_options.inScaled = shouldScale;
        return BitmapFactory.decodeResource(_activity.getResources(), id, bitmap_options);
    }

    /**
     * Reads the raw resource line by line through a 4000-char buffer and joins the lines with no
     * separator, so a file with "a" and "b" on two lines gives "ab". The reader is closed in
     * finally.
     */
    public String resourceToString(int id) {
        InputStreamReader inputReader = new InputStreamReader(_activity.getResources().openRawResource(id));
        BufferedReader buffReader = new BufferedReader(inputReader, 4000);
        StringBuilder text = new StringBuilder();
        try {
            String line = buffReader.readLine();
            while (line != null) {
                text.append(line);
                line = buffReader.readLine();
            }
        } catch (IOException e) {
        } finally {
            try {
                buffReader.close();
            } catch (IOException e) {
            }
        }
        return text.toString();
    }

    public int color(int id) {
        return _activity.getResources().getColor(id);
    }

    public float dimen(int id) {
        return _activity.getResources().getDimension(id);
    }

    public float density() {
        return _activity.getResources().getDisplayMetrics().density;
    }

    public float width() {
        return _activity.getResources().getDisplayMetrics().widthPixels;
    }

    public float height() {
        return _activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Adds 0.5 before truncating, which rounds positive values to the nearest pixel. At density
     * 1.5, 11 dp gives 16.5 + 0.5 = 17 px, and 10 dp gives 15.5, which truncates to 15.
     */
    public int dpToPx(float dp) {
        return (int) (density() * dp + 0.5f);
    }

    public SharedPreferences prefs() {
        return _activity.getPreferences(_activity.MODE_PRIVATE);
    }

    public FragmentActivity activity() {
        return _activity;
    }

    public AssetManager assets() {
        return _activity.getAssets();
    }

    public Context context() {
        return _activity.getApplicationContext();
    }

    public Context baseContext() {
        return _activity.getBaseContext();
    }

    public void runUIMainThreadAction(Runnable action) {
        _activity.runOnUiThread(action);
    }

    /**
     * Scales by one million and truncates toward zero, so 55.75 becomes 55750000 and -0.0000015
     * becomes -1.
     */
    public int coordinate(double coordinate) {
        return (int) (coordinate * 1E6);
    }

    public enum DISPLAY_TYPE {
        LDPI,
        MDPI,
        HDPI,
        XHDPI
    }

    /**
     * Matches only the exact densities 0.5, 1.0, 1.5 and 2.0. Any other value, such as 3.0 or
     * 1.33, falls back to MDPI.
     */
    public DISPLAY_TYPE displayType() {
        if (Float.compare(density(), 0.5f) == 0) {
            return DISPLAY_TYPE.LDPI;
        } else if (Float.compare(density(), 1.0f) == 0) {
            return DISPLAY_TYPE.MDPI;
        } else if (Float.compare(density(), 1.5f) == 0) {
            return DISPLAY_TYPE.HDPI;
        } else if (Float.compare(density(), 2.0f) == 0) {
            return DISPLAY_TYPE.XHDPI;
        } else {
            return DISPLAY_TYPE.MDPI;
        }
    }

    /**
     * On API level 3 and up, this is true when the size bits of the screen layout are LARGE or
     * above. So LARGE and XLARGE screens count, and NORMAL or SMALL screens do not.
     */
    public boolean isTablet(){
        boolean isGB = false;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion<3){
            isGB=true;
        }
        return (_activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE && !isGB;
    }

    /**
     * Returns a Configuration orientation constant such as ORIENTATION_PORTRAIT or
     * ORIENTATION_LANDSCAPE.
     */
    public int screenOrientation() {
        return _activity.getResources().getConfiguration().orientation;
    }

    /**
     * Needs the stored activity to be a UIMain; any other FragmentActivity makes the cast throw
     * ClassCastException.
     */
    public void initAnimatedViewSwitcher(){
        ((UIMain)_activity).initAnimatedViewSwitcher();
    }
}
