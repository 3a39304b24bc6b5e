/*
 * Lets the user pick two videos and joins them side by side into one 960x480 MP4. Each pick goes
 * through onActivityResult to a handler that shows a thumbnail and starts CopyVideoTask. The task
 * copies the file into the cache directory and stores the copy's path in the static
 * firstCopiedPath or secondCopiedPath, with the static secondPicked flag telling it which one.
 * Picking is ordered: the first pick enables the second picker and the second pick enables the
 * merge button. Merging chains three ffmpeg commands: each clip is fitted into a 480x480 square,
 * then the two squares are placed next to each other.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoDuets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.rate.AppBootstrap;
import app.video.common.AppStorage;
import joiner.adapter.ActivityLauncher;
import ffmpeg.FFmpegExecutor;
import ffmpeg.ExportCallback;
import app.command.CommandBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

public class SidebySide_MergeVideo extends AppCompatActivity {
    /**
     * Cache directory that CopyVideoTask copies picked videos into; it is set each time the task
     * runs.
     */
    public static File tempDirectory;

    /**
     * Static so the background CopyVideoTask can hand its results back to the activity. The merge
     * step reads firstCopiedPath and secondCopiedPath, so both must be set by finished copies
     * before merging.
     */
    public static String copiedFileName;
    public static String firstCopiedPath;
    public static String secondCopiedPath;

    /**
     * Source path of the latest pick, set by the pick handler before the copy task starts and read
     * by that task.
     */
    public static String selectedVideoPath;

    /**
     * Tells CopyVideoTask whether the current copy is the second video (true) or the first
     * (false). It decides both the "1_"/"2_" name prefix and which copied-path field is written.
     */
    public static Boolean secondPicked = false;

    public File outputDir;
    public File tempDir;
    /**
     * Squared version of the second pick; the name does not follow the pick order.
     */
    public File tempCutFirst;
    /**
     * Squared version of the first pick, used as the left half of the output.
     */
    public File tempCutSecond;

    public Button mergeButton;
    public Uri firstUri;
    public Uri secondUri;

    public ImageView firstImage;

    public ImageView secondImage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        onFirstVideoPicked(data);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                case 2:
                    try {
                        onSecondVideoPicked(data);
                        return;
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        return;
                    }
                default:
                    return;
            }
        }
    }

    public Typeface fontTypeface;

    public LottieAnimationView loaderView;
    public LinearLayout progressLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sidebyside_mergevideo);
        this.firstImage = (ImageView) findViewById(R.id.videoimage);
        this.secondImage = (ImageView) findViewById(R.id.videoimage1);
        this.mergeButton = (Button) findViewById(R.id.mergevideo);
        // Merging stays disabled until a second video has been picked, and the second picker until
        // the first video has been picked.
        this.mergeButton.setEnabled(false);
        this.secondImage.setEnabled(false);
        LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
        LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll2);
        this.fontTypeface = Typeface.createFromAsset(getAssets(), "montserrat.ttf");
        this.mergeButton.setTypeface(this.fontTypeface, Typeface.NORMAL);
        outputDir = new File(AppStorage.outputDir, "/Video_Merge");
        loaderView = findViewById(R.id.download_loader_view);
        progressLayout = findViewById(R.id.lin_progressview);
        progressLayout.setVisibility(View.GONE);

        // If either directory cannot be created, onCreate returns before any click listener is
        // set, so the pickers and the merge button do nothing.
        if (!outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                Log.d("", "Can't create directory to save image.");
                Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
                return;
            }
        }

        tempDir = new File(AppStorage.cacheDirectory, "/Temp_Video");
        if (!tempDir.exists()) {
            if (!tempDir.mkdirs()) {
                Log.d("", "Can't create directory to save image.");
                Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Opens a video chooser whose result comes back with request code 1.
        firstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction("android.intent.action.PICK");
                startActivityForResult(Intent.createChooser(intent, getApplicationContext().getString(R.string.selectfrom)), 1);
            }
        });

        this.secondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction("android.intent.action.PICK");
                startActivityForResult(Intent.createChooser(intent, getApplicationContext().getString(R.string.selectfrom)), 2);
            }
        });

        this.mergeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                progressLayout.setVisibility(View.VISIBLE);
                loaderView.setAnimation(R.raw.loading_video);
                loaderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                loaderView.setVisibility(View.VISIBLE);
                loaderView.playAnimation();
                loaderView.setRepeatCount(LottieDrawable.INFINITE);

                // The output is named VideoDuets_ plus the current time down to the second, with
                // English month abbreviations. It is written to AppStorage.outputDir, not to the
                // Video_Merge folder made in onCreate.
                final String outputPath = new File(AppStorage.outputDir, CommandBuilder.newBuilder("VideoDuets_").append(new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date())).append(".mp4").toString()).getAbsolutePath();

                // Old squared clips from an earlier merge are deleted first, and the media scanner
                // is told about each removal.
                tempCutFirst = new File(tempDir, "TempCutVideo.mp4");
                tempCutSecond = new File(tempDir, "TempCutVideo_1.mp4");
                if (tempCutSecond.exists()) {
                    tempCutSecond.delete();
                    new MediaScannerHelper(getApplicationContext(), tempCutSecond);
                }
                if (tempCutFirst.exists()) {
                    tempCutFirst.delete();
                    new MediaScannerHelper(getApplicationContext(), tempCutFirst);
                }

                // A dimension that cannot be read stays 0, so 0 > 0 is false and the clip takes
                // the portrait branch.
                int width_2 = 0, height_2 = 0, width_1 = 0, height_1 = 0;

                try {
                    width_2 = getVideoDimension(new File(secondCopiedPath), "width");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    height_2 = getVideoDimension(new File(secondCopiedPath), "height");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    width_1 = getVideoDimension(new File(firstCopiedPath), "width");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    height_1 = getVideoDimension(new File(firstCopiedPath), "height");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.e("size_2", "width_2 " + width_2 + " height_2 " + height_2);
                Log.e("size_1", "width_1 " + width_1 + " height_1 " + height_1);
                // Each clip is fitted into a 480x480 square over a blurred, stretched copy of
                // itself. Portrait or square clips are scaled to 480 high; a 1080x1920 clip
                // becomes 270x480, centred at x=105. The audio is copied when there is one: the ?
                // of -map 0:a? lets an input without audio through.
                String cmd = "-i " + secondCopiedPath + " -filter_complex [0:v]scale=480:480,setdar=1:1,gblur=sigma=20[bg];[0:v]scale=-1:480[ov];[bg][ov]overlay=(W-w)/2:(H-h)/2:0[mix] -map [mix] -r 25 -map 0:a? -c:a copy " + tempCutFirst.toString();
                // A landscape clip is scaled to 480 wide instead. For example, 1920x1080 becomes
                // 480x270, centred at y=105 over the blurred square.
                if (width_2 > height_2) {
                    cmd = "-i " + secondCopiedPath + " -filter_complex [0:v]scale=480:480,setdar=1:1,gblur=sigma=20[bg];[0:v]scale=480:-1[ov];[bg][ov]overlay=(W-w)/2:(H-h)/2:0[mix] -map [mix] -r 25 -map 0:a? -c:a copy " + tempCutFirst.toString();
                    Log.e("size_2", "else");
                } else {
                    Log.e("size_2", "if");
                }
                final String cmdsecond = cmd;
                System.gc();
                String selectedEXA = firstCopiedPath;
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    metaRetriever.setDataSource(selectedEXA);
                    Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                try {
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Same squaring for the first pick, written to tempCutSecond.
                String cmd1 = "-i " + firstCopiedPath + " -filter_complex [0:v]scale=480:480,setdar=1:1,gblur=sigma=20[bg];[0:v]scale=-1:480[ov];[bg][ov]overlay=(W-w)/2:(H-h)/2:0[mix] -map [mix] -r 25 -map 0:a? -c:a copy " + tempCutSecond.toString();
                if (width_1 > height_1) {
                    cmd1 = "-i " + firstCopiedPath + " -filter_complex [0:v]scale=480:480,setdar=1:1,gblur=sigma=20[bg];[0:v]scale=480:-1[ov];[bg][ov]overlay=(W-w)/2:(H-h)/2:0[mix] -map [mix] -r 25 -map 0:a? -c:a copy " + tempCutSecond.toString();
                    Log.e("size_1", "else");
                } else {
                    Log.e("size_1", "if");
                }
                final String cmdfirst = cmd1;

                // The three ffmpeg steps run strictly in sequence. Each next step starts only from
                // the previous step's onSuccess, and a failure at any step calls mergeFailed and
                // ends the chain.
                FFmpegExecutor.execute(cmdfirst, 0, new ExportCallback() {
                    @Override
                    public void onSuccess() {

                        String cmd3 = cmdsecond;
                        FFmpegExecutor.execute(cmd3, 0, new ExportCallback() {
                            @Override
                            public void onSuccess() {

                                // Input 0 (the first pick's square) sets the frame. pad=iw*2:ih
                                // doubles its width to 960, and overlay=w puts input 1 (the second
                                // pick's square) at x=480, the overlay's own width. The output is
                                // forced to 960x480 at 30 fps, MPEG-4 video at 15496k, and stereo
                                // audio at 22050 Hz with a 48000 bit-rate setting. -y overwrites
                                // an existing file.
                                String cmd = "-y -i " + tempCutSecond.toString() + " -i " + tempCutFirst.toString() + " -strict experimental -filter_complex" + " [0:v:0]pad=iw*2:ih[bg];[bg][1:v:0]overlay=w"
                                        + " -s " + 960 + "x" + 480 + " -r " + 30 + " -b " + 15496 + "k -vcodec mpeg4" + " -ab " + 48000 + " -ac " + 2 + " -ar " + 22050 + " " + outputPath;

                                FFmpegExecutor.execute(cmd, 0, new ExportCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // On success, temp files are cleared, the saved list is
                                        // refreshed and the new file is scanned so galleries see
                                        // it. The player is then opened on the output path and
                                        // this screen finishes.
                                        AppStorage.clearTempFiles(SidebySide_MergeVideo.this);
                                        AppStorage.refreshSaved(SidebySide_MergeVideo.this);
                                        new MediaScannerHelper(SidebySide_MergeVideo.this.getApplicationContext(), new File(outputPath));
                                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(outputPath))));


                                        Intent playIntent = new Intent(SidebySide_MergeVideo.this, VideoPlayActivity.class);
                                        playIntent.putExtra(Intent.EXTRA_TEXT, outputPath);
                                        playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        ActivityLauncher.launch(loaderView, playIntent);
                                        finish();
                                        AppBootstrap.onTaskFinished();
                                    }

                                    @Override
                                    public void onFailure() {
                                        mergeFailed();
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                mergeFailed();
                            }

                            @Override
                            public void onProgress(float progress) {
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        mergeFailed();
                    }

                    @Override
                    public void onProgress(float progress) {
                    }
                });
            }
        });
    }

    /** A failed ffmpeg step takes the loader down and says so; merge can be tapped again. */
    public final void mergeFailed() {
        progressLayout.setVisibility(View.GONE);
        Toast.makeText(this, R.string.export_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream. Both streams are closed
     * even when reading or writing throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Copies the current pick into the cache directory off the UI thread, behind a modal dialog.
     */
    public static class CopyVideoTask extends AsyncTask {
        @SuppressLint("StaticFieldLeak")
        public Activity activity;
        public ProgressDialog progressDialog;

        public CopyVideoTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until the copy ends.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Path pasted into the ffmpeg commands; it must hold no spaces, because they split
            // arguments.
            tempDirectory = new File(AppStorage.cacheDirectory.getAbsolutePath());
            if (!tempDirectory.exists()) {
                tempDirectory.mkdirs();
            }
            String copiedFileName1 = selectedVideoPath;
            // Keeps only the part after the last "/". For example, /a/b/my clip.mp4 becomes my
            // clip.mp4, and then 2_myclip.mp4 for a second pick.
            copiedFileName = copiedFileName1.substring(copiedFileName1.lastIndexOf("/") + 1);
            // Whitespace and quote characters are stripped from the file name. The copied path is
            // pasted into space-separated ffmpeg command strings. The pick's number goes first, so
            // two videos with one name stay two copies.
            copiedFileName = (secondPicked ? "2_" : "1_") + copiedFileName.replaceAll("[\\s'\"]", "");
            try {
                Log.d("PathVideo123", tempDirectory.getAbsolutePath() + "/" + copiedFileName);
                // A failed copy is only logged, and the copied-path field below is still set to
                // where the copy should be.
                copyFile(new File(selectedVideoPath), new File(tempDirectory.getAbsolutePath() + "/" + copiedFileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The flag is read when the background work runs, so a new pick made before this point
            // would change which field is written.
            if (secondPicked) {
                StringBuilder builder = new StringBuilder();
                // appends the directory and the separator to the builder
                CommandBuilder.appendPath(tempDirectory, builder, "/");
                secondCopiedPath = builder.append(copiedFileName).toString();
            } else {
                StringBuilder builder = new StringBuilder();
                CommandBuilder.appendPath(tempDirectory, builder, "/");
                firstCopiedPath = builder.append(copiedFileName).toString();
            }
            return 0;
        }

        @Override
        public void onPostExecute(Object result) {
            // Dismissed only if still showing.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Conversion from uri to path.
     */
    public String getPathFromUri(Uri uri) {
        Cursor cursor = managedQuery(uri, new String[]{"_data"}, null, null, null);
        int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        return cursor.getString(columnIndexOrThrow);
    }

    /**
     * Returns the width or the height of a decoded frame, chosen by dimension; any other value of dimension
     * gives the height. Every caught failure returns 0, including a null frame, which surfaces as
     * a caught NullPointerException.
     */
    public int getVideoDimension(File file, String dimension) throws IOException {
        FileInputStream fileInputStream = null;
        int size = 0;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            fileInputStream = new FileInputStream(file.getAbsolutePath());
            mediaMetadataRetriever.setDataSource(fileInputStream.getFD());
            Bitmap frame = mediaMetadataRetriever.getFrameAtTime();
            if (dimension.equals("width")) {
                size = frame.getWidth();
            } else {
                size = frame.getHeight();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        } catch (RuntimeException e5) {
            e5.printStackTrace();
        } finally {
            // The retriever and stream are released on every path. close may still throw an
            // IOException, which reaches the caller.
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        return size;
    }


    /**
     * Handles the first pick: it resets secondPicked, records the source path, shows a thumbnail
     * and starts the copy.
     */
    public final void onFirstVideoPicked(Intent intent) throws IOException {
        firstUri = intent.getData();
        // Must be false before the copy task runs so the copy is stored as the first video.
        secondPicked = false;
        selectedVideoPath = getPathFromUri(firstUri);
        // A video without a thumbnail leaves the picker's image as it is.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(getPathFromUri(firstUri), MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumbnail != null) {
            this.firstImage.setImageBitmap(overlayThumbnails(thumbnail, BitmapFactory.decodeResource(getResources(), R.drawable.play)));
        }
        // The second picker becomes usable only now, after the first video has been chosen.
        this.secondImage.setEnabled(true);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.addsecond), Toast.LENGTH_SHORT).show();
        // The copy runs asynchronously, so firstCopiedPath is set only when the task finishes.
        new CopyVideoTask(this).execute(new String[0]);
    }

    /**
     * Handles the second pick in the same way, but marks the copy as the second video and enables
     * merging.
     */
    public final void onSecondVideoPicked(Intent intent) throws IOException {
        secondPicked = true;
        secondUri = intent.getData();
        selectedVideoPath = getPathFromUri(secondUri);
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(getPathFromUri(secondUri), MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumbnail != null) {
            this.secondImage.setImageBitmap(overlayThumbnails(thumbnail, BitmapFactory.decodeResource(getResources(), R.drawable.play)));
        }
        // Merging is enabled as soon as the pick arrives, while the copy may still be running.
        this.mergeButton.setEnabled(true);
        new CopyVideoTask(this).execute(new String[0]);
    }

    /**
     * Draws the play icon over the video thumbnail. Both layers are stretched to the thumbnail's
     * size, so the icon fills the whole image, and the result is a new ARGB_8888 bitmap.
     */
    public final Bitmap overlayThumbnails(Bitmap thumbnail, Bitmap overlay) {
        Bitmap thumbnailSample = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable[] drawableArr = new Drawable[]{new BitmapDrawable(thumbnail), new BitmapDrawable(overlay)};
        // 250 of 255 leaves the icon almost opaque.
        drawableArr[1].setAlpha(250);
        LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
        Canvas canvas = new Canvas(thumbnailSample);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);
        return thumbnailSample;
    }

    /**
     * Asks the system media scanner to rescan one file. Constructing it starts the whole process,
     * and it disconnects itself when the scan completes.
     */
    public static final class MediaScannerHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public MediaScannerConnection scannerConnection;

        /**
         * The connection is started here, and the scan is issued only once the service reports it
         * is connected.
         */
        public MediaScannerHelper(Context context, File file) {
            this.filePath = file.getAbsolutePath();
            this.scannerConnection = new MediaScannerConnection(context, this);
            this.scannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file.
            this.scannerConnection.scanFile(this.filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Each helper scans a single file, so it disconnects after the first completion.
            this.scannerConnection.disconnect();
        }
    }

}
