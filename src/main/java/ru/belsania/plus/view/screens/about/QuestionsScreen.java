/*
 * Controller for the question list: it holds its own copy of the questions and exposes it to
 * QuestionsScreenView. When a row is tapped, it opens QuestionsAnswerScreen for the question at
 * that index.
 */
package ru.belsania.plus.view.screens.about;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.domain.Question;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class QuestionsScreen extends BasicViewController<QuestionsScreenView> implements QuestionsScreenView.Controller {

	private NavigationManager mNavigationManager = NavigationManager.instance();
	private Resources mResources = Resources.instance();
	private List<Question> questions;
	
	public QuestionsScreen(List<Question> questions){
		// The list is copied so that later changes to the caller's list cannot shift the indices
		// that the view and onSelected share.
		this.questions = new ArrayList<Question>(questions);
	}
	
	@Override
	protected QuestionsScreenView spawnView() {
		return new QuestionsScreenView(this);
	}

	@Override
	public List<Question> questions() {
		return questions;
	}

	@Override
	public void onSelected(int position) {
		// position comes from the list view, whose adapter holds this same list, so it indexes the
		// question shown in the tapped row.
		mNavigationManager.forward(new QuestionsAnswerScreen(questions.get(position)));
	}
	

}
