/*
 * Shows one HTML page in a WebView inside an action-bar activity. The page is a bundled asset
 * named by an intent extra, a saved WebView state, or a URL from string resources, tried in that
 * order. onCreate configures the WebView once; the lifecycle callbacks then relay to the WebView,
 * cookie syncing and LifecycleHelper. PageViewClient reports page start and finish through the
 * shared loading flag and the refresh menu item, which may be created before or after loading
 * begins. Its shouldOverrideUrlLoading routes phone, mail, map, market and YouTube links to other
 * apps, and because openExternally is true it sends other non-asset links to the browser.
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

public class Html16663 extends SherlockActivity
{
  /**
   * -1 means not yet read; onCreate fills it from OptionsMenuHelper once, and onStart reapplies it
   * each time the activity becomes visible.
   */
  int actionBarStyle = -1;
  WebView webView;
  private int pageIndex = -1;
  /**
   * When true, shouldOverrideUrlLoading hands every non-asset link that no scheme rule caught to
   * the browser instead of this WebView.
   */
  private boolean openExternally = true;
  /**
   * PageViewClient writes this on page start and finish; onCreateOptionsMenu reads it so a menu
   * built mid-load still shows the spinner.
   */
  private boolean loading = false;
  /**
   * Controls both the WebView geolocation setting and whether ChromeClient grants permission
   * prompts.
   */
  private boolean geolocationEnabled = true;
  private boolean zoomEnabled = true;
  /**
   * Null until onCreateOptionsMenu runs, so showProgress and hideProgress check it before use.
   */
  private MenuItem refreshItem;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.html16663);

    AnalyticsHelper.startSession(this);

    if (this.actionBarStyle == -1) {
      this.actionBarStyle = OptionsMenuHelper.getActionBarStyle(this);
    }

    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      OptionsMenuHelper.configureActionBar(actionBar, false);
      OptionsMenuHelper.applyActionBarStyle(actionBar, this.actionBarStyle);
    }

    // The CookieSyncManager singleton must exist before onResume, onPause and onPageFinished call
    // getInstance on it.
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
    // Places WebView databases under the app's own data directory, built from the package name.
    this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    this.webView.getSettings().setDomStorageEnabled(true);

    // Plugin state is set only on API level 8 or later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    // One flag drives all four zoom and viewport settings, so they are always on or off together.
    this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
    this.webView.getSettings().setSupportZoom(this.zoomEnabled);
    this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
    this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

    this.webView.setDownloadListener(new DownloadListener()
    {
      public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
      {
        // Offers the download to any app that handles its URL and MIME type; if none does, the URL
        // goes to FeatureFlags.openUrl instead.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimetype);
        try
        {
          Html16663.this.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
          FeatureFlags.openUrl(Html16663.this.webView.getContext(), url);
        }
      }
    });
    String pageName = "";
    Intent intent = getIntent();
    if (intent != null) {
      pageName = intent.getStringExtra("com.mivorio.dev180329.app306957.NAVIGATION_PAGE");
    }
    if ((pageName != null) && (!pageName.equals(""))) {
      String pagePath = "file:///android_asset/Html16663" + pageName;
        this.webView.loadUrl(pagePath);
    }
    else if (savedInstanceState != null) {
      // Restores the history written by onSaveInstanceState, so a recreated activity does not fall
      // back to the default page.
      this.webView.restoreState(savedInstanceState);
    }
    else
    {
      this.webView.loadUrl(getString(R.string.Html16663_webview_content));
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
    // Replaces the refresh icon with an indeterminate progress view while a page loads.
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
    // Back first steps through WebView history and reaches the activity only when there is none.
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
    // Dialog id 0 is built and refreshed by DialogHelper; other ids get the default handling.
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
    // Keeps the refresh item so the page callbacks can swap its action view later.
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
      // Returns false only when neither OptionsMenuHelper nor the superclass handles the item.
      if ((!OptionsMenuHelper.handleMenuItem(this, item)) && (!super.onOptionsItemSelected(item)))
        handled = false;
    }

    return(handled);
  }

  protected void onPause()
  {
    // LifecycleHelper pauses before the superclass, while the WebView and cookie sync pause after
    // it.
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
    // Skipped while onCreate has not yet assigned the WebView.
    if (this.webView != null)
      try {
        // The method is looked up by name, so a platform lacking it simply skips the call.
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
     * Grants twice the estimated need; for example, an estimate of 5,000,000 bytes yields a quota
     * of 10,000,000.
     */
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
      quotaUpdater.updateQuota(2L * estimatedSize);
    }

    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // Allows the origin without remembering the choice; when the flag is off, the callback is
      // never answered.
      if (Html16663.this.geolocationEnabled)
        callback.invoke(origin, true, false);
    }
  }

  private final class PageViewClient extends WebViewClient
  {
    /**
     * Last URL this client loaded or handed to another app; empty until the first such link.
     */
    String lastUrl = "";

    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      // Set before showProgress so a menu created later still sees that a load is running.
      Html16663.this.loading = true;
      Html16663.this.showProgress();
    }

    public final void onPageFinished(WebView view, String url)
    {
      Html16663.this.loading = false;
      Html16663.this.hideProgress();
      // Pushes cookies set by the finished page to persistent storage.
      CookieSyncManager.getInstance().sync();
    }

    public final void onLoadResource(WebView view, String url) {
    }

    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url); } 
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * Returning true means the URL was dealt with here and the WebView must not load it by itself.
     * The checks run in order, and the first match wins.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean override = false;
      if ((url != null) && (!url.equals(""))) {
        Uri uri = Uri.parse(url);
        String scheme = null;
        if (uri != null) {
          scheme = uri.getScheme();
        }
        // App-specific URLs are tried first; if FeatureFlags cannot open one, it drops through to
        // the scheme rules.
        if ((FeatureFlags.isSpecialUrl(url)) && (FeatureFlags.openSpecialUrl(Html16663.this, url))) {
          override = true;
          return override;
        }
        if (scheme != null) {
          // tel links open the dialer with the number filled in and are never loaded in the page;
          // a missing dialer only shows a toast.
          if (scheme.equals("tel")) {
            try {
              Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
              Html16663.this.startActivity(intent);
              this.lastUrl = url;
            }
            catch (Exception e)
            {
              Toast.makeText(Html16663.this.getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
            }
            override = true;
            return override;
          }
          // mailto, geo and market links go to a matching app, falling back to loading the link in
          // this WebView when no app takes it.
          if ((scheme.equals("mailto")) || (scheme.equals("geo")) || (scheme.equals("market")))
          {
            try
            {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              Html16663.this.startActivity(intent);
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
          // YouTube links follow the same app-first, WebView-fallback rule.
          if (scheme.equals("vnd.youtube")) {
            try
            {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              Html16663.this.startActivity(intent);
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
      // Also reached for null or empty URLs and for schemes that none of the rules above matched.
      if (Html16663.this.openExternally)
      {
        try {
          // Bundled asset URLs stay in the WebView. Anything else, such as an http link, goes to
          // the browser, and any failure there loads it here instead.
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
        // Other URLs load in this view and are remembered in lastUrl for the about:blank case.
        if (!url.equals("about:blank")) {
          view.loadUrl(url);
          this.lastUrl = url;
        }
        else {
	  // A blank page reloads the last loaded URL instead
	  view.loadUrl(this.lastUrl);
        }
	// The webkit asset URL skips this branch and returns false, leaving the WebView to load it
	// normally.
	override = true;
      }

      return override;
    }
  }
}
