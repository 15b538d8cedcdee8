/*
 * Builds the two-pane tablet screen from one inflated layout: a left list of categories or tests,
 * a right web view for test details or content sections, and a modal pane for sub-tests. The
 * Controller supplies all the data and receives the user actions, while mCurrentState decides what
 * customizeViews puts into the list and the web view. setNewState is how the mode changes: it
 * stores the state and rebuilds the panes. Links in either web view are caught by one shared
 * WebViewClient, which turns order and sub-test links into controller calls.
 */
package ru.belsania.plus.view.screens.categories;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.domain.TestContent;
import ru.belsania.plus.helpers.HtmlProcessor;
import ru.belsania.plus.list.CategoryAdapter;
import ru.belsania.plus.list.TestAdapter;
import ru.belsania.plus.services.UpdateDataService;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.SearchBar;
import ru.belsania.plus.view.bars.SwitcherBar;

public class CategoriesTabletScreenView implements AppView {

    private Resources mResources = Resources.instance();

    private Controller mController;

    private View mView;

    private LinearLayout mLeftLayout;
    private LinearLayout mRightLayout;

    private ListView mListView;

    private WebView mWebView;
    private ImageView mLogoImageView;
    private ImageView mFavoriteButton;

    private LogoBar mLeftLogoBar;
    private LogoBar mRightLogoBar;

    private SwitcherBar mSwitcherBar;

    /**
     * Modes the screen can be in. The current one is passed to the controller with each list
     * click, so the same position can mean different rows.
     */
    public enum SCREEN_STATE {
        CATEGORIES,
        TESTS,
        FAVORITES,
        RECENT,
        TEST_DETAIL,
        SEARCH,
        CONTENT_SECTION
    }

    /**
     * Starts as CATEGORIES, so the constructor's customizeViews call fills the list from
     * mController.categories(). After TEST_DETAIL or CONTENT_SECTION is shown, it is set back to
     * TESTS.
     */
    private SCREEN_STATE mCurrentState = SCREEN_STATE.CATEGORIES;

    private FrameLayout mModalFrame;
    /**
     * One client is shared by the main and the modal web view, so a sub-test link clicked inside
     * the modal reloads the modal with that sub-test.
     */
    private WebViewClient webViewClient;
    private WebView modalWebView;
    private Button mUpdateButton;
    private TextView lastUpdateTextView;

    public CategoriesTabletScreenView(Controller aController) {
        mController = aController;

        mView = mResources.inflateLayout(R.layout.view_tablet_template);

        // Registers the controller for update events, which is why Controller extends
        // IUpdateDataListener.
        UpdateDataService.instance().setUpdateListener(mController);

        mFavoriteButton = (ImageView) mView.findViewById(R.id.test_screen_favorite);
        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the favorite flag on the controller's current test and mirrors it in the
                // button's selected state before saving. If the database update throws, the stack
                // trace is printed and the in-memory flag and the button stay flipped.
                boolean isFavorite = mController.test().isFavorites();
                mController.test().setFavorites(!isFavorite);
                mFavoriteButton.setSelected(!isFavorite);

                try {
                    DatabaseHelper.instance().getTestDao().update(mController.test());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });

        mLeftLayout = (LinearLayout) mView.findViewById(R.id.left_side);
        mRightLayout = (LinearLayout) mView.findViewById(R.id.right_side);

        mLogoImageView = (ImageView) mView.findViewById(R.id.belsania_logo);
        mListView = (ListView) mView.findViewById(R.id.categories_screen_list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The controller gets the raw row position together with the mode, since the list
                // adapter differs from state to state.
                mController.onSelected(position, mCurrentState);
            }
        });

        mLeftLogoBar = new LogoBar(mLeftLayout, R.id.top_bar_frame).withLogo(R.string.categories_title);
        mRightLogoBar = new LogoBar(mRightLayout, R.id.top_bar_frame)
                .withLogo(R.string.categories_title)
                .isRight()
                .withSearch(mController)
                .withLeftButton(mResources.drawable(R.drawable.button_settings), new Runnable() {
                    @Override
                    public void run() {
                        mController.onSettings();
                    }
                });

        mSwitcherBar = new SwitcherBar(mLeftLayout, R.id.switcher_bar_frame);
        mSwitcherBar.setListener(mController);

        mWebView = (WebView) mView.findViewById(R.id.test_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);

        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;

                // ORDER_TAG is checked first, so a URL containing both tags goes to onOrder. The
                // id is what remains after removing the tag and every slash; for example, the tag
                // followed by "42/" yields "42" and calls onOrder(42).
                if (url.contains(HtmlProcessor.ORDER_TAG)) {
                    String id = url.replace(HtmlProcessor.ORDER_TAG, "").replaceAll("/", "");

                    mController.onOrder(Integer.valueOf(id));

                    // Returning true keeps the web view from navigating to the link itself.
                    result = true;

                } else if (url.contains(HtmlProcessor.TEST_TAG)) {
                    String id = url.replace(HtmlProcessor.TEST_TAG, "").replaceAll("/", "");

                    // The controller is told first. The modal is then filled from the database
                    // copy of the sub-test and shown only if a row with that id exists.
                    mController.onSubTest(Integer.valueOf(id));

                    try {
                        Test subTest = DatabaseHelper.instance().getTestDao().queryForId(Integer.valueOf(id));

                        if (null != subTest) {
                            customizeSubTestModalView(subTest);
                            mModalFrame.setVisibility(View.VISIBLE);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    result = true;

                } else {
                    // Any other URL gets the default WebViewClient handling.
                    result = super.shouldOverrideUrlLoading(view, url);
                }

                return result;
            }
        };

        mWebView.setWebViewClient(webViewClient);

        // The client above refers to mModalFrame, but it only runs on link clicks, after the
        // constructor has assigned this field.
        mModalFrame = (FrameLayout) mView.findViewById(R.id.modal_frame_layout);
        // Tapping the frame or its right button hides the modal. Its web view keeps the last
        // loaded content until the next sub-test is opened.
        mModalFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mModalFrame.setVisibility(View.GONE);
            }
        });

        Button modalButton = (Button) mModalFrame.findViewById(R.id.modal_right_btn);
        modalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mModalFrame.setVisibility(View.GONE);
            }
        });

        modalWebView = (WebView) mModalFrame.findViewById(R.id.test_webview_modal);
        modalWebView.getSettings().setJavaScriptEnabled(true);
        modalWebView.setWebViewClient(webViewClient);

        mUpdateButton = (Button) mView.findViewById(R.id.settings_update_button);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.onUpdate();
            }
        });

        // Fills the panes for the initial CATEGORIES state, so the controller must have its
        // category list ready during construction.
        customizeViews();

        lastUpdateTextView = (TextView) mView.findViewById(R.id.settings_last_update_date);
        refreshUpdateDate();
    }

    /**
     * Shows the text UpdateDataService gives for the last update. It can be called again after an
     * update finishes.
     */
    public void refreshUpdateDate() {
        lastUpdateTextView.setText(UpdateDataService.instance().getLastUpdateDateStringRepresentation());
    }


    /**
     * Puts the sub-test title in the modal header and loads the sub-test's expandable HTML, built
     * by HtmlProcessor, into the modal web view. The caller makes the frame visible.
     */
    private void customizeSubTestModalView(Test test) {
        ((TextView) mModalFrame.findViewById(R.id.modal_title)).setText(test.getTitle());

        StringBuilder html = new StringBuilder();
        HtmlProcessor.instance().getExpandableHtml(html, test);

        modalWebView.loadDataWithBaseURL("not needed", html.toString(), "text/html", "UTF-8", null);
    }

    /**
     * The state must be stored before customizeViews runs, because customizeViews reads it.
     */
    public void setNewState(SCREEN_STATE aNewState) {
        mCurrentState = aNewState;
        customizeViews();
    }

    private void customizeViews() {
        // Clears the right bar's title on every pass; only TEST_DETAIL puts a test title back.
        mRightLogoBar.withLogo("");

        switch (mCurrentState) {
            case CATEGORIES:
                mLeftLogoBar.hide();
                mSwitcherBar.show();
                mLogoImageView.setVisibility(View.VISIBLE);
                mFavoriteButton.setVisibility(View.GONE);
                mWebView.clearView();
                mListView.setAdapter(new CategoryAdapter(mController.categories()));
                break;

            case TESTS:
                mLeftLogoBar.show();
                mSwitcherBar.hide();
                mLogoImageView.setVisibility(View.VISIBLE);
                mFavoriteButton.setVisibility(View.GONE);
                mWebView.clearView();
                mListView.setAdapter(new TestAdapter(mController.tests()));
                break;

            // These modes only swap the list adapter and the bars. The logo, favorite button and
            // web view keep whatever the previous mode left.
            case FAVORITES:
            case RECENT:
                mLeftLogoBar.hide();
                mSwitcherBar.show();
                mListView.setAdapter(new TestAdapter(mController.tests()));
                break;

            // Sets up the title and the favorite button, then falls into CONTENT_SECTION so the
            // web view is loaded too. The lines after that label repeat the button settings, which
            // covers entering CONTENT_SECTION directly.
            case TEST_DETAIL:
                mLogoImageView.setVisibility(View.GONE);
                mFavoriteButton.setVisibility(View.VISIBLE);
                mRightLogoBar.withLogo(mController.test().getTitle());
                mFavoriteButton.setSelected(mController.test().isFavorites());
                // falls through to show the web content as well
            case CONTENT_SECTION:
                // refreshWebView runs before the state is reset below, since it picks the HTML
                // source from mCurrentState.
                refreshWebView();
                mLogoImageView.setVisibility(View.GONE);
                mFavoriteButton.setVisibility(View.VISIBLE);
                mFavoriteButton.setSelected(mController.test().isFavorites());

                // The stored state becomes TESTS without redrawing the list, so later list clicks
                // are reported to the controller as TESTS while the detail stays on screen.
                mCurrentState = SCREEN_STATE.TESTS;
                break;

            // Search results come through the same tests() list as the other test modes.
            case SEARCH:
                mListView.setAdapter(new TestAdapter(mController.tests()));
                break;
        }
    }

    /**
     * Builds the body for the current state: expandable test HTML for TEST_DETAIL, or the section
     * wrapped with its name for CONTENT_SECTION. It passes the body with the html_test string
     * resource to mResources.string and loads the result. Any other state leaves the body empty.
     */
    private void refreshWebView() {
        HtmlProcessor processor = HtmlProcessor.instance();

        StringBuilder htmlBody = new StringBuilder();

        switch (mCurrentState) {
            case TEST_DETAIL:
                processor.getExpandableHtml(htmlBody, mController.test());
                break;
            case CONTENT_SECTION:
                ContentSection contentSection = mController.section();
                htmlBody.append(processor.wrap(contentSection.getName(), contentSection.getContentString()));
                break;
        }

        String html = mResources.string(R.string.html_test, htmlBody);

        mWebView.loadDataWithBaseURL("not needed", html, "text/html", "UTF-8", null);

        // Handler() binds to the calling thread's looper, so the transparent background is applied
        // on that thread about 150 ms after the load starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 150);
    }

    @Override
    public View view() {
        return mView;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Everything the screen shows comes from these calls and every action goes out through them.
     * The same object also serves as the switcher bar, search and update listener.
     */
    public interface Controller extends SwitcherBar.ISwitcherBar, SearchBar.ISearch,
            UpdateDataService.IUpdateDataListener {

        List<Category> categories();

        List<Test> tests();

        List<TestContent> contents();

        Test test();

        ContentSection section();

        void onSubTest(int id);

        void onOrder(int id);

        void onUpdate();

        void onSettings();

        void onSelected(int position, SCREEN_STATE state);
    }
}
