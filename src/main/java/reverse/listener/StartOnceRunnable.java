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
        // The posted flag lets message 0 go out only once until the handler delivers it, however
        // often this runs.
        if (!handler.posted)
        {
            handler.posted = true;
            handler.sendEmptyMessage(0);
        }
    }
}
