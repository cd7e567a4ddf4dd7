/*
 * Sends one HTTP request and keeps the response stream. request opens the connection and copies
 * the Protocol's headers. It writes the buffered body behind a length prefix and hands the
 * response stream to the Protocol's Content for reading. getInputStream returns the same stream
 * later.
 */
package com.dalrefen;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class HttpConn {
	InputStream is;
	
	public HttpConn() {
		
	}

	public void request(String url, String method, Protocol protocol)
			throws IOException {
		// Uppercased once so setRequestMethod gets the standard form.
		method = method.toUpperCase();
		
		// Step 1
		URL urlconn = new URL(url);
		// Step 2
		HttpURLConnection connection = (HttpURLConnection) urlconn
				.openConnection();
		connection.setRequestMethod(method);
		// Step 3

		if (method.equalsIgnoreCase("POST"))
			connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		// Step 4 设置请求头
		if(protocol != null)
		{
			// Protocol headers are applied after the defaults, so a Content-Type here replaces the
			// form type.
			HashMap<String,String> header = protocol.getHeader();
			if (header != null && header.size() > 0) {
				Iterator<String> itr = header.keySet().iterator();
				String key;
				String value;
				while (itr.hasNext()) {
					key = itr.next();
					value = header.get(key);
					connection.setRequestProperty(key, value);
				}
			}
			// Step 5 发送内容:Protocol
			connection.connect();
			OutputStream os = connection.getOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
			byte[] b = protocol.getContent().getBaos()
					.toByteArray();
			// Body framing is a 4-byte big-endian length followed by the bytes; for example, 10
			// bytes go out as 00 00 00 0A and then the 10 bytes.
			dos.writeInt(b.length);
			dos.write(b);
			System.out.println("write finished,ptname="
					+ protocol.getPtName()
					+ ",content.length=" + b.length);
		}
		// Step 6 读应答:Protocol
		is = connection.getInputStream();

		if(protocol != null)
		{
			// The Protocol reads the response through its Content after this returns; without a
			// Protocol the stream is only kept in the field.
			protocol.getContent().createDis(is);
			// available() is only an estimate of the bytes readable without blocking, logged for
			// tracing.
			AppLog.e("", is.available() + "," + protocol.getPtName());
		}
		else
		{
			AppLog.e("", is.available() + "");
		}
	}
	
	public InputStream getInputStream() {
		if (is != null) {
			try {
				// Tries to rewind to a mark; a stream without mark support throws, which is
				// ignored, and the stream is returned as is.
				is.reset();
			} catch (IOException e) {
				
			}
		}
		return is;
	}
}
