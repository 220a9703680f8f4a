/*
 * Counts whole seconds on a background java.util.Timer and passes each tick and the end event to
 * listeners through a Handler. That Handler is built in the constructor, so listeners run on the
 * constructing thread's looper rather than on the timer thread. start resets the count and
 * replaces any running timer. The task posts the current count, then increments it, until
 * finishSeconds is reached; it then cancels itself and posts a finish message. With the default
 * NEVER_STOP it ticks until stop is called.
 */
package com.obmevio.android;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("WeakerAccess")
public class SimpleTimer {

	public interface OnTickListener {
		void onTick(long elapsedSeconds);
	}

	public interface OnEndListener {
		void onEnd();
	}

	private static final int TIMER_TICK = 0;
	private static final int TIMER_FINISH = 1;
	/**
	 * Sentinel meaning no end; any other value ends the run, and 0 ends it on the first run with
	 * no tick at all.
	 */
	private static final int NEVER_STOP = -1;

	private Handler handler;
	private OnEndListener onEndListener;
	private OnTickListener onTickListener;

	private Timer timer;
	private long finishSeconds;
	private long elapsedSeconds;

	/**
	 * Static so it holds only the explicit SimpleTimer reference; it routes each message type to
	 * the matching private callback.
	 */
	private static class InnerHandler extends Handler {
		private SimpleTimer callback;

		InnerHandler(SimpleTimer callback) {
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TIMER_TICK:
					// obj is the boxed Long that start's task stores before sending.
					callback.onTick((Long) msg.obj);
					break;
				case TIMER_FINISH:
					callback.onEnd();
					break;
				default:
					break;
			}
		}
	}

	private void onEnd() {
		if (onEndListener != null) {
			onEndListener.onEnd();
		}
	}

	private void onTick(long elapsedSeconds) {
		if (onTickListener != null) {
			onTickListener.onTick(elapsedSeconds);
		}
	}

	public SimpleTimer() {
		this(NEVER_STOP);
	}

	public SimpleTimer(long finishSeconds) {
		this.finishSeconds = finishSeconds;
		handler = new InnerHandler(this);
	}

	public void setFinishSeconds(long finishSeconds) {
		this.finishSeconds = finishSeconds;
	}

	public void setOnEndListener(OnEndListener onEndListener) {
		this.onEndListener = onEndListener;
	}

	public void setOnTickListener(OnTickListener onTickListener) {
		this.onTickListener = onTickListener;
	}

	public void start() {
		// Cancelling first keeps a restart from leaving two tasks counting the same field.
		stop();
		elapsedSeconds = 0;
		timer = new Timer();
		// The first run happens at once, then every 1000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// With finishSeconds 3, ticks 0, 1 and 2 arrive, then the end message.
				if (finishSeconds != NEVER_STOP && elapsedSeconds >= finishSeconds) {
					stop();
					handler.sendEmptyMessage(TIMER_FINISH);
					return;
				}
				Message message = handler.obtainMessage();
				message.what = TIMER_TICK;
				message.obj = elapsedSeconds;
				handler.sendMessage(message);
				// Incrementing after sending makes the first tick report 0.
				++elapsedSeconds;
			}
		}, 0, 1000);
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
