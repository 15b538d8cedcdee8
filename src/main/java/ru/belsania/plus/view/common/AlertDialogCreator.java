/*
 * Shows modal alerts and a single progress dialog through static helpers. init must run first: it
 * stores the Context that every AlertDialog.Builder here is built on and caches the Resources
 * singleton used for the OK label, while deinit clears only the context. The progress dialog lives
 * in one static field, so each showLoadingAlert variant shows nothing while a dialog is already on
 * screen. hideLoadingAlert dismisses it and frees the slot for the next one.
 */
package ru.belsania.plus.view.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import ru.belsania.plus.R;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;

public class AlertDialogCreator {
    public static boolean CLOSE_APP = true;
    public static boolean STAY_IN_APP = false;

    private static Context _context;
    private static Resources _res;



    /**
     * Keeps the context for later dialog builders; the Resources instance is fetched here once and
     * reused for button labels.
     */
    public static void init(Context context, Runnable action)
    {
        _context = context;
        _res = Resources.instance();
    }

    /**
     * After this the builder-based methods have no context, but the loading dialogs still work
     * because they take the activity from Resources instead.
     */
    public static void deinit()
    {
        _context = null;
    }

    /**
     * Returns at once when init has not been called or deinit has cleared the context.
     */
    public static void showConnectionProblem(boolean performAction)
    {
        if(_context == null)
            return;


    }

    /**
     * The OK button has a null listener, so pressing it only closes the dialog.
     */
    public static void showServerError() {
        getBuilder().setMessage(Resources.instance().string(R.string.connection_error))
                .setPositiveButton(R.string.ok_button, null).create().show();
    }

    // Простой билдер, можно модифицировать далее
    public static AlertDialog.Builder getBuilder()
    {
        return new AlertDialog.Builder(_context);
    }

    public static void showAlert(String title, String message)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // The click body is empty; a standard AlertDialog button dismisses the dialog by itself,
        // so OK just closes it.
        alertDialog.setButton(_res.string(R.string.ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();

    }

    public static void showAlertWithString(String title)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
        alertDialog.setTitle(title);
        alertDialog.setButton(_res.string(R.string.ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();

    }

    public static void showAlertWithMessage(String message)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(_res.string(R.string.ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();

    }
    public static void showAlertWithStringAndBackAction(String title)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(_context).create();
        alertDialog.setTitle(title);
        alertDialog.setButton(_res.string(R.string.ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Besides closing the dialog, OK calls back() on the navigation manager singleton.
                NavigationManager.instance().back();
            }
        });
        alertDialog.show();

    }

    /**
     * Null whenever no progress dialog is tracked; the show methods check it so they never stack a
     * second dialog.
     */
    private static ProgressDialog loadingAlert=null;
    /**
     * The message is the loading string, a fixed Russian word and the progress as loaded/total,
     * e.g. categoriesLoaded 3 and categoryCount 10 give "(3/10)". Because of the null check, the
     * numbers are not updated while a dialog is showing; hide it first to show new counts.
     */
    public static void showLoadingAlert(int categoryCount, int categoriesLoaded){
        if(loadingAlert==null) {
            loadingAlert = ProgressDialog.show(Resources.instance().activity(),
                    "", Resources.instance().string(R.string.loading)+" категории"+" ("+categoriesLoaded+"/"+categoryCount+")");
        }
    }
    public static void showLoadingAlert(String message){
        if(loadingAlert==null) {
            loadingAlert = ProgressDialog.show(Resources.instance().activity(),
                    "", message);
        }
    }
    public static void showLoadingAlert(){
        if(loadingAlert==null) {
            loadingAlert = ProgressDialog.show(Resources.instance().activity(),
                    "", Resources.instance().string(R.string.loading));
        }
    }

    /**
     * Does nothing when no dialog is tracked; clearing the field lets the next showLoadingAlert
     * create a fresh dialog.
     */
    public static void hideLoadingAlert(){
        if(loadingAlert!=null){
            loadingAlert.dismiss();
            loadingAlert = null;
        }
    }



}
