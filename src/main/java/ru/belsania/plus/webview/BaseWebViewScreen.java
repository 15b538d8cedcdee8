/*
 * Holds the content for a web screen, either an HTML string or a URL with a title, and hands it to
 * a new BaseWebViewScreenView when spawnView runs. Because the fields are read at that moment,
 * withoutWebViewPanel has effect only if called before the view is spawned.
 */
package ru.belsania.plus.webview;

import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class BaseWebViewScreen extends BasicViewController<BaseWebViewScreenView> {
	boolean _isLandscape;
	boolean _needPanel = true;
	String _html;
	String _url;
	String _title;
	

	public BaseWebViewScreen(String html) {
		super();
		_html = html;
	}

	public BaseWebViewScreen(String url, int titleResId){
		_url = url;
		// The resource id is resolved to text once, here, rather than when the view is built.
		_title = Resources.instance().string(titleResId);
	}

	public BaseWebViewScreen(String url, String title){
		_url = url;
		_title = title;
	}
	
	public BaseWebViewScreen withoutWebViewPanel() {
		_needPanel = false;
		return this;
	}

	@Override
	protected BaseWebViewScreenView spawnView() {
		return new BaseWebViewScreenView(_url, _title, _html, _needPanel);
	}
	
	public void setLandscape(boolean isLandscape){
		_isLandscape = isLandscape;
	}
	
	public boolean isLandscape(){
		return _isLandscape;
	}
}
