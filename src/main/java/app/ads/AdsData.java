package app.ads;

import java.util.ArrayList;

/**
 * The other-apps lists shared by the creations grid and the exit list: entry i of iconUrls,
 * appNames and packageNames describes the same app. selectedIndex and marketUrl hold the last
 * tapped entry.
 */
public class AdsData {

    /** System property that holds the feed's base address (ending in "/"). */
    public static final String FEED_URL_PROPERTY = "ads.feed.url";

    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> packageNames = new ArrayList<>();

    public static int selectedIndex;
    public static String marketUrl;

    /**
     * Returns the feed's base address from the {@link #FEED_URL_PROPERTY} setting. The stored value
     * is not decoded: with the setting unset the feed is looked for on this machine.
     */
    public static String decodeUrl(String encodedValue) {
        return System.getProperty(FEED_URL_PROPERTY, "http://localhost/");
    }
}
