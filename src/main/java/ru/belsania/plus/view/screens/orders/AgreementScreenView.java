/*
 * Shows one agreement: its title goes into the top bar and its HTML body is rendered in a WebView.
 * Both values are read from the controller once, during construction, and the view is not
 * refreshed afterwards.
 */
package ru.belsania.plus.view.screens.orders;

import android.view.View;
import android.webkit.WebView;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Agreement;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;

public class AgreementScreenView implements AppView {
	
	public interface Controller
	{
		Agreement agreement();
	}
	
	private Controller	              mController;
	private View	                  mView;
	private Resources	              mResources = Resources.instance();
	
	private WebView webView;
	
	public AgreementScreenView(Controller controller) {
		mController = controller;
		mView = mResources.inflateLayout(R.layout.view_screen_agreement);
		
		new LogoBar(mView, R.id.top_bar_frame)
		.withLogo(mController.agreement().title);
		
		new NavigationBar(mView, R.id.bottom_bar_frame);

		webView = (WebView) mView.findViewById(R.id.agreement_webview);
		// The agreement is loaded as a UTF-8 HTML string with a null base URL and no history URL,
		// rather than fetched from an address.
		webView.loadDataWithBaseURL(null, mController.agreement().html, "text/html", "utf-8", null);
	}
	
	@Override
	public View view() {
		return mView;
	}
}
