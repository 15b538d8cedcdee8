/*
 * Drives the categories screen by building the list it shows and turning taps and search input
 * into navigation. The list puts two fixed entries, for favorite and recent tests, ahead of the
 * real categories. Behavior splits on the navigation manager's modal mode. In modal mode, category
 * taps and searches go to the server through background operations, and the category is then read
 * from the temporary database. Otherwise everything is read from the main database. Searches fill
 * the shared mTests list, which the view reads back through tests(), so onTestSelected positions
 * refer to the latest search results.
 */
package ru.belsania.plus.view.screens.categories;

import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.db.DataBaseInterface;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.db.TempDatabaseHelper;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.domain.Region;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.exchange.domain.request.CategoryRequest;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.common.ToastCreator;
import ru.belsania.plus.view.screens.tests.TestScreen;
import ru.belsania.plus.view.screens.tests.TestsFavoritesScreen;
import ru.belsania.plus.view.screens.tests.TestsRecentScreen;
import ru.belsania.plus.view.screens.tests.TestsScreen;

public class BaseCategoriesScreen extends BasicViewController<CategoriesScreenView> implements CategoriesScreenView.Controller {

    protected CategoriesScreenView mView;
    protected List<Category> mCategories;
    /**
     * Search results for the view's test list. The list is cleared and refilled in place rather
     * than replaced, so it stays the same object that was handed to the view's adapter in
     * spawnView.
     */
    protected List<Test> mTests;
    protected NavigationManager mNavigationManager = NavigationManager.instance();
    protected Resources mResources = Resources.instance();

    /**
     * Region and interval are sent with modal-mode category requests; both are null when built
     * with the one-argument constructor.
     */
    protected Region region;
    protected MedicalCenterInterval interval;

    public BaseCategoriesScreen(List<Category> categories) {
        this(categories, null, null);
    }

    public BaseCategoriesScreen(List<Category> categories, Region region, MedicalCenterInterval interval) {

        this.region = region;
        this.interval = interval;

        // The two placeholder entries carry only a title, so positions 0 and 1 mean favorites and
        // recent, and real categories start at 2. Example: categories [A, B] give [Favorites,
        // Recent, A, B], and a tap at 2 opens A.
        Category favForCategory = new Category();
        favForCategory.setTitle(mResources.string(R.string.category_favorites));
        Category recentForCategory = new Category();
        recentForCategory.setTitle(mResources.string(R.string.category_recent));
        mCategories = new ArrayList<Category>();
        mCategories.add(favForCategory);
        mCategories.add(recentForCategory);
        mCategories.addAll(categories);

        mTests = new ArrayList<Test>();
    }

    @Override
    protected CategoriesScreenView spawnView() {
        mView = new CategoriesScreenView(this);
        return mView;
    }

    @Override
    public List<Category> categories() {
        return mCategories;
    }

    @Override
    public void onSelected(final int position) {



        // In modal mode the view removes the two placeholders from this same list, so position
        // indexes real categories directly.
        if (mNavigationManager.isModalMode()) {
            new SyncBackgroundOperation(){

                @Override
                public void doPerform() {

                    CategoryRequest request = new CategoryRequest();
                    request.setId(mCategories.get(position).getCategoryId());
                    request.setRegion(region);
                    request.setInterval(interval);

                    HttpOperations.fetchCategory(new HttpOperations.HttpResponseInterface() {

                        @Override
                        public void onSuccess(Object response) {


                            AlertDialogCreator.hideLoadingAlert();

                            // The mode is checked again when the response arrives, and the
                            // category is looked up by the same id in the database matching that
                            // mode.
                            DataBaseInterface database = NavigationManager.instance().isModalMode() ?
                                    TempDatabaseHelper.instance() : DatabaseHelper.instance();


                            try {
                                // If this lookup fails, the trace is printed and no screen opens.
                                mNavigationManager.forward(new TestsScreen(database.getCategoryDao().queryForId(mCategories.get(position).getCategoryId()), region));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFail() {

                        }
                    }, request);
                }
            }.perform();

        } else {
            if(position == 0){
                List<Test> favTests = new ArrayList<Test>();
                try {
                    // If the query fails, the empty list from the line above is kept, so the
                    // favorites screen still opens with no tests.
                    favTests = DatabaseHelper.instance().getTestDao().queryForEq("mIsFavorites", true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mNavigationManager.forward(new TestsFavoritesScreen(favTests, mResources.string(R.string.header_favorites)));
            }
            else if(position == 1){
                List<Test> recentTests = new ArrayList<Test>();
                try {
                    // Same fallback as favorites: a failed query opens the recent screen with no
                    // tests.
                    recentTests = DatabaseHelper.instance().getTestDao().queryForEq("mIsRecent", true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mNavigationManager.forward(new TestsRecentScreen(recentTests, mResources.string(R.string.header_recent)));
            }
            else {
                // A failed query leaves category null or count 0. In either case the tap does
                // nothing: the tests screen opens only for a known category with at least one test.
                int catId = categories().get(position).getCategoryId();
                Category category = null;
                try {
                    category = DatabaseHelper.instance().getCategoryDao().queryForId(catId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                int count = 0;
                try {
                    if (null != category) count = DatabaseHelper.instance().getCategoryTests(category).size();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (null != category && count > 0) {
                    Log.e("data", "frob DB  selected Category = " + category.getTitle());
                    mNavigationManager.forward(new TestsScreen(category));
                }
            }
        }
    }

    @Override
    public List<Test> tests() {
        return mTests;
    }

    @Override
    public void onTestSelected(int position) {
        // Position indexes tests(), the search results, not the categories; the test is then
        // reloaded from the main database by its id.
        final int testId = tests().get(position).getTestId();


        try {
            test = DatabaseHelper.instance().getTestDao().queryForId(testId);
        } catch (SQLException e) {
            test = null;
            e.printStackTrace();
        }

        // The test screen opens only for a test with at least one content section; a test found
        // without sections is ignored.
        if (null != test && null != test.getContentSections()  && test.getContentSections().size() > 0) {

            mNavigationManager.forward(new TestScreen(test));
        }
    }


    /**
     * Holds the test last looked up by onTestSelected, which overwrites it on every call, or null
     * when the lookup failed.
     */
    Test test = null;

    @Override
    public void onSearchTextChanged(String string) {
        // Search as you type runs only outside modal mode, against the main database; in modal
        // mode searching waits for onSearchPressed.
        if (!NavigationManager.instance().isModalMode()) {
            mTests.clear();
            mTests.addAll(DatabaseHelper.instance().findTests(string));
            // The test list is shown only while the query is non-empty: typing "ab" shows the
            // matches, and clearing the field hides the list.
            view().refreshTests(string.length() > 0);
        }
    }

    @Override
    public void onSearchPressed(final String text) {

        // Modal-mode searches go to the server; outside modal mode this method does nothing.
        if (NavigationManager.instance().isModalMode()) {
            if (text.length() == 0) {
                mTests.clear();
                view().refreshTests(text.length() > 0);
            } else {
                // Example: "a" only shows the hint toast, while "ab" starts a server search.
                if (text.length() < 2) {
                    ToastCreator.showLongToastWithString(mResources.string(R.string.search_hint_error));
                } else {
                    new SyncBackgroundOperation() {
                        @Override
                        public void doPerform() {

                            HttpOperations.HttpResponseInterface responseHandler = new HttpOperations.HttpResponseInterface() {

                                @Override
                                public void onSuccess(Object response) {
                                    // The response is cast unchecked to a list of tests. A null
                                    // response leaves the list empty, yet the list is still shown,
                                    // since text is non-empty here.
                                    List<Test> foundTests = (List<Test>) response;

                                    mTests.clear();
                                    if (null != foundTests) {
                                        mTests.addAll(foundTests);
                                    }

                                    view().refreshTests(text.length() > 0);
                                }

                                @Override
                                public void onFail() {

                                }
                            };


                            HttpOperations.searchTests(responseHandler, text);
                        }
                    }.perform();
                }
            }
        }
    }

}
