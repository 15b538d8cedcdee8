/*
 * Controller for the About tab: it creates AboutScreenView, answers the view's three button
 * callbacks, and reports its tab type to the navigation bar. Offline, a questions tap opens the
 * list straight from the local database. Online, it fetches a server timestamp. If
 * UpdateDataService reports the stored questions as stale, it asks the user whether to download
 * them; accepting runs refreshQuestions, which stores the new list and stamps the update time
 * before navigating. Every path that reaches the list goes through goToQuestionsScreen, which
 * reads the database at that moment.
 */
package ru.belsania.plus.view.screens.about;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.domain.Question;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.services.UpdateDataService;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.common.NavigationTabRoot;

public class AboutScreen extends BasicViewController<AboutScreenView> implements
        AboutScreenView.Controller, NavigationTabRoot {

    private NavigationManager mNavigationManager = NavigationManager
            .instance();
    private Resources mResources = Resources.instance();

    public AboutScreen() {
    }

    @Override
    protected AboutScreenView spawnView() {
        return new AboutScreenView(this);
    }

    @Override
    public int navigationTabType() {
        return Tab_About;
    }

    @Override
    public void onQuestions() {
        final UpdateDataService service = UpdateDataService.instance();
        // Without a connection there is no freshness check: the user sees whatever questions the
        // database already holds.
        if (HttpOperations.isOnline()) {
            new SyncBackgroundOperation() {

                @Override
                public void doPerform() {
                    HttpOperations.fetchQuestionsTimestamp(new HttpOperations.HttpResponseInterface() {

                        @Override
                        public void onSuccess(Object response) {
                            // The timestamp arrives as an Integer and is scaled by 1000 before the
                            // comparison. Multiplying by the long literal makes the product a
                            // long, so 1700000000 becomes 1700000000000 instead of overflowing
                            // int.
                            if (service.needUpdateQuestions((Integer) response * 1000L)) {
                                // Declining the download still opens the list, just with the
                                // questions already stored.
                                new AlertDialog.Builder(
                                        mResources.activity())
                                        .setMessage(R.string.about_alert_message)
                                        .setPositiveButton(R.string.ok_button,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        refreshQuestions();
                                                    }
                                                })
                                        .setNegativeButton(
                                                R.string.cancel_button,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        goToQuestionsScreen();
                                                    }
                                                }).show();
                            } else {
                                // The stored questions are current, so the list opens without a
                                // prompt.
                                goToQuestionsScreen();
                            }
                        }

                        @Override
                        public void onFail() {
                            // On failure the user sees the server error and stays on this screen;
                            // no navigation happens.
                            AlertDialogCreator.showServerError();
                        }
                    });
                }
            }.perform();
        } else {
            goToQuestionsScreen();
        }
    }

    /**
     * Downloads the full question list, replaces the stored copy, and records the update time so
     * the next needUpdateQuestions check compares against it. Storing comes before navigation so
     * goToQuestionsScreen reads the new rows.
     */
    private void refreshQuestions() {
        new SyncBackgroundOperation() {

            @Override
            public void doPerform() {
                HttpOperations.fetchQuestions(new HttpOperations.HttpResponseInterface() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object response) {
                        // The loading alert is hidden only on this success path; the fail branch
                        // shows the server error instead.
                        AlertDialogCreator.hideLoadingAlert();
                        DatabaseHelper.instance().storeQuestionsToDataBase(
                                (List<Question>) response);
                        UpdateDataService.instance().refreshLastUpdateQuestionsTime();
                        goToQuestionsScreen();
                    }

                    @Override
                    public void onFail() {
                        AlertDialogCreator.showServerError();
                    }
                });
            }
        }.perform();
    }

    @Override
    public void onUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://"
                + mResources.string(R.string.about_url)));
        mResources.activity().startActivity(intent);
    }

    @Override
    public void onRefreshDB() {
        // The whole refresh is delegated to the service; this screen is the listener that
        // AboutScreenView registered with it.
        UpdateDataService.instance().refreshDB();
    }

    @Override
    public void onUpdated() {

    }

    /**
     * Reads the questions at call time, so a storeQuestionsToDataBase that ran just before is
     * included; QuestionsScreen keeps its own copy of the list it receives.
     */
    private void goToQuestionsScreen() {
        mNavigationManager
                .forward(new QuestionsScreen(DatabaseHelper.instance()
                        .getQuestions()));
    }
}
