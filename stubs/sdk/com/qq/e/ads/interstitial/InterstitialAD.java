// Stand-in for the Tencent GDT ad SDK's InterstitialAD: fetches and shows nothing;
// loadAD() reports an ad received (onADReceive), show() reports it shown (onADOpened, onADExposure).
package com.qq.e.ads.interstitial;

import android.app.Activity;

public class InterstitialAD
{
	private InterstitialADListener listener;

	/**
	 * The constructor ignores all three arguments, while the real SDK uses appId and posId to find
	 * the ad.
	 */
	public InterstitialAD(Activity activity, String appId, String posId)
	{
	}

	public void setADListener(InterstitialADListener listener)
	{
		this.listener = listener;
	}

	public void loadAD()
	{
		if (listener != null)
		{
			listener.onADReceive();
		}
	}

	public void show()
	{
		if (listener != null)
		{
			listener.onADOpened();
			listener.onADExposure();
		}
	}
}
