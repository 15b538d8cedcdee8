/*
 * Shows a PDF from the controller's URL inside a WebView by loading it through an embedded online
 * document viewer, with zoom enabled and a progress bar shown while pages load.
 */
package ru.belsania.plus.view.screens.account;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ru.belsania.plus.R;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;

/**
 * PDF viewer screen view
 */
public class ShowPdfScreenView implements AppView {

	private Resources mResources = Resources.instance();

	private View mView;
	private Controller mController;
	private WebView mWebView;
	private ProgressBar mProgressBar;

	/**
	 * View interface
	 */
	public interface Controller {
		String url();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public ShowPdfScreenView(Controller controller) {
		mController = controller;
		mView = mResources.inflateLayout(R.layout.view_screen_pdf);
		
		mProgressBar = (ProgressBar) mView.findViewById(R.id.payment_progressbar);
		mWebView = (WebView) mView.findViewById(R.id.payment_webview);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// The PDF address is percent-encoded with Uri.encode so its own query characters stay
		// inside the viewer's url parameter; the file is rendered remotely, not on the device.
		mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url="+Uri.encode(mController.url()));

		mWebView.setWebViewClient(new WebViewClient() { 

		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url){
		        // Loading the link here and returning true keeps followed links inside this
		        // WebView instead of handing them to another app.
		        view.loadUrl(url);
		        return true;
		    }
			
			@Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	            // The progress bar is visible from each page start until that page finishes,
	            // including pages reached by links.
	            mProgressBar.setVisibility(View.VISIBLE);
	        }
			
			 @Override
             public void onPageFinished(WebView view, String url) {
                     super.onPageFinished(view, url);
                     mProgressBar.setVisibility(View.GONE);
             }
		});
	
		new LogoBar(mView, R.id.top_bar_frame).withLogo(R.string.navbar_title_pdf);
		new NavigationBar(mView, R.id.bottom_bar_frame);
	}

	/**
	 * @see ru.belsania.plus.utils.navigation.AppView#view()
	 */
	@Override
	public View view() {
		return mView;
	}
}
