/*
 * Builds the test detail screen for any TestScreen mode: a list with a WebView header whose HTML
 * depends on the mode, rows from the controller's contents, an order footer for MAIN screens, a
 * favorite toggle shown only in MAIN mode, and the top and bottom bars. Row taps are shifted by
 * one for the header before they reach onSelected. The view only reads the controller, except for
 * the favorite toggle, which flips the test's flag and saves it itself.
 */
package ru.belsania.plus.view.screens.tests;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.sql.SQLException;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.SophisticatedProperty;
import ru.belsania.plus.domain.SophisticatedSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.domain.TestContent;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.helpers.HtmlProcessor;
import ru.belsania.plus.list.TestContentAdapter;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppListView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.ToastCreator;

public class TestScreenView implements AppListView {

    public interface Controller {

        public TestScreen.TEST_CONTENT_TYPE type();

        public Test data();

        public List<TestContent> contents();

        public void onSelected(int position);

        public String title();

        public void onOrder();

        public SophisticatedSection sophiscated();

        public ContentSection section();

        public List<ContentSection> contentSections();

        public boolean shouldShowOrderButton();

    }

    private Resources mResources = Resources.instance();
    private Controller mController;
    private ListView mList;
    private View mView;
    private ImageView mFavoriteButton;

    public TestScreenView(final Controller controller) {
        mController = controller;

        mView = mResources.inflateLayout(R.layout.view_screen_test);
        mList = (ListView) mView.findViewById(R.id.test_screen_list);

        // Added first, so it takes list position 0 and every content row sits one position later.
        mList.addHeaderView(getHeader());

        // A MAIN screen always gets one of two footers: the onOrder footer when
        // shouldShowOrderButton holds, otherwise one that adds the test to the basket on its own.
        // Other modes get no footer.
        if (mController.shouldShowOrderButton()) {
            mList.addFooterView(getOrderFooter());
        } else if (mController.type() == TestScreen.TEST_CONTENT_TYPE.MAIN) {
            mList.addFooterView(getOrderFooterForButtonInTests());
        }

        // The adapter uses the controller's list directly, so its indexes match the ones
        // onSelected receives after the shift.
        mList.setAdapter(new TestContentAdapter(controller.contents()));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1, the first row, becomes index 0 of contents().
                mController.onSelected(position - 1);
            }
        });

        mFavoriteButton = (ImageView) mView.findViewById(R.id.test_screen_favorite);
        if (controller.type() == TestScreen.TEST_CONTENT_TYPE.MAIN) {
            // The icon's selected state mirrors the test's favorite flag.
            mFavoriteButton.setSelected(controller.data().isFavorites());
            mFavoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped in memory and the icon updated before the database
                    // write; a SQLException is only printed, and the in-memory flag stays changed.
                    boolean isFavorite = mController.data().isFavorites();
                    mController.data().setFavorites(!isFavorite);
                    mFavoriteButton.setSelected(!isFavorite);
                    try {
                        DatabaseHelper.instance().getTestDao().update(mController.data());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Hidden in the other modes, where data() has no test to mark.
            mFavoriteButton.setVisibility(View.GONE);
        }

        new LogoBar(mView, R.id.top_bar_frame).withLogo(controller.title());
        new NavigationBar(mView, R.id.bottom_bar_frame);
    }

    private View getHeader() {
        View header = mResources.inflateLayout(R.layout.header_test_info_content);

        final WebView webView = (WebView) header.findViewById(R.id.header_test_webview);
        HtmlProcessor processor = HtmlProcessor.instance();

        StringBuilder htmlBody = new StringBuilder();
        // The body depends on the mode: MAIN delegates to customizeMainHtml, COMMON wraps its one
        // section, SOPHISTICATED wraps each property, and CONTENT_SECTIONS wraps each section in
        // order.
        switch (mController.type()) {
            case MAIN:
                processor.customizeMainHtml(htmlBody, mController.data());
                break;
            case COMMON:
                ContentSection section = mController.section();
                htmlBody.append(processor.wrap(section.getName(), section.getContentString()));
                break;
            case SOPHISTICATED:
                for (SophisticatedProperty property : mController.sophiscated().getProperties()) {
                    htmlBody.append(
                            processor.wrap(property.getTitle(), property.getSection()));
                }
                break;
            case CONTENT_SECTIONS:
                String title = null;
                for (ContentSection sect : mController.contentSections()) {
                    // The interp_base section is passed a null title; the other sections use their
                    // name.
                    title = sect.getTitle().equals("interp_base") ? null : sect.getName();
                    htmlBody.append(processor.wrap(title, sect.getContentString()));
                }
                break;
            default:
                break;
        }

        // The body fills the format argument of the html_test string resource, as in the
        // sophisticated header.
        String html = mResources.string(R.string.html_test, htmlBody);

        webView.loadDataWithBaseURL("not needed", html,
                "text/html", "UTF-8", null);

        // The same 150 ms delayed switch to a transparent background as in the sophisticated
        // header.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 150);

        return header;
    }

    /**
     * Footer whose button delegates to the controller's onOrder.
     */
    private View getOrderFooter() {
        View footer = mResources.inflateLayout(R.layout.footer_test_order);

        Button orderButton = (Button) footer.findViewById(R.id.test_order);
        orderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mController.onOrder();
            }
        });

        return footer;
    }

    private View getOrderFooterForButtonInTests() {
        View footer = mResources.inflateLayout(R.layout.footer_test_order);

        Button orderButton = (Button) footer.findViewById(R.id.test_order);
        orderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Test test = mController.data();
                final NavigationManager mNavigationManager = NavigationManager.instance();
                // Adds to the basket directly instead of going through the controller; success
                // closes the modal screens and shows a long toast, and failure shows a different
                // one.
                HttpOperations.addTestToBasket(new HttpOperations.HttpResponseInterface() {

                    @Override
                    public void onSuccess(Object response) {
                        mNavigationManager.closeModalScreens();
                        ToastCreator.showLongToastWithString("Добавлен в заказ");
                    }

                    @Override
                    public void onFail() {
                        ToastCreator.showLongToastWithString("Ошибка при добавлении в заказ");
                    }
                }, test);
            }
        });

        return footer;
    }

    @Override
    public View view() {
        return mView;
    }

    @Override
    public ListView listView() {
        return mList;
    }
}
