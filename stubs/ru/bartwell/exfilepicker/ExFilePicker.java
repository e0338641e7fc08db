// Replacement for ExFilePicker (ru.bartwell:exfilepicker, whose AAR needs the old support library that
// the registry does not serve): the members the NFilePicker classes call. start() opens
// ExFilePickerActivity, which lists the start folder and returns the pick through onActivityResult.
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;

public class ExFilePicker {
    static final String EXTRA_START_DIRECTORY = "exfilepicker.start_directory";
    static final String EXTRA_EXTENSIONS = "exfilepicker.extensions";
    static final String EXTRA_CHOICE_TYPE = "exfilepicker.choice_type";
    static final String EXTRA_ONLY_ONE = "exfilepicker.only_one";
    static final String EXTRA_QUIT_BUTTON = "exfilepicker.quit_button";
    static final String EXTRA_NEW_FOLDER_BUTTON = "exfilepicker.new_folder_button";

    public enum ChoiceType {
        ALL,
        FILES,
        DIRECTORIES
    }

    private String startDirectory;
    private String[] extensions;
    private ChoiceType choiceType = ChoiceType.ALL;
    private boolean canChooseOnlyOneItem;
    private boolean quitButtonEnabled;
    private boolean newFolderButtonDisabled;

    public void setStartDirectory(String startDirectory) {
        this.startDirectory = startDirectory;
    }

    /**
     * Files are shown only when their extension (without the dot, any case) is one of these.
     */
    public void setShowOnlyExtensions(String... extensions) {
        this.extensions = extensions;
    }

    public void setChoiceType(ChoiceType choiceType) {
        this.choiceType = choiceType;
    }

    public void setCanChooseOnlyOneItem(boolean canChooseOnlyOneItem) {
        this.canChooseOnlyOneItem = canChooseOnlyOneItem;
    }

    public void setQuitButtonEnabled(boolean quitButtonEnabled) {
        this.quitButtonEnabled = quitButtonEnabled;
    }

    public void setNewFolderButtonDisabled(boolean newFolderButtonDisabled) {
        this.newFolderButtonDisabled = newFolderButtonDisabled;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ExFilePickerActivity.class);
        intent.putExtra(EXTRA_START_DIRECTORY, startDirectory);
        intent.putExtra(EXTRA_EXTENSIONS, extensions);
        intent.putExtra(EXTRA_CHOICE_TYPE, choiceType.name());
        intent.putExtra(EXTRA_ONLY_ONE, canChooseOnlyOneItem);
        intent.putExtra(EXTRA_QUIT_BUTTON, quitButtonEnabled);
        intent.putExtra(EXTRA_NEW_FOLDER_BUTTON, !newFolderButtonDisabled);
        activity.startActivityForResult(intent, requestCode);
    }
}
