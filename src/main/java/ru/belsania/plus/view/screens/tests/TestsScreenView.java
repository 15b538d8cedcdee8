/*
 * Inflates the tests screen layout and binds the controller's test list to a ListView, with a logo
 * bar titled by the controller and a bottom navigation bar. Row taps, footer taps and search input
 * go back to the controller, which owns the data and calls refreshList after changing it.
 */
package ru.belsania.plus.view.screens.tests;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.list.CellsViewFactory;
import ru.belsania.plus.list.TestAdapter;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppListView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.bars.SearchBar;

public class TestsScreenView implements AppListView {

    /**
     * The view only reads data through these methods and reports user actions back; extending
     * SearchBar.ISearch lets the controller itself be the search bar's listener.
     */
    public interface Controller extends SearchBar.ISearch {
        List<Test> tests();

        String title();

        ContentSection generalInterpretation();

        void onGeneralInterpretationSelected();

        void onSelected(int position);

        boolean isSearch();
    }

    private View mView;
    private ListView mTestsListView;
    private Controller mController;
    private Resources mResources = Resources.instance();
    private SearchBar mSearchBar;

    public TestsScreenView(Controller controller) {
        mController = controller;

        mView = mResources.inflateLayout(R.layout.view_screen_tests);
        // The list is bound before the bars are added, so the title and search mode are read from
        // the controller during construction.
        refreshList();

        new LogoBar(mView, R.id.top_bar_frame).withLogo(mController.title());
        new NavigationBar(mView, R.id.bottom_bar_frame);

        // The search bar exists only in search mode; otherwise mSearchBar stays null.
        if (mController.isSearch()) {
            mSearchBar = new SearchBar(mView, R.id.search_bar_frame);
            mSearchBar.setListener(mController);
        }
    }

    /**
     * Returns null when there is no interpretation; refreshList checks the same condition, so a
     * null footer is never added.
     */
    private View getFooter() {
        View footer = null;
        if (mController.generalInterpretation() != null) {
            // A Test object carrying only a title lets the footer reuse the normal test cell
            // layout.
            Test fakeTest = new Test();
            fakeTest.setTitle(mResources.string(R.string.complex_general_interpretation));
            footer = CellsViewFactory.testCell(null, fakeTest, NavigationManager.instance().isModalMode());
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.onGeneralInterpretationSelected();
                }
            });
        }
        return footer;
    }

    /**
     * Binds a new adapter over the controller's current tests each time it is called. The footer
     * is added once, before the first setAdapter, because older ListView versions reject footers
     * added after an adapter is set.
     */
    public void refreshList() {
        mTestsListView = (ListView) mView.findViewById(R.id.tests_screen_list);
        if (mController.generalInterpretation() != null && mTestsListView.getFooterViewsCount() == 0) {
            mTestsListView.addFooterView(getFooter());
        }
        mTestsListView.setAdapter(new TestAdapter(mController.tests()));
        mTestsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The row index goes straight to onSelected, which treats it as an index into
                // tests().
                mController.onSelected(index);
            }
        });
    }

    @Override
    public View view() {
        return mView;
    }

    @Override
    public ListView listView() {
        // Returns the ListView found during the most recent refreshList.
        return mTestsListView;
    }
}
