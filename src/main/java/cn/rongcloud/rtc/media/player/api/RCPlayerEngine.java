/*
 * Forwards each lifecycle call (prepare, start, pause, release, restore, switchPlaybackAddress) by
 * posting it to one worker HandlerThread, which also constructs the RCPlayer, so these calls run
 * one at a time in posting order. A second HandlerThread runs runnable_Quality, the TCP speed
 * poll. It is scheduled when prepare, restore or switchPlaybackAddress report completion, and
 * removed on release and before a switch. Caller listeners are wrapped so the poll is rescheduled
 * alongside forwarding. quitLooper stops both threads.
 */
package cn.rongcloud.rtc.media.player.api;

import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.plugin.player.IPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayerPrepareListener;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class RCPlayerEngine implements IPlayer {
	private static final String TAG = "RCPlayerEngine";
	/**
	 * Worker handler on which every RCPlayer lifecycle call runs.
	 */
	private Handler mHandler;
	/**
	 * Quality handler; only runnable_Quality is posted to it.
	 */
	private Handler mHandler_Q;

	private RCPlayer mPlayer;
	/**
	 * Consecutive slow-speed samples counted by runnable_Quality; reset to 0 on a fast sample or
	 * after the threshold is reached.
	 */
	private AtomicInteger mCount = null;
	/**
	 * Delay in milliseconds before the first sample and between samples.
	 */
	private int delayMillis = 1000;

	public RCPlayerEngine() {
		HandlerThread handlerThread_Worker = new HandlerThread("RCPlayerThread_Work");
		handlerThread_Worker.start();
		mHandler = new Handler(handlerThread_Worker.getLooper());
		// Posted first, so every later posted call finds mPlayer built; only getVersion, which
		// reads it on the caller's thread, can see null.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPlayer = new RCPlayer();
			}
		});

		mCount = new AtomicInteger(0);
		HandlerThread handlerThread_Quality = new HandlerThread("RCPlayerThread_Quality");
		handlerThread_Quality.start();
		mHandler_Q = new Handler(handlerThread_Quality.getLooper());

	}

	@Override
	public String getVersion() {
		// Returns "1.0.0" while the worker has not yet built mPlayer.
		if (mPlayer != null) {
			return mPlayer.getVersion();
		}
		return "1.0.0";
	}

	@Override
	public void pause() {
		if (mHandler == null) {
			ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.pause. handler is empty");
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayer != null) {
					mPlayer.pause();
				} else {
					ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.pause. player is " +
							"empty");
				}
			}
		});

	}

	@Override
	public void prepare(final String path, final RCRTCVideoView videoView, final int videoFps,
	                    final int startOnPrepared, final IPlayerPrepareListener listener) {

		if (mHandler == null) {
			ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.prepare. handler is " +
					"empty");
			// Without a handler the caller gets onError synchronously; otherwise results arrive on
			// the worker thread.
			if (listener != null) {
				listener.onError();
			}
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayer != null) {
					mPlayer.prepare(path, videoView, videoFps, startOnPrepared,
							new IPlayerPrepareListener() {
								@Override
								public void onCompletion() {
									if (null != mHandler_Q) {
										// Removing before posting keeps at most one pending poll
										// even if preparation completes repeatedly; the first
										// sample runs delayMillis later.
										mHandler_Q.removeCallbacks(runnable_Quality);
										mHandler_Q.postDelayed(runnable_Quality, delayMillis);
									}

									if (listener != null) {
										listener.onCompletion();
									}
								}

								@Override
								public void onError() {
									if (listener != null) {
										listener.onError();
									}
								}
							});
				} else {
					ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.prepare. player " +
							"is empty");
					if (listener != null) {
						listener.onError();
					}
				}

			}
		});
	}

	@Override
	public void quitLooper() {
		if (mHandler == null) {
			ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.release. handler is empty");
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Looper.quit drops messages still pending, so a release posted after quitLooper
				// never runs and must be posted before it.
				mHandler.getLooper().quit();

				mHandler_Q.getLooper().quit();
			}
		});

	}

	@Override
	public void release() {
		if (mHandler == null) {
			ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.release. handler is empty");
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != mHandler_Q) {
					// The pending poll is removed before the player is released, so no new sample
					// is scheduled against a player being dismantled.
					mHandler_Q.removeCallbacks(runnable_Quality);
				}
				if (mPlayer != null) {
					mPlayer.release();
				} else {
					ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.release. player " +
							"is empty");
				}

			}
		});

	}

	@Override
	public void restore(final String newPath, final IPlayerPrepareListener listener) {
		if (mHandler == null) {
			ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.restore. handler is empty");
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayer != null) {
					mPlayer.restore(newPath, new IPlayerPrepareListener() {
						@Override
						public void onCompletion() {
							if (listener != null) {
								listener.onCompletion();
							}

							// Here the caller is notified before the poll is rescheduled, the
							// reverse of prepare's order.
							if (null != mHandler_Q) {
								mHandler_Q.removeCallbacks(runnable_Quality);
								mHandler_Q.postDelayed(runnable_Quality, delayMillis);
							}
						}

						@Override
						public void onError() {
							if (listener != null) {
								listener.onError();
							}
						}
					});
				} else {
					ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.restore. player is empty");
				}


			}
		});


	}

	@Override
	public void start() {
		if (mHandler == null) {
			ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.start. handler is empty");
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayer != null) {
					mPlayer.start();
				} else {
					ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.start. player is empty");
				}

			}
		});

	}

	@Override
	public void switchPlaybackAddress(final String path, final int videoFps, final IPlayerPrepareListener listener) {
		if (mHandler == null) {
			if (listener != null) {
				listener.onError();
			}

			ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine.switchPlaybackAddress. " +
					"handler is empty");
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayer != null) {
					if (null != mHandler_Q) {
						// The poll is removed before the old player is dismantled; on completion
						// it is posted again without another removeCallbacks.
						mHandler_Q.removeCallbacks(runnable_Quality);
					}

					mPlayer.switchPlaybackAddress(path, videoFps, new IPlayerPrepareListener() {
						@Override
						public void onCompletion() {
							if (listener != null) {
								listener.onCompletion();
							}

							if (null != mHandler_Q) {
								mHandler_Q.postDelayed(runnable_Quality, delayMillis);
							}
						}

						@Override
						public void onError() {
							if (listener != null) {
								listener.onError();
							}

						}
					});
				} else {
					ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayerEngine" +
							".switchPlaybackAddress. player is empty");

					if (listener != null) {
						listener.onError();
					}
				}

			}
		});

	}

	// Polls the TCP speed; after 10 consecutive slow samples notifies the engine
	private Runnable runnable_Quality = new Runnable() {
		@Override
		public void run() {

			if (mPlayer != null) {
				long speed = mPlayer.getTcpSpeed();
				float formattedSpeed = PlayerModuleUtils.formatedSpeed(speed);
				// A result of -1 ends polling: the count is unchanged and nothing is rescheduled.
				// A null mPlayer ends it the same way.
				if (formattedSpeed != -1) {
					// Below 4 counts as slow and increments the count; 4 or more resets it to 0.
					if (formattedSpeed < 4) {

						if (mCount != null) {
							mCount.incrementAndGet();

							ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "tcpSpeed|count", formattedSpeed,
									mCount.get());
						}

					} else {
						if (mCount != null) {
							mCount.set(0);
						}

					}

					// Example: with delayMillis 1000 and ten slow samples in a row, the tenth run,
					// about 10 s after completion, sends message 5057 to RTCEngineImpl, resets the
					// count and does not reschedule; polling resumes only when a later prepare,
					// restore or switch posts it again.
					if (mCount != null && mCount.get() == 10) {
						RTCEngineImpl.getInstance().sendMessage(5057);

						if (mCount != null) {
							mCount.set(0);
						}
					} else {
						if (null != mHandler_Q) {
							mHandler_Q.postDelayed(this, delayMillis);
						}
					}
				}
			}
		}
	};


}
