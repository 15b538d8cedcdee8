/*
 * Lazily created singleton listener that remembers the last tab root controller navigated to.
 * Whenever a switch targets a NavigationTabRoot, it stores that controller and resets the
 * navigation manager before the view changes. currentRoot returns the stored root, which is null
 * until the first such switch.
 */
package ru.belsania.plus.navigation;

import java.util.Stack;

import ru.belsania.plus.utils.navigation.NavigationEventsListener;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.ViewController;
import ru.belsania.plus.view.common.NavigationTabRoot;

public class NavigationTabTracker implements NavigationEventsListener {

    private static NavigationTabTracker _sharedInstance;

    private NavigationTabRoot _root;

    public static NavigationTabTracker instance() {
        if (_sharedInstance == null) _sharedInstance = new NavigationTabTracker();
        return _sharedInstance;
    }

    @Override
    public void handleBeforeViewSwitch(Stack<ViewController> controllersStack, ViewController targetViewController) {
        if (targetViewController instanceof NavigationTabRoot) {
            _root = (NavigationTabRoot)targetViewController;
            // Runs on every switch whose target is a tab root, including a repeat switch to the
            // same root.
            NavigationManager.instance().reset();
        }
    }

    @Override
    public void handleBeforeBackSwitch(ViewController currentViewController) {}

    @Override
    public void handleSwitchStarted() {
    }

    @Override
    public void handleSwitchCompleted() {
    }

    public NavigationTabRoot currentRoot() {
        return _root;
    }
}
