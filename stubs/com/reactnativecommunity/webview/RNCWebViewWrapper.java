// Stand-in for react-native-webview (see README, "Stand-ins"): the view that React renders for a
// <WebView>, holding the Android WebView.
package com.reactnativecommunity.webview;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class RNCWebViewWrapper extends FrameLayout {
  private final WebView webView;

  public RNCWebViewWrapper(Context context, WebView webView) {
    super(context);
    this.webView = webView;
    addView(webView);
  }

  public WebView getWebView() {
    return webView;
  }
}
