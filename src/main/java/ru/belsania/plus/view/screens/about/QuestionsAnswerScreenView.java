/*
 * Builds the detail page for one question. The question text goes into a TextView and into the top
 * bar title, and the answer is rendered as HTML in a WebView. All content is read from the
 * controller during construction, so the page shows the question as it was at that moment.
 */
package ru.belsania.plus.view.screens.about;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Question;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;

public class QuestionsAnswerScreenView implements AppView {

    public interface Controller {

        Question question();

    }

    private View mView;
    private Controller mController;
    private Resources mResources = Resources.instance();

    public QuestionsAnswerScreenView(Controller controller) {
        mController = controller;
        mView = mResources.inflateLayout(R.layout.view_screen_question_answer);
        TextView questiontextView = (TextView) mView
                .findViewById(R.id.question_question);
        questiontextView.setText(mController.question().getQuestion());
        final WebView webView = (WebView) mView
                .findViewById(R.id.question_answer);
        // The answer string is loaded as HTML markup in UTF-8, with empty base and history URLs.
        webView.loadDataWithBaseURL("", mController.question().getAnswer(),
                "text/html", "UTF-8", "");

        // The transparent background is applied once the page has finished loading, which lets the
        // layout's background show behind the answer.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }

        });
        new LogoBar(mView, R.id.top_bar_frame).withLogo(mController.question().getQuestion());
        new NavigationBar(mView, R.id.bottom_bar_frame);
    }

    @Override
    public View view() {
        return mView;
    }

}
