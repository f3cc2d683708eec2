/*
 * Shows one HTML page in a WebView inside an action-bar activity. The page is a bundled asset
 * named by an intent extra, a saved WebView state, or a URL from string resources, tried in that
 * order. onCreate sets up the WebView once; the lifecycle callbacks then forward to the WebView,
 * cookie syncing and LifecycleHelper. PageViewClient keeps the shared loading flag and the refresh
 * item's spinner in step with page loads. Its shouldOverrideUrlLoading routes phone, mail, map,
 * market and YouTube links to other apps, and because openExternally is false it keeps every other
 * link inside this WebView, with geolocation left off.
 */
package com.mivorio.dev180329.app306957;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html16680 extends SherlockActivity
{
  /**
   * -1 until onCreate reads the style from OptionsMenuHelper; onStart applies it again whenever
   * the activity is shown.
   */
  int actionBarStyle = -1;
  WebView webView;
  private int pageIndex = -1;
  /**
   * False here, so links that no scheme rule claims are loaded in this WebView rather than in the
   * browser.
   */
  private boolean openExternally = false;
  /**
   * Set and cleared by PageViewClient; onCreateOptionsMenu checks it so a menu created during a
   * load starts with the spinner.
   */
  private boolean loading = false;
  /**
   * False here, so the WebView geolocation setting stays off and ChromeClient leaves permission
   * prompts unanswered.
   */
  private boolean geolocationEnabled = false;
  private boolean zoomEnabled = true;
  /**
   * Stays null until the options menu exists, hence the null checks in showProgress and
   * hideProgress.
   */
  private MenuItem refreshItem;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.html16680);

    AnalyticsHelper.startSession(this);

    if (this.actionBarStyle == -1) {
      this.actionBarStyle = OptionsMenuHelper.getActionBarStyle(this);
    }

    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      OptionsMenuHelper.configureActionBar(actionBar, false);
      OptionsMenuHelper.applyActionBarStyle(actionBar, this.actionBarStyle);
    }

    // Creates the cookie sync singleton that onResume, onPause and onPageFinished later fetch with
    // getInstance.
    CookieSyncManager.createInstance(this);

    this.webView = ((WebView)findViewById(R.id.webView1));
    this.webView.setWebChromeClient(new ChromeClient());

    if (this.geolocationEnabled) {
      this.webView.getSettings().setGeolocationEnabled(true);
    }

    this.webView.setWebViewClient(new PageViewClient());
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    this.webView.getSettings().setLightTouchEnabled(true);
    this.webView.getSettings().setDatabaseEnabled(true);
    // Keeps WebView databases in the app's private data directory for this package.
    this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    this.webView.getSettings().setDomStorageEnabled(true);

    // Plugin state is applied only on API level 8 and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    // Zoom controls, zoom support, overview mode and wide viewport all follow the same flag.
    this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
    this.webView.getSettings().setSupportZoom(this.zoomEnabled);
    this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
    this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

    this.webView.setDownloadListener(new DownloadListener()
    {
      public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
      {
        // Tries an app registered for the file's URL and MIME type; without one, the URL is passed
        // to FeatureFlags.openUrl.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimetype);
        try
        {
          Html16680.this.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
          FeatureFlags.openUrl(Html16680.this.webView.getContext(), url);
        }
      }
    });
    String pageName = "";
    Intent intent = getIntent();
    if (intent != null) {
      pageName = intent.getStringExtra("com.mivorio.dev180329.app306957.NAVIGATION_PAGE");
    }
    if ((pageName != null) && (!pageName.equals(""))) {
      String pagePath = "file:///android_asset/Html16680" + pageName;
        this.webView.loadUrl(pagePath);
    }
    else if (savedInstanceState != null) {
      // Brings back the history saved in onSaveInstanceState instead of loading the default page
      // again.
      this.webView.restoreState(savedInstanceState);
    }
    else
    {
      this.webView.loadUrl(getString(R.string.Html16680_webview_content));
    }

    LifecycleHelper.attach(this, (LinearLayout)findViewById(R.id.contentLayout), AdConfig.AdPosition.NONE, false);
    StartupHelper.init(this);
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    this.webView.saveState(outState);
  }

  protected final void showProgress()
  {
    // While a page loads, the refresh icon is replaced by an indeterminate progress view.
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }
  }

  protected final void hideProgress() {
    if (this.refreshItem != null)
      this.refreshItem.setActionView(null);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled;
    // Back moves back in WebView history while any exists, and otherwise reaches the activity.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView.canGoBack())) {
      this.webView.goBack();
      handled = true;
    }
    else {
      handled = super.onKeyDown(keyCode, event);
    }
    return(handled);
  }

  protected void onStart() {
    super.onStart();

    LifecycleHelper.onStart(this);
    OptionsMenuHelper.refreshActionBar(getSupportActionBar(), this.actionBarStyle);
    AnalyticsHelper.trackActivity(this, "HTML Archive");
  }

  protected void onStop() {
    super.onStop();
    LifecycleHelper.onStop();
    AnalyticsHelper.endActivity(this);
  }

  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
    // Only dialog id 0 is custom, and DialogHelper both creates and prepares it.
    case 0:
      dialog = DialogHelper.createDialog(this);
      break;
    default:
      dialog = super.onCreateDialog(id);
    }

    return(dialog);
  }

  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == 0)
      DialogHelper.prepareDialog(dialog);
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.webview_options_menu, menu);
    OptionsMenuHelper.addMenuItems(menuInflater, menu);
    // Stored so page start and finish callbacks can change its action view.
    this.refreshItem = menu.findItem(R.id.refresh);
    if (this.loading) {
      showProgress();
    }
    return super.onCreateOptionsMenu(menu);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId()) {
    case R.id.refresh:
      if (this.webView != null)
        this.webView.reload();
      break;
    default:
      // The item counts as handled unless both OptionsMenuHelper and the superclass decline it.
      if ((!OptionsMenuHelper.handleMenuItem(this, item)) && (!super.onOptionsItemSelected(item)))
        handled = false;
    }

    return(handled);
  }

  protected void onPause()
  {
    // The helper pauses ahead of the superclass, and the WebView and cookie sync pause after it.
    LifecycleHelper.pause();
    LifecycleHelper.onPause(this);
    super.onPause();
    callWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
  }

  protected void onDestroy() {
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
  }

  protected void onResume() {
    super.onResume();
    callWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    LifecycleHelper.onResume(this);
  }

  public void onBackPressed()
  {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  // Calls a no-argument WebView method by reflection; failures are ignored.
  private void callWebViewMethod(String methodName) {
    // Does nothing before onCreate has set the WebView.
    if (this.webView != null)
      try {
        // The by-name lookup means a WebView without this method just skips the call.
        Method method = WebView.class.getMethod(methodName);
        method.invoke(this.webView);
      }
      catch (NoSuchMethodException e)
      {
      }
      catch (IllegalAccessException e)
      {
      }
      catch (InvocationTargetException e)
      {
      }
  }

  private final class ChromeClient extends WebChromeClient
  {
    /**
     * Doubles the estimated size; a 3,000,000-byte estimate gets a 6,000,000-byte quota.
     */
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
      quotaUpdater.updateQuota(2L * estimatedSize);
    }

    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // Never true here, so prompts reach this check but are not granted.
      if (Html16680.this.geolocationEnabled)
        callback.invoke(origin, true, false);
    }
  }

  private final class PageViewClient extends WebViewClient
  {
    /**
     * URL most recently loaded or passed to another app; about:blank reloads it.
     */
    String lastUrl = "";

    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      // Raised before the spinner is shown, so a menu built afterwards also shows progress.
      Html16680.this.loading = true;
      Html16680.this.showProgress();
    }

    public final void onPageFinished(WebView view, String url)
    {
      Html16680.this.loading = false;
      Html16680.this.hideProgress();
      // Writes cookies from the finished page to storage.
      CookieSyncManager.getInstance().sync();
    }

    public final void onLoadResource(WebView view, String url) {
    }

    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url); } 
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * A true result tells the WebView the URL was handled here and it must not load it itself.
     * Rules are checked in order, and the first match returns.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean override = false;
      if ((url != null) && (!url.equals(""))) {
        Uri uri = Uri.parse(url);
        String scheme = null;
        if (uri != null) {
          scheme = uri.getScheme();
        }
        // FeatureFlags gets the first chance; if it declines to open the URL, the scheme rules
        // still apply.
        if ((FeatureFlags.isSpecialUrl(url)) && (FeatureFlags.openSpecialUrl(Html16680.this, url))) {
          override = true;
          return override;
        }
        if (scheme != null) {
          // tel links always go to the dialer and never into the page; without a dialer, a toast
          // is shown.
          if (scheme.equals("tel")) {
            try {
              Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
              Html16680.this.startActivity(intent);
              this.lastUrl = url;
            }
            catch (Exception e)
            {
              Toast.makeText(Html16680.this.getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
            }
            override = true;
            return override;
          }
          // mailto, geo and market links open in a matching app, or load in this WebView if none
          // accepts them.
          if ((scheme.equals("mailto")) || (scheme.equals("geo")) || (scheme.equals("market")))
          {
            try
            {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              Html16680.this.startActivity(intent);
              this.lastUrl = url;
            }
            catch (Exception e)
            {
              view.loadUrl(url);
              this.lastUrl = url;
            }
            override = true;
            return override;
          }
          // YouTube links are handled like mail and map links: an app first, this WebView as
          // fallback.
          if (scheme.equals("vnd.youtube")) {
            try
            {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              Html16680.this.startActivity(intent);
              this.lastUrl = url;
            }
            catch (Exception e)
            {
              view.loadUrl(url);
              this.lastUrl = url;
            }
            override = true;
            return override;
          }
        }
      }
      // Null or empty URLs and unmatched schemes also arrive here.
      if (Html16680.this.openExternally)
      {
        try {
          // Asset URLs load in place; other links go to the browser, and on any failure they load
          // here.
          if (!URLUtil.isAssetUrl(url))
            try {
              FeatureFlags.openUrl(view.getContext(), url);
              this.lastUrl = url;
              override = true;
            }
            catch (ActivityNotFoundException e) {
              view.loadUrl(url);
              this.lastUrl = url;
              override = true;
            }
          else {
            view.loadUrl(url);
            this.lastUrl = url;
            override = true;
          }
        }
        catch (Exception e)
        {
          view.loadUrl(url);
          this.lastUrl = url;
          override = true;
        }
      }
      else if (!url.equals("file:///android_asset/webkit/")) {
        // Ordinary links load in this WebView and become lastUrl; an about:blank request reloads
        // the previous URL instead.
        if (!url.equals("about:blank")) {
          view.loadUrl(url);
          this.lastUrl = url;
        }
        else {
	  // A blank page reloads the last loaded URL instead
	  view.loadUrl(this.lastUrl);
        }
	// Only the webkit asset URL misses this branch, so the method returns false and the WebView
	// loads it normally.
	override = true;
      }

      return override;
    }
  }
}
