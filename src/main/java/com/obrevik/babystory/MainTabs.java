package com.obrevik.babystory;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class MainTabs extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	// 单选按钮与标签页一一对应，顺序同标签页
	private static final int[] radioIds = { R.id.radio_playing, R.id.radio_category, R.id.radio_favorite, R.id.radio_setting };

	private TabHost tabHost;
	private RadioGroup mainRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		StoryApplication.getInstance().setMainTabs(this);
		AppConstants.mActivity = this;

		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("TabPlaying").setIndicator("TabPlaying").setContent(new Intent(this, TabPlaying.class)));
		tabHost.addTab(tabHost.newTabSpec("TabCategory").setIndicator("TabCategory").setContent(new Intent(this, TabCategory.class)));
		tabHost.addTab(tabHost.newTabSpec("TabFavorite").setIndicator("TabFavorite").setContent(new Intent(this, TabFavorite.class)));
		tabHost.addTab(tabHost.newTabSpec("TabSetting").setIndicator("TabSetting").setContent(new Intent(this, TabSetting.class)));

		mainRadio = (RadioGroup) findViewById(R.id.main_radio);
		mainRadio.setOnCheckedChangeListener(this);
		JumpToActivity(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < radioIds.length; i++) {
			if (radioIds[i] == checkedId)
				tabHost.setCurrentTab(i);
		}
	}

	public void switchTab(int radioId) {
		mainRadio.check(radioId);
		onCheckedChanged(mainRadio, radioId);
	}

	public void JumpToActivity(int index) {
		switchTab(radioIds[index]);
	}
}
