package com.norlevan.android.utils.controls;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NSimpleEditTextFilterTest {

    @Test
    public void fileNameFieldDropsPathAndReservedCharactersAndKeepsOtherFilters() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(28)});
        NSimpleEditTextFilter.setEtFilter(editText);

        editText.setText("a/b:c*d?e|f\"g<h>i\\j\n光纤.sor0123");

        assertEquals("abcdefghij光纤.sor01", editText.getText().toString());
    }
}
