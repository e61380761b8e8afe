/*
 * Shows the authorization page titled by title_authorize_operator_rong360, taking its address from
 * the KEY_WEBINFO_URL intent extra. CommonUtils configures the WebView in initViews and uninstalls
 * it in onDestroy, so the field links those two steps. Links open in place, downloads go to an
 * external viewer, and the back box finishes the activity.
 */
package com.seldanix.borrower.activity.rong360;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldanix.BaseActivity;
import com.seldanix.R;
import com.seldanix.utils.CommonUtils;

public class Rong360AuthorizeActivity extends BaseActivity
{
	WebView webViewNative;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rong360);
	}

	@Override
	public void initViews()
	{
		super.initViews();

		webViewNative = (WebView) findViewById(R.id.webView);
		CommonUtils.configureNativeWebView(webViewNative);
		Intent i = getIntent();
		if(i != null && i.hasExtra("KEY_WEBINFO_URL")){
			String url = i.getStringExtra("KEY_WEBINFO_URL");
			if(url != null && url.length() != 0){
				webViewNative.setWebViewClient(new WebViewClient() {
					// Returning true tells the WebView not to follow the link itself, so this
					// loadUrl call is what actually loads it.
					public boolean shouldOverrideUrlLoading(WebView view, String url){
						view.loadUrl(url);
						System.out.println("---------------->download start shouldOverrideUrlLoading-->"+url);

						return true;
					}
				});
				webViewNative.loadUrl(url);
				webViewNative.setDownloadListener(new DownloadListener()
				{
					@Override
					public void onDownloadStart(String url, String userAgent,
												String contentDisposition, String mimeType,
												long contentLength)
					{
						if(url != null){
							try{
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								// If no installed app handles the download URI, startActivity
								// throws and the catch only prints the trace, so the tap does
								// nothing visible.
								startActivity(intent);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				});
			}
		}

	}

	@Override
	protected void initHeader()
	{
		super.initHeader();

		vtitle.setText(getString(R.string.title_authorize_operator_rong360));
		vbackbox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Guards the case where initViews never assigned the field.
		if (webViewNative != null) {
			CommonUtils.uninstallWebView(webViewNative);
		}
		super.onDestroy();
	}

}
