/*
 * Runs off the UI thread before SongEditActivity gets its MediaPlayer. It decides whether the
 * device seeks accurately within an MP3, caches that answer in the activity's preferences, stores
 * it in canSeekAccurately and then prepares a player for sourceFile. The test writes a file of
 * repeated SilenceData frames and plays only a slice near its end. It counts as a pass when
 * completionTime lands soon after startTime. Those times are static fields shared with
 * PlaybackCompleteListener, so two tests running at once would overwrite each other's values.
 */
package app.video.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

import app.command.CommandBuilder;
import joiner.adapter.PlaybackCompleteListener;
import joiner.adapter.SilenceData;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.SongEditActivity;

public class SeekTestThread extends Thread {
    public final SongEditActivity activity;

    public SeekTestThread(SongEditActivity activity) {
        this.activity = activity;
    }

    // At most once a week, plays part of a generated silent MP3 to test seeking, then creates the player for the source file.
    @Override
    public void run() {
        // Stays false unless the cached answer is used or the test reaches its end. Every early
        // exit from seekTest leaves this run treating seeking as inaccurate.
        boolean result = false;
        // The result and date are kept per activity.
        SharedPreferences prefs = this.activity.getPreferences(Context.MODE_PRIVATE);
        boolean testResult = prefs.getBoolean("seek_test_result", false);
        long testDate = prefs.getLong("seek_test_date", 0);
        long now = CommandBuilder.currentTime();
        // The threshold is 7 × 24 × 3600 × 1000 milliseconds.
        if (now - testDate >= 604800000) {
            // A random long in the name makes a clash with an existing file unlikely.
            String fileName = CommandBuilder.newBuilder("/sdcard/silence").append(new Random().nextLong()).append(".mp3").toString();
            File silenceFile = new File(fileName);
            boolean fileExist;
            try {
                // Opening for reading succeeds only if the file already exists. In that case the
                // test is skipped, result stays false and the stored date is not updated, so the
                // test is tried again on the next run.
                new RandomAccessFile(silenceFile, "r");
                fileExist = true;
            } catch (Exception e) {
                fileExist = false;
            }
            if (!fileExist) {
                seekTest:
                {
                    try {
                        silenceFile.createNewFile();
                        try {
                            FileOutputStream os = new FileOutputStream(silenceFile);
                            // 80 copies of the frame are written. The player reads only the slice
                            // that starts 70 frames in and is 10 frames long, which is the last
                            // eighth of the file.
                            for (int i = 0; i < 80; i++) {
                                os.write(SilenceData.silenceFrame, 0, SilenceData.silenceFrame.length);
                            }
                            os.close();
                            MediaPlayer silencePlayer = new MediaPlayer();
                            silencePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            FileInputStream is = new FileInputStream(fileName);
                            silencePlayer.setDataSource(is.getFD(), SilenceData.silenceFrame.length * 70, SilenceData.silenceFrame.length * 10);
                            is.close();
                            silencePlayer.prepare();
                            // Both times are reset before start so that values left from an
                            // earlier test cannot satisfy the checks below.
                            SilenceData.startTime = 0L;
                            SilenceData.completionTime = 0L;
                            silencePlayer.setOnCompletionListener(new PlaybackCompleteListener());
                            silencePlayer.start();
                            // Polls every 10 ms for up to 200 rounds, about 2 s, and records the
                            // wall-clock time once the position first moves past 0.
                            for (int i2 = 0; i2 < 200 && SilenceData.startTime == 0; i2++) {
                                try {
                                    if (silencePlayer.getCurrentPosition() > 0) {
                                        SilenceData.startTime = System.currentTimeMillis();
                                    }
                                    Thread.sleep(10);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    silencePlayer.release();
                                    try {
                                        silenceFile.delete();
                                    } catch (Exception e3) {
                                    }
                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    prefsEditor.putLong("seek_test_date", now);
                                    prefsEditor.putBoolean("seek_test_result", testResult);
                                    prefsEditor.commit();
                                    break seekTest;
                                }
                            }
                            if (SilenceData.startTime != 0) {
                                // Waits up to 300 × 10 ms, about 3 s, for completionTime to be
                                // set.
                                for (int i3 = 0; i3 < 300 && SilenceData.completionTime == 0; i3++) {
                                    Thread.sleep(10);
                                }
                                silencePlayer.release();
                                // Passes only if completion came after start and within 2000 ms.
                                // For example, with a start of 1000, a completion at 1800 passes
                                // and one at 3500 fails. A failure keeps the earlier cached value
                                // rather than writing false.
                                if (SilenceData.completionTime > SilenceData.startTime && SilenceData.completionTime < SilenceData.startTime + 2000) {
                                    testResult = true;
                                }
                                SharedPreferences.Editor prefsEditor2 = prefs.edit();
                                prefsEditor2.putLong("seek_test_date", now);
                                prefsEditor2.putBoolean("seek_test_result", testResult);
                                prefsEditor2.commit();
                            } else {
                                silencePlayer.release();
                                try {
                                    silenceFile.delete();
                                } catch (Exception e4) {
                                }
                                SharedPreferences.Editor prefsEditor3 = prefs.edit();
                                prefsEditor3.putLong("seek_test_date", now);
                                prefsEditor3.putBoolean("seek_test_result", testResult);
                                prefsEditor3.commit();
                                break seekTest;
                            }
                        } catch (Exception e5) {
                            silenceFile.delete();
                            break seekTest;
                        }
                    } catch (Exception e6) {
                        break seekTest;
                    }
                    try {
                        silenceFile.delete();
                    } catch (Exception e7) {
                    }
                    // Only a test that ran to completion reaches here, after its silent file is
                    // removed.
                    result = testResult;
                }
            }
        } else {
            result = testResult;
        }
        // Assigned before mediaPlayer, so by the time mediaPlayer is set the flag is already
        // decided.
        this.activity.canSeekAccurately = result;
        System.out.println("Seek test done, creating media player.");
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(this.activity.sourceFile.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            // Assigned only after prepare succeeds.
            this.activity.mediaPlayer = player;
        } catch (IOException e1) {
            // The error is posted to the handler because this code runs off the UI thread.
            this.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    SongEditActivity.showError(SeekTestThread.this.activity, "ReadError", SeekTestThread.this.activity.getResources().getText(R.string.read_error), e1);
                }
            });
        }
    }
}
