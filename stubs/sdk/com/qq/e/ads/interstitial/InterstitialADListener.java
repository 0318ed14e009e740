// Stand-in for the Tencent GDT ad SDK's InterstitialADListener: the interstitial callbacks WindPPUtil overrides.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public interface InterstitialADListener
{
	void onNoAD(AdError error);

	void onADReceive();

	void onADOpened();

	void onADExposure();

	void onADClicked();

	void onADLeftApplication();

	void onADClosed();
}
