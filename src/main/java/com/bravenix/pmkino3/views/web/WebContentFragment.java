/*
 * Shows a web page from the "web_url" extra in a WebView set up for cache-first loading,
 * JavaScript and DOM storage. The page is loaded when the view is first created and again each
 * time new arguments arrive. WebContentClient then shows and hides the loading indicator through
 * the facade, warns when a host cannot be resolved, and answers HTTP auth for the cinema's own
 * host. It also hands mailto and tel links to the system apps, falling back to copying the address
 * or number to the clipboard.
 */
package com.bravenix.pmkino3.views.web;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.models.web.AndroidWebViewFacade;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.views.base.BaseWebFragment;
import com.f2prateek.dart.InjectExtra;

import de.drivein.android.R;

public class WebContentFragment extends BaseWebFragment {

  @InjectExtra("web_url")
  String url;

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A non-null saved state skips this load, so a recreated fragment loads here only through
    // onArgumentsUpdated.
    if (savedInstanceState == null) {
      //Load once in case onArgumentsUpdated is never called
      loadUrl(url);
    }
  }

  @Override
  public void onArgumentsUpdated(@NonNull Bundle arguments) {
    super.onArgumentsUpdated(arguments);
    loadUrl(url);
  }

  @Override
  protected PmkinoWebClient onCreateWebViewClient(AndroidWebViewFacade webMgr) {
    return new WebContentClient(getContext(), webMgr);
  }

  @Override
  protected void onSetupWebViewSettings(WebSettings webSettings) {
    super.onSetupWebViewSettings(webSettings);
    // Cached copies are used even when stale, and the network only when nothing is cached, so a
    // page that was opened once can be shown again offline.
    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
  }

  public String getUrl() {
    return url;
  }

  static final class WebContentClient extends PmkinoWebClient {
    private final Context context;

    public WebContentClient(Context context, AndroidWebViewFacade webViewFacade) {
      super(webViewFacade);
      this.context = context;
    }

    private void copyToClipboard(String uriString, @StringRes int toastStringResId) {
      // Example: "tel:123" becomes "123"; with no colon indexOf gives -1, so the whole string is
      // kept.
      uriString = uriString.substring(uriString.indexOf(':') + 1); // extract part after the scheme
      ClipboardManager clipboardManager = (ClipboardManager)
          context.getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText(uriString, uriString);
      clipboardManager.setPrimaryClip(clip);
      // The toast string takes the extracted address or number as its format argument.
      LibraryUtil.longToast(context, context.getString(toastStringResId, uriString));
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // The built-in account is for the cinema's server only; any other host gets the default
        // answer, which cancels the request.
        if (App.daggerComponent(context).cinemaInfoProvider().getCinema()
                .map(cinema -> host.equals(Uri.parse(cinema.getUrl()).getHost())).orElse(false))
            handler.proceed("beta", "HTTP_AUTH_PASSWORD_PLACEHOLDER");
        else
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Pairs with onPageFinished, so the indicator stays up from the start of a page until it has
      // finished loading.
      facade.showLoading();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      facade.hideLoading();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // With cache-else-network loading, a failed host lookup means the page was not cached and
      // the server could not be reached, hence the toast about a missing cached version.
      if (errorCode ==  WebViewClient.ERROR_HOST_LOOKUP) {
        LibraryUtil.longToast(context, R.string.toast_errornocachedversion);
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Überschrieben wg. Deprecation-Warnung – die alte API liefert nur die URL; am Ende wird die Basisimplementierung aufgerufen.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Uri uri = Uri.parse(url);
      String scheme = uri.getScheme();

      // A URL without a scheme goes straight to the base client, and because the comparisons are
      // case-sensitive only lower-case mailto and tel are caught here.
      if(scheme != null) {
        if (scheme.equals("mailto")) {
          try{
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            context.startActivity(intent);
          }catch(ActivityNotFoundException e){
            copyToClipboard(url, R.string.toast_errornomailapp_copiedaddress);
          }
          // Returns true even after the clipboard fallback, so the WebView never tries to load the
          // mailto URL itself.
          return true;
        }else if(scheme.equals("tel")){
          try {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            context.startActivity(intent);
          } catch (ActivityNotFoundException e) {
            copyToClipboard(url, R.string.toast_errornodialapp_copiednumber);
          }
          // As with mailto, the link is consumed whatever the outcome of the intent.
          return true;
        }
      }

      return super.shouldOverrideUrlLoading(view, url);
    }


  }
}
