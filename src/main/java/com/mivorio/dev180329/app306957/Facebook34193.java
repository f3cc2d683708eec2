/*
 * Hosts a full-screen WebView that shows either a page from the app's assets or a configured start
 * URL, with JavaScript, DOM storage, database storage and optional zoom turned on.
 * AppWebViewClient decides per link whether it opens in another app or in the same WebView, and it
 * drives the action-bar refresh spinner through the shared loading flag. The menu's refresh item
 * only exists after onCreateOptionsMenu runs, so showProgress and hideProgress do nothing until
 * then. Lifecycle callbacks forward to the helper classes and keep cookie syncing and the
 * WebView's own pause and resume in step with the activity.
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
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Facebook34193 extends SherlockActivity
{

	/**
	 * -1 means no mode chosen yet; onCreate then asks OptionsMenuHelper for one.
	 */
	int actionBarMode = -1;
	private int savedState = -1;
	/**
	 * When true, non-asset links leave the WebView; when false, every unhandled link loads in
	 * place.
	 */
	private boolean openExternally = false;
	WebView webView;
	private MenuItem refreshItem;
	/**
	 * Set and cleared by the WebView client, so a menu built mid-load can show the spinner at
	 * once.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook34193);
		AnalyticsHelper.startSession(this);
		
		if (actionBarMode == -1)
		{
			actionBarMode = OptionsMenuHelper.getActionBarStyle(this);
		}
		
		ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
			OptionsMenuHelper.configureActionBar(bar,false);
			OptionsMenuHelper.applyActionBarStyle(bar, actionBarMode);
		}
		
		// The sync manager must exist before onPageFinished, onPause and onResume call getInstance
		// on it.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView)findViewById(R.id.webView1);		
		webView.setWebChromeClient(new AppChromeClient());

		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new AppWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under the package's private data directory, e.g.
		// /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Plugin state is only set above API level 7.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// One flag drives all four settings, so zoom controls, overview mode and wide viewport are
		// on or off together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new DownloadListener()
		{
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength)
			{
				// Downloads are handed to whatever app views that MIME type; if none exists, the
				// URL is opened externally instead.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(i);
				}
				catch (ActivityNotFoundException e)
				{
					// open external URL for downloaded files
					FeatureFlags.openUrl(webView.getContext(), url);
				}
			}
		});
		
		String initialPage = "";
		Intent intent = getIntent();
		if (intent != null)
		{
			initialPage = intent.getStringExtra("com.mivorio.dev180329.app306957.NAVIGATION_PAGE");
		}
		
		// A navigation extra wins over saved state; with no extra, a rotation restores history and
		// a fresh start loads the string-resource URL.
		if ((initialPage == null) || (initialPage.equals("")))
		{
			if (savedInstanceState != null)
			{
				webView.restoreState(savedInstanceState);
			}
			else
			{
				webView.loadUrl(getString(R.string.Facebook34193_webview_content));
			}
		}
		else
		{
			String url = "file:///android_asset/Facebook34193" + initialPage;
			webView.loadUrl(url);
		}
		LifecycleHelper.attach(this, (LinearLayout) this.findViewById(R.id.contentLayout), AdConfig.AdPosition.NONE, false);
		StartupHelper.init(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saves the WebView's history so onCreate can restore it when no navigation extra is
		// given.
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}
	
	protected final void showProgress()
	{
		if (refreshItem != null)
		{
			// Swaps the refresh icon for an indeterminate progress view; setting null in
			// hideProgress brings the icon back.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	protected final void hideProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		
		// Back first walks the WebView history, and only leaves the activity once there is nothing
		// to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private final class AppWebViewClient extends WebViewClient
	{
		/**
		 * Last URL this client loaded or handed off; used in place of about:blank.
		 */
		String lastUrl = "";
		
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon)
		{	
			loading = true;
			showProgress();
		}
		
		@Override
		public final void onPageFinished(WebView view, String url)
		{
			loading = false;
			hideProgress();
			// Flushes cookies set by the finished page to persistent storage.
			CookieSyncManager.getInstance().sync();			
		}

		@Override
		public final void onLoadResource (WebView view, String url)
		{
		}
		
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		}
		
		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
	    {
			return super.shouldInterceptRequest(view, url);
	    }
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true means this method dealt with the URL itself; false lets the WebView
			// load it as normal.
			boolean result = false;
			
			if ((url != null) && (!url.equals("")))
			{
				Uri uri = Uri.parse(url);
				String scheme = null;
				
				if (uri != null)
				{
					scheme = uri.getScheme();
				}
				
				// App URLs are checked before any scheme handling, and a successful hand-off stops
				// here.
				if (FeatureFlags.isSpecialUrl(url))
				{
					// let an installed app handle the URL if it can
					if (FeatureFlags.openSpecialUrl(Facebook34193.this, url))
					{
						return true;
					}
				}
				
				if (scheme != null)
				{
					// tel always returns true, even when no dialer exists, so the WebView never
					// tries to load a tel: URL.
					if (scheme.equals("tel"))
					{
						// display dialer with phone number
						try
						{
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							result = true;
						}
						catch (Exception ex)
						{
							Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
							result = true;
						}
						return true;
					}
					else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market"))
					{
						// display uri in application that handles the scheme
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							result = true;
						}
						catch (Exception ex)
						{
							view.loadUrl(url);
							lastUrl = url;
							result = true;
						}
						return result;
					}
					else if (scheme.equals("vnd.youtube"))
					{
						// display uri in application that handles the scheme
						try	
						{									
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							result = true;
						}
						catch (Exception e)
						{
							view.loadUrl(url);
							lastUrl = url;
							result = true;
						}
						return result;
					}
				}
			}
			
			
			// Asset URLs always stay inside the WebView; any failure to open externally also falls
			// back to loading in place.
			if (openExternally)
			{
				try
				{
					if (!URLUtil.isAssetUrl(url))
					{
						try
						{
							// open external URL outside the webview
							FeatureFlags.openUrl(view.getContext(), url);
							lastUrl = url;
							result = true;
						}
						catch (ActivityNotFoundException ex)
						{
							view.loadUrl(url);
							lastUrl = url;
							result = true;
						}
					}
					else
					{
						view.loadUrl(url);
						lastUrl = url;
						result = true;
					}
				}
				catch (Exception ex)
				{
					view.loadUrl(url);
					lastUrl = url;
					result = true;
				}
			}
			else
			{
				// open link within webview
				if (!url.equals("file:///android_asset/webkit/"))
				{
					if (!url.equals("about:blank"))
					{
						view.loadUrl(url);
						lastUrl = url;
						result = true;
					}
					else
					{
						// A request for about:blank reloads the last URL instead of blanking the
						// page.
						view.loadUrl(lastUrl);
						url = lastUrl;
						result = true;
					}
				}
			}
			
			return result;
		}
	}
	
	private final class AppChromeClient extends WebChromeClient
	{
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size each time, e.g. an estimate of 5 MB raises the quota
			// to 10 MB.
			long newQuota = estimatedSize * 2;
			quotaUpdater.updateQuota(newQuota);
		}
		
		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback)
		{
			if (geolocationEnabled)
			{
				// Grants the origin location access without retaining the choice; when geolocation
				// is off the callback is never invoked.
				callback.invoke(origin, true, false);
			}			
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		OptionsMenuHelper.refreshActionBar(getSupportActionBar(), actionBarMode);
		AnalyticsHelper.trackActivity(this, "Website");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Pauses and stops all helper-managed components when the activity leaves the screen.
		LifecycleHelper.onStop();
		AnalyticsHelper.endActivity(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case 0:
			// Dialog id 0 is built and refreshed by DialogHelper; other ids fall through to the
			// superclass.
			dialog = DialogHelper.createDialog(this);
			break;
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == 0)
		{
			DialogHelper.prepareDialog(dialog);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{	
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		OptionsMenuHelper.addMenuItems(inflater, menu);
		// Keeps the refresh item so the progress methods can swap its action view; a page already
		// loading gets the spinner straight away.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading)
		{
			showProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		switch (item.getItemId())
		{
		case R.id.refresh:
			if (webView != null)
			{
				webView.reload();
			}
			break;
			
		default:
		{
			// Items not handled by OptionsMenuHelper or the superclass report false to the caller.
			if (!OptionsMenuHelper.handleMenuItem(this, item))
			{
				if (!super.onOptionsItemSelected(item))
				{
					result = false;
				}
			}
		}
			break;
		}
		return result;
	}
	
	@Override
	protected void onPause()
	{
		// Helpers are paused before super.onPause; the WebView then pauses and cookie syncing
		// stops.
		LifecycleHelper.pause();
		LifecycleHelper.onPause(this);
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Resumes the WebView and cookie syncing that onPause stopped.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Calls a no-argument public WebView method by name, so onPause and onResume are reached only
	 * on platform levels that have them; lookup and invocation failures are ignored.
	 */
	private void invokeWebViewMethod (String sMethodName)
	{
	  if (webView != null)
	  {
	    try
	    {
	      WebView.class.getMethod (sMethodName).invoke (webView);
	    }
	    catch (NoSuchMethodException nsme)
	    {
	    }
	    catch (IllegalAccessException iae)
	    {
	    }
	    catch (InvocationTargetException ite)
	    {
	    }
	  }
	}
}
