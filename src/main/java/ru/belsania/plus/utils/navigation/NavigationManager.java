/*
 * Keeps the stack of screen controllers as one lazily created instance and switches the visible
 * view as screens are pushed and popped. It holds a regular and a modal stack, and
 * _currentControllersStack points at whichever is active. forward checks the forbid conditions,
 * notifies listeners, hands the target's view to a ViewSwitcher, hides the previous screen and
 * then pushes; back pops and shows the new top, falling back to the regular stack once the modal
 * one runs out. Listeners hear before-switch, started and completed events, the last through a
 * Runnable the switcher runs.
 */
package ru.belsania.plus.utils.navigation;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import ru.belsania.plus.utils.WeakRefObservers;
import ru.belsania.plus.utils.navigation.basic.AnimateFlipViewSwitcher;
import ru.belsania.plus.view.screens.orders.OrdersScreen;
import ru.belsania.plus.view.screens.tests.TestScreen;

public class NavigationManager {

	private static NavigationManager _sharedInstance;

	public static NavigationManager instance() {
		if (_sharedInstance == null) {
			_sharedInstance = new NavigationManager();
		}
		return _sharedInstance;
	}
	
	public void setNavigationFrame(android.widget.ViewSwitcher navigationFrame) {
	}

	private NavigationManager() {
		setNavStackMode(false);
	}

	/**
	 * Clears the modal stack in both directions, so entering modal mode starts empty and leaving
	 * it discards any modal screens.
	 */
	public void setNavStackMode(boolean isModal) {
		isModalStack = isModal;
		_modalControllersStack.clear();
		_currentControllersStack = isModalStack ? _modalControllersStack : _controllersStack;
	}

	/**
	 * Searches only the regular stack.
	 */
	public boolean isOrderViewControllerInStack() {
		for (ViewController vc : _controllersStack) {
			if (vc instanceof OrdersScreen) {
				return true;
			}
		}
		return false;
	}



	public void closeModalScreens() {
		// Example: modal stack [A, B, C] is cut to [A], then back pops A, finds the modal stack
		// empty and shows the regular stack's top.
		while (_modalControllersStack.size() > 1)
			_modalControllersStack.pop();
		back();
	}

	public boolean isModalMode() {
		return isModalStack;
	}

	/**
	 * Only sets the flag; the active stack is neither swapped nor cleared.
	 */
	public void enableModalMode() {
		isModalStack = true;
	}

	/**
	 * Counts TestScreen instances in the modal stack but checks peek() on the active stack:
	 * [TestScreen, X, TestScreen] gives true, [X, TestScreen] false, [TestScreen, X] true.
	 */
	public boolean isMoreThanOneTestScreensInStack() {
		int count = 0;
		for (ViewController controller : _modalControllersStack) {
			if (controller instanceof TestScreen) {
				++count;
			}
		}
		// A single test screen on top of the modal stack does not count
		return count > 0 && !(count == 1 && peek() instanceof TestScreen);
	}


	/**
	 * Conditions accumulate and are never removed; each forward checks them in order.
	 */
	public void forbidForwardIf(SwitchCondition condition) {
		_forbidForwardConditions.add(condition);
	}

	public void subscribeWeak(NavigationEventsListener listener) {
		_listeners.subscribeWeak(listener);
	}

	public void setDefaultSwitcher(ViewSwitcher defaultSwitcher) {
		_defaultSwitcher = defaultSwitcher;
	}

	public void forwardModal(ViewController viewController) {
		// The modal stack is cleared first, so forward finds no previous controller and the
		// regular screen underneath gets no onHidden call.
		setNavStackMode(true);
		forward(viewController);
	}
	public void forward(ViewController viewController) {
		forward(viewController, null);
	}
	
	public void forwardIfNotEqual(ViewController viewController) {
		// peek() gives null on an empty stack, which no controller is the same as.
		if (!viewController.isSameAs(peek()))
			forward(viewController, null);
	}

	/**
	 * Pops the top and shows that same controller again before pushing it back, so it gets
	 * onAboutToShow and then onHidden; an empty stack does nothing.
	 */
	public void refresh() {
		_needRefresh = false;
		ViewController current = peek();
		ViewController targetViewController = pop();
		if (current != null && targetViewController != null) {
			notifyBeforeSwitching(targetViewController);
			performSwitching(current, targetViewController, switcher(null));
			_currentControllersStack.push(targetViewController);
			printStackState("Push refresh");
		}
	}

	public void forward(ViewController targetViewController,
			ViewSwitcher useThisSwitcher) {
		forward(targetViewController, useThisSwitcher, false);
	}

	public void forward(ViewController targetViewController,
			ViewSwitcher useThisSwitcher, boolean useSecondaryAnimation) {
		_needRefresh = false;
		// A matching condition drops the forward silently: no events, no switch, no push.
		for (SwitchCondition condition : _forbidForwardConditions)
			if (condition.isMatch(_currentControllersStack, targetViewController)) {
				return;
			}
		ViewController current = peek();
		// Listeners see the stack before the push, so its top is still the screen being left.
		notifyBeforeSwitching(targetViewController);
		performSwitching(current, targetViewController, switcher(useThisSwitcher), useSecondaryAnimation);
		_currentControllersStack.push(targetViewController);
		printStackState("Push forward");
		if (_needRefresh)
			refresh();
	}

	private void printStackState(String operation) {
		StringBuilder stackState = new StringBuilder(operation + " ");
		for (ViewController viewController: _currentControllersStack) {
			// Appends the simple class name, giving for example "Push forward
			// OrdersScreen-->TestScreen-->" with the bottom first.
			stackState.append(viewController.getClass().toString().substring(viewController.getClass().toString().lastIndexOf(".") + 1, viewController.getClass().toString().length()));
			stackState.append("-->");
		}
		Log.i("NavigationController", stackState.toString());
	}
	
	public void back() {
		back(null);
	}
	
	public boolean isBackPossible() {
		// In modal mode back is allowed even from the last modal screen, since it then returns to
		// the regular stack.
		return isModalStack || _currentControllersStack.size() > 1;
	}

	public void back(ViewSwitcher useThisSwitcher) {
		_needRefresh = false;
		// The popped controller is discarded; it gets onHidden inside performSwitching.
		ViewController current = pop();
		ViewController targetViewController = peek();
		notifyBeforeBackSwitching(current);
		if (targetViewController == null) {
			// Leaving the modal stack returns to the regular one
			if (isModalStack) {
				setNavStackMode(false);
				targetViewController = peek();
				// Listeners hear about the same popped controller a second time after the stack
				// change.
				notifyBeforeBackSwitching(current);
			} else
				throw new IllegalStateException(
						"Doing back while only one controller.");
		}
		performSwitching(current, targetViewController, switcher(useThisSwitcher));
		if (_needRefresh)
			refresh();
	}

	/**
	 * Drops everything below the top without switching or calling onHidden, logging after each
	 * removal.
	 */
	public void forgetOther() {
		while (_currentControllersStack.size() > 1) {
			_currentControllersStack.remove(0);
			printStackState("forget other");
		}
	}

	/**
	 * Hides the top screen, then clears only the active stack.
	 */
	public void close() {
		ViewController current = peek();
		if (current != null)
			current.onHidden();
		reset();
	}

	/**
	 * Clears without calling onHidden on any controller.
	 */
	public void reset() {
		_currentControllersStack.clear();
		printStackState("reset");
	}

	public ViewController peek() {
		return _currentControllersStack.size() == 0 ? null : _currentControllersStack
				.peek();
	}

	private ViewController pop() {
		if (_currentControllersStack.size() == 0)
			return null;
		ViewController popped = _currentControllersStack.pop();
		printStackState("Pop");
		return popped;
	}

	/**
	 * An explicit switcher wins, then the default; with neither a RuntimeException is thrown.
	 */
	public ViewSwitcher switcher(ViewSwitcher useThisSwitcher) {
		if (useThisSwitcher == null) {
			if (_defaultSwitcher == null) {
				throw new RuntimeException("No switcher!");
			}
			useThisSwitcher = _defaultSwitcher;
		}
		return useThisSwitcher;
	}
	
	private ViewSwitcher lastSwitcher;

	private void performSwitching(ViewController prev, ViewController next,
			ViewSwitcher useThisSwitcher) {
		performSwitching(prev, next, useThisSwitcher, false);
	}
	
	/**
	 * next must not be null: it gets onAboutToShow before the started event, the switcher then
	 * receives its view and the completion Runnable, and prev is hidden only after that.
	 */
	private void performSwitching(ViewController prev, ViewController next,
			ViewSwitcher useThisSwitcher, boolean useSecondaryAnimation) {
		next.onAboutToShow();
		notifySwitchingStarted();
		lastSwitcher = useThisSwitcher;
		useThisSwitcher.doSwitching(next.view().view(), _notifySwitchingCompleted, useSecondaryAnimation);
		if (prev != null)
			prev.onHidden();

		Log.i("Navigation", "------------------");
		if (prev != null) {
			Log.i("Navigation", "prev = " + prev.getClass().getName());
		}
		if (next != null) {
			Log.i("Navigation", "next =" + next.getClass().getName());
		}

	}


	/**
	 * One Runnable shared by all switches; the switcher runs it to send the completed event.
	 */
	private final Runnable _notifySwitchingCompleted = new Runnable() {
		@Override
		public void run() {
			notifySwitchingCompleted();
		}
	};

	public ViewSwitcher getFlipSwitcher() {
		return _flipSwitcher;
	}

	private Stack<ViewController> _controllersStack = new Stack<ViewController>();
	private Stack<ViewController> _modalControllersStack = new Stack<ViewController>();
	/**
	 * Refers to either _controllersStack or _modalControllersStack, as set by setNavStackMode.
	 */
	private Stack<ViewController> _currentControllersStack;
	private boolean isModalStack;
	private ViewSwitcher _defaultSwitcher;
	private ViewSwitcher _flipSwitcher;
	private ViewSwitcher _easySwitcher;

	private List<SwitchCondition> _forbidForwardConditions = new ArrayList<SwitchCondition>();
	private static boolean _needRefresh = false;

	private WeakRefObservers<NavigationEventsListener> _listeners = new WeakRefObservers<NavigationEventsListener>();

	private void notifyBeforeSwitching(final ViewController targetViewController) {
		_listeners
				.runAction(new WeakRefObservers.Action<NavigationEventsListener>() {
					@Override
					public void doAction(NavigationEventsListener listener) {
						// Passes the live stack, not a copy.
						listener.handleBeforeViewSwitch(_currentControllersStack,
								targetViewController);
					}
				});
	}

	private void notifyBeforeBackSwitching(final ViewController targetViewController) {
		_listeners
				.runAction(new WeakRefObservers.Action<NavigationEventsListener>() {
					@Override
					public void doAction(NavigationEventsListener listener) {
						listener.handleBeforeBackSwitch(targetViewController);
					}
				});
	}
	
	private void notifySwitchingStarted() {
		_listeners.runAction(new WeakRefObservers.Action<NavigationEventsListener>() {
			@Override
			public void doAction(NavigationEventsListener listener) {
				listener.handleSwitchStarted();
			}
		});
	}	
	private void notifySwitchingCompleted() {
		_listeners.runAction(new WeakRefObservers.Action<NavigationEventsListener>() {
			@Override
			public void doAction(NavigationEventsListener listener) {
				listener.handleSwitchCompleted();
			}
		});
	}

	public void setFlipSwitcher(AnimateFlipViewSwitcher flipSwitcher) {
		_flipSwitcher = flipSwitcher;		
	}

    public ViewSwitcher getEasySwitcher() {
        return _easySwitcher;
    }

    public void setEasySwitcher(ViewSwitcher easySwitcher) {
        _easySwitcher = easySwitcher;
    }

    /**
     * Only the top controller of the active stack gets onStop and onResume.
     */
    public void notifyOnStop() {
		if(_currentControllersStack != null && _currentControllersStack.size() > 0)
			_currentControllersStack.lastElement().onStop();
	}

	public void notifyOnResume() {
		if(_currentControllersStack != null && _currentControllersStack.size() > 0)
			_currentControllersStack.lastElement().onResume();
	}
}
