/*
 * Forwards each ResumeCallback call to the wrapped callback by posting a Message to a Handler, so
 * the wrapped callback runs on the Looper thread that built this bus rather than on the caller's
 * thread. Each method packs its arguments into the message, and MyHandler unpacks them by the what
 * code. If the wrapped callback is null, no Handler is created and every call is dropped.
 */
package com.valderia.announcement.download;

import android.os.Handler;
import android.os.Message;

public class ResumeCallbackBus implements ResumeCallback {
	private final int ON_RESULT = 0x00;
	private final int ADD_VIEW = 0x01;
	private final int ON_PROCESS = 0x02;
	private final int REMOVE_VIEW = 0x03;
	private final int SET_PROGRESS_STYLE = 0x04;
	ResumeCallback returnCallback;
	Handler handler;

	public ResumeCallbackBus(ResumeCallback callback) {
		returnCallback = callback;
		if (returnCallback != null) {
			// The no-argument Handler binds to the current thread's Looper, so this constructor
			// must run on a thread that has one.
			handler = new MyHandler();
		}
	}

	@Override
	public void onResult(int code) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(ON_RESULT, code));
		}
	}

	@Override
	public void addView(String info) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(ADD_VIEW, info));
		}
	}

	@Override
	public void onProcess(int currentProcess, int maxProcess) {
		if (handler != null) {
			// The progress pair travels in arg1 and arg2, so neither value is boxed into obj.
			handler.sendMessage(handler.obtainMessage(ON_PROCESS, currentProcess, maxProcess));
		}
	}

	@Override
	public void removeView() {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(REMOVE_VIEW));
		}
	}

	@Override
	public void setProgressStyle(int style) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(SET_PROGRESS_STYLE, style));
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (returnCallback == null) {
				return;
			}

			switch (msg.what) {
				case ON_RESULT:
					returnCallback.onResult((Integer) msg.obj);
					break;

				case ADD_VIEW:
					returnCallback.addView((String) msg.obj);
					break;

				case ON_PROCESS:
					returnCallback.onProcess(msg.arg1, msg.arg2);
					break;

				case REMOVE_VIEW:
					returnCallback.removeView();
					break;

				case SET_PROGRESS_STYLE:
					// obj holds the Integer boxed in setProgressStyle.
					returnCallback.setProgressStyle((int) msg.obj);
					break;

				default:
					break;
			}
		}
	}
}
