package dop.xy.mr.v.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

	private static ImageLoader instance;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 显示图片：本地文件直接解码；网址在后台下载一次，存入缓存目录（文件名为网址的MD5）
	 *
	 * @param path
	 *            本地文件路径或 http(s) 网址
	 * @param imageView
	 * @param useCache
	 *            true: 已下载过的用缓存；false: 重新下载
	 */
	public void loadImage(final String path, final ImageView imageView, boolean useCache) {
		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			return;
		}
		// The same url always maps to the same file in the cache dir.
		final File file = new File(imageView.getContext().getCacheDir(), MD5.getMD5ofStr(path));
		// A cached file that fails to decode falls through to a fresh download.
		if (useCache && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		// Each call starts its own thread; two loads of one url both download.
		new Thread() {
			@Override
			public void run() {
				if (download(path, file)) {
					final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bitmap != null) {
						// The bitmap is decoded off the main thread, but set only on it.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				}
			}
		}.start();
	}

	private boolean download(String url, File file) {
		// The thread id keeps two threads that load the same url from writing one tmp file.
		File tmp = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			// An error status makes getInputStream throw, which lands in the catch and deletes
			// tmp.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			// Set to null so that finally does not close it a second time.
			out = null;
			// Deleted first because File.renameTo may not replace an existing file.
			file.delete();
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
