// Replacement for afinal's FinalHttp (not served by any registry): downloads a URL into a file on
// a background thread with the DefaultHttpClient that getHttpClient() returns (shutting down its
// connection manager aborts the download), reporting to the AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class FinalHttp {

	private final DefaultHttpClient httpClient = new DefaultHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Connect and read timeout in milliseconds. */
	public void configTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	}

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	/** Saves the body of a GET of url into target; calls onStart, onLoading..., then onSuccess(file) or onFailure. */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(new Runnable() {
					public void run() {
						callBack.onStart();
					}
				});
				final File file = new File(target);
				try {
					HttpResponse response = httpClient.execute(new HttpGet(url));
					int status = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					if (status < 200 || status >= 300 || entity == null) {
						throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
					}
					long total = entity.getContentLength();
					long current = 0;
					long lastReport = 0;
					InputStream in = entity.getContent();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							long now = SystemClock.uptimeMillis();
							if (total > 0 && now - lastReport >= 200) {
								lastReport = now;
								reportLoading(callBack, total, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					// The last report carries the real total (the bytes received when the length was unknown).
					reportLoading(callBack, total > 0 ? total : current, current);
					post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage() != null ? e.getMessage() : e.toString());
						}
					});
				}
			}
		}).start();
	}

	private void reportLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}
}
