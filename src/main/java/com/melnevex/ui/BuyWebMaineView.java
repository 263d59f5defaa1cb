/*
 * Hosts a payment page in a WebView with JavaScript and DOM storage enabled and a progress bar in
 * the window title. It refuses SSL errors, picks a default zoom from screen density and restores
 * WebView state across recreation. The chrome client watches page titles for a marker key; if one
 * has been seen, Back returns the marked part of the title to the caller instead of closing
 * normally.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melnevex.R;

public class BuyWebMaineView extends Activity
{
	/**
	 * Marker searched for in page titles to detect the payment outcome.
	 */
	private static final String _key="Melnevex Paymant Result";
	private WebView _webview;
	private String _url;
	private String _result;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.buy_webview);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		// A recreated activity restores its previous pages; a fresh start loads the "url" extra
		// from the launching intent.
		if (savedInstanceState != null)
		{
			initComponent();
			_webview.restoreState(savedInstanceState);
		}
		else
		{
			initComponent();
			String url = getIntent().getExtras().getString("url");
			_webview.requestFocus(View.FOCUS_DOWN);
			_webview.loadUrl(url);
		}
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the WebView history after recreation.
		_webview.saveState(outState);
	}
	private void initComponent(){
		
		
		_webview = (WebView) findViewById(R.id.webview);
		WebSettings settings = _webview.getSettings();
		settings.setPluginsEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		//setting on high resolution
		settings.setUseWideViewPort(true);
		settings.setDefaultZoom(getZoom());

		// refuse pages with invalid SSL certificates
		_webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				handler.cancel();
			}

		});

		 // Uses the title-watching subclass so progress updates and result detection share one
		 // client.
		 _webview.setWebChromeClient(new chormWebView()
		 {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				BuyWebMaineView.this.setTitle("Loading...");
				// Window progress runs 0–10000 and WebView progress 0–100, so 50 becomes 5000.
				BuyWebMaineView.this.setProgress(newProgress * 100);
				if (newProgress == 100)
				{
					BuyWebMaineView.this.setTitle("Melnevex Payment");
					
				}
			}
		 });

	}
	
	/**
	 * Maps high and unknown densities to FAR, medium to MEDIUM and low to CLOSE.
	 */
	private WebSettings.ZoomDensity getZoom(){
		DisplayMetrics display =new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		int densityType = display.densityDpi;
		WebSettings.ZoomDensity density;
		switch (densityType)
		{
		case DisplayMetrics.DENSITY_HIGH:
			density = WebSettings.ZoomDensity.FAR;
			break;
			
		case DisplayMetrics.DENSITY_LOW:
			density = WebSettings.ZoomDensity.CLOSE;
			break;
		
		case DisplayMetrics.DENSITY_MEDIUM:
			density = WebSettings.ZoomDensity.MEDIUM;
			break;
		default:
			density = WebSettings.ZoomDensity.FAR;
		}
		return density;
	}
	@Override
	public void onBackPressed()
	{
		_webview.getTitle();
		// Once a marked title has been seen, returns it under "result" with result code 64 and
		// finishes; otherwise Back behaves normally.
		if (_result!=null)
		{
			Intent data=new Intent();
			data.putExtra("result", _result);
			setResult(64,data);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/*
	 * JavaScript interface that reports whether the given HTML contains "html"
	 */
	class MyJavaScriptInterface
	{

		@SuppressWarnings("unused")
		public void showHTML(String html)
		{
			boolean isFount=html.contains("html");
			Toast.makeText(getApplicationContext(), "isFount="+isFount, Toast.LENGTH_SHORT).show();
		}

	}
	/*
	 * chrome client that reads the payment result from the page title
	 */

	class chormWebView extends WebChromeClient
	{
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			if (title.indexOf(_key)>-1)
			{
				// Keeps the text from the key's position to the end. For example, "Done Melnevex
				// Paymant Result OK" yields "Melnevex Paymant Result OK".
				_result= title.substring(title.indexOf(_key));
				_result=_result.trim();
			}
			
			super.onReceivedTitle(view, title);
		}
	}

}
