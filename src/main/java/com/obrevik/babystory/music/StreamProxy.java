package com.obrevik.babystory.music;

import android.net.Uri;

import com.obrevik.babystory.util.FileUtils;
import com.obrevik.babystory.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * The offline cache: a small HTTP server on 127.0.0.1. The player asks it for
 * http://127.0.0.1:PORT/?url=ENCODED_URL; it fetches the media file, passes the
 * bytes on to the player and keeps them as Utility.APP_DIR + file name.
 */
public class StreamProxy implements Runnable {
	private int port;
	private ServerSocket server;

	public StreamProxy(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public String getProxyUrl(String url) {
		return "http://127.0.0.1:" + port + "/?url=" + Uri.encode(url);
	}

	public void start() throws IOException {
		server = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
		port = server.getLocalPort();
		Thread thread = new Thread(this, "StreamProxy");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			Utility.printStackTrace(e);
		}
	}

	public void run() {
		ServerSocket socket = server;
		while (true) {
			final Socket client;
			try {
				client = socket.accept();
			} catch (IOException e) {
				return; // stopped
			}
			Thread thread = new Thread() {
				public void run() {
					process(client);
				}
			};
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void process(Socket client) {
		HttpURLConnection conn = null;
		File temp = null;
		try {
			// "GET /?url=... HTTP/1.1", then the headers up to an empty line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			String line = reader.readLine();
			String header;
			while ((header = reader.readLine()) != null && header.length() > 0) {
			}
			if (line == null || line.indexOf("url=") < 0)
				return;
			String path = line.split(" ")[1];
			String url = Uri.decode(path.substring(path.indexOf("url=") + 4));

			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			int length = conn.getContentLength();
			String type = conn.getContentType();
			OutputStream out = client.getOutputStream();
			header = "HTTP/1.1 200 OK\r\nContent-Type: " + (type == null ? "audio/mpeg" : type) + "\r\n";
			if (length >= 0)
				header += "Content-Length: " + length + "\r\n";
			out.write((header + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));

			File dir = new File(Utility.APP_DIR);
			dir.mkdirs();
			temp = File.createTempFile("proxy", ".tmp", dir);
			FileOutputStream file = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int count, total = 0;
			try {
				while ((count = in.read(buffer)) != -1) {
					file.write(buffer, 0, count);
					out.write(buffer, 0, count);
					total += count;
				}
				out.flush();
			} finally {
				file.close();
			}
			if (length < 0 || total == length)
				temp.renameTo(new File(dir, FileUtils.getFileName(url)));
		} catch (IOException e) {
			Utility.printStackTrace(e);
		} finally {
			if (temp != null)
				temp.delete();
			if (conn != null)
				conn.disconnect();
			try {
				client.close();
			} catch (IOException e) {
				Utility.printStackTrace(e);
			}
		}
	}
}
