// Stand-in for the Tencent GDT ad SDK's BannerView: fetches nothing and draws nothing;
// loadAD() only reports an ad received (onADReceiv) to its listener.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout
{
	private BannerADListener listener;

	/**
	 * size, appId and posId are ignored here.
	 */
	public BannerView(Activity activity, ADSize size, String appId, String posId)
	{
		super(activity);
	}

	// refreshes nothing: no ad is fetched
	public void setRefresh(int seconds)
	{
	}

	public void setADListener(BannerADListener listener)
	{
		this.listener = listener;
	}

	public void loadAD()
	{
		if (listener != null)
		{
			listener.onADReceiv();
		}
	}
}
