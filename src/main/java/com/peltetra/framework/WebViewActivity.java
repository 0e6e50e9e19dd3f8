package com.peltetra.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 加载第三方支付的activity
 * */
public class WebViewActivity extends Activity{
	private WebView mView;
	private String mpayUrl="";
	private Intent mIntent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	@SuppressLint("SetJavaScriptEnabled") 
	private void initView(){
		try {
			mIntent = this.getIntent();
			try{
				// The inner try lets setup continue when reading or logging the extra throws.
				mpayUrl=mIntent.getStringExtra("payUrl");
				Log.d("WebViewActivity",mIntent.getStringExtra("payUrl"));
			}catch(Exception e){
				e.printStackTrace();
			}
			// getIdentifier returns 0 for an unknown name, and the exception that follows lands in
			// the outer catch, which ends setup.
			setContentView(getResources().getIdentifier("webview_activity", "layout", getPackageName()));
			mView=findViewById(getResources().getIdentifier("webView1", "id", getPackageName()));
			mView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mView.getSettings().setJavaScriptEnabled(true);
			mView.getSettings().setSupportZoom(false);
			mView.getSettings().setUseWideViewPort(true);
			mView.getSettings().setLoadWithOverviewMode(true);
			mView.getSettings().setDomStorageEnabled(true);
			mView.getSettings().setUserAgentString("User-Agent:Android");
			mView.getSettings().setBuiltInZoomControls(true);
			mView.getSettings().setLoadsImagesAutomatically(true);
			// Clearing runs before the first load, so the page starts with no cached files, back
			// history or saved form entries.
			mView.clearCache(true);
			mView.clearHistory();
			mView.clearFormData();
			mView.setWebViewClient(new WebViewClient() {
				//重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
				@Override  
				public boolean shouldOverrideUrlLoading(WebView view, String url) {  
					//遇到rjoypopcoin://地址时关闭页面
					if (url.startsWith("rjoypopcoin://")) {
						// The activity closes without setting a result.
						finish();
						return true;
					}
					view.loadUrl(url);
					//在当前webview内处理所有链接
					return true;  
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					Log.d("payInThird", "onErrorDescription: "+description);
				}
			});
			//加载传入的支付地址
			mView.loadUrl(mpayUrl);
		} catch (Exception e) {
		}
		
	}

}
