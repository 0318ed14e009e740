package dop.xy.mr.v.x;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetWorkUtils {

	/**
	 * 判断网络状态
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * POST 访问网址，并将返回的数据通过 Handler 发送
	 */
	public static void doPost(final String reUrl, final JSONObject jsonObject,
			final Handler handler, final int msgWhat, final String token) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		StringBuilder result = new StringBuilder();
		try {
			URL url = new URL(reUrl);// 根据地址创建URL对象（网络访问的url）
			conn = (HttpURLConnection) url.openConnection();// 根据URL对象打开链接
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Length",
					String.valueOf(jsonObject.toString().getBytes().length));
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("token", token);
			Log.e("-----", jsonObject.toString());
			conn.connect();
			out = conn.getOutputStream();// 从连接中取得输出流
			out.write(jsonObject.toString().getBytes());
			// 通过获得输入流得到URL的IO流
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));// 通过获得输入流得到URL的IO流
			String line = null;
			while ((line = in.readLine()) != null) {// 循环读取流中的每一行
				result.append(line);
			}
			if (handler != null) {
				Message msg = new Message();
				msg.what = msgWhat;
				msg.obj = result.toString();
				Log.e("---ffff--", result.toString());
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.e("---eee--", e.toString());
			e.printStackTrace();
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(msgWhat, ""));
			}
		} finally {
			if (out != null) {// 将OutputStream关闭
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * GET 访问网址，并将返回的数据通过 Handler 发送
	 */
	public static void doGet(final String urlString, final Handler handler,
			final int msgWhat) {
		BufferedReader in = null;
		StringBuilder result = new StringBuilder();
		try {
			URL url = new URL(urlString);// 根据地址创建URL对象（网络访问的url）
			HttpURLConnection con = (HttpURLConnection) url.openConnection();// 根据URL对象打开链接
			con.setReadTimeout(5000);
			con.setConnectTimeout(5000);
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestMethod("GET");// 设置请求的方式
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {// 判断请求是否成功
				// 通过获得输入流得到URL的IO流
				in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));// 通过获得输入流得到URL的IO流
				String line = null;
				while ((line = in.readLine()) != null) {// 循环读取流中的每一行
					result.append(line);
				}
			}
			if (handler != null) {
				Message msg = new Message();
				msg.obj = result.toString();
				msg.what = msgWhat;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(msgWhat, ""));
			}
		} finally {
			if (in != null) {// 将InputStream关闭
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 带 token 的 GET 访问网址，并将返回的数据通过 Handler 发送
	 */
	public static void doGet(final String urlString, final Handler handler,
			final int msgWhat,String token) {
		BufferedReader in = null;
		StringBuilder result = new StringBuilder();
		try {
			URL url = new URL(urlString);// 根据地址创建URL对象（网络访问的url）
			HttpURLConnection con = (HttpURLConnection) url.openConnection();// 根据URL对象打开链接
			con.setReadTimeout(5000);
			con.setConnectTimeout(5000);
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestMethod("GET");// 设置请求的方式
			con.setRequestProperty("token", token);
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {// 判断请求是否成功
				// 通过获得输入流得到URL的IO流
				in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));// 通过获得输入流得到URL的IO流
				String line = null;
				while ((line = in.readLine()) != null) {// 循环读取流中的每一行
					result.append(line);
				}
			}
			if (handler != null) {
				Message msg = new Message();
				msg.obj = result.toString();
				msg.what = msgWhat;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(msgWhat, ""));
			}
		} finally {
			if (in != null) {// 将InputStream关闭
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * GET 访问网址，返回响应内容，出错时返回 null
	 */
	public static String doGet(final String urlStr) {
		BufferedReader in = null;
		StringBuilder result = new StringBuilder();
		try {
			URL url = new URL(urlStr);// 根据地址创建URL对象（网络访问的url）
			HttpURLConnection con = (HttpURLConnection) url.openConnection();// 根据URL对象打开链接
			con.setReadTimeout(5000);
			con.setConnectTimeout(5000);
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestMethod("GET");// 设置请求的方式
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {// 判断请求是否成功
				// 通过获得输入流得到URL的IO流
				in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));// 通过获得输入流得到URL的IO流
				String line = null;
				while ((line = in.readLine()) != null) {// 循环读取流中的每一行
					result.append(line);
				}
			}
			return result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {// 将InputStream关闭
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
