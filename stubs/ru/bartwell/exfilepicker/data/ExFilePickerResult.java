// Replacement for ExFilePickerResult of ExFilePicker (see ../ExFilePicker.java): the folder and the
// names picked in ExFilePickerActivity, carried in the result Intent.
package ru.bartwell.exfilepicker.data;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ExFilePickerResult {
    private static final String EXTRA_PATH = "exfilepicker.result_path";
    private static final String EXTRA_NAMES = "exfilepicker.result_names";

    private final String path;
    private final List<String> names;

    public ExFilePickerResult(String path, List<String> names) {
        this.path = path;
        this.names = names;
    }

    /**
     * The result that ExFilePickerActivity put in the Intent, or null when there is none.
     */
    public static ExFilePickerResult getFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PATH)) {
            return null;
        }
        List<String> names = intent.getStringArrayListExtra(EXTRA_NAMES);
        return new ExFilePickerResult(intent.getStringExtra(EXTRA_PATH),
                names == null ? new ArrayList<String>() : names);
    }

    public void putInto(Intent intent) {
        intent.putExtra(EXTRA_PATH, path);
        intent.putStringArrayListExtra(EXTRA_NAMES, new ArrayList<>(names));
    }

    public String getPath() {
        return path;
    }

    public List<String> getNames() {
        return names;
    }

    public int getCount() {
        return names.size();
    }
}
