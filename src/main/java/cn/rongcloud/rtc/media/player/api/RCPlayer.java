/*
 * Wraps one RCMediaPlayer and drives its lifecycle. prepare_internal dismantles any existing
 * player, then builds a new one with fixed native options, binds it to the view's surface through
 * a HolderCallBack and starts asynchronous preparation, with PlayerEventListener receiving its
 * callbacks. release_internal and switchPlaybackAddress_internal undo that wiring: they detach the
 * surface callback, clear the listeners, then stop, reset and release the player. mPath and mFPS
 * keep the last prepared source so restore can rebuild playback after pause, which releases the
 * player, while release also clears them. Lifecycle calls report status and elapsed time through
 * ReportUtil.
 */
package cn.rongcloud.rtc.media.player.api;

import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.media.player.RCMediaPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayerPrepareListener;
import cn.rongcloud.rtc.utils.ReportUtil;

public class RCPlayer implements IPlayer {
	private static final String TAG = RCPlayer.class.getSimpleName();

	/**
	 * Null whenever no player exists; both teardown paths set it back to null, so readers such as
	 * _start, pause and getTcpSpeed check it first.
	 */
	private RCMediaPlayer mMediaPlayer;

	/**
	 * Last source given to prepare_internal; pause keeps it for restore, release resets it to
	 * empty.
	 */
	private String mPath = "";
	private int mFPS = 0; // store last set
	/**
	 * Kept after teardown, so restore and switchPlaybackAddress attach the new player to the same
	 * view.
	 */
	private RCRTCVideoView mVideoView;

	private PlayerEventListener mPlayerEventListener;
	private HolderCallBack mHolderCallBack;

	public RCPlayer() {
		ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayer init");
	}

	/**
	 * Native start failures are logged and reported instead of thrown, so the worker thread
	 * calling this keeps running.
	 */
	private void _start() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.start();
				ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "_start");
			} catch (Exception e) {
				e.printStackTrace();
				ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "player _start error : " +
						e.getMessage());
			}
		}
	}

	/**
	 * The old HolderCallBack holds the old player, so it is detached from the view before that
	 * player is released and a new one is built.
	 */
	private void prepare_internal(String path, RCRTCVideoView videoView, int videoFps,
								  int startOnPrepared, IPlayerPrepareListener listener) {
		try {
			if (null != mMediaPlayer) {
				if (mVideoView != null) {
					mVideoView.getHolder().removeCallback(mHolderCallBack);
				}
				if (mHolderCallBack != null) {
					mHolderCallBack.release();
					mHolderCallBack = null;
				}
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			// native_profileEnd is called by the teardown methods after this profileBegin.
			RCMediaPlayer.loadLibrariesOnce(null);
			RCMediaPlayer.native_profileBegin("lib_RongRTC_player.so");
			mFPS = videoFps;

			mMediaPlayer = new RCMediaPlayer();
			PlayerModuleUtils.init(mMediaPlayer);

			// Native log threshold
			RCMediaPlayer.native_setLogLevel(PlayerModuleUtils.getPlayerLogLevel().getCode());

			// Whether to start playing as soon as preparation completes,
			// 0: wait for start(), 1: play immediately after preparation
			mMediaPlayer.setOption(4, "start-on-prepared", startOnPrepared);

			// Hardware decoding switch, 1 open, 0 close
			mMediaPlayer.setOption(4, "mediacodec", 0);
			// Maximum frame rate
			mMediaPlayer.setOption(1, "max-fps", videoFps);
			// Disable HTTP range support detection
			mMediaPlayer.setOption(1, "http-detect-range-support", 0);
			// Skip loop filter, 0 (default) keeps it, 48 skips it
			mMediaPlayer.setOption(2, "skip_loop_filter", 48);
			// Number of frames allowed to drop when video falls behind
			mMediaPlayer.setOption(4, "framedrop", 5);
			// Loop playback
			mMediaPlayer.setLooping(true);
			// Maximum buffer size
			mMediaPlayer.setOption(1, "max-buffer-size", 1024 * 1024);
			// Disable packet buffering
			mMediaPlayer.setOption(4, "packet-buffering", 0);
			// Number of frames buffered before playback
			mMediaPlayer.setOption(4, "min-frames", 50000);

			// With a null videoView no surface is set and no HolderCallBack is created; otherwise
			// the holder callback receives later surface lifecycle events.
			mVideoView = videoView;
			if (mVideoView != null) {
				mHolderCallBack = new HolderCallBack(mMediaPlayer);

				mVideoView.getHolder().addCallback(mHolderCallBack);
				Surface surface = mVideoView.getHolder().getSurface();
				Log.d(TAG, "setVideoView : " + surface);

				mMediaPlayer.setSurface(surface);
			}

			mPath = path;
			mMediaPlayer.setDataSource(mPath);

			// Four core callbacks
			mPlayerEventListener = new PlayerEventListener(this);
			// The listener is given this RCPlayer; start() later marks its start state.
			mMediaPlayer.setOnErrorListener(mPlayerEventListener);
			mMediaPlayer.setOnPreparedListener(mPlayerEventListener);
			mMediaPlayer.setOnInfoListener(mPlayerEventListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mPlayerEventListener);

			// Returns at once; preparation completes later and is reported to PlayerEventListener.
			mMediaPlayer.prepareAsync();
			ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|time", "prepareAsync()",
					System.currentTimeMillis());

			// onCompletion here only means prepareAsync was issued without an exception, not that
			// the media is prepared; RCPlayerEngine starts its speed polling on this signal.
			if (listener != null) {
				listener.onCompletion();
			}

		} catch (Exception e) {
			// Any setup failure, including native library loading, becomes onError; mMediaPlayer
			// may already point at the new, partly configured player.
			e.printStackTrace();
			ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "player module init error : " + e);
			if (listener != null) {
				listener.onError();
			}
		}
	}

	/**
	 * Listeners are cleared before stop and release so late native callbacks do not reach
	 * PlayerEventListener; mPath and mFPS are left untouched here.
	 */
	private void release_internal() {
		if (mVideoView != null) {
			mVideoView.getHolder().removeCallback(mHolderCallBack);
			mVideoView.release();
		}
		if (mHolderCallBack != null) {
			mHolderCallBack.release();
			mHolderCallBack = null;
		}

		try {
			if (null != mMediaPlayer) {

				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.setOnPreparedListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.setOnVideoSizeChangedListener(null);

				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();

				RCMediaPlayer.native_profileEnd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each full teardown resets the log level to LOG_ERROR, so a caller wanting more detail
		// must set it again before the next prepare.
		PlayerModuleUtils.setPlayerLogLevel(PlayerModuleUtils.PlayerLogLevel.LOG_ERROR);
		mMediaPlayer = null;
		PlayerModuleUtils.init(null);

		mPlayerEventListener = null;
	}

	/**
	 * Same teardown as release_internal except the view is not released and the log level is kept,
	 * so the following prepare_internal can reuse the surface.
	 */
	private void switchPlaybackAddress_internal(String path, int videoFps) {
		if (mVideoView != null) {
			mVideoView.getHolder().removeCallback(mHolderCallBack);
		}
		if (mHolderCallBack != null) {
			mHolderCallBack.release();
			mHolderCallBack = null;
		}

		try {
			if (null != mMediaPlayer) {

				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.setOnPreparedListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.setOnVideoSizeChangedListener(null);

				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();

				RCMediaPlayer.native_profileEnd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mMediaPlayer = null;
		PlayerModuleUtils.init(null);

		mPlayerEventListener = null;
	}

	public void quitLooper() {

	}

	public String getVersion() {
		return "5.1.14";
	}

	/**
	 * -1 means no player exists.
	 */
	public long getTcpSpeed() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getTcpSpeed();
		}
		return -1;
	}

	/**
	 * Pausing releases the native player completely; unlike release it keeps mPath and mFPS, so
	 * restore can rebuild playback from them.
	 */
	@Override
	public void pause() {
		if (mMediaPlayer != null) {
			try {
				long pauseStart = System.currentTimeMillis();
				release_internal();
				long pauseSpend = System.currentTimeMillis() - pauseStart;
				ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|pauseTime", "pause", pauseSpend);
			} catch (Exception e) {
				e.printStackTrace();
				ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "player pause error : " +
						e.getMessage());
			}
		}

	}

	@Override
	public void prepare(String path, RCRTCVideoView videoView, int videoFps,
						int startOnPrepared, IPlayerPrepareListener listener) {

		// The measured time covers only the synchronous setup up to prepareAsync, not the
		// asynchronous preparation.
		long prepareStart = System.currentTimeMillis();
		// Log level is set before prepareAsync()
		prepare_internal(path, videoView, videoFps, startOnPrepared, listener);
		long prepareSpend = System.currentTimeMillis() - prepareStart;
		ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "path|videoFps|logLevel|prepareTime", path, videoFps, PlayerModuleUtils.getPlayerLogLevel().getCode(), prepareSpend);
	}

	@Override
	public void release() {
		long releaseStart = System.currentTimeMillis();
		release_internal();
		mPath = "";
		mFPS = 0;
		long releaseSpend = System.currentTimeMillis() - releaseStart;
		ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|releaseTime", "release", releaseSpend);

	}

	@Override
	public void restore(String newPath, IPlayerPrepareListener listener) {
		ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|path|fps|newPath", "restore",
				mPath, mFPS, newPath);
		// An empty newPath falls back to mPath; any non-empty newPath is used as given. Example:
		// mPath "a" with newPath "" plays "a", with newPath "b" plays "b". Playback starts as soon
		// as it is prepared, using the saved view and mFPS.
		if (TextUtils.isEmpty(newPath)) {
			newPath = mPath;
		} else {
			if (TextUtils.isEmpty(mPath)) {
				newPath = newPath;
			} else if (!TextUtils.equals(mPath, newPath)) {
				newPath = newPath;
			} else {
				newPath = mPath;
			}
		}
		prepare_internal(newPath, mVideoView, mFPS, 1, listener);
	}

	public void start() {
		// After pause or release the listener is null, so only _start is attempted, and it does
		// nothing without a player.
		if (mPlayerEventListener != null) {
			mPlayerEventListener.setStartState(1);
		}

		_start();
	}

	@Override
	public void switchPlaybackAddress(String path, int videoFps, IPlayerPrepareListener listener) {
		ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "switchPlaybackAddress. " +
				"mMediaPlayer : " + (mMediaPlayer != null));
		// The old player is dismantled without releasing the view, then a new one is prepared that
		// plays as soon as it is ready.
		switchPlaybackAddress_internal(path, videoFps);
		prepare_internal(path, mVideoView, videoFps, 1, listener);
	}


}
