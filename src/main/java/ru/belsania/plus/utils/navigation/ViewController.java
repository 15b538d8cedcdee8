/*
 * Screen NavigationManager stacks, getting show, hide, resume and stop calls.
 */
package ru.belsania.plus.utils.navigation;

public interface ViewController {
	public AppView view();
	public void onAboutToShow();
	public void onHidden();
	public boolean isSameAs(ViewController controller);
	public void onResume();
	public void onStop();
}
