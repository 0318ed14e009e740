// Stand-in for the Tencent GDT ad SDK's BannerADListener: the banner callbacks WindPPUtil overrides.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public interface BannerADListener
{
	void onNoAD(AdError error);

	void onADReceiv();

	void onADOpenOverlay();

	void onADLeftApplication();

	void onADCloseOverlay();

	void onADClosed();

	void onADExposure();

	void onADClicked();
}
