/*
 * Sends a URL-encoded form POST on its own thread, retrying up to a.c0 times, and passes the
 * result back to the Y instance it was built with. Each attempt uses a fresh HttpClient with C.F_2
 * as both timeouts. A 200 response stores its entity in a.cS and calls do__2(true), while running
 * out of attempts clears a.cS and calls do__2(false).
 */
package com.baidu.location;

import android.util.Log;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

class aa extends Thread {

	final Y a;

	aa(final Y y) {
		super();
		a = y;
	}

	@Override
	public void run() {
		HttpPost post = null;

		a.cR = G.for_();
		a.T();
		int tries = a.c0;

		Y.access$1100(a);
		for (; tries > 0; tries--) {
			try {
				post = new HttpPost(a.cR);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						a.cT, "utf-8");
				post.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				post.setHeader("Accept-Charset", "UTF-8;");
				post.setEntity(entity);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						"http.connection.timeout", C.F_2);
				client.getParams().setParameter("http.socket.timeout",
						C.F_2);
				HttpProtocolParams.setUseExpectContinue(
						client.getParams(), false);
				// every other attempt goes through the proxy on proxy-type connections
				if ((Y.R_2 == 1 || Y.R_2 == 4)
						&& (a.c0 - tries) % 2 == 0) {
					// With c0 = 3, the attempts are indexed 0, 1, 2, so the proxy is used on the
					// first and third attempts.
					HttpHost host = new HttpHost(Y.S, Y.T,
							"http");
					client.getParams().setParameter(
							"http.route.default-proxy", host);
				}

				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					a.cS = response.getEntity();
					a.do__2(true);
					break;
				}
				// A non-200 status releases the connection and moves on to the next attempt.
				post.abort();
			} catch (Exception e) {
				post.abort();
				Log.d("baidu_location_service",
						"NetworkCommunicationException!");
			}
		}

		// tries stays above zero only after a successful break, and if c0 is zero or less no
		// request is sent at all. Y.W_2 counts failed runs in a row and is reset by a success.
		if (tries <= 0) {
			Y.W_2++;
			a.cS = null;
			a.do__2(false);
		} else {
			Y.W_2 = 0;
		}

		a.a_3 = false;
	}
}
