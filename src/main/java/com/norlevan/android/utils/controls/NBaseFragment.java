/*
 * Base fragment that logs through NLogback and offers shareFileToApp, which turns a file into a
 * URI with NBasePath and opens a chooser for a view intent granting read access. It returns 1 for
 * a null file and 0 once the chooser is started; subclasses implement onClick.
 */
package com.norlevan.android.utils.controls;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.R;

import java.io.File;

public abstract class NBaseFragment extends Fragment implements View.OnClickListener {
    protected NLogback log = new NLogback(NBaseFragment.class);

    public int shareFileToApp(File file) {
        if (file == null) {
            return 1;
        }

        Uri uri = NBasePath.getUriFromFile(this.getContext(), file);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "*/*");

        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, this.getString(R.string.share_title)));
        return 0;
    }

}
