/*
 * Shows the preparation rules of a PrepareRulesResponse as one stacked list: for each test group,
 * a title with its test names, followed by one message row per rule.
 */
package ru.belsania.plus.view.screens.account;

import android.view.View;
import android.widget.LinearLayout;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.response.PrepareRulesResponse;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.TableViewFactory;

public class PrepareRulesScreenView implements AppView {

	private Resources mResources = Resources.instance();

	private View mView;
	private Controller mController;
	
	private LinearLayout prepareRulesContainer;
	
	/**
	 * View interface
	 */
	public interface Controller {
		PrepareRulesResponse response();
	}

	/**
	 * Constructor
	 */
	public PrepareRulesScreenView(Controller controller) {
		mController = controller;
		mView = mResources.inflateLayout(R.layout.view_screen_prepare_rules);
		new LogoBar(mView, R.id.top_bar_frame).withLogo(R.string.prepare_rules_title);
		new NavigationBar(mView, R.id.bottom_bar_frame);
		
		prepareRulesContainer = (LinearLayout) mView.findViewById(R.id.prepare_rules_container);
		fillPrepareRules();
	}
	
	private void fillPrepareRules() {
		// Clearing first means a repeated call replaces the list instead of appending to it.
		// Groups and rules appear in the response's order, so two groups with one and two rules
		// give title, rule, title, rule, rule.
		prepareRulesContainer.removeAllViews();
		for (PrepareRulesResponse.TestsGroup group : mController.response().testGroups) {
			prepareRulesContainer.addView(TableViewFactory.getTitleView(group.testsNames));
			for (PrepareRulesResponse.TestsGroupRule rule : group.rules) {
				prepareRulesContainer.addView(TableViewFactory.getMessageView(rule.rule));
			}
		}
	}

	@Override
	public View view() {
		return mView;
	}
}
