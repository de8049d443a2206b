/*
 * Turns media player callbacks into ReportUtil status records and numeric messages to
 * RTCEngineImpl. An error's code is mapped to an RTCErrorCode value, and the current connection
 * status then decides the next step. With no network, the player is paused. When connected,
 * message 5057 is sent at most twice before further errors are ignored, and the rendering-start
 * info events reset that budget. With any other status the error is ignored. Playback starts from
 * onPrepared only when setStartState(1) was called beforehand.
 */
package cn.rongcloud.rtc.media.player.api;

import android.util.Log;

import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.media.player.IMediaPlayer;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;

public class PlayerEventListener implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "PlayerEventListener";
    /**
     * A value of 1 makes the next onPrepared start playback, after which it is reset to 0. Any
     * other value leaves a prepared player idle.
     */
    private int startState = 0;
    private RCPlayer mPlayer = null;

    private IRongCoreListener.ConnectionStatusListener.ConnectionStatus mConnectionStatus = null;

    /**
     * Counts how many times onError has sent 5057 since the last rendering-start info. Info cases
     * 3 and 10002 reset it to 0.
     */
    private int reConnectCount = 0;

    public PlayerEventListener(RCPlayer mPlayer) {
        this.mPlayer = mPlayer;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // A code that matches neither case maps to -1, and -1 is still forwarded with message
            // 5039 unless the error is ignored.
            int playerErrorCode;
            switch (what) {
                case 100:
                    playerErrorCode = RTCErrorCode.CDN_ERROR_SERVER_DIED.getValue();
                    break;
                case -10000:
                    playerErrorCode = RTCErrorCode.CDN_INFO_VIDEO_INTERRUPT.getValue();
                    break;
                default:
                    playerErrorCode = -1;
            }
                // 判断当前网络是否断开
                mConnectionStatus = RongCoreClient.getInstance().getCurrentConnectionStatus();
                boolean needIgnore = false;
                boolean playerAvailable = mPlayer != null;
                // With no network, a present player is paused and 5039 is still sent with the
                // mapped code. If there is no player, the error is ignored.
                if(mConnectionStatus == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
                    if(playerAvailable) {
                        mPlayer.pause();
                    } else {
                        needIgnore = true;
                    }
                } else {
                   // Statuses other than CONNECTED and NETWORK_UNAVAILABLE ignore the error. When
                   // connected, the count goes 0→1 and 1→2, each time sending 5057 followed by
                   // 5039. Once the count reaches 2, every further error is ignored until a
                   // rendering-start info resets it.
                   if(mConnectionStatus != IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED){
                       needIgnore = true;
                   } else {
                       if(reConnectCount < 2){
                           reConnectCount += 1;
                           needIgnore = false;
                           RTCEngineImpl.getInstance().sendMessage(5057, new Object[0]);
                       } else {
                           needIgnore = true;
                       }
                   }
                }
                // The report is logged before the ignore decision takes effect, so ignored errors
                // still leave a record with the retry count.
                ReportUtil.libError
                        (ReportUtil.TAG.PLAYER_STATE,
                                "what|extra|IMCurrentConnectionStatus|playerAvailable|reConnectCount",
                                what,
                                extra,
                                mConnectionStatus,
                                playerAvailable,
                                reConnectCount);
                // Both paths return true, so the player always treats the error as handled.
                if(needIgnore)
                return true;
                RTCEngineImpl.getInstance().sendMessage(5039, playerErrorCode);
                return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Each case is labelled by its log text. Only cases 3 and 10002 reach the engine and
            // reset the retry count, and the method always returns false.
            switch (what) {
                case 3:
                    reConnectCount = 0;
                    ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|time", "video rendering start", System.currentTimeMillis());
                    RTCEngineImpl.getInstance().sendMessage(5041, what);
                    break;
                case 10006:
                    ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "find stream info");
                    break;
                case 10007:
                    ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "component open");
                    break;
                case 10002:
                    reConnectCount = 0;
                    ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|time", "audio rendering start", System.currentTimeMillis());
                    RTCEngineImpl.getInstance().sendMessage(5048, what);
                    break;
                case 701:
                    ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "info buffering start");
                    break;
                case 702:
                    ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "info buffering end");
                    break;
                case 10004:
                    ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "video decoded start");
                    break;
                case 10003:
                    ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "audio decoded start");
                    break;
                case 10001:
                    Log.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);

                    ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "oration|desc", extra, "video rotation changed");
                    break;
                case 703:
                    Log.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case 800:
                    Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case 801:
                    Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case 802:
                    Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case 901:
                    Log.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case 902:
                    Log.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case 700:
                    Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
            }
            return false;
    }

    /**
     * 播放器准备完成
     *
     * @param iMediaPlayer
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
            // The status is logged on every prepare, including when startState is 0 and the player
            // is left unstarted.
            ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "startState|desc|time", startState, "onPrepared", System.currentTimeMillis());
            if (startState == 1) {
                iMediaPlayer.start();
                setStartState(0);
            }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            // The engine receives the dimensions read back from the player, while the report logs
            // the callback's own arguments.
            int videoWidth = iMediaPlayer.getVideoWidth();
            int videoHeight = iMediaPlayer.getVideoHeight();
            int videoSarNum = iMediaPlayer.getVideoSarNum();
            int videoSarDen = iMediaPlayer.getVideoSarDen();
            ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|width|height|sar_num|sar_den", "onVideoSizeChanged", width, height, sarNum, sarDen);
            RTCEngineImpl.getInstance().sendMessage(5042, videoWidth, videoHeight, videoSarNum, videoSarDen);
    }

    /**
     * Setting 1 arms an automatic start on the next onPrepared. onPrepared clears it after
     * starting, so each arming covers only one prepare.
     */
    public void setStartState(int state) {
        this.startState = state;
    }
}
