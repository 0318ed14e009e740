// Stand-in for the Tencent GDT ad SDK's ADSize: the banner sizes (only BANNER is used).
package com.qq.e.ads.banner;

public enum ADSize
{
	BANNER
}
