/*
 * Builds a web screen: it inflates a layout, sets up a WebView with JavaScript and DOM storage,
 * and loads either a URL or an inline HTML string. A progress bar stays visible until loading
 * reaches 100. The WebView client loads most link taps in place and hands tapped YouTube links to
 * the YouTube app. A JavaScript bridge lets page script call into Java, which then runs a page
 * function through the handler. view returns the inflated root.
 */
package ru.belsania.plus.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ru.belsania.plus.R;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;

public class BaseWebViewScreenView implements AppView {
	private WebView _webView;
	private View _view;
	private ProgressBar _progressBar;
	private Handler mHandler = new Handler();

	public BaseWebViewScreenView(String url, String title, String html, boolean needWebViewPanel) {
		_view = Resources.instance().inflateLayout(R.layout.view_webview);
		_progressBar = (ProgressBar) _view.findViewById(R.id.webview_progress);
		_progressBar.setMax(100);
		_webView = (WebView) _view.findViewById(R.id.webview);

		WebSettings webSettings = _webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);

		_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Any progress below 100, say 40, keeps the bar shown; exactly 100 hides it.
				_progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
				Log.e("progress", String.valueOf(progress));
			}
		});
		// The bridge named "demo" is registered only on API 17 and higher, so page script can
		// reach clickOnAndroid only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			_webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		}

		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Non-YouTube URLs load here. A YouTube URL also loads here when the hit type is
				// unknown or lower, as with a script redirect rather than a tap.
				if (!url.contains("youtube") || view.getHitTestResult().getType() <= WebView.HitTestResult.UNKNOWN_TYPE) {
					view.loadUrl(url);
				}
				else {
					// Tapped YouTube links open in the YouTube app, trying the player activity first
					try {
						Resources.instance().activity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName("com.google.android.youtube", "com.google.android.youtube.PlayerActivity"));
					} catch (ActivityNotFoundException e) {
						try {
							Resources.instance().activity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity"));
						} catch (ActivityNotFoundException e1) {
							Log.e("WebViewScreen", "Can`t open youtube video");
						}
					}
				}
				// Returning true stops the WebView from loading the URL itself, since every branch
				// above has already handled it.
				return true;
			}

			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
			}
		});

		// When both are given, the URL wins and the HTML is ignored.
		if (url != null) {
			_webView.setVerticalScrollBarEnabled(false);
			_webView.loadUrl(url);
			Log.i("URL", url);
		}
		else if (html != null) {
			_webView.setVerticalScrollBarEnabled(false);
			_webView.setVerticalFadingEdgeEnabled(false);
			_webView.setVerticalScrollbarOverlay(false);
			_webView.setHorizontalScrollBarEnabled(false);
			_webView.setHorizontalScrollbarOverlay(false);
			_webView.setHorizontalFadingEdgeEnabled(false);
			_webView.setBackgroundColor(Color.parseColor("#F4C8CA"));
			_webView.loadDataWithBaseURL("fake://not/needed", html, "text/html", "UTF-8", null);
			// Scales with screen density: at density 2.0 the initial scale is 100.
			_webView.setInitialScale((int) (50 * Resources.instance().density()));
			_webView.getSettings().setSupportZoom(false);
		}
		
		new LogoBar(_view, R.id.top_bar_frame);
	}
	
	public BaseWebViewScreenView(String url, String title, String html) {
		this(url,title,html,true);
	}

	final class DemoJavaScriptInterface {
		@JavascriptInterface
		public void clickOnAndroid() {
			// Bridge methods are called off the UI thread, so the WebView call is posted to the
			// handler instead.
			mHandler.post(new Runnable() {
				public void run() {
					_webView.loadUrl("javascript:wave()");
				}
			});
		}
	}

	@SuppressWarnings("unused")
	final class MyWebChromeClient extends WebChromeClient {
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Confirms the alert at once, so the page goes on without a dialog.
			result.confirm();
			return true;
		}
	}

	@Override
	public View view() {
		return _view;
	}
}
