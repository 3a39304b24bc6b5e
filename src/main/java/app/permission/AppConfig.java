/*
 * Holds a shared JSON config object and a text string as static fields.
 */
package app.permission;

import org.json.JSONObject;

public class AppConfig {

    public static JSONObject config;
    public static String text = "";
}
