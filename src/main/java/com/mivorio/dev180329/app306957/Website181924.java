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

public class Website181924 extends SherlockActivity {
   /**
    * -1 marks the mode as not yet loaded; onCreate fetches it once and onStart reuses it for
    * refreshActionBar.
    */
   int actionBarMode = -1;
   WebView webView;
   /**
    * Set in onCreateOptionsMenu and null until the menu is built, which is why both progress
    * helpers check it before use.
    */
   private MenuItem refreshItem;
   private int pendingIndex = -1;
   /**
    * When false, shouldOverrideUrlLoading keeps ordinary links inside this WebView; when true,
    * non-asset links go to FeatureFlags.openUrl.
    */
   private boolean openExternally = false;
   /**
    * True between onPageStarted and onPageFinished, so a menu built mid-load can show the spinner
    * at once.
    */
   private boolean pageLoading = false;
   /**
    * Gates both the WebView geolocation setting and the answer given to location prompts.
    */
   private boolean geolocationEnabled = false;
   /**
    * One switch for all four zoom and viewport settings below.
    */
   private boolean zoomEnabled = true;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.website181924);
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

      // createInstance has to run before any CookieSyncManager.getInstance call in onPageFinished,
      // onPause or onResume, which would otherwise throw IllegalStateException.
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
      // Web SQL data goes under the app's own databases directory, for example
      // /data/data/<package>/databases/.
      webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
      webView.getSettings().setDomStorageEnabled(true);
      // setPluginState exists from API level 8, so older devices skip it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
         webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      webView.getSettings().setBuiltInZoomControls(zoomEnabled);
      webView.getSettings().setSupportZoom(zoomEnabled);
      webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
      webView.getSettings().setUseWideViewPort(zoomEnabled);
      // Downloads go to whichever app can view the URL with the reported MIME type; if none is
      // installed, FeatureFlags.openUrl receives the URL instead.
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
      // getStringExtra yields null when the extra is absent, hence the null check that follows.
      if (intent != null)
         startPage = intent.getStringExtra("com.mivorio.dev180329.app306957.NAVIGATION_PAGE");
      if (startPage != null && !startPage.equals("")) {
         String path = "file:///android_asset/Website181924";
         path += startPage;
         webView.loadUrl(path);
      } else {
         if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
         else
            webView.loadUrl(getString(R.string.Website181924_webview_content));
      }

      LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
      LifecycleHelper.attach(this, contentLayout, AdConfig.AdPosition.NONE, false);
      StartupHelper.init(this);
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      // Stores the WebView's history in the bundle that onCreate hands to restoreState when no
      // start page extra is given.
      super.onSaveInstanceState(outState);
      webView.saveState(outState);
   }

   /**
    * Swaps the refresh action for an indeterminate progress view; hideProgress clears the action
    * view to bring the normal item back.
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

      // Back walks WebView history first; only with no history does the key reach super, which
      // leads on to onBackPressed.
      if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
         webView.goBack();
         handled = true;
      } else {
         handled = super.onKeyDown(keyCode, event);
      }

      return handled;
   }

   /**
    * Routes each link the WebView is about to follow. Returning true means this code dealt with
    * it; false lets the WebView load it itself.
    */
   private final class PageViewClient extends WebViewClient {
      /**
       * Last URL this client loaded or handed off, reused when a link points at about:blank.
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
         // Flushes cookies from memory to storage each time a page finishes.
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

         // Scheme checks run only for a non-empty URL. FeatureFlags gets the first chance and ends
         // routing when openSpecialUrl returns true.
         if (url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            String scheme = null;
            if (uri != null)
               scheme = uri.getScheme();

            if (FeatureFlags.isSpecialUrl(url))
               if (FeatureFlags.openSpecialUrl(Website181924.this, url))
                  return true;

            if (scheme != null) {
               // tel links always return true, even when no dialer exists and only a toast
               // appears, so the WebView never tries to load them.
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

         // Asset URLs always stay in the WebView. Other URLs go to FeatureFlags.openUrl, falling
         // back to in-view loading when it throws.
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
            // With openExternally false, every URL except the WebView's internal asset URL is
            // loaded explicitly and reported as handled. That one URL returns false so the WebView
            // loads it on its own.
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
         // Grants double the size the page asked for. For example, 5,000,000 estimated bytes
         // yields a 10,000,000-byte quota, leaving room before the next request.
         quotaUpdater.updateQuota(estimatedSize * 2);
      }

      @Override
      public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
         // Grants the origin access without retaining it (third argument false), so later prompts
         // are answered again. With the flag off, the callback is never invoked.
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
         // Id 0 is built here and refreshed in onPrepareDialog by DialogHelper; other ids fall
         // through to the platform defaults.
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
      // Captured here because the menu can be created after a page has already started;
      // pageLoading then lets the spinner appear immediately.
      refreshItem = menu.findItem(R.id.refresh);
      if (pageLoading)
         showProgress();
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean ret = false;

      switch (item.getItemId()) {
      // Refresh reloads the current page. Other items go to OptionsMenuHelper first and reach
      // super only if it returns false.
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
      // Helpers are told before super.onPause, then the WebView and cookie syncing are paused;
      // onResume does these steps in reverse order.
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
            // getMethod finds only public methods. A missing method, access failure or exception
            // thrown inside the call is swallowed, so the call just does nothing.
            webMethod = webviewclass.getMethod(methodName);
            webMethod.invoke(webView);
         } catch (NoSuchMethodException e) {
         } catch (IllegalAccessException e) {
         } catch (InvocationTargetException e) {
         }
      }
   }
}
