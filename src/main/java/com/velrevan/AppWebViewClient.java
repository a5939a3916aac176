/*
 * Web view client with no overrides; installing any client keeps page navigation inside the web
 * view.
 */
package com.velrevan;

import android.webkit.WebViewClient;

public final class AppWebViewClient extends WebViewClient {
    AppWebViewClient() {
    }
}
