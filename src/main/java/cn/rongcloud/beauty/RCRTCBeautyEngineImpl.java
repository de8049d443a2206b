package cn.rongcloud.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.plugin.FaceBeautifierPlugin;
import cn.rongcloud.rtc.utils.ReportUtil;

import com.meihu.beautylibrary.MHSDK;

import d.i.a.c.b_2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Engine used as a single shared instance through create(). Frame processing and the setters all
 * read the same supportType and enableBeauty flags.
 */
public class RCRTCBeautyEngineImpl extends RCRTCBeautyEngine implements FaceBeautifierPlugin {

    private static final String TAG = "RCRTCBeautyEngineImpl";
    private volatile boolean initFlag = false;
    private b_2 beautyManager = null;
    private RCRTCBeautyOption currentBeautyOption;
    private RCRTCBeautyFilter currentFilter;
    private Context context;
    private static final int RUDDY_LEVEL = 0;
    private static final int BRIGHT_LEVEL = 5;
    private static final int SMOOTH_LEVEL = 0;
    private static final int WHITENESS_LEVEL = 0;

    public RCRTCBeautyEngineImpl() {
        this.currentBeautyOption = new RCRTCBeautyOption(SMOOTH_LEVEL, WHITENESS_LEVEL, RUDDY_LEVEL, BRIGHT_LEVEL);
        this.currentFilter = RCRTCBeautyFilter.NONE;
    }

    /**
     * 创建美颜
     */
    public static RCRTCBeautyEngine create() {
        // Returns the same instance on every call. The holder class builds it on first use.
        return RCRTCBeautyEngineImpl.InstanceHolder.engine;
    }

    //当前美颜参数
    @Override
    public RCRTCBeautyOption getCurrentBeautyOption() {
        return currentBeautyOption;
    }

    //当前美颜滤镜
    @Override
    public RCRTCBeautyFilter getCurrentFilter() {
        return currentFilter;
    }

    @Override
    public String getVersion() {
        return BuildVersion.SDK_VERSION;
    }

    public void init(Context context) {
        ReportUtil.appTask(ReportUtil.TAG.FACE_BEAUTY_INIT, " sdk version|beauty_sdk", BuildVersion.SDK_VERSION, MHSDK.a());
        this.currentBeautyOption = new RCRTCBeautyOption(SMOOTH_LEVEL, WHITENESS_LEVEL, RUDDY_LEVEL, BRIGHT_LEVEL);
        this.currentFilter = RCRTCBeautyFilter.NONE;
        this.context = context;
        beautyManager = new b_2(context, true);
        initFlag = true;
        ReportUtil.appRes(ReportUtil.TAG.FACE_BEAUTY_INIT, "", "");
    }

    public void start() {
    }

    public void processFrame(RCRTCVideoFrame frame, FrameType frameType, int sessionId) {
        // The support flag follows the type of the latest frame. It is reported only when it
        // flips, not on every frame.
        boolean support = isSupportType(frameType);
        if (supportType.get() != support) {
            supportType.set(support);
            ReportUtil.libStatus(ReportUtil.TAG.FACE_BEAUTY_SUPPORT, "beauty support| for type", supportType.get(), frameType.name());
        }
        // Non-RGB frames pass through untouched. While the last frame was unsupported, both
        // setters also return false.
        if (!supportType.get()) {
            return;
        }
        // Until setBeautyOption turns beauty on, frames keep their original texture.
        if (enableBeauty.get()) {
            frame.setTextureId(beautyManager.f(frame.getTextureId(), frame.getWidth(), frame.getHeight()));
        }
    }

    //重置美颜参数到初始值
    @Override
    public void reset() {
        if (initFlag) {
            currentBeautyOption.setRuddyLevel(RUDDY_LEVEL);
            currentBeautyOption.setBrightLevel(BRIGHT_LEVEL);
            currentBeautyOption.setSmoothLevel(SMOOTH_LEVEL);
            currentBeautyOption.setWhitenessLevel(WHITENESS_LEVEL);

            currentFilter = RCRTCBeautyFilter.NONE;
            // Clearing enableBeauty is what stops processing. The reset levels are not pushed to
            // beautyManager here.
            enableBeauty.set(false);
        }

    }

    public void stop() {
    }

    //设置美颜滤镜
    @Override
    public boolean setBeautyFilter(RCRTCBeautyFilter filter) {
        ReportUtil.appTask(ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_FILTER, "", "");
        if (!initFlag || beautyManager == null) {
            ReportUtil.appError(ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_FILTER, "state_flag|beautyManager", initFlag, beautyManager);
            return false;
        }
        if (!supportType.get()) {
            return false;
        }
        // The filter is recorded before decoding. If there is no context, a null bitmap is still
        // handed over.
        currentFilter = filter;
        Bitmap bitmap = null;
        switch (currentFilter) {
            case FRESH://清新
                bitmap = getLookupBitmap(R.mipmap.filter_qingxin);
                break;
            case ESTHETIC: //唯美
                bitmap = getLookupBitmap(R.mipmap.filter_weimei);
                break;
            case ROMANTIC://浪漫
                bitmap = getLookupBitmap(R.mipmap.filter_langman);
                break;
            // NONE also loads a lookup bitmap, so every case sets one.
            case NONE:
                bitmap = getLookupBitmap(R.mipmap.filter_fennen);
                break;
        }
        beautyManager.i(bitmap);
        ReportUtil.appRes(ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_FILTER, "setBeautyFilter", "");
        return true;
    }

    //设置美颜参数
    @Override
    public boolean setBeautyOption(boolean enable, RCRTCBeautyOption beautyOption) {
        ReportUtil.appTask(ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_OPTION, "", "");
        if (!initFlag || beautyManager == null) {
            ReportUtil.appError(ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_OPTION, "state_flag|beautyManager", initFlag, beautyManager);
            return false;
        }
        if (!supportType.get()) {
            return false;
        }
        enableBeauty.set(enable);
        // This keeps the caller's object itself, so a later reset() changes that object's fields
        // too.
        currentBeautyOption = beautyOption;

        // Only brightness is scaled before it is passed on. For example, the default level 5
        // becomes 50, while the other levels are passed as they are.
        beautyManager.h(currentBeautyOption.getBrightLevel() * 10);
        beautyManager.j(currentBeautyOption.getSmoothLevel());
        beautyManager.l(currentBeautyOption.getWhitenessLevel());
        beautyManager.k(currentBeautyOption.getRuddyLevel());
        ReportUtil.appRes(ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_OPTION, "setBeautyOption", "");
        return true;
    }


    public void unInit() {
        ReportUtil.appTask(ReportUtil.TAG.FACE_BEAUTY_UNINIT, "unInit");
        if (beautyManager != null) {
            beautyManager.e();
            // Once this is null, both setters refuse until init runs again.
            beautyManager = null;
        }
        reset();
        initFlag = false;
        ReportUtil.appRes(ReportUtil.TAG.FACE_BEAUTY_UNINIT, "unInit");
    }

    private Bitmap getLookupBitmap(int res_id) {
        if (context != null && context.getResources() != null) {
            return BitmapFactory.decodeResource(context.getResources(), res_id);
        }
        return null;
    }

    private boolean isSupportType(FrameType frameType) {
        switch (frameType) {
            case RGB:
                return true;
            default:
                return false;
        }
    }

    public static class InstanceHolder {
        public static RCRTCBeautyEngine engine = new RCRTCBeautyEngineImpl();
    }

    /**
     * Starts true so the setters are accepted before the first frame arrives.
     */
    private AtomicBoolean supportType = new AtomicBoolean(true);
    private AtomicBoolean enableBeauty = new AtomicBoolean(false);

}
