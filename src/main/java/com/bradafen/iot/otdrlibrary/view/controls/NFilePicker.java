package com.bradafen.iot.otdrlibrary.view.controls;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import nl.calbetor.NBaseInfo;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

/**
 * Wraps ExFilePicker. The caller's onActivityResult must match the request codes and then call
 * getData.
 */
public class NFilePicker {
    // Constants
    public final static int EX_FILE_OPEN_PICKER_RESULT = 1001;
    /**
     * openDirectoryBrowser also reports with EX_FILE_OPEN_PICKER_RESULT, so the request code alone
     * cannot tell a file pick from a directory pick.
     */
    public final static int EX_FILE_SAVE_PICKER_RESULT = 1002;
    private Activity activity;
    private List<String> fileNames;
    private String currentPath;
    private String[] filterExtensionArray;

    public NFilePicker(Activity activity) {
        this.activity = activity;
        this.fileNames = null;
        this.currentPath = null;
        clearShowOnlyExtension();
    }

    public void openFileDialog(String path, boolean isSingleChoice) {
        ExFilePicker exFilePicker = new ExFilePicker();
        exFilePicker.setCanChooseOnlyOneItem(isSingleChoice);
        exFilePicker.setQuitButtonEnabled(true);
        exFilePicker.setNewFolderButtonDisabled(true);
        // With a null or empty path, the picker's own default start directory is used.
        if (!NBaseInfo.isNullOrEmpty(path)) {
            exFilePicker.setStartDirectory(path);
        }
        // The filter persists across calls until clearShowOnlyExtension; only openFileDialog
        // applies it.
        if (filterExtensionArray != null) {
            exFilePicker.setShowOnlyExtensions(filterExtensionArray);
        }
        exFilePicker.start(activity, EX_FILE_OPEN_PICKER_RESULT);
    }

    public void saveFileDialog(String path, boolean isSingleChoice) {
        ExFilePicker exFilePicker = new ExFilePicker();
        exFilePicker.setCanChooseOnlyOneItem(isSingleChoice);
        exFilePicker.setQuitButtonEnabled(true);
        // Only directories can be chosen, and the new-folder button keeps the picker's default.
        // The extension filter is not applied here.
        exFilePicker.setChoiceType(ExFilePicker.ChoiceType.DIRECTORIES);
        if (!NBaseInfo.isNullOrEmpty(path)) {
            exFilePicker.setStartDirectory(path);
        }
        exFilePicker.start(activity, EX_FILE_SAVE_PICKER_RESULT);
    }

    public void setShowOnlyExtensionSor() {
        this.filterExtensionArray = new String[]{"sor"};
    }

    public void setShowOnlyExtensionNPro() {
        this.filterExtensionArray = new String[]{"npro"};
    }

    public void openDirectoryBrowser(String path, boolean isSingleChoice) {
        ExFilePicker exFilePicker = new ExFilePicker();
        exFilePicker.setCanChooseOnlyOneItem(isSingleChoice);
        exFilePicker.setQuitButtonEnabled(true);
        exFilePicker.setNewFolderButtonDisabled(false);
        exFilePicker.setChoiceType(ExFilePicker.ChoiceType.DIRECTORIES);
        if (!NBaseInfo.isNullOrEmpty(path)) {
            exFilePicker.setStartDirectory(path);
        }
        exFilePicker.start(activity, EX_FILE_OPEN_PICKER_RESULT);
    }

    public void clearShowOnlyExtension() {
        filterExtensionArray = null;
    }

    /**
     * Returns 0 when at least one item was picked and 1 otherwise. Path and names are reset first
     * so a failed pick never returns the previous result.
     */
    public int getData(Intent data) {
        currentPath = "";
        fileNames = null;
        ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
        if (result == null || result.getCount() <= 0) {
            return 1;
        }
        currentPath = result.getPath();
        fileNames = result.getNames();
        return 0;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public List<String> getFileNames() {
        return fileNames;
    }
}
