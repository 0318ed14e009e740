// Stand-in for the ByteDance socialbase downloader's download info (c): holds what it is given,
// with the getters com.ss.android.a.a.c.e reads.
package com.ss.android.socialbase.downloader.g;

import com.ss.android.socialbase.downloader.e.a;

public class c
{
	private final long id;
	private final int status;
	private final long curBytes;
	private final long totalBytes;
	private final String url;
	private final a failure;
	private final boolean flag;

	public c(long id, int status, long curBytes, long totalBytes, String url, a failure, boolean flag)
	{
		this.id = id;
		this.status = status;
		this.curBytes = curBytes;
		this.totalBytes = totalBytes;
		this.url = url;
		this.failure = failure;
		this.flag = flag;
	}

	// id
	public long g()
	{
		return id;
	}

	// status
	public int q()
	{
		return status;
	}

	// bytes downloaded so far
	public long Z()
	{
		return curBytes;
	}

	// total bytes
	public long ab()
	{
		return totalBytes;
	}

	// url
	public String n()
	{
		return url;
	}

	// its failure, or null
	public a aW()
	{
		return failure;
	}

	// the flag e keeps as g
	public boolean x()
	{
		return flag;
	}
}
