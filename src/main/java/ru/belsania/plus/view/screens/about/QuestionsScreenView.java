/*
 * Shows the questions as a ListView with one title cell each and forwards row taps to the
 * controller by position. The adapter is backed by the list that controller.questions() returns,
 * and getView reads that list again by position. Row contents and tap indices therefore stay
 * aligned as long as questions() returns the same list each time. The logo bar and navigation bar
 * are added after the list is set up.
 */
package ru.belsania.plus.view.screens.about;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Question;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;

public class QuestionsScreenView implements AppView {

    public interface Controller {

        List<Question> questions();

        void onSelected(int position);

    }

    private View mView;
    private Controller mController;
    private Resources mResources = Resources.instance();
    private ListView questionsListView;

    public QuestionsScreenView(Controller controller) {
        mController = controller;
        mView = mResources.inflateLayout(R.layout.view_screen_questions);
        questionsListView = (ListView) mView
                .findViewById(R.id.questions_list);
        // The layout and text view ids passed here match the ones getView uses, since getView
        // inflates and fills the cells itself.
        questionsListView.setAdapter(new QuestionsAdapter(mResources
                .context(), R.layout.cell_question, R.id.cell_question_title,
                mController.questions()));
        questionsListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        mController.onSelected(position);
                    }
                });
        new LogoBar(mView, R.id.top_bar_frame)
                .withLogo(R.string.navbar_title_questions);
        new NavigationBar(mView, R.id.bottom_bar_frame);
    }

    @Override
    public View view() {
        return mView;
    }

    private class QuestionsAdapter extends ArrayAdapter<Question> {

        public QuestionsAdapter(Context context, int resource,
                int textViewResourceId, List<Question> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        /**
         * Reuses a recycled row when one is supplied and inflates cell_question only when
         * convertView is null. Either way the title is overwritten, so a reused row never keeps a
         * previous question's text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mResources.inflateLayout(R.layout.cell_question);
            }
            TextView questiontextView = (TextView) convertView
                    .findViewById(R.id.cell_question_title);
            questiontextView.setText(mController.questions().get(position)
                    .getQuestion());
            return convertView;
        }

    }

}
