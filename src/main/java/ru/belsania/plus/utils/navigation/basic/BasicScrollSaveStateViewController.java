/*
 * Base for screen controllers whose view is an AppListView that keeps scroll state. The view is
 * built each time the screen is about to show and dropped once it is hidden. After building, it
 * starts saving state and then restores any saved state, in that order.
 */
package ru.belsania.plus.utils.navigation.basic;

import ru.belsania.plus.utils.navigation.AppListView;
import ru.belsania.plus.utils.navigation.ScrollSaveState;
import ru.belsania.plus.utils.navigation.ViewController;

public abstract class BasicScrollSaveStateViewController<ViewType extends AppListView> extends ScrollSaveState implements ViewController {

	private ViewType _view;

	@Override
	public void onAboutToShow() {
		_view = spawnView();
		
		// запускаем сохранение последнего выполняемого состояния
		beginToSaveState();
		// пытаемся восстановить текущее состояние, если оно не менялось. (сохраненное)
		restoreState();
	}
	
	@Override
	public void onResume() {};

	@Override
	public void onStop() {};

	@Override
	public void onHidden() {
		_view = null;
	}

	@Override
	public ViewType view() {
		return _view;
	}
	
	@Override
	public boolean isSameAs(ViewController o) {
		if (o == null)return false;
		return getClass().equals(o.getClass());
	}

	/**
	 * Null-safe equality: two nulls are equal, and a null first argument never equals a non-null
	 * second one.
	 */
	protected static boolean isSameAs(Object one, Object two) {
		if (one == two)return true;
		if (one == null)return false;
		return one.equals(two);
	}
	
	protected abstract ViewType spawnView();
	
}
