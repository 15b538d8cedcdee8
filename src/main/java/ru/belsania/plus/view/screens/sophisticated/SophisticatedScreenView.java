/*
 * Builds the sophisticated-sections screen: a list whose non-selectable header is a WebView
 * showing the test's base interpretation text, with rows from the controller's sections and taps
 * passed on as raw list positions. The header reads mController, so the controller is stored
 * before the header is built.
 */
package ru.belsania.plus.view.screens.sophisticated;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.SophisticatedSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.helpers.HtmlProcessor;
import ru.belsania.plus.list.SophisticatedAdapter;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppListView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;

public class SophisticatedScreenView implements AppListView {

    public interface Controller {

        public List<SophisticatedSection> data();

        public void onSelected(int position);

        public Test test();
    }

    private Resources mResources = Resources.instance();
    private Controller mController;
    private ListView mSophisticatedListView;
    private View mView;

    public SophisticatedScreenView(final Controller controller) {
        mController = controller;

        mView = mResources.inflateLayout(R.layout.view_screen_sophisticated);
        mSophisticatedListView = (ListView) mView.findViewById(R.id.sophisticated_screen_list);
        // The header is added before setAdapter, not selectable. It takes list position 0, which
        // the controller subtracts.
        mSophisticatedListView.addHeaderView(getSophisticatedHeaderView(), null, false);
        // The adapter gets the controller's own list, the same one its onSelected indexes.
        mSophisticatedListView.setAdapter(new SophisticatedAdapter(controller.data()));
        mSophisticatedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mController.onSelected(position);
            }
        });

        new LogoBar(mView, R.id.top_bar_frame).withLogo(R.string.logo_title_interpret);
        new NavigationBar(mView, R.id.bottom_bar_frame);
    }

    /**
     * Inflates the header layout and fills its WebView; it returns the whole header view, not the
     * WebView.
     */
    private View getSophisticatedHeaderView() {
        final View header = mResources.inflateLayout(R.layout.header_sophisticated);

        final WebView webView = (WebView) header.findViewById(R.id.header_sophisticated_webview);
        HtmlProcessor processor = HtmlProcessor.instance();

        StringBuilder htmlBody = new StringBuilder();
        // Every section whose title is interp_base, ignoring case, is appended in list order; if
        // there is none, the body stays empty and only the html_test template is loaded.
        for (ContentSection section : mController.test().getContentSections()) {
            if(section.getTitle().equalsIgnoreCase("interp_base")){
                htmlBody.append(processor.wrap(section.getName(), section.getContentString()));
            }
        }

        // The collected body is passed as the format argument of the html_test string resource.
        String html = mResources.string(R.string.html_test, htmlBody);

        webView.loadDataWithBaseURL("not needed", html,
                "text/html", "UTF-8", null);

        // The background is made transparent 150 ms after loading, through a Handler tied to the
        // thread that builds the view.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 150);

        return header;
    }

    @Override
    public View view() {
        return mView;
    }

    @Override
    public ListView listView() {
        return mSophisticatedListView;
    }
}
