/*
 * Wraps Android's AudioTrack so that PCM data written through write_with_pcm is first handed to
 * every registered IPcmListener, then played. Listeners sit in one static map keyed by a
 * caller-chosen uuid, so they are shared by all proxy instances. The plain write override plays
 * audio without notifying anyone.
 */
package cn.rongcloud.rtc.media.player.custom;

import android.media.AudioTrack;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// AudioTrack that can hand the written PCM data to registered listeners
public class AudioTrackProxy extends AudioTrack {
    /**
     * Static and concurrent, so a listener added once receives PCM from every AudioTrackProxy
     * instance, and iteration in write_with_pcm can overlap with add or remove calls.
     */
    private static Map<String,IPcmListener> mPcmListeners = new ConcurrentHashMap<>();
    private static Object lockOb = new Object();

    public AudioTrackProxy(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) throws IllegalArgumentException {
        super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
    }

    /**
     * Registering an existing uuid replaces its listener, so each uuid maps to at most one
     * listener.
     */
    public static void addListener(String uuid,IPcmListener listener){
        synchronized (lockOb){
            Log.d("AudioTrackProxy", "addListener lock");
            if (mPcmListeners.get(uuid) == null){
                mPcmListeners.put(uuid,listener);
            }else {
                mPcmListeners.remove(uuid);
                mPcmListeners.put(uuid,listener);
            }
            Log.d("AudioTrackProxy", "addListener unlock");
        }
    }

    public static void removeListener(String uuid){
        synchronized (lockOb){
            Log.d("AudioTrackProxy", "removeListener lock");
            if (mPcmListeners.get(uuid) != null){
                mPcmListeners.remove(uuid);
            }
            Log.d("AudioTrackProxy", "removeListener unlock");
        }
    }

    /**
     * Plays the data only; listeners are not notified on this path.
     */
    @Override
    public int write(@NonNull byte[] audioData, int offsetInBytes, int sizeInBytes) {
        return super.write(audioData,offsetInBytes,sizeInBytes);
    }

    /**
     * Each listener gets the same array and range plus this track's sample rate, channel count and
     * encoding before super.write plays it. The return value is super.write's result.
     */
    public int write_with_pcm(byte[] audioData, int offsetInBytes, int sizeInBytes){
        for (String key:mPcmListeners.keySet()){
            IPcmListener listener =  mPcmListeners.get(key);
            // A key seen by the iteration may be removed concurrently, so get can return null
            // here.
            if (listener != null){
                listener.onWrite(audioData,offsetInBytes,sizeInBytes,getSampleRate(),getChannelCount(),getAudioFormat());
            }
        }
        return super.write(audioData,offsetInBytes,sizeInBytes);
    }

    public interface IPcmListener{
        void onWrite(byte[] audioData, int offsetInBytes, int sizeInBytes, int sampleRate, int channels, int audioFormat);
    }

}
