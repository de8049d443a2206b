/*
 * Runs a voice-changing effect on PCM buffers through RCWwiseSdk and acts as the single
 * VoiceBeautifierPlugin instance. Processing needs three flags at once. init sets initFlag and
 * stores the Context. sdkEnable sets enable and is refused unless setServerConfig allowed it.
 * start records the audio format and sets started. process then transforms buffers in place while
 * the instance is initialized and enabled. Native processing starts from whichever of start or
 * enableInternal comes second, under startLock. stop, disableInternal and unInit undo these steps.
 */
package cn.rongcloud.voicebeautifier;

import android.content.Context;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.plugin.VoiceBeautifierPlugin;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.wwise.EffectType;
import cn.rongcloud.wwise.RCWwiseException;
import cn.rongcloud.wwise.RCWwiseSdk;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VoiceBeautifier 实现方案，可做为sdk plugin使用
 */
public class RCRTCVoiceBeautifierEngineImp extends RCRTCVoiceBeautifierEngine
        implements VoiceBeautifierPlugin {
    private static final String tag = "Beautifier";
    /**
     * Caps how many process failures are reported; the counter is reset only by unInit.
     */
    private static final int PROCESS_ERROR_COUNT = 5;
    /**
     * Kept even while idle, so startInternal starts with the last chosen preset.
     */
    private RCRTCVoiceBeautifierPreset beautyType = RCRTCVoiceBeautifierPreset.NONE;
    private final AtomicBoolean enable = new AtomicBoolean(false);
    private final AtomicBoolean started = new AtomicBoolean(false);
    private int sampleRate;
    private int bitsPerSample;
    private int channelCount;
    /**
     * False until setServerConfig says otherwise, so sdkEnable returns SERVER_NOT_CONFIG_WISSE by
     * default.
     */
    private boolean isServerAllowOpen = false;
    /**
     * Guards the check of started together with starting or stopping native processing, so start
     * and enableInternal cannot both start it.
     */
    private final Object startLock = new Object();

    private RCWwiseSdk wwiseSdk = new RCWwiseSdk();
    private final AtomicBoolean initFlag = new AtomicBoolean(false);
    private Context context;
    private int processErrorCount = 0;

    /**
     * 获取Plugin 实现
     */
    public static VoiceBeautifierPlugin create() {
        // The holder class is initialized on first access, so every call returns the same lazily
        // created instance.
        return InstanceHolder.engine;
    }

    public static class InstanceHolder {
        public final static RCRTCVoiceBeautifierEngineImp engine = new RCRTCVoiceBeautifierEngineImp();
    }

    private RCRTCVoiceBeautifierEngineImp() {

    }

    @Override
    public void enable(boolean enable, IRCRTCResultCallback callback) {
        // Does not change state here; it posts the flag and callback as message 5021 to the RTC
        // engine.
        Object[] object = {enable, callback};
        // 5021: voice beautifier enable message
        RTCEngineImpl.getInstance().sendMessage(5021, object);
    }

    @Override
    public boolean isEnable() {
        return enable.get();
    }

    @Override
    public void setPreset(RCRTCVoiceBeautifierPreset preset) {
        try {
            ReportUtil.appTask(ReportUtil.TAG.VOICE_BEAUTIFIER_PRESET, "type", preset.name());
            // Stored before the SDK call, so the preset is kept even if playSoundEffect throws.
            beautyType = preset;
            // Applied live only while processing runs; otherwise startInternal picks it up later.
            if (initFlag.get() && enable.get() && started.get()) {
                EffectType sdkType = convert2EffectType(preset);
                wwiseSdk.playSoundEffect(sdkType);
            } else {
                ReportUtil.appStatus(ReportUtil.TAG.VOICE_BEAUTIFIER_PRESET,
                        "swap preset", preset.name());
            }
            ReportUtil.appRes(ReportUtil.TAG.VOICE_BEAUTIFIER_PRESET, "", "");
        } catch (RCWwiseException e) {
            ReportUtil.appError(ReportUtil.TAG.VOICE_BEAUTIFIER_PRESET, "desc",
                    e.getLocalizedMessage());
        }
    }

    @Override
    public RCRTCVoiceBeautifierPreset getPreset() {
        return beautyType;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        isServerAllowOpen = serverConfig.isOpen;
    }

    /**
     * Returns 0 on success or when the state already matches, -1 on a local failure, or the
     * server-config error code. For example, a second sdkEnable(true) returns 0 without
     * initializing again.
     */
    public int sdkEnable(boolean enable) {
        ReportUtil.libTask(ReportUtil.TAG.VOICE_BEAUTIFIER_ENBALE, "enable", enable);
        if (!isServerAllowOpen) {
            ReportUtil.libError(ReportUtil.TAG.VOICE_BEAUTIFIER_ENBALE, "desc",
                    "server not config");
            return RTCErrorCode.SERVER_NOT_CONFIG_WISSE.getValue();
        }
        if (this.enable.get() == enable) {
            ReportUtil.libError(ReportUtil.TAG.VOICE_BEAUTIFIER_ENBALE, "desc", "the enable");
            return 0;
        }
        int res;
        if (enable) {
            res = enableInternal();
        } else {
            res = disableInternal();
        }
        return res;
    }

    private int enableInternal() {
        int res;
        try {
            if (!initFlag.get()) {
                ReportUtil.libError(ReportUtil.TAG.VOICE_BEAUTIFIER_INIT_INTERNAL,
                        "not init", "");
                return -1;
            }
            // The SDK itself is initialized on every enable, not in init, and disableInternal
            // deinitializes it.
            wwiseSdk.init(context);
            // Set before taking the lock, so a concurrent start already sees enable as true. It is
            // reset to false if starting fails.
            enable.set(true);
            synchronized (startLock) {
                if (started.get()) {
                    res = startInternal();
                    if (res != 0) {
                        enable.set(false);
                    }
                } else {
                    ReportUtil.libStatus(ReportUtil.TAG.VOICE_BEAUTIFIER_INIT_INTERNAL,
                            "", "not start for start method hasn't bean called");
                    // start has not run yet; start will begin processing later because enable is
                    // now true.
                    res = 0;
                }
            }
            ReportUtil.libStatus(ReportUtil.TAG.VOICE_BEAUTIFIER_INIT_INTERNAL, "", "");
        } catch (RCWwiseException e) {
            ReportUtil.libError(ReportUtil.TAG.VOICE_BEAUTIFIER_INIT_INTERNAL,
                    "desc", e.getLocalizedMessage());
            return -1;
        }
        return res;
    }

    private int disableInternal() {
        // Cleared first so process stops calling the SDK before processing is stopped and
        // deinitialized.
        enable.set(false);
        // started stays true, so a later enable restarts processing with the format stored
        // earlier.
        int res = stopInternal();
        if (!initFlag.get()) {
            ReportUtil.libError(ReportUtil.TAG.VOICE_BEAUTIFIER_INIT, "not init", "");
            return -1;
        }
        wwiseSdk.deInit();
        return res;
    }

    public void start(int sampleRate, int bitsPerSample, int channelCount) {
        // Stored before the lock so enableInternal can start with them even if this call skips
        // starting.
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channelCount = channelCount;
        synchronized (startLock) {
            // Set even when disabled, which lets a later sdkEnable(true) start processing
            // immediately.
            started.set(true);
            if (enable.get() && initFlag.get()) {
                ReportUtil.libStatus(ReportUtil.TAG.VOICE_BEAUTIFIER_START,
                        "sampleRate|bitsPerSample|channel",
                        sampleRate, bitsPerSample, channelCount);
                startInternal();
            } else {
                ReportUtil.libStatus(ReportUtil.TAG.VOICE_BEAUTIFIER_START,
                        "start for disable", "");
            }
        }
    }

    private int startInternal() {
        try {
            ReportUtil.libTask(ReportUtil.TAG.VOICE_BEAUTIFIER_START_INTERNAL,
                    "sampleRate|bitsPerSample|channel", sampleRate, bitsPerSample, channelCount);
            // Blocks until the SDK starts with the current preset and the format from start.
            wwiseSdk.startProcessSync(convert2EffectType(beautyType),
                    sampleRate, bitsPerSample, channelCount);
            return 0;
        } catch (RCWwiseException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.VOICE_BEAUTIFIER_START_INTERNAL,
                    "desc", e.getLocalizedMessage());
            return -1;
        }
    }

    public boolean process(ByteBuffer buffer, int size) {
        try {
            // started is not checked here; only init and enable gate processing.
            if (initFlag.get() && enable.get()) {
                // Input and output are the same buffer, from index 0 to size, so the audio is
                // replaced in place.
                buffer.rewind();
                wwiseSdk.processSyncBuffer(buffer, 0,
                        size, buffer, 0, size);
                // flip sets the limit to the position the SDK left and the position to 0, so the
                // result can be read from the start.
                buffer.flip();
            } else {
                return false;
            }
        } catch (RCWwiseException e) {
            // After five failures, later errors still return false but are no longer reported.
            if (processErrorCount < PROCESS_ERROR_COUNT) {
                processErrorCount++;
                ReportUtil.libError(ReportUtil.TAG.VOICE_BEAUTIFIER_PROCESS,
                        "desc", e.getLocalizedMessage());
            }
            return false;
        }
        return true;
    }

    public void stop() {
        ReportUtil.libStatus(ReportUtil.TAG.VOICE_BEAUTIFIER_STOP, "", "");
        // Must run before started is cleared, because stopInternal does nothing when started is
        // false.
        stopInternal();
        started.set(false);
    }

    /**
     * Returns 0 when processing never started, and -1 when not initialized or when stopping fails.
     */
    private int stopInternal() {
        synchronized (startLock) {
            if (started.get()) {
                try {
                    if (initFlag.get()) {
                        wwiseSdk.stopProcess();
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.VOICE_BEAUTIFIER_STOP,
                                "desc", "not init");
                        return -1;
                    }
                } catch (RCWwiseException e) {
                    e.printStackTrace();
                    ReportUtil.libError(ReportUtil.TAG.VOICE_BEAUTIFIER_STOP,
                            "desc", e.getLocalizedMessage());
                    return -1;
                }
            }
        }
        return 0;
    }

    private EffectType convert2EffectType(RCRTCVoiceBeautifierPreset type) {
        EffectType effectType;
        switch (type) {
            case GIRL:
                effectType = EffectType.little_girl;
                break;
            case BOY:
                effectType = EffectType.MIC_change_boy;
                break;
            case OLD_MAN:
                effectType = EffectType.MIC_change_OldMan;
                break;
            case HULK:
                effectType = EffectType.MIC_change_Hulk;
                break;
            case GIRL_TO_WOMAN:
                effectType = EffectType.MIC_change_GirlToWoman;
                break;
            case BOY_TO_MAN:
                effectType = EffectType.MIC_change_BoyToMan;
                break;
            case KTV:
                effectType = EffectType.MIC_reverb_ktv;
                break;
            case FALSETTO:
                effectType = EffectType.falsetto;
                break;
            case VOCAL_CONCERT:
                effectType = EffectType.loud_and_clear;
                break;
            case FULL:
                effectType = EffectType.MIC_misson_full;
                break;
            case HYPERACTIVITY:
                effectType = EffectType.MIC_misson_high;
                break;
            case LOW:
                effectType = EffectType.MIC_misson_low;
                break;
            // NONE and any preset not listed above fall back to the original voice.
            case NONE:
            default:
                effectType = EffectType.original;
        }
        return effectType;
    }

    public void init(Context context) {
        ReportUtil.libTask(ReportUtil.TAG.VOICE_BEAUTIFIER_INIT,
                "version", BuildUtil.SDK_VERSION);
        // A second init is only reported and keeps the first Context.
        if (!initFlag.get()) {
            initFlag.set(true);
            this.context = context;
            ReportUtil.libRes(ReportUtil.TAG.VOICE_BEAUTIFIER_INIT);
        } else {
            ReportUtil.libError(ReportUtil.TAG.VOICE_BEAUTIFIER_INIT, "already init", "");
        }
    }

    public void unInit() {
        ReportUtil.libStatus(ReportUtil.TAG.VOICE_BEAUTIFIER_UNINIT, "", "");
        if (initFlag.get()) {
            // All flags are cleared and the error counter reset, so the next cycle needs init,
            // sdkEnable and start again.
            started.set(false);
            enable.set(false);
            initFlag.set(false);
            wwiseSdk.deInit();
            processErrorCount = 0;
        }
    }
}
