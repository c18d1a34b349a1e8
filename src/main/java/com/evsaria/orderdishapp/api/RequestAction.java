/*
 * Runs one TaskInfo request off the UI thread. It reports the start, posts the parameters through
 * GetData on a new thread, and parses the body as JSON. The result then goes back to the main
 * looper, where exactly one of Response or onClientError is called.
 */
package com.evsaria.orderdishapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evsaria.orderdishapp.bean.TaskInfo;
import com.evsaria.orderdishapp.internet.GetData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行一个 TaskInfo：在UI线程 onStart，后台线程按 GetData 的签名提交参数，
 * 再回到UI线程交给 Response，没有应答或应答不是JSON时交给 onClientError
 */
public class RequestAction {

	public interface IJSONtoObjectUtil {
		void onStart();

		void onClientError();

		void Response(JSONObject jsonobj);
	}

	private Context context;
	/**
	 * Bound to the main looper, so the callbacks run on the UI thread whichever thread calls
	 * Request.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public RequestAction(Context context) {
		this.context = context;
	}

	public void Request(final TaskInfo taskinfo, final IJSONtoObjectUtil jou) {
		// Runs on the caller's thread before the worker starts, so it always comes before either
		// result callback.
		jou.onStart();
		new Thread() {
			public void run() {
				String body = new GetData(context).post(taskinfo.getRequestAction(), taskinfo.getParams());
				JSONObject json = null;
				try {
					// A body that is not valid JSON leaves json null, which the main-thread
					// callback below treats as a client error.
					json = new JSONObject(body);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Copied into a final local so the Runnable can read the value computed in the try
				// block.
				final JSONObject answer = json;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (answer == null) {
							jou.onClientError();
						} else {
							jou.Response(answer);
						}
					}
				});
			}
		}.start();
	}
}
