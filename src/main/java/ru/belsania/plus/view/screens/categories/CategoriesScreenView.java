/*
 * Builds the categories screen from its layout and binds it to a controller. A category list and a
 * test list are fed by the controller's lists, and taps are forwarded back as positions. The
 * constructor calls categories() and tests() right away, so the controller must have both ready
 * before the view is made. The same pass adds a logo bar, an optional bottom navigation bar, and a
 * search bar whose events go to the controller. refreshTests lets the controller show new search
 * results.
 */
package ru.belsania.plus.view.screens.categories;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.list.CategoryAdapter;
import ru.belsania.plus.list.TestAdapter;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.bars.SearchBar;
import ru.belsania.plus.view.common.NavigationTabRoot;

public class CategoriesScreenView implements AppView {

    /**
     * Extending the search bar's listener type lets the view hand the controller straight to
     * setListener.
     */
    public interface Controller extends SearchBar.ISearch{
        List<Category> categories();
        void onSelected(int position);

        List<Test> tests();
        void onTestSelected(int position);
    }

    private Resources mResources = Resources.instance();

    private View mView;
    private ListView mCategoriesListView;
    private ListView mTestsListView;
    private Controller mController;
    private SearchBar mSearchBar;
    private TestAdapter testAdapter;

    public CategoriesScreenView(Controller controller) {
        mController = controller;
        mView = mResources.inflateLayout(R.layout.view_screen_categories);

        mCategoriesListView = (ListView) mView.findViewById(R.id.categories_screen_list);
        mCategoriesListView.setAdapter(new CategoryAdapter(mController.categories()));
        mCategoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mController.onSelected(position);
            }
        });


        testAdapter = new TestAdapter(mController.tests());
        mTestsListView = (ListView) mView.findViewById(R.id.tests_screen_list);
        mTestsListView.setAdapter(testAdapter);

        mTestsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mController.onTestSelected(position);
            }
        });



        new LogoBar(mView, R.id.top_bar_frame).withLogo(R.string.categories_title);
        // The bottom navigation bar is added only when the controller is also a navigation tab
        // root.
        if (mController instanceof NavigationTabRoot) {
            new NavigationBar(mView, R.id.bottom_bar_frame);
        }


        mSearchBar = new SearchBar(mView, R.id.search_bar_frame);
        mSearchBar.setListener(mController);

        // in modal mode the favorites and recent entries are not shown
        if (NavigationManager.instance().isModalMode() &&
                mController.categories().get(0).getCategoryId() == 0) {

            // Both removals take index 0 because the first shifts the list down: [Favorites,
            // Recent, A, B] becomes [A, B]. The list is the controller's own, so its onSelected
            // positions follow the shorter list.
            mController.categories().remove(0);
            mController.categories().remove(0);

        }

    }

    private View getFavoritesView() {
        View view = mResources.inflateLayout(R.layout.header_category);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }

    @Override
    public View view() {
        return mView;
    }

    public void refreshTests(boolean isSearch)
    {
        // True shows the test list, while false takes it out of the layout with GONE. The adapter
        // is then told to redraw from the controller's list.
        mTestsListView.setVisibility(isSearch ? View.VISIBLE : View.GONE);


        testAdapter.notifyDataSetChanged();
    }

}
