/*
 * Two static string lists shared process-wide, with no instance state.
 */
package app.crop.store;

import java.util.ArrayList;

public final class CropHistory {
    public static ArrayList<String> undoStack;
    public static ArrayList<String> redoStack;
}
