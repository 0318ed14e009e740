package com.obrevik.babystory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class WebBrower extends Activity implements View.OnClickListener {
	private WebView webView;
	private TextView labTitle;
	private Button btnBack, btnRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webbrower);

		labTitle = (TextView) findViewById(R.id.labTitle);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		String title = getIntent().getStringExtra("Title");
		if (title != null)
			labTitle.setText(title);

		webView = (WebView) findViewById(R.id.webView);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setBuiltInZoomControls(getIntent().getBooleanExtra("InZoom", false));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			webView.reload();
			break;
		}
	}
}
