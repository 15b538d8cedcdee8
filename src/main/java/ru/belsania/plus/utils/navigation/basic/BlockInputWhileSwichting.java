/*
 * Covers the screen with a given view while a navigation switch runs: it shows the view when the
 * switch starts and sets it GONE when the switch completes. The events before a switch are
 * ignored.
 */
package ru.belsania.plus.utils.navigation.basic;

import android.view.View;

import java.util.Stack;

import ru.belsania.plus.utils.navigation.NavigationEventsListener;
import ru.belsania.plus.utils.navigation.ViewController;

public class BlockInputWhileSwichting implements NavigationEventsListener {
	
	private View _blockView;
	
	public BlockInputWhileSwichting(View blockView) {
		_blockView = blockView;
		// consumes clicks so they don't reach the views underneath
		_blockView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	public void handleBeforeViewSwitch(Stack<ViewController> controllersStack, ViewController targetViewController) {
	}
	
	@Override
	public void handleBeforeBackSwitch(ViewController currentViewController) {		
	}
	
	@Override
	public void handleSwitchStarted() {
		// The cover is visible only between start and completion, so taps during the animation
		// land on it and go no further.
		_blockView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void handleSwitchCompleted() {
		_blockView.setVisibility(View.GONE);		
	}
	
}
