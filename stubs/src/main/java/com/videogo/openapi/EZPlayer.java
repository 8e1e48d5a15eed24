// Stand-in for the EZVIZ open SDK's com.videogo.openapi.EZPlayer (the SDK is not served; the real
// one decodes a camera's stream onto a surface). This one shows nothing: it reports the states of
// a stream through the Handler messages the app waits for, keeps the stream's on-screen (OSD)
// time, and writes captures and recordings as small placeholder data.
//   Live play:  100, 125, 126, 127 (loading steps), then 102 (playing), or 103 with an ErrorInfo.
//   Playback:   205 (playing), or 206 with an ErrorInfo.
// A play fails with error 400034 (device not reachable) when the phone has no network.
package com.videogo.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.util.ConnectionDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class EZPlayer {

    private static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    private static final int MSG_REALPLAY_PLAY_FAIL = 103;
    private static final int[] MSG_REALPLAY_LOADING = {100, 125, 126, 127};
    private static final int MSG_REMOTEPLAYBACK_PLAY_SUCCESS = 205;
    private static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;

    private final Context context;
    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private String verifyCode;

    private boolean realPlaying;
    /** The recording played back, null when none is. */
    private EZDeviceRecordFile playbackFile;
    /** Playback position (epoch ms) at playbackSince, or where it stands while paused. */
    private long playbackMillis;
    /** SystemClock.elapsedRealtime() when playbackMillis was taken. */
    private long playbackSince;
    private boolean playbackPaused;

    EZPlayer(Context context, String deviceSerial, int cameraNo) {
        this.context = context;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public boolean startRealPlay() {
        if (!networkAvailable()) {
            send(MSG_REALPLAY_PLAY_FAIL, new ErrorInfo(400034, "device not reachable"));
            return false;
        }
        realPlaying = true;
        for (int step : MSG_REALPLAY_LOADING) {
            send(step, null);
        }
        send(MSG_REALPLAY_PLAY_SUCCESS, null);
        return true;
    }

    public boolean stopRealPlay() {
        realPlaying = false;
        return true;
    }

    public boolean startPlayback(EZDeviceRecordFile file) {
        if (!networkAvailable()) {
            send(MSG_REMOTEPLAYBACK_PLAY_FAIL, new ErrorInfo(400034, "device not reachable"));
            return false;
        }
        playbackFile = file;
        playbackMillis = file.getStartTime().getTimeInMillis();
        playbackSince = SystemClock.elapsedRealtime();
        playbackPaused = false;
        send(MSG_REMOTEPLAYBACK_PLAY_SUCCESS, null);
        return true;
    }

    public boolean stopPlayback() {
        playbackFile = null;
        return true;
    }

    public boolean pausePlayback() {
        if (playbackFile != null && !playbackPaused) {
            playbackMillis = playbackPosition();
            playbackPaused = true;
        }
        return true;
    }

    public boolean resumePlayback() {
        if (playbackFile != null && playbackPaused) {
            playbackSince = SystemClock.elapsedRealtime();
            playbackPaused = false;
        }
        return true;
    }

    public boolean seekPlayback(Calendar time) {
        playbackMillis = time.getTimeInMillis();
        playbackSince = SystemClock.elapsedRealtime();
        return true;
    }

    /** The time shown in the picture: now while live, the playback position while playing back. */
    public Calendar getOSDTime() {
        Calendar time = Calendar.getInstance();
        if (realPlaying) {
            return time;
        }
        if (playbackFile != null) {
            time.setTimeInMillis(playbackPosition());
            return time;
        }
        return null;
    }

    /** Bytes received so far; nothing is streamed here. */
    public long getStreamFlow() {
        return 0;
    }

    /** A grey frame while a stream plays, else null. */
    public Bitmap capturePicture() {
        if (!playing()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    /** Writes a small placeholder file at filePath (making its folder) while a stream plays. */
    public boolean startLocalRecordWithFile(String filePath) {
        if (!playing()) {
            return false;
        }
        File file = new File(filePath);
        File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        String text = "stand-in recording of " + deviceSerial + " camera " + cameraNo + "\n";
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /** The placeholder was written whole at the start, so there is nothing left to close. */
    public boolean stopLocalRecord() {
        return true;
    }

    private boolean playing() {
        return realPlaying || playbackFile != null;
    }

    private long playbackPosition() {
        long position = playbackMillis;
        if (!playbackPaused) {
            position += SystemClock.elapsedRealtime() - playbackSince;
        }
        return Math.min(position, playbackFile.getStopTime().getTimeInMillis());
    }

    private boolean networkAvailable() {
        return context == null || ConnectionDetector.isNetworkAvailable(context);
    }

    private void send(int what, Object obj) {
        Handler target = handler;
        if (target != null) {
            target.sendMessage(target.obtainMessage(what, obj));
        }
    }
}
