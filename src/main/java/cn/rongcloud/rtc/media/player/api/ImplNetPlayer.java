/*
 * Runs a media player on one single-thread executor, so every call against the player field
 * happens on that worker thread. Play, pause, resume, seek, setVolume and stop queue a Runnable
 * and return at once. The two getters, stopSync and releaseSync queue a FutureTask and block the
 * caller for a bounded time. The player is created lazily by play. Its prepared, error and
 * completion callbacks post back onto the same executor, so listener calls stay in order with the
 * queued commands. Once a source is prepared, the instance registers itself with AudioTrackProxy
 * under TAG and forwards each PCM buffer to the listener.
 */
package cn.rongcloud.rtc.media.player.api;

import cn.rongcloud.rtc.media.player.IMediaPlayer;
import cn.rongcloud.rtc.media.player.RCMediaPlayer;
import cn.rongcloud.rtc.media.player.custom.AudioTrackProxy;
import cn.rongcloud.rtc.plugin.player.INetPlayer;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class ImplNetPlayer implements INetPlayer, AudioTrackProxy.IPcmListener {
    /**
     * Created lazily inside play and set back to null by releaseSync. It is read and written only
     * inside tasks run by mPlayerThreadExecutor, which is why none of these accesses are
     * synchronized.
     */
    private RCMediaPlayer mUrlMediaPlayer;
    /**
     * A single worker means tasks run one at a time, in the order they were queued. A command
     * issued right after play therefore sees the player only after play's setup task has finished.
     */
    public ExecutorService mPlayerThreadExecutor = Executors.newSingleThreadExecutor();
    public INetPlayer.INetPlayerListener mINetPlayerListener;
    /**
     * Milliseconds that getCurrentPosition and getDuration wait for their task before giving up
     * and returning -1.
     */
    public static final int waitTime = 3000;
    /**
     * Milliseconds that stopSync and releaseSync block the caller. After a timeout the caller
     * returns, but the queued task still runs whenever the worker reaches it.
     */
    public static final int stopWaitTime = 6000;
    public Object waitOb = new Object();

    @Override
    public long getCurrentPosition() {
        // Returns null when no player exists yet. Null, a timeout, an execution failure and an
        // interrupt all collapse into -1, so -1 only means "no value was available".
        FutureTask<Long> task = new FutureTask<>(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                if (mUrlMediaPlayer != null) {
                    return mUrlMediaPlayer.getCurrentPosition();
                }
                return null;
            }
        });
        // The task queues behind any pending work. A getter issued while a long play setup is
        // still running can therefore time out and return -1.
        mPlayerThreadExecutor.submit(task);
        try {
            Long res = null;
            try {
                // On a timeout, res stays null and execution falls through to the -1 branch below.
                res = task.get(waitTime, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            if (res == null) {
                return -1;
            } else {
                return res;
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public long getDuration() {
        // Uses the same queue-and-wait scheme as getCurrentPosition, with the same -1 result for a
        // missing player, a timeout or a failure.
        FutureTask<Long> task = new FutureTask<>(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                if (mUrlMediaPlayer != null) {
                    return mUrlMediaPlayer.getDuration();
                }
                return null;
            }
        });
        mPlayerThreadExecutor.submit(task);
        try {
            Long res = null;
            try {
                res = task.get(waitTime, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            if (res == null) {
                return -1;
            } else {
                return res;
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Key used for every AudioTrackProxy add and remove in this class. It is the class's simple
     * name, so every instance of this class uses the same key.
     */
    private static final String TAG = ImplNetPlayer.class.getSimpleName();
    @Override
    public void onWrite(byte[] byteBuf, int offsetInBytes, int sizeInBytes, int sampleRate, int channel, int audioFormat) {
        if (mINetPlayerListener != null) {
            mINetPlayerListener.onPcm(byteBuf, offsetInBytes, sizeInBytes, sampleRate, channel, audioFormat);
        }
    }

    /**
     * Does nothing if play has never created a player. A failure inside the player is reported as
     * onError(-999), the code this class uses for its own caught exceptions.
     */
    public void pause() {
        ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPAUSE, "task", "pause outthread");
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mUrlMediaPlayer != null) {
                    try {
                        ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPAUSE, "task", "pause inthread");
                        mUrlMediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mINetPlayerListener.onError(-999);
                    }
                }
            }
        });
    }

    /**
     * Reuses the existing player. It stops the player if it is playing, resets it, enables PCM
     * callbacks and unregisters the PCM listener, so no buffers reach the listener until the new
     * source is prepared. Preparation is asynchronous, and playback begins in the onPrepared task.
     */
    public void play(final INetPlayer.Builder builder) {
        ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task|url|count", "play outthread", builder.getUrl(), builder.getPlayCount());
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Captured when the task starts, so the onPrepared and onError reports can log the
                // elapsed milliseconds since setup began.
                final long startTime = System.currentTimeMillis();
                if (mUrlMediaPlayer == null) {
                    ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task", "new player inthread");
                    mUrlMediaPlayer = new RCMediaPlayer();
                }
                // A counter created fresh for each play call and captured by the completion
                // callback, so an earlier play's count cannot leak into a new one. A value of -1
                // selects endless looping.
                final AtomicInteger loopCount = new AtomicInteger(builder.getPlayCount());
                if (mUrlMediaPlayer.isPlaying()) {
                    mUrlMediaPlayer.stop();
                }
                ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task", "reset inthread");
                // Clears the previous source before the new data source is set on the reused
                // player.
                mUrlMediaPlayer.reset();
                mUrlMediaPlayer.setPcmCallBackFlag(true);
                ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task", "removeListener inthread");
                AudioTrackProxy.removeListener(TAG);
                try {
                    mUrlMediaPlayer.setDataSource(builder.getUrl());
                    mUrlMediaPlayer.setSurface(builder.getSurface());
                    // The builder's volume is passed through unchanged as both left and right
                    // gain. setVolume, by contrast, scales a percentage by dividing it by 100.
                    mUrlMediaPlayer.setVolume(builder.getVolume(), builder.getVolume());
                } catch (IOException e) {
                    e.printStackTrace();
                    mINetPlayerListener.onError(-999);
                    return;
                }
                mUrlMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    public void onPrepared(final IMediaPlayer mp) {
                        // Re-posted onto the executor so that PCM registration, the listener call
                        // and start run in sequence with other queued commands.
                        mPlayerThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task", "onPrepared addListener");
                                // Registering only after preparation means onWrite forwards audio
                                // belonging to the newly prepared source.
                                AudioTrackProxy.addListener(TAG, ImplNetPlayer.this);
                                ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task|time", "onPrepared start", System.currentTimeMillis() - startTime);
                                cn.rongcloud.rtc.media.player.MediaInfo  mediaInfo = mp.getMediaInfo();
                                // Width and height keep their default values when the media info,
                                // its metadata or the video stream is missing, as with an
                                // audio-only source.
                                INetPlayer.MediaInfo outInfo = new INetPlayer.MediaInfo();
                                if (mediaInfo != null) {
                                    if (mediaInfo.mMeta != null) {
                                        if (mediaInfo.mMeta.mVideoStream != null) {
                                            outInfo.mWidth = mediaInfo.mMeta.mVideoStream.mWidth;
                                            outInfo.mHeight = mediaInfo.mMeta.mVideoStream.mHeight;
                                        }
                                    }
                                }
                                // The listener learns the dimensions before playback starts.
                                mINetPlayerListener.onPrepared(outInfo);
                                mp.start();
                            }
                        });
                    }
                });

                mUrlMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mp, final int what, int extra) {
                        // The error code is forwarded to the listener on the worker thread.
                        // Returning true reports the error as handled to the player.
                        mPlayerThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task|time", "onError", System.currentTimeMillis() - startTime);
                                mINetPlayerListener.onError(what);
                            }
                        });
                        return true;
                    }
                });

                mUrlMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final IMediaPlayer mp) {
                        mPlayerThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                //循环模式
                                if (-1 == loopCount.get()) {
                                    ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task|loopcount", "onCompletion start", -1);
                                    // In endless mode each completion restarts playback and
                                    // reports -1 to the listener.
                                    mp.start();
                                    mINetPlayerListener.onCompletion(-1);
                                } else {
                                    // For a count of 3, successive completions yield 2 (restart),
                                    // 1 (restart) and 0 (no restart). The listener receives 2, 1
                                    // and 0 in that order.
                                    int curCount = loopCount.decrementAndGet();
                                    if (0 != curCount) {
                                        ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task|curcount", "onCompletion start", curCount);
                                        mp.start();
                                    }
                                    ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task|curcount", "onCompletion", curCount);
                                    mINetPlayerListener.onCompletion(curCount);
                                }
                            }
                        });
                    }
                });
                ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task", "prepareAsync");
                // Returns immediately. The rest of playback is driven by the prepared, error and
                // completion callbacks attached above.
                mUrlMediaPlayer.prepareAsync();
                ReportUtil.libTask(ReportUtil.TAG.NETPLAYERPLAY, "task", "play over");
            }
        });
    }

    /**
     * Unregisters PCM output, releases the player and clears the field, so the next play builds a
     * new player. A release exception is only printed, not sent to the listener. The caller waits
     * at most stopWaitTime, and a timeout or failure is reported through ReportUtil rather than
     * thrown.
     */
    public void releaseSync() {
        ReportUtil.libTask(ReportUtil.TAG.NETPLAYERSTOP, "task", "releaseSync outthread");
        FutureTask<Long> task = new FutureTask<>(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                AudioTrackProxy.removeListener(TAG);
                try {
                    mUrlMediaPlayer.release();
                } catch (Exception e){
                    e.printStackTrace();
                }
                mUrlMediaPlayer = null;
                return null;
            }
        });
        mPlayerThreadExecutor.submit(task);
        try {
            try {
                task.get(stopWaitTime, TimeUnit.MILLISECONDS);
                ReportUtil.libRes(ReportUtil.TAG.NETPLAYERSTOP, "task", "releaseSync over");
            } catch (TimeoutException e) {
                e.printStackTrace();
                ReportUtil.libError(ReportUtil.TAG.NETPLAYERSTOP, "reason", "time out");
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.NETPLAYERSTOP, "reason", "ExecutionException");
        } catch (InterruptedException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.NETPLAYERSTOP, "reason", "time out");
        }
    }

    /**
     * Calls start on the existing player, if there is one. A failure is reported to the listener
     * as onError(-999), the same way pause handles it.
     */
    public void resume() {
        ReportUtil.libTask(ReportUtil.TAG.NETPLAYERRESUME, "task", "resume outthread");
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mUrlMediaPlayer != null) {
                    try {
                        ReportUtil.libTask(ReportUtil.TAG.NETPLAYERRESUME, "task", "resume outthread");
                        mUrlMediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mINetPlayerListener.onError(-999);
                    }
                }
            }
        });
    }

    /**
     * The position in milliseconds is handed to seekTo unchanged, and only once the worker reaches
     * this task.
     */
    public void seek(final long msec) {
        ReportUtil.libTask(ReportUtil.TAG.NETPLAYERSEEK, "task", "seek outthread");
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mUrlMediaPlayer != null) {
                    ReportUtil.libTask(ReportUtil.TAG.NETPLAYERSEEK, "task", "seek inthread");
                    try {
                        mUrlMediaPlayer.seekTo(msec);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mINetPlayerListener.onError(-999);
                    }
                }
            }
        });
    }

    /**
     * A plain field write, not posted to the executor. The player callbacks and error paths call
     * this listener without a null check.
     */
    public void setListener(INetPlayer.INetPlayerListener listener) {
        mINetPlayerListener = listener;
    }

    @Override
    public void setVolume(final int volume) {
        ReportUtil.libTask(ReportUtil.TAG.NETPLAYERSETVOLUME, "task", "setVolume outthread");
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mUrlMediaPlayer != null) {
                    ReportUtil.libTask(ReportUtil.TAG.NETPLAYERSETVOLUME, "task", "setVolume inthread");
                    // The volume is treated as a percentage: 50 becomes 0.5f on both channels. The
                    // float divisor avoids integer division, which would turn every value below
                    // 100 into 0.
                    mUrlMediaPlayer.setVolume(volume / 100f, volume / 100f);
                }
            }
        });
    }

    /**
     * Unregisters PCM output before stopping, so no more buffers reach the listener. The player
     * object is kept, unlike in releaseSync.
     */
    public void stop() {
        ReportUtil.libTask(ReportUtil.TAG.NETPLAYERSTOP, "task", "stop outthread");
        mPlayerThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mUrlMediaPlayer != null) {
                    ReportUtil.libTask(ReportUtil.TAG.NETPLAYERSTOP, "task", "removeListener inthread");
                    AudioTrackProxy.removeListener(TAG);
                    ReportUtil.libTask(ReportUtil.TAG.NETPLAYERSTOP, "task", "stop inthread");
                    try {
                        mUrlMediaPlayer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mINetPlayerListener.onError(-999);
                    }
                    ReportUtil.libTask(ReportUtil.TAG.NETPLAYERSTOP, "task", "stop over");
                }
            }
        });
    }

    /**
     * Does the same work as stop, but the caller waits up to stopWaitTime for it to finish.
     * Timeouts and failures are only logged and reported through ReportUtil.
     */
    public void stopSync() {
        ReportUtil.libTask(ReportUtil.TAG.NETPLAYERSTOP,"task","stopSync outthread");
        FutureTask<Long> task = new FutureTask<>(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                AudioTrackProxy.removeListener(TAG);
                try {
                    mUrlMediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    mINetPlayerListener.onError(-999);
                }
                return null;
            }
        });
        mPlayerThreadExecutor.submit(task);
        try {
            try {
                task.get(stopWaitTime, TimeUnit.MILLISECONDS);
                ReportUtil.libRes(ReportUtil.TAG.NETPLAYERSTOP, "task", "stopSync over");
            } catch (TimeoutException e) {
                e.printStackTrace();
                ReportUtil.libError(ReportUtil.TAG.NETPLAYERSTOP, "reason", "time out");
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.NETPLAYERSTOP, "reason", "ExecutionException");
        } catch (InterruptedException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.NETPLAYERSTOP, "reason", "time out");
        }
    }



}
