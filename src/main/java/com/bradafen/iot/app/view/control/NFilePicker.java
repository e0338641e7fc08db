/*
 * Wraps ExFilePicker to start file or directory pick screens from an activity and to read back
 * what the user chose. The open methods launch the picker with request code 1001 or 1002. The
 * activity's result handler then passes the returned Intent to getData, after which getCurrentPath
 * and getFileNames hold the selection. The extension filter is state kept between calls, and only
 * openFileDialog applies it.
 */
package com.bradafen.iot.app.view.control;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import nl.calbetor.NBaseInfo;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class NFilePicker {
    public static final int EX_FILE_OPEN_PICKER_RESULT = 1001;
    public static final int EX_FILE_SAVE_PICKER_RESULT = 1002;

    private Activity activity;
    /**
     * Null until getData first runs; after that it is "" when nothing was picked, otherwise the
     * path the picker returned.
     */
    private String currentPath;
    private List<String> fileNames;
    /**
     * Null means no filter. The Sor and NPro setters each replace it with a single extension, and
     * clearShowOnlyExtension resets it, including once in the constructor.
     */
    private String[] filterExtensionArray;


    public NFilePicker(Activity activity) {
        this.activity = activity;

        currentPath = null;
        fileNames = null;

        clearShowOnlyExtension();
    }

    public void openFileDialog(String startDirectory, boolean isOneItem) {
        ExFilePicker filePicker = new ExFilePicker();

        filePicker.setCanChooseOnlyOneItem(isOneItem);
        filePicker.setQuitButtonEnabled(true);
        filePicker.setNewFolderButtonDisabled(true);

        if (!NBaseInfo.isNullOrEmpty(startDirectory)) {
            filePicker.setStartDirectory(startDirectory);
        }

        if (filterExtensionArray != null) {
            filePicker.setShowOnlyExtensions(filterExtensionArray);
        }

        // The result comes back to the activity's onActivityResult with
        // EX_FILE_OPEN_PICKER_RESULT; openDirectoryBrowser uses the same code.
        filePicker.start(activity, EX_FILE_OPEN_PICKER_RESULT);
    }

    public void saveFileDialog(String startDirectory, boolean isOneItem) {
        ExFilePicker _ExFilePicker = new ExFilePicker();
        _ExFilePicker.setCanChooseOnlyOneItem(isOneItem);
        _ExFilePicker.setQuitButtonEnabled(true);
        // Only directories can be chosen here and no extension filter is applied; the answer
        // arrives with EX_FILE_SAVE_PICKER_RESULT.
        _ExFilePicker.setChoiceType(ExFilePicker.ChoiceType.DIRECTORIES);

        if (!NBaseInfo.isNullOrEmpty(startDirectory)) {
            _ExFilePicker.setStartDirectory(startDirectory);
        }

        _ExFilePicker.start(activity, EX_FILE_SAVE_PICKER_RESULT);
    }

    public void setShowOnlyExtensionSor() {
        filterExtensionArray = new String[]{"sor"};
    }

    public void setShowOnlyExtensionNPro() {
        filterExtensionArray = new String[]{"npro"};
    }

    public void openDirectoryBrowser(String startDirectory, boolean isOneItem) {
        ExFilePicker filePicker = new ExFilePicker();

        filePicker.setCanChooseOnlyOneItem(isOneItem);
        filePicker.setQuitButtonEnabled(true);
        // Unlike openFileDialog, this keeps the new folder button enabled.
        filePicker.setNewFolderButtonDisabled(false);
        filePicker.setChoiceType(ExFilePicker.ChoiceType.DIRECTORIES);

        if (!NBaseInfo.isNullOrEmpty(startDirectory)) {
            filePicker.setStartDirectory(startDirectory);
        }

        filePicker.start(activity, EX_FILE_OPEN_PICKER_RESULT);
    }

    public void clearShowOnlyExtension() {
        filterExtensionArray = null;
    }

    // returns 0 when something was picked, 1 otherwise
    public int getData(Intent data) {
        // State is reset before parsing, so a failed or cancelled pick never leaves the previous
        // selection readable.
        currentPath = "";
        fileNames = null;

        ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
        // A result that holds zero items counts as nothing picked.
        if (result != null && (result.getCount() > 0)) {
            currentPath = result.getPath();
            fileNames = result.getNames();
            return 0;
        }

        return 1;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public List<String> getFileNames() {
        return fileNames;
    }
}
