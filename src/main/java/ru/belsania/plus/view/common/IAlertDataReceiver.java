/*
 * Callback that takes a dialog and the index of the clicked button, matching the arguments of
 * DialogInterface click handlers.
 */
package ru.belsania.plus.view.common;

import android.content.DialogInterface;

public interface IAlertDataReceiver {
    void onReceive(DialogInterface dialog, int which);
}
