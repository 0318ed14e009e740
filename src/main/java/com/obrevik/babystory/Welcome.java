package com.obrevik.babystory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class Welcome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		StoryApplication.getInstance().setWelcome(this);

		// 显示启动画面片刻，然后进入主界面
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Welcome.this, MainTabs.class));
				finish();
			}
		}, 1500);
	}
}
