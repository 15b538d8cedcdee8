/*
 * Controller for a single question's detail page: it keeps the Question it was created with and
 * hands it to QuestionsAnswerScreenView through question(), which the view calls while it builds
 * itself.
 */
package ru.belsania.plus.view.screens.about;

import ru.belsania.plus.domain.Question;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class QuestionsAnswerScreen extends BasicViewController<QuestionsAnswerScreenView> implements QuestionsAnswerScreenView.Controller {

	private NavigationManager mNavigationManager = NavigationManager.instance();
	private Resources mResources = Resources.instance();
	/**
	 * Set once in the constructor; the view dereferences it during construction, so it must not be
	 * null.
	 */
	private Question question;
	
	public QuestionsAnswerScreen(Question question){
		this.question = question;
	}
	
	@Override
	protected QuestionsAnswerScreenView spawnView() {
		return new QuestionsAnswerScreenView(this);
	}

	@Override
	public Question question() {
		return question;
	}
	

}
