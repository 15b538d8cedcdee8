/*
 * Shows short or long toasts with the context taken from the Resources singleton, which is
 * captured once when the class loads.
 */
package ru.belsania.plus.view.common;

import android.widget.Toast;

import ru.belsania.plus.utils.Resources;

public class ToastCreator {
    public static boolean CLOSE_APP = true;
    public static boolean STAY_IN_APP = false;

    /**
     * Fetched once at class initialization and reused by both toast methods.
     */
    private static Resources _res = Resources.instance();



    public static void showShortToastWithString(String title)
    {
        Toast.makeText(_res.context(),title,Toast.LENGTH_SHORT).show();
    }

    public static void showLongToastWithString(String title)
    {
        Toast.makeText(_res.context(),title,Toast.LENGTH_LONG).show();
    }


}
