package ru.belsania.plus.view.startup;

import android.util.Log;

import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

/**
 * Controller for the splash screen; it keeps the view it spawns so that onHidden can cancel the
 * view's splash timer through removeAnimations before the base class handles hiding.
 */
public class StartupScreen extends BasicViewController {
    StartupScreenView currentView = null;
    @Override
    public AppView spawnView() {
        currentView = new StartupScreenView();

        return currentView;
    }

    @Override
    public void onHidden() {
        // Logs only when this controller is still the top of the navigation stack while being
        // hidden.
        if (NavigationManager.instance().peek() == this) {
            Log.e("Barcode screen", "Rigth hidden!!!");
        }
        // Cancelling here stops the timer from later opening the main menu.
        currentView.removeAnimations();
        super.onHidden();
    }
}
