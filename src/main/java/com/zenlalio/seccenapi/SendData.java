/*
 * One-shot POST client. The map becomes JSON, HttpDataProcess packs it, and the bytes go to the
 * address given to setNetAddr. The reply is read in full and unpacked back to text. setNetAddr
 * must be called before SendDataByJson.
 */
package com.zenlalio.seccenapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

//向平台发送数据：Map-->Json-->数据包，POST到设定的地址，返回解包后的应答文本

public class SendData {
	private String netAddr = null;

	public SendData() {
	}

	/*设置平台地址*/
	public void setNetAddr(String url) {
		this.netAddr = url;
	}

	/**
	 * Posts the map as a packet and returns the reply text; HttpDataProcess.CRCERROE when the
	 * reply fails its CRC check, "" when it can't be unpacked.
	 */
	public String SendDataByJson(Map<String, String> map) throws IOException {
		byte[] packet = HttpDataProcess.sendDataPro(HttpDataProcess.MapToJson(map));
		HttpURLConnection conn = (HttpURLConnection) new URL(netAddr).openConnection();
		try {
			// 15 s to connect and 30 s per read; either timeout surfaces as an IOException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(packet);
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int num;
			// Reads to the end of the stream so the whole packet is present before unpacking.
			while ((num = in.read(buf)) != -1) {
				bos.write(buf, 0, num);
			}
			in.close();

			byte[] bData = HttpDataProcess.recvDataPro(bos.toByteArray());
			return (bData == null) ? "" : new String(bData, "utf-8");
		} finally {
			// Runs both on success and on any exception, releasing the connection.
			conn.disconnect();
		}
	}
}
