package com.pp.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.pp.sdk.u.R;

public class SplashActivity extends Activity
{
	private boolean isNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		ImageView holder = (ImageView) findViewById(R.id.splash_holder);
		int type = WindPPUtil.getPkgType();
		if (type == 1)
		{
			holder.setImageResource(R.drawable.splash_mizhong);
		}
		else if (type == 2)
		{
			holder.setImageResource(R.drawable.splash_songbei);
		}
		else
		{
			holder.setImageResource(R.drawable.splash_touchtech);
		}

		findViewById(R.id.skip_view).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				next();
			}
		});

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				next();
			}
		}, 3000);
	}

	// 开屏结束：加载banner和插屏，关闭开屏
	private void next()
	{
		if (!isNext)
		{
			isNext = true;
			WindPPUtil.SplashInitBanner(this);
			finish();
		}
	}
}
