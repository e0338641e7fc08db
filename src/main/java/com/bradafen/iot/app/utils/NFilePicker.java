/*
 * Configures and launches ExFilePicker screens from an activity and reads back what the user
 * picked. The open and directory dialogs report under EX_FILE_OPEN_PICKER_RESULT and the save
 * dialog under EX_FILE_SAVE_PICKER_RESULT. The activity's result handling must pass the returned
 * Intent to getData, which fills currentPath and fileNames for the getters. An extension filter
 * set by the setShowOnly methods stays in force for later open dialogs until cleared; the save and
 * directory dialogs ignore it.
 */
package com.bradafen.iot.app.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import nl.calbetor.NBaseInfo;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class NFilePicker {
    /**
     * 打开文件选择
     */
    public static final int EX_FILE_OPEN_PICKER_RESULT = 1001;
    /**
     * 保存文件选择
     */
    public static final int EX_FILE_SAVE_PICKER_RESULT = 1002;

    private String[] filterExtensionArray;
    private Activity activity;
    private String currentPath;
    /**
     * Null until getData succeeds, and reset to null at the start of every getData call.
     */
    private List<String> fileNames;

    public NFilePicker(Activity activity) {
        this.activity = activity;
        this.fileNames = null;
        this.currentPath = null;
        // Starts with no filter, so openFileDialog lists every file until a setShowOnly method is
        // called.
        this.clearShowOnlyExtension();
    }

    /**
     * 文件浏览
     *
     * @param canChooseOnlyOne 是否仅支持单选
     */
    public void openFileDialog(String startDirectory, boolean canChooseOnlyOne) {
        ExFilePicker exFilePicker = new ExFilePicker();

        exFilePicker.setCanChooseOnlyOneItem(canChooseOnlyOne);
        exFilePicker.setQuitButtonEnabled(true);
        exFilePicker.setNewFolderButtonDisabled(true);
        // A null or empty start directory leaves the picker at its own default location.
        if (!NBaseInfo.isNullOrEmpty(startDirectory)) {
            exFilePicker.setStartDirectory(startDirectory);
        }
        if (this.filterExtensionArray != null) {
            exFilePicker.setShowOnlyExtensions(this.filterExtensionArray);
        }
        exFilePicker.start(activity, EX_FILE_OPEN_PICKER_RESULT);
    }

    /**
     * 保存文件浏览
     *
     * @param canChooseOnlyOne
     */
    public void saveFileDialog(String startDirectory, boolean canChooseOnlyOne) {
        ExFilePicker exFilePicker = new ExFilePicker();

        exFilePicker.setCanChooseOnlyOneItem(canChooseOnlyOne);
        exFilePicker.setQuitButtonEnabled(true);
        // The save dialog picks a directory, not a file; unlike the other two dialogs, the
        // new-folder button is left at the picker's default.
        exFilePicker.setChoiceType(ExFilePicker.ChoiceType.DIRECTORIES);
        if (!NBaseInfo.isNullOrEmpty(startDirectory)) {
            exFilePicker.setStartDirectory(startDirectory);
        }
        exFilePicker.start(activity, EX_FILE_SAVE_PICKER_RESULT);
    }

    /**
     * 文件过滤只显示 .sor 文件
     */
    public void setShowOnlyExtensionSor() {
        this.filterExtensionArray = new String[]{"sor"};
    }

    /**
     * 文件过滤只显示 .npro 文件
     */
    public void setShowOnlyExtensionNPro() {
        this.filterExtensionArray = new String[]{"npro"};
    }

    /**
     * 浏览文件目录
     * @param startDirectory
     * @param canChooseOnlyOne
     */
    public void openDirectoryBrowser(String startDirectory, boolean canChooseOnlyOne) {
        ExFilePicker exFilePicker = new ExFilePicker();

        exFilePicker.setCanChooseOnlyOneItem(canChooseOnlyOne);
        exFilePicker.setQuitButtonEnabled(true);
        exFilePicker.setNewFolderButtonDisabled(false);
        exFilePicker.setChoiceType(ExFilePicker.ChoiceType.DIRECTORIES);
        if (!NBaseInfo.isNullOrEmpty(startDirectory)) {
            exFilePicker.setStartDirectory(startDirectory);
        }
        // Uses the same request code as openFileDialog, so the result handler cannot tell these
        // two dialogs apart by code alone.
        exFilePicker.start(activity, EX_FILE_OPEN_PICKER_RESULT);
    }

    /**
     * 清除过滤文件名后缀
     */
    public void clearShowOnlyExtension() {
        this.filterExtensionArray = null;
    }

    /**
     * 得到文件浏览回调的数据
     *
     * @param data
     * @return 0 获取数据成功; 1: 未获取数据
     */
    public int getData(Intent data) {
        // Results are cleared first, so a cancelled or empty pick leaves an empty path and null
        // names instead of the previous selection.
        this.currentPath = "";
        this.fileNames = null;

        ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
        // Returns 1 when the Intent holds no result or zero chosen items.
        if (result == null || result.getCount() <= 0) {
            return 1;
        }
        this.currentPath = result.getPath();
        this.fileNames = result.getNames();
        return 0;
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    public List<String> getFileNames() {
        return fileNames;
    }
}
