/*
 * Holds one video entry (path, title, duration and a selected flag) and flattens it into an
 * Android Parcel so it can be passed wherever a Parcelable is accepted. writeToParcel writes the
 * four fields, and CREATOR rebuilds an instance by reading them back through the private Parcel
 * constructor.
 */
package reverse.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReverseItemParcel implements Parcelable
{
    public String path;

    public String title;
    public boolean selected;
    public long duration;
    public static final Creator<ReverseItemParcel> CREATOR = new Creator<ReverseItemParcel>()
    {
        @Override
        public ReverseItemParcel createFromParcel(Parcel source)
        {
            return new ReverseItemParcel(source);
        }

        @Override
        public ReverseItemParcel[] newArray(int size)
        {
            return new ReverseItemParcel[size];
        }
    };

    public ReverseItemParcel(long duration, String path, String title, boolean selected)
    {
        this.duration = duration;
        this.path = path;
        this.title = title;
        this.selected = selected;
    }

    /**
     * Reads in the same order writeToParcel writes: duration, path, title, selected. Changing one
     * order without the other mixes up the fields.
     */
    private ReverseItemParcel(Parcel in)
    {
        duration = in.readLong();
        path = in.readString();
        title = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents()
    {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(duration);
        dest.writeString(path);
        dest.writeString(title);
        // Parcel has no boolean write here, so the flag is stored as one byte: 1 for true, 0 for
        // false, read back as "not zero".
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
