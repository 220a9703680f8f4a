/*
 * Records the screen and default audio to an MP4 file in the public Movies directory, driven by
 * the projection result intent passed to onStartCommand. On API 29 and up, onStartCommand first
 * makes the service a foreground service. It then takes the projection, prepares a MediaRecorder,
 * mirrors the screen into the recorder's surface through a virtual display, starts recording, and
 * shows a floating overlay with a running timer. Tapping the overlay or the projection stopping
 * calls stopSelf. onDestroy then releases the display, recorder and projection, hides the overlay,
 * and hands the finished file to the media scanner before opening it.
 */
package com.obmevio.android.record.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevio.android.R;
import com.obmevio.android.SimpleTimer;
import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.widget.view.FloatingBall;

import java.io.File;

public class ScreenRecordService extends Service {

    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;
    /**
     * Filled by createRecorder and read again by createVirtualDisplay, so the recorder's video
     * size and the virtual display share one width, height and density.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Assigned only after recording has started and the overlay exists, so onDestroy treats null
     * as meaning nothing was shown.
     */
    private SimpleTimer timer;

    /**
     * Set in createRecorder and passed to the media scanner in onDestroy.
     */
    private String outputFilePath;
    private FloatingBall overlayWindow;
    private TextView timerText;

    private LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Has no members, so a bound client gets no handle on the recording.
     */
    public class LocalBinder extends Binder {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The display is released first so it no longer feeds frames into the recorder's surface
        // while the recorder is stopped.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (recorder != null) {
            // stop finishes the MP4; it throws when no frame has been recorded yet.
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        // The recorder could not be prepared: nothing was shown or recorded.
        if (timer == null) {
            return;
        }
        // overlayWindow is non-null here, because the timer is only assigned after showOverlay has
        // run.
        hideTimer();
        overlayWindow.removeViews();
        Toast.makeText(this, getString(R.string.wg_transcribe_over), Toast.LENGTH_SHORT).show();
        Log.d(WGSDK.TAG, "Stop Screen Recording");

        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                //如果有安装wegame，则直接调起meida界面
                Intent socialIntent = getPackageManager().getLaunchIntentForPackage("com.obmevio.social");
                // getLaunchIntentForPackage returns null when that package is not installed, which
                // falls through to the generic video chooser.
                if (socialIntent != null) {
                    socialIntent.setAction(Intent.ACTION_SEND);
                    socialIntent.setData(uri);
                    startActivity(socialIntent);
                    return;
                }

                //如果未安装wegame，则选择打开视频
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                Intent chooserIntent = Intent.createChooser(intent, "Choose...");
                // A service starts an activity only in a new task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The chooser is shown only when some installed app can view video/mp4.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooserIntent);
                }

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 29 a projection is handed only to a foreground service of type mediaProjection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("screen_record", getString(R.string.wgstring_screen_record), NotificationManager.IMPORTANCE_LOW));
            // On API 29 and up, the foreground notification must carry the mediaProjection service
            // type.
            startForeground(1, new Notification.Builder(this, "screen_record").setSmallIcon(R.drawable.wg_record)
                    .setContentTitle(getString(R.string.wgstring_screen_record)).build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }
        MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The intent is assumed to be the result data of a granted capture request, since
        // RESULT_OK is passed without checking.
        projection = mpm.getMediaProjection(Activity.RESULT_OK, intent);
        // From API 34 a callback must be registered before the virtual display is made.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopSelf();
            }
        }, null);
        // A missing extra defaults to 0, the High setting in createRecorder.
        int videoFormat = intent.getIntExtra("EXTRA_VIDEO_FORMAT", 0);
        // The recorder is prepared before the display asks for its surface, and it starts only
        // after the display is attached. When it cannot be prepared, the service ends.
        recorder = createRecorder(videoFormat);
        if (recorder == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        virtualDisplay = createVirtualDisplay();
        recorder.start();

        // An overlay left from an earlier start command is reused rather than added twice.
        if (overlayWindow == null) {
            showOverlay();
        }
        timer = new SimpleTimer();
        timer.setOnTickListener(new SimpleTimer.OnTickListener() {
            @Override
            public void onTick(long t) {
                // The tick value is multiplied by 1000 before formatting, so it is handled as
                // seconds turned into milliseconds.
                timerText.setText(StringUtils.TIMER_FORMAT.format(t * 1000));
            }
        });
        showTimer();
        return START_NOT_STICKY;
    }

    private void showOverlay() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_screen_record, null);
        timerText = view.findViewById(R.id.textview_timer);
        // TYPE_APPLICATION_OVERLAY exists only from API 26, so older devices fall back to
        // TYPE_PHONE.
        int layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }
        overlayWindow = new FloatingBall(view, layoutFlag);
        overlayWindow.setOnBallClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenRecordService.this.stopSelf();
            }
        });
    }

    private void showTimer() {
        timerText.setVisibility(View.VISIBLE);
        timer.start();
    }

    private void hideTimer() {
        timerText.setVisibility(View.GONE);
        timer.stop();
    }


    private MediaRecorder createRecorder(int videoFormat) {
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(displayMetrics);
        // Nexus models get a fixed size chosen by orientation. For example, a portrait 1080x1920
        // screen records at 800x1280 and a landscape one at 1280x800.
        if (Build.MODEL.startsWith("Nexus")) {
            if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
                displayMetrics.widthPixels = 800;
                displayMetrics.heightPixels = 1280;
            } else {
                displayMetrics.widthPixels = 1280;
                displayMetrics.heightPixels = 800;
            }
        }
        MediaRecorder recorder = new MediaRecorder();
        // MediaRecorder requires sources before the output format, and size and encoders after it,
        // with prepare last.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!path.exists()) {
            path.mkdir();
        }

        // Produces a path such as <Movies>/VIDEO_<time formatted by FILE_FORMAT>.mp4, so each
        // start writes a new file.
        outputFilePath = path.getAbsolutePath() + File.separator + "VIDEO_" + StringUtils.FILE_FORMAT.format(System.currentTimeMillis()) + ".mp4";
        recorder.setOutputFile(outputFilePath);
        recorder.setVideoSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // High uses 5 bits per pixel, so 1080x1920 gives 10,368,000 bps at 60 fps. Standard uses 1
        // bit per pixel, giving 2,073,600 bps at 30 fps. Any other value keeps the recorder's
        // defaults.
        switch (videoFormat) {
            case 0://High
                recorder.setVideoEncodingBitRate(5 * displayMetrics.widthPixels * displayMetrics.heightPixels);
                recorder.setVideoFrameRate(60);
                break;
            case 1://Standard
                recorder.setVideoEncodingBitRate(displayMetrics.widthPixels * displayMetrics.heightPixels);
                recorder.setVideoFrameRate(30);
                break;
            default:
                break;
        }

        // On failure the recorder is released and null is returned, and onStartCommand then stops
        // the service.
        try {
            recorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            return null;
        }
        return recorder;
    }

    private VirtualDisplay createVirtualDisplay() {
        // AUTO_MIRROR copies the default display's contents, and recorder.getSurface is available
        // only because the recorder was prepared with a SURFACE video source.
        return projection.createVirtualDisplay("GameRecord", displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
    }
}
