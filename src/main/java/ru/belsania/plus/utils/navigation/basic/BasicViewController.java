/*
 * Base for screen controllers that build their AppView when the screen is about to show and drop
 * it once it is hidden, so view() returns null outside that span.
 */
package ru.belsania.plus.utils.navigation.basic;

import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.ViewController;

public abstract class BasicViewController<ViewType extends AppView> implements ViewController {

	private ViewType _view;

	@Override
	public void onAboutToShow() {
		_view = spawnView();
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

	protected static boolean isSameAs(Object one, Object two) {
		if (one == two)return true;
		if (one == null)return false;
		return one.equals(two);
	}
	
	protected abstract ViewType spawnView();
	
}
