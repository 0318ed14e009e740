// Stand-in for the ByteDance socialbase downloader's failure (e.a): a download error with an int code.
package com.ss.android.socialbase.downloader.e;

public class a extends Exception
{
	private final int code;

	public a(int code, String message)
	{
		super(message);
		this.code = code;
	}

	// the error code
	public int a()
	{
		return code;
	}
}
