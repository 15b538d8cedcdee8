/*
 * Runs the startup sequence: the database is created, a timer starts, and when the timer finishes
 * or the splash is tapped, fetchCategories loads every category and goToMainMenu orders them,
 * drops empty ones and opens the first screen. SplashTimer's onFinish and onCancel both lead to
 * fetchCategories, and removeAnimations lets the controller stop the timer when hidden.
 */
package ru.belsania.plus.view.startup;

import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.helpers.CustomAnimationView;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.concurrency.CountDownTimer;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.screens.categories.CategoriesTabletScreen;
import ru.belsania.plus.view.screens.categories.RootCategoriesScreen;

/**
 * Splash view: it creates the database, waits 2 seconds or for a tap, then opens the root
 * categories, or CategoriesTabletScreen on a large screen.
 */
public class StartupScreenView implements AppView {
    /**
     * Inflated at field initialisation, before the constructor body attaches the click listener to
     * it.
     */
    private View _view = Resources.instance().inflateLayout(R.layout.view_startup);

    private SplashTimer timer;

    public StartupScreenView() {
        // Tapping the splash skips the remaining delay
        _view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                timer.onFinish();
            }
        });

        // doPerform is called directly, so the database is created on the calling thread before
        // the timer starts; a failure shows the database error alert and startup still goes on.
        new SyncBackgroundOperation() {

            @Override
            public void doPerform() {
                try {
                    DatabaseHelper.instance().createDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                    AlertDialogCreator.showAlertWithMessage(Resources.instance().string(R.string.database_error));
                }


            }
        }.doPerform();
        // Two seconds in total with 100 ms ticks; onTick does nothing, so only onFinish matters.
        timer = new SplashTimer(2000, 100);
        timer.start();
    }

    @Override
    public View view() {
        return _view;
    }

    /**
     * A query failure or null result becomes an empty list, so goToMainMenu still runs and opens a
     * menu with no categories.
     */
    public void fetchCategories()   {
        List<Category> categories = null;
        try {
            categories = DatabaseHelper.instance().getCategoryDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (categories == null) {
            categories = new ArrayList<>();
        }
        Log.e("data", "frob DB  Categories count = " + categories.size());
        goToMainMenu(categories);
    }

    /**
     * Serves as the countdown and as an animation listener; cancelling through onCancel also
     * finishes, so both paths end in fetchCategories.
     */
    private class SplashTimer extends CountDownTimer implements CustomAnimationView.AnimationListener {
        public SplashTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            fetchCategories();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onCancel() {
            cancel();
            onFinish();
        }
    }

    private void goToMainMenu(List<Category> categories) {
        // Only categories whose ids appear here reach the menu; any other id is dropped. A
        // category id matched twice would be added twice.
        int[] categorySortIds = {2727, 2738, 2715, 2739, 2759, 2737, 2736, 2740, 2730, 2716, 2714, 3114};
        // Each match is inserted at the front, so the result is in reverse order of categorySortIds
        List<Category> sortedCategories = new ArrayList<>();
        for (int catID : categorySortIds) {
            for (Category cat : categories) {
                if (cat.getCategoryId() == catID) {
                    sortedCategories.add(0, cat);
                }
            }
        }

        List<Category> removeCandidats = new ArrayList<>();
        for (Category candidat : sortedCategories) {
            try {
                // A category with zero tests is removed; if counting fails, the category is kept.
                int testCount = DatabaseHelper.instance().getCategoryTests(candidat).size();
                if (testCount == 0) removeCandidats.add(candidat);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        sortedCategories.removeAll(removeCandidats);

        // Navigation is reset before forwarding, so the menu becomes the start of a fresh
        // navigation state.
        NavigationManager.instance().reset();
        NavigationManager.instance().forward(Resources.instance().isTablet() ? new CategoriesTabletScreen(sortedCategories) : new RootCategoriesScreen(sortedCategories));
        Resources.instance().initAnimatedViewSwitcher();
    }

    public void removeAnimations() {
        timer.cancel();
    }
}
