/*
 * Web view client that keeps the default URL handling, so links load inside the WebView rather
 * than being intercepted.
 */
package jp.co.cymevan.nekoatsume;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient extends WebViewClient {
	final ShowWebViewRunnable owner;

	PageWebViewClient(ShowWebViewRunnable owner) {
		this.owner = owner;
	}
	
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }
	
}
