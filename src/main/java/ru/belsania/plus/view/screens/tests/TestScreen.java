/*
 * Controller behind every test detail screen, in one of four modes chosen by the constructor: MAIN
 * for a whole test, COMMON for one content section, SOPHISTICATED for one sophisticated section
 * and CONTENT_SECTIONS for a set of interpretation sections. Only the Test constructor builds list
 * rows, through refreshMainContents. Each row carries a Runnable that pushes a new TestScreen,
 * TestsScreen or SophisticatedScreen onto the NavigationManager when onSelected runs it. The view
 * reads the mode, title and sections back through the Controller methods, and onOrder adds the
 * test to the basket when an orders screen is in the stack.
 */
package ru.belsania.plus.view.screens.tests;

import android.widget.ListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.domain.Basket;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.SophisticatedSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.domain.TestContent;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicScrollSaveStateViewController;
import ru.belsania.plus.view.screens.orders.OrdersScreen;
import ru.belsania.plus.view.screens.sophisticated.SophisticatedScreen;

public class TestScreen extends BasicScrollSaveStateViewController<TestScreenView>
    implements TestScreenView.Controller {

    public enum TEST_CONTENT_TYPE {
        MAIN, COMMON, SOPHISTICATED, CONTENT_SECTIONS
    }

    private Resources mResources = Resources.instance();
    private NavigationManager mNavigationManager = NavigationManager.instance();

    /**
     * Stays MAIN only for the Test constructor; the other three constructors overwrite it.
     */
    private TEST_CONTENT_TYPE mType = TEST_CONTENT_TYPE.MAIN;
    /**
     * Set only by the Test constructor, so data() returns null in the other modes.
     */
    private Test mTest;

    private List<ContentSection> mContentSections;
    /**
     * Filled only for a TEST_COMPLEX test; it stays null when the lookup fails.
     */
    private List<Test> mSubTests = null;
    private ContentSection mContentSection;
    private SophisticatedSection mSophisticatedSection;
    private List<TestContent> mContents;

    public TestScreen(List<ContentSection> contentSections) {
        mType = TEST_CONTENT_TYPE.CONTENT_SECTIONS;
        // Copied, so later changes to the caller's list do not reach this screen.
        mContentSections = new ArrayList<ContentSection>(contentSections);
        mContents = new ArrayList<TestContent>();
    }

    public TestScreen(ContentSection contentSection) {
        mType = TEST_CONTENT_TYPE.COMMON;
        mContentSection = contentSection;
        mContents = new ArrayList<TestContent>();
    }

    public TestScreen(SophisticatedSection sophisticatedSection) {
        mType = TEST_CONTENT_TYPE.SOPHISTICATED;
        mSophisticatedSection = sophisticatedSection;
        mContents = new ArrayList<TestContent>();
    }

    public TestScreen(Test test) {
        mTest = test;
        // Opening a test marks it recent and writes that to the database; a SQLException is only
        // printed, and the rows are still built.
        mTest.setIsRecent(true);
        try {
            DatabaseHelper.instance().getTestDao().update(mTest);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        refreshMainContents();

    }

    @Override
    protected TestScreenView spawnView() {
        return new TestScreenView(this);
    }

    @Override
    public Test data() {
        return mTest;
    }

    @Override
    public List<TestContent> contents() {
        return mContents;
    }

    /**
     * Rebuilds mContents from the test's content sections: indications rows first, then rules,
     * then factors, with each scan keeping list order, so the row order does not depend on how the
     * sections are stored. One extra row follows, chosen by the test type.
     */
    private void refreshMainContents() {
        mContents = new ArrayList<TestContent>();

        /**
         * fill array with additional sections
         */
        final List<ContentSection> interpretationSections = new ArrayList<ContentSection>();

        for (ContentSection section : mTest.getContentSections()) {
            if (section.getTitle().equals("indications")) {

                addContentSection(section);

            }

        }

        for (ContentSection section : mTest.getContentSections()) {
            if (section.getTitle().equals("rules")) {

                addContentSection(section);

            }

        }

        for (ContentSection section : mTest.getContentSections()) {
            if (section.getTitle().equals("factors")) {

                addContentSection(section);

            }
            // The five interpretation titles are gathered in list order for the interpretation and
            // sub-tests rows.
            if (section.getTitle().equals("interp_base")
                    || section.getTitle().equals("interp_edizm")
                    || section.getTitle().equals("interp_refzn")
                    || section.getTitle().equals("interp_povish")
                    || section.getTitle().equals("interp_ponig")) {

                interpretationSections.add(section);
            }

        }

        // For example, a TEST_SIMPLE test with one indications and one factors section yields
        // three rows: the indications name, the influence-factors title, then the interpretation
        // row.
        switch (mTest.getTestType()) {
            case TEST_SIMPLE:

                TestContent content = new TestContent();
                content.setTitle(mResources.string(R.string.logo_title_interpretation));
                content.setOnClick(new Runnable() {

                    @Override
                    public void run() {
                        // Opens a CONTENT_SECTIONS screen over the collected sections, even when
                        // none were found.
                        mNavigationManager.forward(new TestScreen(interpretationSections));
                    }
                });

                mContents.add(content);
                break;
            case TEST_COMPLEX:

                mSubTests = null;
                try {
                    mSubTests  = DatabaseHelper.instance().getSubTestsForTest(mTest);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The row appears only when the test reports itself complex and has at least one
                // sub-test; otherwise a TEST_COMPLEX test gets no extra row.
                if (mTest.isComplex()
                        && mSubTests != null
                        && mSubTests.size() > 0) {
                    content = new TestContent();
                    content.setTitle(mResources.string(R.string.logo_title_subtests));
                    content.setOnClick(new Runnable() {

                        @Override
                        public void run() {
                            ContentSection baseSection = null;
                            // There is no break, so the last interp_base section wins; with none,
                            // the sub-tests list opens without a base section.
                            for (ContentSection section : interpretationSections) {
                                if (section.getTitle().equals("interp_base")) {
                                    baseSection = section;
                                }
                            }
                            if (baseSection == null) {
                                mNavigationManager.forward(new TestsScreen(mSubTests,
                                        mResources.string(R.string.logo_title_subtests)));
                            } else {
                                mNavigationManager.forward(new TestsScreen(mSubTests,
                                        mResources.string(R.string.logo_title_subtests),
                                        baseSection));
                            }
                        }
                    });

                    mContents.add(content);
                }
                break;
            case TEST_SOPHISTICATED:
                // Likewise added only when there is at least one sophisticated section to list.
                if (mTest.isSophisticated()
                        && mTest.getSophiscatedSections() != null
                        && mTest.getSophiscatedSections().size() > 0) {
                    content = new TestContent();
                    content.setTitle(mResources.string(R.string.logo_title_interpretation));
                    content.setOnClick(new Runnable() {

                        @Override
                        public void run() {
                            mNavigationManager.forward(new SophisticatedScreen(mTest));
                        }
                    });

                    mContents.add(content);
                }
                break;
        }

    }

    /**
     * Adds one row that opens a COMMON TestScreen for the section; a factors row takes its title
     * from a fixed string resource, any other row uses the section name.
     */
    private void addContentSection(final ContentSection section) {
        TestContent content = new TestContent();

        if (section.getTitle().equals("factors")) {
            content.setTitle(mResources.string(R.string.logo_title_influence_factors));
        } else {
            content.setTitle(section.getName());
        }
        content.setOnClick(new Runnable() {

            @Override
            public void run() {
                mNavigationManager.forward(new TestScreen(section));
            }
        });

        mContents.add(content);
    }

    @Override
    public void onSelected(int position) {
        // position is an index into mContents; rows without an onClick do nothing.
        if (mContents.get(position).getOnClick() != null) {
            mContents.get(position).getOnClick().run();
        }
    }

    @Override
    public ContentSection section() {
        return mContentSection;
    }

    @Override
    public TEST_CONTENT_TYPE type() {
        return mType;
    }

    @Override
    public String title() {
        // Each mode reads its title from the field its constructor set.
        String title = null;
        switch (mType) {
            case MAIN:
                title = mTest.getTitle();
                break;
            case COMMON:
                title = mContentSection.getName();
                break;
            case SOPHISTICATED:
                title = mSophisticatedSection.getTitle();
                break;
            case CONTENT_SECTIONS:
                title = mResources.string(R.string.logo_title_interpretation);
                break;
        }

        return title;
    }

    @Override
    public void onOrder() {
        // Does nothing unless an orders screen is in the navigation stack, and a failed request is
        // ignored.
        if (mNavigationManager.isOrderViewControllerInStack()) {
            HttpOperations.addTestToBasket(new HttpOperations.HttpResponseInterface() {

                @Override
                public void onSuccess(Object response) {
                    // After the modal screens are closed, the top of the stack is cast to
                    // OrdersScreen, so this relies on the orders screen being on top then; the
                    // response must be a Basket.
                    mNavigationManager.closeModalScreens();
                    ((OrdersScreen) mNavigationManager.peek()).refreshBasket((Basket) response);
                }

                @Override
                public void onFail() {
                }
            }, mTest);
        }
    }

    @Override
    public SophisticatedSection sophiscated() {
        return mSophisticatedSection;
    }

    @Override
    public List<ContentSection> contentSections() {
        return mContentSections;
    }

    @Override
    public ListView getListView() {
        return view() != null ? view().listView() : null;
    }

    @Override
    public boolean shouldShowOrderButton() {
        // True only for a MAIN screen reached from an orders screen while at most one test screen
        // is in the stack; the view then uses the footer that calls onOrder.
        return type() == TEST_CONTENT_TYPE.MAIN
                && NavigationManager.instance().isOrderViewControllerInStack()
                && !NavigationManager.instance().isMoreThanOneTestScreensInStack();
    }

}
