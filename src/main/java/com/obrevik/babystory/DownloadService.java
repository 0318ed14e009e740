package com.obrevik.babystory;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obrevik.babystory.control.RequestPacket;
import com.obrevik.babystory.control.ResponseHandler;
import com.obrevik.babystory.control.TransServer;
import com.obrevik.babystory.model.Download;
import com.obrevik.babystory.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves favorite stories to the SD card, one at a time.
 * Listeners get Message.arg1: 3 the whole list (obj), 4 progress (obj: Download),
 * 5 one completed, 7 check the daily limit, 6 one cancelled, 8 one failed.
 */
public class DownloadService extends Service {
	/**
	 * Guarded by its own lock; sendMessage holds it while posting, so add and remove wait for a
	 * broadcast to finish.
	 */
	private static List<Handler> listeners = new ArrayList<Handler>();

	/**
	 * Keyed by url and kept in the order first added. Adding a url again replaces its entry but
	 * keeps its place.
	 */
	private Map<String, Download> downloadList = new LinkedHashMap<String, Download>();
	private ExecutorService executor;

	public static void addListener(Handler handler) {
		synchronized (listeners) {
			listeners.add(handler);
		}
	}

	public static void removeListener(Handler handler) {
		synchronized (listeners) {
			listeners.remove(handler);
		}
	}

	private static void sendMessage(int arg1, Object obj) {
		synchronized (listeners) {
			for (Handler handler : listeners) {
				Message msg = handler.obtainMessage();
				msg.arg1 = arg1;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A single worker thread runs downloads one at a time, in the order they were added.
		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public void onDestroy() {
		// Waiting downloads become cancelled, so the tasks left in the executor return at once. A
		// running one stops at its next slice.
		for (Download d : downloadList.values())
			cancel(d);
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if ("add".equals(action)) {
			final Download d = new Download();
			d.url = intent.getStringExtra("Url");
			d.saveAs = intent.getStringExtra("SaveAs");
			d.title = intent.getStringExtra("Title");
			downloadList.put(d.url, d);
			executor.execute(new Runnable() {
				@Override
				public void run() {
					download(d);
				}
			});
		} else if ("cancel".equals(action)) {
			cancel(downloadList.get(intent.getStringExtra("Url")));
		} else if ("cancelall".equals(action)) {
			for (Download d : downloadList.values())
				cancel(d);
		}
		// Every command sends the whole list, including a cancel of an unknown url.
		sendMessage(3, downloadList);
		// The service is not restarted with a pending list if the system kills it.
		return START_NOT_STICKY;
	}

	/**
	 * Marks a waiting or running download cancelled; a running one stops at its next slice.
	 */
	private void cancel(Download d) {
		if (d == null)
			return;
		synchronized (d) {
			if (d.status != Download.STATUS_WAIT && d.status != Download.STATUS_DOWNLOADING)
				return;
			d.status = Download.STATUS_CANCELED;
		}
		sendMessage(6, d);
	}

	/**
	 * Runs on the worker thread: saves the url to saveAs + ".tmp", renamed to saveAs when whole.
	 */
	private void download(Download d) {
		// A download cancelled while it waited in the queue is skipped here.
		synchronized (d) {
			if (d.status != Download.STATUS_WAIT)
				return;
			d.status = Download.STATUS_DOWNLOADING;
		}
		// Data goes to the ".tmp" file first, so saveAs only ever appears whole.
		File tmp = new File(d.saveAs + ".tmp");
		tmp.getParentFile().mkdirs();
		DownloadHandler handler = new DownloadHandler(d);
		try {
			handler.os = new FileOutputStream(tmp);
			new TransServer().Download(d.url, handler);
			handler.os.close();
		} catch (IOException e) {
			Utility.printStackTrace(e);
			// An I/O failure counts as not received, so it ends as a failure below.
			handler.received = false;
		}

		boolean completed;
		synchronized (d) {
			// No message here: cancel() already sent 6.
			if (d.status == Download.STATUS_CANCELED) {
				tmp.delete();
				return;
			}
			// received is set only by onReceive. A failed rename also counts as a failure.
			completed = handler.received && tmp.renameTo(new File(d.saveAs));
			if (!completed)
				tmp.delete();
			// A failure is also stored as cancelled, so it can be added again. Listeners get 8
			// instead of 6.
			d.status = completed ? Download.STATUS_COMPLETED : Download.STATUS_CANCELED;
		}
		if (completed) {
			// The list goes out before 5 and 7, so listeners see the new status before the limit
			// check.
			sendMessage(3, downloadList);
			sendMessage(5, d);
			sendMessage(7, d);
		} else {
			sendMessage(8, d);
		}
	}

	private class DownloadHandler extends ResponseHandler {
		private Download d;
		private FileOutputStream os;
		private boolean received = false;

		public DownloadHandler(Download d) {
			this.d = d;
		}

		@Override
		public void onArriveSlice(Object sender, int contentLength, int slices, int total, byte[] buffer, int buffSize) throws IOException {
			// The slice is written before progress is reported. total is the byte count so far.
			os.write(buffer, 0, buffSize);
			d.totalBytes = contentLength;
			d.downloadBytes = total;
			sendMessage(4, d);
			// Checked after each slice, so a cancel takes effect at most one slice late.
			synchronized (d) {
				if (d.status == Download.STATUS_CANCELED)
					Stop();
			}
		}

		@Override
		public void onReceive(Object sender, RequestPacket request, Object result) {
			received = true;
		}

		@Override
		public void onError(Object sender, RequestPacket request, Exception e) {
			// Only logged; received stays false, so the download ends as failed.
			Utility.printStackTrace(e);
		}
	}
}
