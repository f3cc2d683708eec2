/*
 * Shows one web page in a WebView inside a Sherlock action-bar activity. The page is a bundled
 * asset named by the NAVIGATION_PAGE intent extra, the restored history, or the configured content
 * URL. PageViewClient decides for each link whether the WebView, the dialer or another app handles
 * it, and sets the shared pageLoading flag that drives the refresh item's spinner through
 * showProgress and hideProgress. ChromeViewClient answers storage quota and location prompts.
 * Lifecycle callbacks forward to LifecycleHelper and AnalyticsHelper and pause or resume the
 * WebView and cookie syncing along with the activity.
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

public class Website181927 extends SherlockActivity {
   /**
    * -1 means the mode has not been loaded; onCreate loads it once and onStart passes it to
    * refreshActionBar.
    */
   int actionBarMode = -1;
   WebView webView;
   /**
    * Assigned in onCreateOptionsMenu and null before then, so the progress helpers must check it.
    */
   private MenuItem refreshItem;
   private int pendingIndex = -1;
   /**
    * False keeps ordinary links in this WebView; true sends non-asset links to
    * FeatureFlags.openUrl.
    */
   private boolean openExternally = false;
   /**
    * Set while a page loads so a menu created mid-load can show the spinner right away.
    */
   private boolean pageLoading = false;
   /**
    * Controls both the WebView geolocation setting and whether location prompts are answered.
    */
   private boolean geolocationEnabled = false;
   /**
    * Applied to all four zoom and viewport settings together.
    */
   private boolean zoomEnabled = true;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.website181927);
      AnalyticsHelper.startSession(this);

      // Determine action bar mode
      if (actionBarMode == -1)
         actionBarMode = OptionsMenuHelper.getActionBarStyle(this);

      // Apply action bar settings
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         OptionsMenuHelper.configureActionBar(actionBar, false);
         OptionsMenuHelper.applyActionBarStyle(actionBar, actionBarMode);
      }

      // Must precede every CookieSyncManager.getInstance call in onPageFinished, onPause and
      // onResume, which throw IllegalStateException without it.
      CookieSyncManager.createInstance(this);

      webView = (WebView) findViewById(R.id.webView1);
      webView.setWebChromeClient(new ChromeViewClient());
      if (geolocationEnabled)
         webView.getSettings().setGeolocationEnabled(true);
      webView.setWebViewClient(new PageViewClient());
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      webView.getSettings().setLightTouchEnabled(true);
      webView.getSettings().setDatabaseEnabled(true);
      // Web SQL data is kept in the app's own databases directory, for example
      // /data/data/<package>/databases/.
      webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
      webView.getSettings().setDomStorageEnabled(true);
      // setPluginState was added in API level 8, so earlier devices skip it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
         webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      webView.getSettings().setBuiltInZoomControls(zoomEnabled);
      webView.getSettings().setSupportZoom(zoomEnabled);
      webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
      webView.getSettings().setUseWideViewPort(zoomEnabled);
      // Downloads open in an app that can view the URL with its MIME type; with no such app,
      // FeatureFlags.openUrl is given the URL.
      webView.setDownloadListener(new DownloadListener() {
         @Override
         public void onDownloadStart(String url, String useragent, String contentDisposition, String mimetype,
               long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimetype);
            try {
               startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
               FeatureFlags.openUrl(webView.getContext(), url);
            }
         }
      });
      String startPage = "";
      Intent intent = getIntent();
      // The extra may be absent, in which case startPage becomes null.
      if (intent != null)
         startPage = intent.getStringExtra("com.mivorio.dev180329.app306957.NAVIGATION_PAGE");
      if (startPage != null && !startPage.equals("")) {
         String path = "file:///android_asset/Website181927";
         path += startPage;
         webView.loadUrl(path);
      } else {
         if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
         else
            webView.loadUrl(getString(R.string.Website181927_webview_content));
      }

      LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
      LifecycleHelper.attach(this, contentLayout, AdConfig.AdPosition.NONE, false);
      StartupHelper.init(this);
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      // Puts the WebView's history into the bundle that onCreate restores when no start page extra
      // is present.
      super.onSaveInstanceState(outState);
      webView.saveState(outState);
   }

   /**
    * Replaces the refresh action with an indeterminate progress view; hideProgress clears it to
    * show the normal item again.
    */
   protected final void showProgress() {
      if (refreshItem != null)
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
   }

   protected final void hideProgress() {
      if (refreshItem != null)
         refreshItem.setActionView(null);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;

      // Back goes through WebView history first; only when there is none does super handle the key
      // and go on to onBackPressed.
      if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
         webView.goBack();
         handled = true;
      } else {
         handled = super.onKeyDown(keyCode, event);
      }

      return handled;
   }

   /**
    * Decides where each followed link goes. A true result means it was handled here; false lets
    * the WebView load it.
    */
   private final class PageViewClient extends WebViewClient {
      /**
       * Last URL loaded or handed off by this client, used again when a link targets about:blank.
       */
      String lastUrl = "";

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         pageLoading = true;
         showProgress();
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         pageLoading = false;
         hideProgress();
         // Writes cookies from memory to storage after every finished page.
         CookieSyncManager.getInstance().sync();
      }

      @Override
      public void onLoadResource(WebView view, String url) {
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
         return super.shouldInterceptRequest(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         boolean end = false;

         // Scheme routing applies only to a non-empty URL. FeatureFlags is consulted first, and
         // routing stops when its openSpecialUrl returns true.
         if (url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            String scheme = null;
            if (uri != null)
               scheme = uri.getScheme();

            if (FeatureFlags.isSpecialUrl(url))
               if (FeatureFlags.openSpecialUrl(Website181927.this, url))
                  return true;

            if (scheme != null) {
               // tel links always return true, even if no dialer is available and only a toast is
               // shown, so the WebView never loads them.
               if (scheme.equals("tel")) {
                  try {
                     Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                     startActivity(dialIntent);
                     end = true;
                     lastUrl = url;
                  } catch (Exception e) {
                     Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                  }
                  return true;
               } else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
                  try {
                     Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                     startActivity(mailIntent);
                     end = true;
                     lastUrl = url;
                  } catch (Exception e) {
                     view.loadUrl(url);
                     end = true;
                     lastUrl = url;
                  }
                  return true;
               } else if (scheme.equals("vnd.youtube")) {
                  try {
                     Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                     startActivity(youtubeIntent);
                     end = true;
                     lastUrl = url;
                  } catch (Exception e) {
                     view.loadUrl(url);
                     end = true;
                     lastUrl = url;
                  }
                  return true;
               }
            }
         }

         // Asset URLs stay in the WebView. Anything else goes to FeatureFlags.openUrl, with
         // in-view loading as the fallback when it throws.
         if (openExternally) {
            try {
               if (URLUtil.isAssetUrl(url)) {
                  view.loadUrl(url);
                  end = true;
                  lastUrl = url;
               } else {
                  try {
                     FeatureFlags.openUrl(view.getContext(), url);
                     end = true;
                     lastUrl = url;
                  } catch (ActivityNotFoundException e) {
                     view.loadUrl(url);
                     end = true;
                     lastUrl = url;
                  }
               }
            } catch (Exception e) {
               view.loadUrl(url);
               end = true;
               lastUrl = url;
            }
         } else {
            // With openExternally false, all URLs but the WebView's internal asset URL are loaded
            // explicitly and reported handled. That one returns false, leaving the load to the
            // WebView.
            if (!url.equals("file:///android_asset/webkit/")) {
               if (!url.equals("about:blank")) {
                  view.loadUrl(url);
                  lastUrl = url;
               } else {
                  // A blank page reloads the last visited URL instead
                  view.loadUrl(lastUrl);
                  url = lastUrl;
               }
               end = true;
            }
         }

         return end;
      }
   }

   private final class ChromeViewClient extends WebChromeClient {
      @Override
      public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
         // Grants twice the requested size. For example, an estimate of 5,000,000 bytes gives a
         // 10,000,000-byte quota, leaving room before the next request.
         quotaUpdater.updateQuota(estimatedSize * 2);
      }

      @Override
      public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
         // Grants access to the origin without retaining it (third argument false), so later
         // prompts are answered afresh. With the flag off, the callback is not called.
         if (geolocationEnabled)
            callback.invoke(origin, true, false);
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onStart(this);
      OptionsMenuHelper.refreshActionBar(getSupportActionBar(), actionBarMode);
      AnalyticsHelper.trackActivity(this, "Website");
   }

   @Override
   protected void onStop() {
      super.onStop();
      LifecycleHelper.onStop();
      AnalyticsHelper.endActivity(this);
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id) {
      case 0:
         // Id 0 is created here and refreshed in onPrepareDialog by DialogHelper; any other id
         // uses the platform defaults.
         dialog = DialogHelper.createDialog(this);
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      switch (id) {
      case 0:
         DialogHelper.prepareDialog(dialog);
         break;
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.webview_options_menu, menu);
      OptionsMenuHelper.addMenuItems(inflater, menu);
      // Captured here because a page may already be loading when the menu is created; pageLoading
      // then shows the spinner immediately.
      refreshItem = menu.findItem(R.id.refresh);
      if (pageLoading)
         showProgress();
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean ret = false;

      switch (item.getItemId()) {
      // Refresh reloads the page. Other items are offered to OptionsMenuHelper and reach super
      // only when it returns false.
      case R.id.refresh:
         if (webView != null)
            webView.reload();
         ret = true;
         break;
      default:
         if (OptionsMenuHelper.handleMenuItem(this, item))
            ret = true;
         else
            ret = super.onOptionsItemSelected(item);
         break;
      }

      return ret;
   }

   @Override
   protected void onPause() {
      // Helpers run before super.onPause, and the WebView and cookie syncing pause after it;
      // onResume reverses this order.
      LifecycleHelper.pause();
      LifecycleHelper.onPause(this);
      super.onPause();
      invokeWebViewMethod("onPause");
      CookieSyncManager.getInstance().stopSync();
   }

   @Override
   protected void onDestroy() {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
   invokeWebViewMethod("onResume");
   CookieSyncManager.getInstance().startSync();
   LifecycleHelper.onResume(this);
}

   @Override
   public void onBackPressed() {
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   // Calls a no-argument WebView method by reflection, ignoring it if unavailable
   private void invokeWebViewMethod(String methodName) {
      if (webView != null) {
         Method webMethod = null;
         Class <?> webviewclass = WebView.class;
         try {
            // getMethod sees only public methods. A missing method, access error or exception
            // inside the call is caught and ignored, so nothing happens.
            webMethod = webviewclass.getMethod(methodName);
            webMethod.invoke(webView);
         } catch (NoSuchMethodException e) {
         } catch (IllegalAccessException e) {
         } catch (InvocationTargetException e) {
         }
      }
   }
}
