/*
 * Runs the tablet categories screen, where one view switches between states: categories, a
 * category's tests, favorites, recent, search results, a test's detail and one content section.
 * Selection reads from the main database and falls back to the server when a category has no local
 * tests or a test has no content sections. The category and test lists, the view and the back
 * stack are static, so they are shared by every instance and by the static goBack. The view reads
 * current data back through categories(), tests(), test(), section() and contents(), so handlers
 * set the matching field before calling setNewState.
 */
package ru.belsania.plus.view.screens.categories;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.domain.TestContent;
import ru.belsania.plus.exchange.domain.request.CategoryRequest;
import ru.belsania.plus.exchange.domain.request.TestDetailRequest;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.services.UpdateDataService;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;
import ru.belsania.plus.view.bars.SwitcherBar;
import ru.belsania.plus.view.common.AlertDialogCreator;

public class CategoriesTabletScreen extends BasicViewController<CategoriesTabletScreenView> implements CategoriesTabletScreenView.Controller {

    public CategoriesTabletScreen(List<Category> categories) {

        // The given list is copied and pushed as the root navigation entry, in place of an earlier
        // instance's entries.
        mCategories = new ArrayList<Category>(categories);

        mNavigationStack.clear();
        addState(mCategories);
    }

    private Resources mResources = Resources.instance();

    /**
     * mTests holds whichever list the current state shows; each selection, switch or search
     * replaces it.
     */
    private static List<Category> mCategories;
    private static List<Test> mTests;
    private Test mTest;
    private ContentSection mContentSection;
    private List<TestContent> mContents;

    /**
     * Each entry holds either a category list or a test list. An entry is pushed each time a
     * category is opened, with its local tests or with those fetched from the server.
     */
    public static  List<NavigationState> mNavigationStack = new ArrayList<NavigationState>();

    /**
     * Set by spawnView; goBack and the handlers call setNewState on it, so a view must have been
     * spawned first.
     */
    private static CategoriesTabletScreenView mView;

    @Override
    protected CategoriesTabletScreenView spawnView() {
        mView = new CategoriesTabletScreenView(this);
        return mView;
    }

    @Override
    public void onSelected(final int position, CategoriesTabletScreenView.SCREEN_STATE state) {

        switch (state)
        {
            case CATEGORIES:

                final int catId = categories().get(position).getCategoryId();
                Category category = null;
                try {
                    category = DatabaseHelper.instance().getCategoryDao().queryForId(catId);
                    mTests = new ArrayList<Test>();
                    if (null != category) mTests.addAll(DatabaseHelper.instance().getCategoryTests(category));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // mTests is reset only after the category lookup succeeds, so a failed lookup
                // leaves the previous list in place. The category null check is tested first, so
                // that stale list is never used.
                if (null != category && mTests.size() > 0) {
                    // The local tests are copied and sorted by title, ignoring case: "beta" and
                    // "Alpha" become "Alpha", "beta". The 0 passed to addState selects the
                    // test-list overload.
                    mTests = new ArrayList<Test>(mTests);
                    Collections.sort(mTests, new Comparator<Test>() {
                        public int compare(Test s1, Test s2) {
                            return s1.getTitle().compareToIgnoreCase(s2.getTitle());
                        }
                    } );
                    mView.setNewState(CategoriesTabletScreenView.SCREEN_STATE.TESTS);

                    addState(mTests,0);
                } else {

                    // On success the fetched category's tests, now stored, are shown and pushed as
                    // a new stack entry.
                    new SyncBackgroundOperation(){
                        @Override
                        public void doPerform() {


                            CategoryRequest request = new CategoryRequest();
                            request.setId(catId);

                            HttpOperations.fetchCategory(new HttpOperations.HttpResponseInterface() {

                                @Override
                                public void onSuccess(Object response) {

                                    try {
                                        // The fetched tests are read from the main database and,
                                        // unlike the local path, are not sorted.
                                        mTests = new ArrayList<Test>(DatabaseHelper.instance().getCategoryTests((Category) response));
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    addState(mTests,0);
                                    mView.setNewState(CategoriesTabletScreenView.SCREEN_STATE.TESTS);
                                    AlertDialogCreator.hideLoadingAlert();

                                }

                                @Override
                                public void onFail() {
                                    // On failure only the server error is shown; the view state
                                    // and the stack are left unchanged.
                                    AlertDialogCreator.showServerError();
                                }
                            }, request);
                        }
                    }.perform();
                }

                break;

            case TESTS:
            case RECENT:
            case FAVORITES:
            case SEARCH:

                // The tapped test comes from whatever list tests() holds, so one path serves the
                // category, recent, favorites and search lists.
                final int testId = tests().get(position).getTestId();

                Test test = null;
                try {
                    test = DatabaseHelper.instance().getTestDao().queryForId(testId);

                    //mark as recent, when stored
                    if (null != test) test.setIsRecent(true);

                    try {
                        // The recent mark is written back at once, before choosing between the
                        // local detail and a server fetch.
                        DatabaseHelper.instance().getTestDao().update(test);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (null != test && null != test.getContentSections()  && test.getContentSections().size() > 0) {

                    mTest = test;
                    refreshMainContents();

                    mView.setNewState(CategoriesTabletScreenView.SCREEN_STATE.TEST_DETAIL);

                }else{
                    // the test just marked recent, so that the extractor's update keeps the mark
                    final Test marked = null != test ? test : tests().get(position);
                    new SyncBackgroundOperation(){
                        @Override
                        public void doPerform() {


                            TestDetailRequest request = new TestDetailRequest();
                            request.setId(testId);

                            HttpOperations.fetchTestDetail(new HttpOperations.HttpResponseInterface() {

                                @Override
                                public void onSuccess(Object response) {

                                    AlertDialogCreator.hideLoadingAlert();

                                    // The response becomes the current test, and its sections are
                                    // turned into contents before the view changes state.
                                    mTest = (Test)response;

                                    refreshMainContents();

                                    mView.setNewState(CategoriesTabletScreenView.SCREEN_STATE.TEST_DETAIL);

                                }

                                @Override
                                public void onFail() {
                                    AlertDialogCreator.showServerError();
                                }
                            }, request, marked);
                        }
                    }.perform();

                }
                break;

            case CONTENT_SECTION:

                break;
        }
    }

    private boolean areSettingsShown = false;

    @Override
    public void onSwitch(SwitcherBar.BUTTONS type) {

        // Every switch brings the list back and resets the settings flag, so the next onSettings
        // hides the list again.
        view().getListView().setVisibility(View.VISIBLE);
        areSettingsShown = false;

        switch (type)
        {
            case CATEGORIES:
                mView.setNewState(CategoriesTabletScreenView.SCREEN_STATE.CATEGORIES);
                break;

            case FAVORITES:

                List<Test> favTests = new ArrayList<Test>();
                try {
                    favTests = DatabaseHelper.instance().getTestDao().queryForEq("mIsFavorites", true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mTests = new ArrayList<Test>(favTests);
                mView.setNewState(CategoriesTabletScreenView.SCREEN_STATE.FAVORITES);
                break;

            case RECENT:

                List<Test> recTests = new ArrayList<Test>();
                try {
                    recTests = DatabaseHelper.instance().getTestDao().queryForEq("mIsRecent", true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mTests = new ArrayList<Test>(recTests);

                // Newest first: recent times 100, 300, 200 sort to 300, 200, 100, because s2 is
                // compared with s1.
                Collections.sort(mTests, new Comparator<Test>() {
                    public int compare(Test s1, Test s2) {
                        return Long.compare(s2.getRecentTime(), s1.getRecentTime());
                    }
                } );
                mView.setNewState(CategoriesTabletScreenView.SCREEN_STATE.RECENT);
                break;

            // Other buttons only make the list visible.
            default:

                break;
        }
    }

    /**
     * Needs mTest set, with non-null sections and section titles, since equals is called on each
     * title.
     */
    private void refreshMainContents()
    {
        mContents = new ArrayList<TestContent>();
        for (final ContentSection section : mTest.getContentSections())
        {
            // Sections with these three titles are left out; the rest are listed by name, not by
            // title.
            if(!section.getTitle().equals("deadline") &&
                    !section.getTitle().equals("mater_issled") &&
                    !section.getTitle().equals("metod_issled")) {


                TestContent content = new TestContent();
                content.setTitle(section.getName());
                // The click stores the section so that section() returns it when the view enters
                // the content-section state.
                content.setOnClick(new Runnable() {
                    @Override
                    public void run() {
                        mContentSection = section;
                        mView.setNewState(CategoriesTabletScreenView.SCREEN_STATE.CONTENT_SECTION);
                    }
                });
                mContents.add(content);
            }
        }
    }

    @Override
    public List<Category> categories() {
        return mCategories;
    }

    @Override
    public List<Test> tests() {
        return mTests;
    }

    @Override
    public Test test() {
        return mTest;
    }

    @Override
    public ContentSection section() {
        return mContentSection;
    }

    @Override
    public List<TestContent> contents() {
        return mContents;
    }

    /**
     * Pushes a category-list entry; the list is stored by reference.
     */
    public void addState(List<Category> categories)
    {
        NavigationState nstate = new NavigationState();
        nstate.mCategories = categories;
        nstate.mIsCategory = true;
        mNavigationStack.add(nstate);
    }

    /**
     * The int is never read; it gives this overload a different erased signature from
     * addState(List<Category>), since both list types erase to List.
     */
    public void addState(List<Test> tests, int dummy)
    {
        NavigationState nstate = new NavigationState();
        nstate.mTests = tests;
        nstate.mIsCategory = false;
        mNavigationStack.add(nstate);
    }

    /**
     * Reads the entry below the top, then pops the top and restores that entry's list with the
     * matching view state. Example: [categories, tests of A] becomes [categories], and the
     * category list is shown again. With one entry, nothing changes.
     */
    public static void goBack()
    {
        if (mNavigationStack.size() >= 2)
        {
            NavigationState nstate = mNavigationStack.get(mNavigationStack.size() - 2);
            mNavigationStack.remove(mNavigationStack.size() - 1);

            if (nstate.mIsCategory) {

                mCategories = nstate.mCategories;
                mView.setNewState(CategoriesTabletScreenView.SCREEN_STATE.CATEGORIES);

            } else {

                mTests = nstate.mTests;
                mView.setNewState(CategoriesTabletScreenView.SCREEN_STATE.TESTS);
            }
        }
    }

    @Override
    public void onOrder(int testId) {

        // The order link is made by formatting the string resource with the test id, then opened
        // through a view intent from the current activity.
        String url = mResources.string(R.string.html_order_template, testId);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        mResources.activity().startActivity(browserIntent);
    }

    @Override
    public void onSubTest(int testId) {

    }

    @Override
    public void onSearchTextChanged(String text) {

        view().getListView().setVisibility(View.VISIBLE);
        areSettingsShown = false;

        // Typing searches the main database directly; the result is copied into mTests and shown
        // in the search state, and the back stack is not touched.
        mTests = new ArrayList<Test>(DatabaseHelper.instance().findTests(text));
        mView.setNewState(CategoriesTabletScreenView.SCREEN_STATE.SEARCH);
    }

    @Override
    public void onUpdate() {

        UpdateDataService.instance().refreshDB();
    }

    @Override
    public void onSettings() {

        // Toggles the list: the first call hides it with GONE and marks settings as shown, and the
        // next call shows it again.
        view().getListView().setVisibility(areSettingsShown ?  View.VISIBLE : View.GONE);
        areSettingsShown = !areSettingsShown;
    }

    @Override
    public void onUpdated() {

        // Skipped when view() returns null.
        if(null != view())
            view().refreshUpdateDate();
    }

    @Override
    public void onSearchPressed(final String text) {

    }

    /**
     * Only one list is set per entry; mIsCategory tells goBack which one to restore.
     */
    private class NavigationState
    {
        List<Category> mCategories;
        List<Test> mTests;
        boolean mIsCategory;
    }
}
