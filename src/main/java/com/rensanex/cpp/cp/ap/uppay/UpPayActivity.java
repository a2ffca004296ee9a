/*
 * Shows the payment layout, then on a background thread fetches a fixed order URL (passed first
 * through Configuration.resolve) and only logs the response body. download opens an HTTP
 * connection and reads the whole response into one string; on any exception it prints the stack
 * trace and returns whatever was read so far, which may be empty.
 */
package com.rensanex.cpp.cp.ap.uppay;

import android.app.Activity;
import android.os.Bundle;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpPayActivity extends Activity  {

	String tn = null;
	InputStream is;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uppay);
		// The request runs on a separate thread because Android rejects network calls on the main
		// thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String url = Configuration.resolve("http://api.service.example:8080/mp/cgitransit!addBook.action?transit.userId=124856&transit.tranId=-1"
						+ "&transit.subject=%E9%87%91%E5%B8%81&transit.totalFee=100"
						+ "&transit.price=5&transit.quantity=20&transit.updatetime=2014-11-28+14%3A11%3A15&sss=SIGNATURE_PLACEHOLDER");
				
				String rs = download(url);
				Logger.d("gettn==========================" + rs);
			}
		}).start();
	}

	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {

			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			// readLine drops line terminators, so lines are joined with no separator: a body of
			// "a\nb" becomes "ab".
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
