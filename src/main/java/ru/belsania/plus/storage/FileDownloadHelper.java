package ru.belsania.plus.storage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.screens.account.ShowPdfScreen;

/**
 * Downloads a PDF document through the app's shared client, so the session cookies go with the
 * request, and opens it in a PDF viewer app. Without such an app the document is shown by URL in
 * ShowPdfScreen.
 */
public class FileDownloadHelper {

    private static final String PDF_MIME_TYPE = "application/pdf";

    /**
     * The file goes into the app's external files directory under fileName, replacing any older
     * file of that name. Call it on the main thread: the result is handled there.
     */
    public void downloadFile(final String url, String fileName) {
        File directory = Resources.instance().context().getExternalFilesDir(null);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, fileName);

        AlertDialogCreator.showLoadingAlert();
        HttpOperations.test1(url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                AlertDialogCreator.hideLoadingAlert();
                openFile(url, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File response) {
                AlertDialogCreator.hideLoadingAlert();
                AlertDialogCreator.showServerError();
            }
        });
    }

    private void openFile(String url, File file) {
        FragmentActivity activity = Resources.instance().activity();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), PDF_MIME_TYPE);

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            showInApp(url);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showInApp(url);
        }
    }

    private void showInApp(String url) {
        NavigationManager.instance().forward(new ShowPdfScreen(url));
    }
}
