/*
 * Downloads the whole catalogue again as one chain of callbacks. The chain wipes local data,
 * fetches the category list, fetches each category in turn, reads all tests from the database, and
 * fetches each test's detail one after another, updating a progress dialog throughout. The lists,
 * current indexes and completed count for this walk live in the singleton's fields, so overlapping
 * runs would share them. When every test detail has arrived, it records the completion time and
 * notifies the listener. A separate questions timestamp is kept in the same preferences file.
 */
package ru.belsania.plus.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.belsania.plus.R;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.exchange.domain.request.CategoriesRequest;
import ru.belsania.plus.exchange.domain.request.CategoryRequest;
import ru.belsania.plus.exchange.domain.request.TestDetailRequest;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.view.common.AlertDialogCreator;

public class UpdateDataService {
    private static final String SETTINGS_KEY = "settings_key";
    private static final String SETTINGS_KEY_LAST_UPDATE = "settings_key_last_update";
    /**
     * Fallback millisecond timestamp, shown as the last update when no update has been recorded
     * yet.
     */
    private static final String DATABASE_LAST_UPDATE_DEFAULT = "1345884369593";
    private static final String SETTINGS_QUESTIONS_KEY_LAST_UPDATE = "settings_questions_key_last_update";
    /**
     * Fallback for the questions timestamp when none is stored; needUpdateQuestions compares
     * server time against it.
     */
    private static final String DATABASE_QUESTIONS_LAST_UPDATE_DEFAULT = "1370352761000";
    private static UpdateDataService SharedInstance;

    private Resources mResources = Resources.instance();
    private List<Test> mTests;
    private List<Category> mCategories;
    /**
     * Index into mCategories of the category being fetched; it starts at -1 and is incremented
     * before each use.
     */
    private int mCurrentCategory = -1;
    /**
     * Index into mTests of the test being fetched; -1 means no test walk is in progress.
     */
    private int mCurrentTest = -1;
    int testIndex = 0;
    /**
     * Number of test details fetched successfully in this run; when it reaches mTests.size(), the
     * update is complete.
     */
    private int count = 0;

    static int updateCount = 0;

    private IUpdateDataListener updateListener;

    private UpdateDataService() {
    }

    public static UpdateDataService instance() {
        if (SharedInstance == null) {
            SharedInstance = new UpdateDataService();
        }
        return SharedInstance;
    }

    public void refreshDB() {
        // Connectivity is checked before wiping, so with no connection the existing data stays and
        // only an alert appears.
        if (!isOnline()) {
            AlertDialogCreator.showAlertWithMessage(mResources.string(R.string.connection_error));
            return;
        }
        // The wipe happens synchronously, before the background fetch of the category list starts.
        DatabaseHelper.instance().wipeData();
        // This step starts through perform(), while refreshCategory and refreshTest call
        // doPerform() directly, so their bodies run on whichever thread delivered the previous
        // callback.
        new SyncBackgroundOperation() {
            @Override
            public void doPerform() {
                CategoriesRequest request = new CategoriesRequest();

                HttpOperations.fetchCategories(new HttpOperations.HttpResponseInterface() {
                    @Override
                    public void onSuccess(Object response) {
                        AlertDialogCreator.hideLoadingAlert();

                        // The response is cast unchecked to a list of categories and copied; the
                        // index is reset to -1 so refreshNextCategory starts at 0.
                        mCategories = new ArrayList<Category>((List<Category>)response);
                        mCurrentCategory = -1;
                        // An empty list ends the run with a server-error alert; otherwise
                        // refreshNextCategory would call get(0) on an empty list.
                        if (mCategories.isEmpty()) {
                            AlertDialogCreator.showAlertWithMessage(mResources.string(R.string.error_server));
                            return;
                        }
                        refreshNextCategory();
                    }

                    @Override
                    public void onFail() {
                        AlertDialogCreator.showAlertWithMessage(mResources.string(R.string.connection_error));
                    }
                }, request);
            }
        } .perform();
    }

    /**
     * Advances the index, then shows progress and fetches that category; e.g. with 5 categories
     * the first call passes 5 and 1 to the loading alert and fetches index 0.
     */
    private void refreshNextCategory() {
        mCurrentCategory++;
        AlertDialogCreator.hideLoadingAlert();

        AlertDialogCreator.showLoadingAlert(mCategories.size(), mCurrentCategory + 1);
        refreshCategory(mCategories.get(mCurrentCategory));
    }

    private void refreshCategory(final Category category) {
        new SyncBackgroundOperation(){
            @Override
            public void doPerform() {
                CategoryRequest request = new CategoryRequest();
                request.setId(category.getCategoryId());

                HttpOperations.fetchCategory(new HttpOperations.HttpResponseInterface() {
                    @Override
                    public void onSuccess(Object response) {
                        // The response object isn't used here; success only moves the walk on.
                        // With 5 categories, indexes 0 to 3 continue to the next category and
                        // index 4 starts the test phase.
                        if (mCurrentCategory < mCategories.size() - 1) {
                            refreshNextCategory();
                        } else {
                            try {
                                // Tests are read from the local database, not from the category
                                // responses, and the completed count is reset for the new walk.
                                mTests = DatabaseHelper.instance().getTestDao().queryForAll();
                                mCurrentTest = -1;
                                count = 0;
                                refreshNextTest();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        AlertDialogCreator.showAlertWithMessage(mResources.string(R.string.connection_error));
                    }
                }, request);
            }
        } .doPerform();
    }

    /**
     * Starts the next test, or past the end resets the index and hides the loading alert; e.g.
     * with 3 tests, calls one to three fetch indexes 0 to 2 and the fourth call ends the chain.
     */
    private void refreshNextTest() {
        mCurrentTest++;
        if (mCurrentTest < mTests.size()) {
            refreshTest(mTests.get(mCurrentTest));
        } else {
            mCurrentTest = -1;
            AlertDialogCreator.hideLoadingAlert();
        }
    }

    /**
     * Increments the completed-test count while holding the service instance's monitor.
     */
    private synchronized void incrementOperation() {
        count++;
    }

    private void refreshTest(final Test test) {
        new SyncBackgroundOperation(){
            @Override
            public void doPerform() {
                TestDetailRequest request = new TestDetailRequest();
                request.setId(test.getTestId());
                AlertDialogCreator.hideLoadingAlert();
                // The progress text is the formatted title plus "(position/total)", e.g. the
                // second of 40 tests shows "(2/40)".
                AlertDialogCreator.showLoadingAlert(mResources.string(R.string.update_test_progress, test.getTitle()) + "\n(" + (mCurrentTest + 1) + "/" + mTests.size() + ")");
                HttpOperations.fetchTestDetail(new HttpOperations.HttpResponseInterface() {
                    @Override
                    public void onSuccess(Object response) {
                        // The next fetch is started before this success is counted.
                        refreshNextTest();
                        updateCount--;
                        testIndex++;
                        incrementOperation();
                        // Completion depends on the success count, not on the index: the success
                        // alert, timestamp and listener fire only once all mTests.size() fetches
                        // have succeeded.
                        if (count == mTests.size()) {
                            AlertDialogCreator.hideLoadingAlert();
                            AlertDialogCreator.showAlertWithMessage(mResources.string(R.string.update_complete));
                            refreshUpdateDataBaseTime();
                            if (updateListener != null) {
                                updateListener.onUpdated();
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        // A failed test stops the chain because refreshNextTest isn't called, so
                        // count never reaches the total and no completion is recorded.
                        AlertDialogCreator.showAlertWithMessage(mResources.string(R.string.connection_error));
                    }
                }, request, test);
            }
        } .doPerform();
    }

    /**
     * Получение даты последнего обновления базы данных в человекочитаемом виде
     *
     * @return - Текстовое представление даты последнего обновления БД
     */
    public String getLastUpdateDateStringRepresentation() {
        SharedPreferences settings = mResources.activity().getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        // If no update time is stored, the fixed default timestamp is formatted as year-month-day
        // hour:minute and shown instead.
        long time = settings.getLong(SETTINGS_KEY_LAST_UPDATE, Long.parseLong(DATABASE_LAST_UPDATE_DEFAULT));
        String dateFormat = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.UK);
        Log.e("upd", "" + new Date().getTime() );
        return mResources.string(R.string.settings_last_update, sdf.format(new Date(time)));
    }

    private void refreshUpdateDataBaseTime() {
        SharedPreferences settings = mResources.activity().getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores the device's current time in milliseconds, which
        // getLastUpdateDateStringRepresentation reads back.
        editor.putLong(SETTINGS_KEY_LAST_UPDATE, new Date().getTime()).commit();
    }

    public IUpdateDataListener getUpdateListener() {
        return updateListener;
    }

    public void setUpdateListener(IUpdateDataListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Only one listener is held; setting a new one replaces the previous listener, and null
     * disables notification.
     */
    public interface IUpdateDataListener {
        public void onUpdated();
    }

    /**
     *
     * @param timeServer в миллисекундах серверное время
     * @return false если обновлять не нужно
     */
    public boolean needUpdateQuestions(long timeServer){
        SharedPreferences settings = mResources.activity().getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        long time = settings.getLong(SETTINGS_QUESTIONS_KEY_LAST_UPDATE, Long.parseLong(DATABASE_QUESTIONS_LAST_UPDATE_DEFAULT));

        // The comparison is strict: with a stored time of 1000, a server time of 1000 returns
        // false and 1001 returns true.
        return timeServer > time;
    }

    /**
     * The new baseline is the device's current time, not the server time passed to
     * needUpdateQuestions.
     */
    public void refreshLastUpdateQuestionsTime(){
        SharedPreferences settings = mResources.activity().getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(SETTINGS_QUESTIONS_KEY_LAST_UPDATE, new Date().getTime()).commit();
    }

    /**
     * Returns false when the connectivity service or the active network is missing; a connecting
     * network counts as online.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)mResources.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null &&
                cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


}
