/*
 * Controller for the list of a test's sophisticated sections: it keeps a copy of the sections,
 * hands that list to the view's adapter, and on a row tap opens a TestScreen for the matching
 * section.
 */
package ru.belsania.plus.view.screens.sophisticated;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.domain.SophisticatedSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicScrollSaveStateViewController;
import ru.belsania.plus.view.screens.tests.TestScreen;

public class SophisticatedScreen extends BasicScrollSaveStateViewController<SophisticatedScreenView>
    implements SophisticatedScreenView.Controller {

    private SophisticatedScreenView mView;
    private List<SophisticatedSection> mSophisticatedSections;
    private Test mTest;

    public SophisticatedScreen(Test test) {
        // A copy, so the list the adapter shows and the list onSelected indexes stay the same even
        // if the test's own list changes later.
        mSophisticatedSections = new ArrayList<SophisticatedSection>(
                test.getSophiscatedSections());
        mTest = test;
    }

    @Override
    protected SophisticatedScreenView spawnView() {
        mView = new SophisticatedScreenView(this);
        return mView;
    }

    @Override
    public List<SophisticatedSection> data() {
        return mSophisticatedSections;
    }

    @Override
    public void onSelected(int position) {
        // Row 1 maps to section 0, because position 0 is the header.
        NavigationManager.instance().forward(
                new TestScreen(mSophisticatedSections.get(position - 1)));
    }

    @Override
    public Test test() {
        return mTest;
    }

    @Override
    public ListView getListView() {
        return view() != null ? view().listView() : null;
    }
}
