package ru.belsania.plus.storage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.screens.account.ShowPdfScreen;

/**
 * Downloads a PDF document through the app's shared client, so the session cookies go with the
 * request, and opens it in a PDF viewer app. Without such an app the document is shown by URL in
 * ShowPdfScreen.
 */
public class FileDownloadHelper {

    /**
     * The file goes into the app's external files directory under fileName, replacing any older
     * file of that name. Call it on the main thread: the result is handled there.
     */
    public void downloadFile(final String url, String fileName) {
        File file = new File(Resources.instance().context().getExternalFilesDir(null), fileName);
        HttpOperations.get(url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(response), "application/pdf");
                try {
                    Resources.instance().activity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    NavigationManager.instance().forward(new ShowPdfScreen(url));
                }
            }
        });
    }
}
