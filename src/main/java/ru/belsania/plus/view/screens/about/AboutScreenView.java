/*
 * Inflates the About layout, wires its questions, link and update buttons to the Controller, and
 * adds the logo top bar and the navigation bottom bar. Construction also registers the controller
 * as UpdateDataService's update listener, so creating this view is what connects the screen to
 * data-refresh notifications.
 */
package ru.belsania.plus.view.screens.about;

import android.view.View;

import ru.belsania.plus.R;
import ru.belsania.plus.services.UpdateDataService;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;

public class AboutScreenView implements AppView {

    /**
     * Extending the listener interface lets the same controller object be handed to
     * UpdateDataService in the constructor.
     */
    public interface Controller extends UpdateDataService.IUpdateDataListener {

        void onQuestions();

        void onUrl();

        void onRefreshDB();

    }

    private View mView;
    private Controller mController;
    private Resources mResources = Resources.instance();

    public AboutScreenView(Controller controller) {
        mController = controller;
        mView = mResources.inflateLayout(R.layout.view_screen_about);
        // The controller passed in is registered, not this view, and registration repeats every
        // time the view is constructed.
        UpdateDataService.instance().setUpdateListener(mController);
        // Each button only forwards to the controller; the network and navigation logic lives in
        // the controller.
        mView.findViewById(R.id.about_button_questions).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mController.onQuestions();
                    }
                });
        mView.findViewById(R.id.about_button_link).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mController.onUrl();
                    }
                });
        mView.findViewById(R.id.about_button_update).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mController.onRefreshDB();
                    }
                });
        new LogoBar(mView, R.id.top_bar_frame)
                .withLogo(R.string.navbar_title_about);
        new NavigationBar(mView, R.id.bottom_bar_frame);
    }

    @Override
    public View view() {
        return mView;
    }

}
