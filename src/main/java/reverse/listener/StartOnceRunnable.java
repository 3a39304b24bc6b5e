package reverse.listener;

import xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity.Reverse_VideoReverseActivity;

public class StartOnceRunnable implements Runnable
{
    public final Reverse_VideoReverseActivity.ReverseProgressHandler handler;

    public StartOnceRunnable(Reverse_VideoReverseActivity.ReverseProgressHandler handler, Reverse_VideoReverseActivity activity)
    {
        this.handler = handler;
    }

    @Override
    public void run()
    {
        // The sent flag lets message 0 go out only once per handler, however often this runs.
        if (!handler.sent)
        {
            handler.sent = true;
            handler.sendEmptyMessage(0);
        }
    }
}
