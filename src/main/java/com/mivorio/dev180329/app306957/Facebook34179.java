/*
 * Shows one web page in a WebView inside an action-bar activity, loading an asset page named in
 * the launching intent, saved WebView state, or a URL from a string resource. A nested
 * WebViewClient routes each link: special schemes go to other apps through intents, links go to
 * the browser when openExternally is set, and otherwise they load in this view. Page start and
 * finish flip the shared loading flag and swap the refresh menu item for a progress view.
 * Lifecycle callbacks forward to helper classes and pause or resume the WebView and cookie sync.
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

public class Facebook34179 extends SherlockActivity {

	WebView webView;

    /**
     * -1 means not yet read; onCreate fills it once and onStart reuses it to refresh the action
     * bar.
     */
    int actionBarStyle = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook34179);

        AnalyticsHelper.startSession(this);

        if ( actionBarStyle == -1 ) {
            actionBarStyle = OptionsMenuHelper.getActionBarStyle(this);
        }

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			OptionsMenuHelper.configureActionBar(actionBar, false);

		    OptionsMenuHelper.applyActionBarStyle(actionBar, actionBarStyle);
		}

        // The cookie sync manager must exist before onPageFinished, onPause and onResume call
        // getInstance on it.
        CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// geolocationEnabled is a field initialised to false, so this setting and the permission
		// grant in ChromeClient stay off unless the field is changed.
		if ( geolocationEnabled ) {
            webView.getSettings().setGeolocationEnabled(true);
        }
		webView.setWebViewClient(new PageViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// Plugin state is set only above API level 7, where WebSettings offers setPluginState.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
        // All four zoom and viewport settings follow zoomEnabled, which starts true.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(  new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
			                            String contentDisposition, String mimetype,
			                            long contentLength) {
				// Downloads go to any app that accepts the URL and MIME type; if none does, the
				// URL is passed to FeatureFlags.openUrl instead.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				}
				catch ( ActivityNotFoundException e ) {
					FeatureFlags.openUrl(webView.getContext(), url);
				}
			}
		});

		String url = "";
		Intent intent = getIntent();
		if ( intent != null ) {
			// The extra holds a path suffix, not a full URL; an absent extra yields null, which
			// the check below treats like an empty one.
			url = intent.getStringExtra("com.mivorio.dev180329.app306957.NAVIGATION_PAGE");
		}
		
		if ( url != null && !url.equals("") ) {
			url = "file:///android_asset/Facebook34179" + url;

			webView.loadUrl(url);
		}
		else {
			// Without a page extra, a recreated activity restores the history saved in
			// onSaveInstanceState instead of reloading the default page.
			if ( savedInstanceState != null ) {
				webView.restoreState(savedInstanceState);
			}
			else {
				webView.loadUrl(getString(R.string.Facebook34179_webview_content));
			}
		}

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.attach(this, adLayout, AdConfig.AdPosition.NONE, false);
        StartupHelper.init(this);
	}
	
	private final class PageViewClient extends WebViewClient {
		/**
		 * Last URL loaded or handed off by this client, starting empty; an about:blank navigation
		 * loads it again.
		 */
		String lastUrl = "";
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && !url.equals("") ) {
                Uri uri = Uri.parse(url);

                String scheme = null;
                if (uri != null) {
                    scheme = uri.getScheme();
                }

                // External links claimed by another app stop here; returning true keeps this view
                // from loading them.
                if (FeatureFlags.isSpecialUrl(url) && FeatureFlags.openSpecialUrl(Facebook34179.this, url)) {
                    return true;
                }

                if (scheme != null) {
                    // tel: links open the dialer without loading; if the dialer cannot start, a
                    // toast shows and lastUrl is left unchanged.
                    if (scheme.equals("tel")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        } catch (Exception e) {
                            // When no app takes a mailto, geo or market link, the view tries to
                            // load the URL itself.
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                    else if ( scheme.equals("vnd.youtube")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        } catch (Exception e) {
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                }
            }


            // When set, non-asset links go to the browser and asset links load here; any failure
            // falls back to loading in this view, and the link is always reported as handled.
            if ( openExternally) {
                try {
                    if ( !URLUtil.isAssetUrl(url) ) {
                        try {
                            FeatureFlags.openUrl(view.getContext(), url);
                            lastUrl = url;
                        } catch (android.content.ActivityNotFoundException e) {
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                    }
                    else {
                        view.loadUrl(url);
                        lastUrl = url;
                    }
                } catch (Exception e) {
                    view.loadUrl(url);
                    lastUrl = url;
                }
                return true;
            }
            else
			if ( url.equals("file:///android_asset/webkit/") ) {
				// Returning false lets the WebView load this asset URL itself rather than through
				// the explicit loadUrl used for other links.
				return false;
			}
			else
			if ( !url.equals("about:blank")) {
				// Every other link is loaded explicitly and reported as handled, so navigation
				// stays in this view.
				view.loadUrl(url);
				lastUrl = url;
			}
			else {
				// A blank page reloads the last URL that was opened
				view.loadUrl(lastUrl);
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String url) {
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// onCreateOptionsMenu reads loading, so a menu built mid-load still shows the progress
			// view.
			loading = true;
			showProgress();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			hideProgress();
            // Forces a cookie sync at the end of each page load rather than waiting for the
            // periodic sync started in onResume.
            CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}
	
	private final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, e.g. a 5 MB estimate gets a 10 MB quota;
			// currentQuota and totalUsedQuota are ignored.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				  GeolocationPermissions.Callback callback) {
			if ( geolocationEnabled ) {
				// Allows the origin without retaining the choice; when geolocation is disabled the
				// callback is never invoked.
				callback.invoke(origin, true, false);
			}
		}
	}

	protected final void showProgress() {
		// refreshItem is null until the options menu is created, so a page start before then shows
		// no progress.
		if ( refreshItem != null ) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	protected final void hideProgress() {
		if ( refreshItem != null ) refreshItem.setActionView(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back walks the WebView history first; only when there is no earlier page does the
	    // activity handle the key.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the WebView history into the bundle that onCreate restores when no page extra is
		// given.
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}
	
	/* Options Menu Handling */

	private MenuItem refreshItem;
	
	private int pendingIndex = -1;
	private boolean openExternally = false;
	private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

	@Override
	protected void onStart() {
	    super.onStart();
	    LifecycleHelper.onStart(this);

	    OptionsMenuHelper.refreshActionBar(getSupportActionBar(), actionBarStyle);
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
		switch ( id ) {
			// Dialog id 0 is built and prepared by DialogHelper; other ids get the default
			// handling.
			case 0:
				return DialogHelper.createDialog(this);
			default: return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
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
		
		// Kept so the page-load callbacks can swap this item's action view for a progress
		// indicator.
		refreshItem = menu.findItem(R.id.refresh);
		
		if ( loading ) {
			showProgress();
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh: {
				// Reload repeats the current page, which triggers onPageStarted and the progress
				// view again.
				if ( webView != null ) webView.reload();
				break;
			}
			default: {
				// Items the helper does not handle fall back to the default, whose result is
				// returned instead of true.
				if ( !OptionsMenuHelper.handleMenuItem(this, item) ) {
					return super.onOptionsItemSelected(item);
				}
				break;
			}
		}
		return true;
	}

    @Override
    protected void onPause() {
        LifecycleHelper.pause();
		LifecycleHelper.onPause(this);
        super.onPause();
        // WebView is paused after the activity's own pause, matched by the resume call in
        // onResume.
        invokeWebViewMethod("onPause");

        // Cookie syncing stops while the activity is in the background and restarts in onResume.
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

        // Sync starts again before the helper's resume call, mirroring the stop in onPause.
        CookieSyncManager.getInstance().startSync();
		LifecycleHelper.onResume(this);
    }

    @Override
	public void onBackPressed() {
		// The helper is notified before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

    // Calls a no-argument WebView method by reflection, ignoring failures
    private void invokeWebViewMethod(String methodName) {
        if ( webView != null ) {
            try {
                // getMethod finds only public methods, including inherited ones; a missing method
                // leaves this call a no-op.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
        }
    }
}
