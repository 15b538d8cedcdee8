/*
 * Builds the list of tests for one screen and reacts when the user picks one. A constructor fills
 * mTests from one of three sources: a caller's list, a category's tests from the database, or an
 * empty search list. TestsScreenView reads that list, the title and the interpretation through the
 * Controller methods, and reports taps back to onSelected. A tap opens the test straight from
 * local storage when its content sections are stored; otherwise the details are fetched from the
 * server before opening. Search text replaces the list's contents and asks the view to rebind.
 */
package ru.belsania.plus.view.screens.tests;

import android.widget.ListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.belsania.plus.Definitions;
import ru.belsania.plus.R;
import ru.belsania.plus.db.DataBaseInterface;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.db.TempDatabaseHelper;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.Region;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.exchange.domain.request.TestDetailRequest;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicScrollSaveStateViewController;
import ru.belsania.plus.view.common.AlertDialogCreator;

public abstract class TestsBaseScreen extends BasicScrollSaveStateViewController<TestsScreenView> implements TestsScreenView.Controller {

    private Resources mResources = Resources.instance();
    private TestsScreenView mView;
    private NavigationManager mNavigationManager = NavigationManager.instance();
    /**
     * Backing list handed to the view; search refills this same list in place rather than
     * replacing it.
     */
    private List<Test> mTests;
    private ContentSection mGeneralInterpretation;
    private String mTitle;
    /**
     * Stays null except in the category-and-region constructor; it is sent with every server
     * detail request.
     */
    private Region region;
    private boolean mIsSearch = false;

    /**
     * Set by onSelected to the locally stored test, or to null, and read later by the server
     * request as its fallback test.
     */
    Test test = null;

    /**
     * Search mode: the list starts empty and is filled only by onSearchTextChanged, and the title
     * comes from the search_title string.
     */
    public TestsBaseScreen() {
        mTests = new ArrayList<>();
        new SyncBackgroundOperation() {
            @Override
            public void doPerform() {
                    try {
                        DatabaseHelper.instance().getTestDao().queryForAll();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                AlertDialogCreator.hideLoadingAlert();
            }
        }.perform();
        mIsSearch = true;
        mTitle = mResources.string(R.string.search_title);
    }

    /**
     * Copies the caller's list so sorting never reorders it; a title containing the header_recent
     * string sorts newest first, any other title sorts alphabetically.
     */
    public TestsBaseScreen(List<Test> tests, String title, ContentSection interpretation) {
        mIsSearch = false;
        mTests = new ArrayList<>(tests);
        mGeneralInterpretation = interpretation;
        if (title.contains(mResources.string(R.string.header_recent))) {
            sortRecentTestsByDate();
        } else {
            sortTestsAlphabetically();
        }
        mTitle = title;
    }

    public TestsBaseScreen(List<Test> tests, String title) {
        this(tests, title, null);
    }

    public TestsBaseScreen(final Category category) {
        this(category, null);
    }

    public TestsBaseScreen(final Category category, Region region) {
        this.region = region;
        mIsSearch = false;
        try {
            // Modal mode reads from TempDatabaseHelper, otherwise DatabaseHelper; onSelected makes
            // the same choice, so the list and the test details come from one store.
            DataBaseInterface dbI = NavigationManager.instance().isModalMode() ? TempDatabaseHelper.instance() : DatabaseHelper.instance();
            mTests = dbI.getCategoryTests(category);
            // In modal mode complex tests are hidden everywhere except category 3114
            if (NavigationManager.instance().isModalMode()) {
                if (category.getCategoryId() != Definitions.CATEGORY_COMPLEX_ID) {
                    List<Test> removes = new ArrayList<>();
                    for (Test tmpTest : mTests) {
                        if (tmpTest.isComplexModal())
                            removes.add(tmpTest);
                    }
                    mTests.removeAll(removes);
                }
            }
        } catch (SQLException e) {
            // A failed query leaves an empty list, which is still sorted and shown under the
            // category title.
            mTests = new ArrayList<>();
            e.printStackTrace();
        }
        sortTestsAlphabetically();
        mTitle = category.getTitle();
    }

    @Override
    protected TestsScreenView spawnView() {
        mView = new TestsScreenView(this);
        return mView;
    }

    @Override
    public void onSelected(final int position) {
        // testId and position are final so the background operation below can capture them.
        final int testId = tests().get(position).getTestId();
        DataBaseInterface dbI = NavigationManager.instance().isModalMode() ? TempDatabaseHelper.instance() : DatabaseHelper.instance();
        try {
            test = dbI.getTestDao().queryForId(testId);
        } catch (SQLException e) {
            test = null;
            e.printStackTrace();
        }

        // Only a stored test with at least one content section opens directly; a missing test, or
        // one with null or empty sections, is loaded from the server.
        if (test != null && test.getContentSections() != null && test.getContentSections().size() > 0) {
            mNavigationManager.forward(new TestScreen(test));
        } else {
            // Test details are not cached locally, load them from the server
            new SyncBackgroundOperation() {
                @Override
                public void doPerform() {
                    TestDetailRequest request = new TestDetailRequest();
                    request.setId(testId);
                    request.setRegion(region);
                    // On success the response is cast to Test and opened; on failure only the
                    // server error is shown. The last argument is the stored test when found,
                    // otherwise the tapped list row.
                    HttpOperations.fetchTestDetail(new HttpOperations.HttpResponseInterface() {

                        @Override
                        public void onSuccess(Object response) {
                            AlertDialogCreator.hideLoadingAlert();
                            mNavigationManager.forward(new TestScreen((Test) response));
                        }

                        @Override
                        public void onFail() {
                            AlertDialogCreator.showServerError();
                        }
                    }, request, null != test ? test : tests().get(position));
                }
            }.perform();
        }
    }

    @Override
    public boolean isSearch() {
        return mIsSearch;
    }

    @Override
    public void onSearchTextChanged(String query) {
        mTests.clear();
        // Search always reads the main DatabaseHelper, even in modal mode; refreshList then binds
        // a new adapter over the refilled list.
        mTests.addAll(DatabaseHelper.instance().findTests(query));
        view().refreshList();
    }

    @Override
    public void onSearchPressed(String query) {
    }

    private void sortTestsAlphabetically() {
        Collections.sort(mTests, new Comparator<Test>() {
            @Override
            public int compare(Test test, Test t1) {
                // Case-insensitive, so "apple" sorts before "Banana".
                return test.getTitle().compareToIgnoreCase(t1.getTitle());
            }
        });
    }

    private void sortRecentTestsByDate() {
        Collections.sort(mTests, new Comparator<Test>() {
            @Override
            public int compare(Test testL, Test testR) {
                // Arguments are swapped to get descending order: for recent times 100 (left) and
                // 200 (right), Long.compare(200, 100) is positive, so the 200 test comes first.
                return Long.compare(testR.getRecentTime(), testL.getRecentTime());
            }
        });
    }

    @Override
    public List<Test> tests() {
        return mTests;
    }

    @Override
    public String title() {
        return mTitle;
    }

    @Override
    public ContentSection generalInterpretation() {
        return mGeneralInterpretation;
    }

    @Override
    public void onGeneralInterpretationSelected() {
        // The footer row opens a TestScreen built from the shared interpretation section rather
        // than from a Test.
        mNavigationManager.forward(new TestScreen(mGeneralInterpretation));
    }

    @Override
    public ListView getListView() {
        // Null until spawnView has created the view.
        return view() != null ? view().listView() : null;
    }
}
