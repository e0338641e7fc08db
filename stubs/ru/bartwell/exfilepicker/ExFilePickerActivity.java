// Screen of the ExFilePicker replacement (see ExFilePicker.java): lists a folder (folders first, files
// filtered by the extensions), lets the user open folders, go up, make a folder and pick files or the
// folder itself, and returns the pick as an ExFilePickerResult with RESULT_OK; Quit or back cancels.
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class ExFilePickerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private File directory;
    private String[] extensions;
    private ExFilePicker.ChoiceType choiceType;
    private boolean onlyOne;
    private final List<File> entries = new ArrayList<>();
    private ListView listView;
    private TextView textViewPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resource("exfilepicker_activity", "layout"));
        Intent intent = getIntent();
        String start = intent.getStringExtra(ExFilePicker.EXTRA_START_DIRECTORY);
        directory = start == null ? Environment.getExternalStorageDirectory() : new File(start);
        extensions = intent.getStringArrayExtra(ExFilePicker.EXTRA_EXTENSIONS);
        String type = intent.getStringExtra(ExFilePicker.EXTRA_CHOICE_TYPE);
        choiceType = type == null ? ExFilePicker.ChoiceType.ALL : ExFilePicker.ChoiceType.valueOf(type);
        onlyOne = intent.getBooleanExtra(ExFilePicker.EXTRA_ONLY_ONE, false);

        textViewPath = findViewById(resource("exfilepicker_path", "id"));
        listView = findViewById(resource("exfilepicker_list", "id"));
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(isMultipleFiles() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        findViewById(resource("exfilepicker_up", "id")).setOnClickListener(this);
        findViewById(resource("exfilepicker_ok", "id")).setOnClickListener(this);
        View newFolder = findViewById(resource("exfilepicker_new_folder", "id"));
        newFolder.setOnClickListener(this);
        newFolder.setVisibility(intent.getBooleanExtra(ExFilePicker.EXTRA_NEW_FOLDER_BUTTON, true) ? View.VISIBLE : View.GONE);
        View quit = findViewById(resource("exfilepicker_quit", "id"));
        quit.setOnClickListener(this);
        quit.setVisibility(intent.getBooleanExtra(ExFilePicker.EXTRA_QUIT_BUTTON, false) ? View.VISIBLE : View.GONE);
        show();
    }

    private int resource(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    private boolean isMultipleFiles() {
        return !onlyOne && choiceType != ExFilePicker.ChoiceType.DIRECTORIES;
    }

    private boolean accepts(File file) {
        if (file.isDirectory()) {
            return true;
        }
        if (choiceType == ExFilePicker.ChoiceType.DIRECTORIES) {
            return false;
        }
        if (extensions == null || extensions.length == 0) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the current folder: folders first, then the accepted files, each by name.
     */
    private void show() {
        entries.clear();
        File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (accepts(file)) {
                    entries.add(file);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : entries) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        int row = isMultipleFiles() ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
        listView.clearChoices();
        listView.setAdapter(new ArrayAdapter<>(this, row, names));
        textViewPath.setText(directory.getPath());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            directory = file;
            show();
        } else if (onlyOne) {
            finishWith(directory.getPath(), Collections.singletonList(file.getName()));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == resource("exfilepicker_up", "id")) {
            File parent = directory.getParentFile();
            if (parent != null) {
                directory = parent;
                show();
            }
        } else if (id == resource("exfilepicker_new_folder", "id")) {
            askNewFolder();
        } else if (id == resource("exfilepicker_ok", "id")) {
            choose();
        } else if (id == resource("exfilepicker_quit", "id")) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Folder choice returns the open folder; file choice the checked files, and nothing while none
     * is checked.
     */
    private void choose() {
        if (choiceType == ExFilePicker.ChoiceType.DIRECTORIES) {
            File parent = directory.getParentFile();
            finishWith(parent == null ? directory.getPath() : parent.getPath(),
                    Collections.singletonList(directory.getName()));
            return;
        }
        List<String> names = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            File file = entries.get(checked.keyAt(i));
            if (checked.valueAt(i) && file.isFile()) {
                names.add(file.getName());
            }
        }
        if (!names.isEmpty()) {
            finishWith(directory.getPath(), names);
        }
    }

    private void askNewFolder() {
        final EditText editText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("New folder")
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = editText.getText().toString().trim();
                        if (!name.isEmpty() && new File(directory, name).mkdir()) {
                            show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void finishWith(String path, List<String> names) {
        Intent data = new Intent();
        new ExFilePickerResult(path, names).putInto(data);
        setResult(RESULT_OK, data);
        finish();
    }
}
