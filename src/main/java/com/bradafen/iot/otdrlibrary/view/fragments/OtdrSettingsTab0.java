/*
 * Shows the OT measurement settings tab and keeps the shared NBaseOTParameter and its spinners,
 * numeric editors, auto-save checkbox and file-name field in step with each other. onCreateView
 * finds the views, registers this class as their listener, takes the parameter from the
 * application's view data and calls fill(), which loads every control from the parameter in a
 * fixed order. After that, each user change writes into the parameter, may rebuild dependent
 * spinners or refresh their enabled state, and reports to the optional
 * NOTSettingsExtensionsHandler through onChangedCurrentPage and onSaveParameter. The handler has
 * to be set before the view is created, because fill() loads nothing without it.
 */
package com.bradafen.iot.otdrlibrary.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.NBaseApplication;
import com.bradafen.iot.otdrlibrary.view.controls.NFragment;
import com.bradafen.iot.otdrlibrary.view.controls.NSpinnerEditText;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.ot.NBaseOTParameter;

import java.util.ArrayList;
import java.util.List;

import nl.beldelix.StringUtil;

/**
 * Listens to every spinner through onItemSelected and to every NSpinnerEditText through
 * onSpinnerEditTextValueChanged. Both callbacks tell which control fired by comparing view ids.
 */
public class OtdrSettingsTab0 extends NFragment implements AdapterView.OnItemSelectedListener
        , NSpinnerEditText.ValueChanged {

    /**
     * Root of the inflated layout. All controls below are looked up inside it.
     */
    protected View mainView;

    protected Spinner spinnerLengthUnit;
    /**
     * Each adapter is built again by its update method on every refresh. It stays null until
     * fill() has run, and onItemSelected checks for that null before using it.
     */
    protected ArrayAdapter<String> adapterLengthUnit;
    protected Spinner spinnerRange;
    protected ArrayAdapter<String> adapterRange;
    protected Spinner spinnerPulseWidth;
    protected ArrayAdapter<String> adapterPulseWidth;
    protected Spinner spinnerWaveLength;
    protected ArrayAdapter<String> adapterWaveLength;
    protected Spinner spinnerTestTimeLength;
    protected ArrayAdapter<String> adapterTestTimeLength;
    protected Spinner spinnerTestMode;
    protected ArrayAdapter<String> adapterTestMode;
    protected Spinner spinnerSaveFileNameGenerationRule;
    protected ArrayAdapter<String> adapterSaveFileNameGenerationRule;
    /**
     * These numeric editors report their values as doubles through the ValueChanged callback.
     * fill() loads them from the parameter.
     */
    protected NSpinnerEditText editTextIor;
    protected NSpinnerEditText editTextEventLossThreshold;
    protected NSpinnerEditText editTextReturnLossThreshold;
    protected NSpinnerEditText editTextEndLossThreshold;
    protected CheckBox checkBoxAutoSave;
    protected EditText editTextSaveFileNameHead;
    /**
     * Two previews of generated file names, both refreshed together in updateFileNameUI.
     */
    protected TextView textViewSaveFileNamePreview;
    protected TextView textViewSaveFileNamePreview1;

    /**
     * Optional collaborator that supplies the mode and persists changes. Every use checks it for
     * null first.
     */
    protected NOTSettingsExtensionsHandler notSettingsExtensionsHandler;
    /**
     * Shared parameter object that every control reads from and writes to. It is assigned in
     * onCreateView just before fill().
     */
    protected NBaseOTParameter parameter;
    /**
     * Mode taken from the handler during fill(). When it is EventMap, updateTestModeUI disables
     * the test mode spinner.
     */
    protected NOTMode otMode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The base class handles the click first. Only the auto-save checkbox has extra handling here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.checkBoxAutoSave) {
            updateAutoSave();
        }
    }

    /**
     * This tab consumes no messages, so it always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.layout_otdr_settings_tab0, container, false);


        /** Form the spinnerLengthUnit */
        spinnerLengthUnit = (Spinner) mainView.findViewById(R.id.spinnerLengthUnit);
        // Every spinner sends its selections to onItemSelected, which dispatches on the spinner's
        // id.
        spinnerLengthUnit.setOnItemSelectedListener(this);
        ViewTreeObserver vto = spinnerLengthUnit.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
            }
        });
        /** Form the spinnerRange */
        spinnerRange = (Spinner) mainView.findViewById(R.id.spinnerRange);
        spinnerRange.setOnItemSelectedListener(this);
        // The spinner's displayed text view only exists after layout. This listener therefore
        // reapplies the range section's enabled state and colour after each layout pass.
        ViewTreeObserver vt0 = spinnerRange.getViewTreeObserver();
        vt0.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                updateTestModeUI(0);
            }
        });
        /** Form the spinnerPulseWidth */
        spinnerPulseWidth = (Spinner) mainView.findViewById(R.id.spinnerPulseWidth);
        spinnerPulseWidth.setOnItemSelectedListener(this);
        ViewTreeObserver vto1 = spinnerPulseWidth.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The same as above for the pulse width section of updateTestModeUI.
                updateTestModeUI(2);
            }
        });
        /** Form the spinnerWaveLength */
        spinnerWaveLength = (Spinner) mainView.findViewById(R.id.spinnerWaveLength);
        spinnerWaveLength.setOnItemSelectedListener(this);
        ViewTreeObserver vto2 = spinnerWaveLength.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                updateTestModeUI(3);
            }
        });
        /** Form the spinnerTestTimeLength */
        spinnerTestTimeLength = (Spinner) mainView.findViewById(R.id.spinnerTestTimeLength);
        spinnerTestTimeLength.setOnItemSelectedListener(this);
        /** Form the spinnerTestMode */
        spinnerTestMode = (Spinner) mainView.findViewById(R.id.spinnerTestMode);
        spinnerTestMode.setOnItemSelectedListener(this);
        ViewTreeObserver vto4 = spinnerTestMode.getViewTreeObserver();
        vto4.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Reapplies the test mode section after each layout pass, so the EventMap grey
                // state survives redraws.
                updateTestModeUI(4);
            }
        });

        /** Form the spinnerSaveFileNameGenerationRule */
        spinnerSaveFileNameGenerationRule = (Spinner) mainView.findViewById(R.id.spinnerSaveFileNameGenerationRule);
        spinnerSaveFileNameGenerationRule.setOnItemSelectedListener(this);


        /** Form the editTextIor */
        editTextIor = (NSpinnerEditText) mainView.findViewById(R.id.editTextIor);
        /** Form the editTextEventLossThreshold */
        editTextEventLossThreshold = (NSpinnerEditText) mainView.findViewById(R.id.editTextEventLossThreshold);
        /** Form the  editTextReturnLossThreshold*/
        editTextReturnLossThreshold = (NSpinnerEditText) mainView.findViewById(R.id.editTextReturnLossThreshold);
        /** Form the editTextEndLossThreshold */
        editTextEndLossThreshold = (NSpinnerEditText) mainView.findViewById(R.id.editTextEndLossThreshold);

        /** Form the editTextSaveFileNameHead */
        editTextSaveFileNameHead = (EditText) mainView.findViewById(R.id.editTextSaveFileNameHead);
        /** Form the textViewSaveFileNamePreview */
        textViewSaveFileNamePreview = (TextView) mainView.findViewById(R.id.textViewSaveFileNamePreview);
        /** Form the textViewSaveFileNamePreview1 */
        textViewSaveFileNamePreview1 = (TextView) mainView.findViewById(R.id.textViewSaveFileNamePreview1);

        /** Form the checkBoxAutoSave */
        checkBoxAutoSave = (CheckBox) mainView.findViewById(R.id.checkBoxAutoSave);


        /** Register the callback */
        editTextIor.addEvent(this);
        // All four numeric editors route to the same callback, which tells them apart by resource
        // id.
        editTextEventLossThreshold.addEvent(this);
        editTextReturnLossThreshold.addEvent(this);
        editTextEndLossThreshold.addEvent(this);
        // Clicks reach onClick, which calls updateAutoSave for this checkbox.
        checkBoxAutoSave.setOnClickListener(this);


        /** Keep '-' and spaces out of the file name head */
        editTextSaveFileNameHead.addTextChangedListener(new TextWatcher() {
            // Cleans and stores the file name head each time the text changes, then refreshes the
            // previews, which also saves.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String strFileNameHead = charSequence.toString();

                // An empty field returns early and is not written. Clearing the field therefore
                // leaves the previous head in the parameter.
                if (StringUtil.isNullOrEmpty(strFileNameHead)) {
                    return;
                }

                // If a '-' or a space is found, the cleaned text is written back. For example,
                // "ab-c d" becomes "abcd". That setText re-enters this method with "abcd", which
                // passes the check and stores the value. This outer call then stores "abcd" again.
                if (strFileNameHead.indexOf("-") != -1 || strFileNameHead.indexOf(" ") != -1) {
                    strFileNameHead = strFileNameHead.replace("-", "").replace(" ", "");
                    editTextSaveFileNameHead.setText(strFileNameHead);
                }

                // Spaces are already removed at this point, so trim only strips other leading or
                // trailing control whitespace.
                parameter.setFileNameHead(strFileNameHead.trim());
                updateFileNameUI();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        /** Init and show */
        parameter = NBaseApplication.getInstance().getViewData().getOtParameter();
        // The parameter must be assigned before fill(), because every update method reads it.
        fill();

        return mainView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String strSelectedItem = null;
        // Marks the page as changed for any selection, before the item is known.
        changed();

        int viewId = parent.getId();
        if (viewId == R.id.spinnerLengthUnit) {
            if (adapterLengthUnit != null) {
                strSelectedItem = adapterLengthUnit.getItem(position);
                // The displayed label is mapped back to its int value through the key-value pair,
                // and that int is turned into the enum.
                parameter.setLengthUnit(NBaseOTParameter.LengthUnitDefine.valueOf(
                        parameter.getKeyValuePairLengthUnit().getInt(strSelectedItem)));

                /** Update the range */
                updateRange();
            }
        } else if (viewId == R.id.spinnerRange) {
            // After a length unit change, the range spinner is rebuilt from the parameter's range
            // keys. Range in turn rebuilds pulse width, so the chain is unit, then range, then
            // pulse width.
            if (adapterRange != null) {
                strSelectedItem = adapterRange.getItem(position);

                /** Set the value */
                parameter.setRange(parameter.getKeyValuePairRange().getFloat(strSelectedItem));

                /** Update the pulse width */
                updatePulseWidth();
            }
        } else if (viewId == R.id.spinnerPulseWidth) {
            // A range change leads here through updatePulseWidth. Pulse width has no further
            // dependent spinner.
            if (adapterPulseWidth != null) {
                strSelectedItem = adapterPulseWidth.getItem(position);

                /** Set the value */
                parameter.setPulseWidth(parameter.getKeyValuePairPulseWidth().getInt(strSelectedItem));
            }
        } else if (viewId == R.id.spinnerWaveLength) {
            if (adapterWaveLength != null) {
                strSelectedItem = adapterWaveLength.getItem(position);

                /** Set the value */
                parameter.setWaveLength(parameter.getKeyValuePairWaveLength().getInt(strSelectedItem));
            }
        } else if (viewId == R.id.spinnerTestTimeLength) {
            if (adapterTestTimeLength != null) {
                strSelectedItem = adapterTestTimeLength.getItem(position);

                /** Set the value */
                parameter.setTestTime(parameter.getKeyValuePairTestTime().getInt(strSelectedItem));
            }
        } else if (viewId == R.id.spinnerTestMode) {
            // A test mode change refreshes all enable/disable sections through the -1 argument to
            // updateTestModeUI.
            if (adapterTestMode != null) {
                strSelectedItem = adapterTestMode.getItem(position);

                /** Set the value */
                parameter.setTestMode(parameter.getKeyValuePairTestMode().getInt(strSelectedItem));

                /** Update the range, pulse width and test time length ! */
                updateTestModeUI(-1);
            }
        } else if (viewId == R.id.spinnerSaveFileNameGenerationRule) {
            if (adapterSaveFileNameGenerationRule != null) {
                // The spinner position itself is used as the enum value. The string array order
                // must therefore match FileNameGenerationRule. strSelectedItem stays null here, so
                // saving happens through updateFileNameUI instead of the check below.
                parameter.setFileNameGenerationRule(NBaseOTParameter.FileNameGenerationRule.valueOf(position));

                /** Update the sample file name ! */
                updateFileNameUI();
            }
        }
        // Saves only when one of the guarded spinner branches resolved a label.
        if (strSelectedItem != null) {
            if (notSettingsExtensionsHandler != null) {
                notSettingsExtensionsHandler.onSaveParameter();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onSpinnerEditTextValueChanged(int editTextResId, double value) {
        // Unlike onItemSelected, this always saves after storing the value. IOR is kept as a
        // double, while the three thresholds are narrowed to float.
        changed();

        if (editTextResId == R.id.editTextIor) {
            parameter.setIor(value);
        } else if (editTextResId == R.id.editTextEventLossThreshold) {
            parameter.setEventLossThreshold((float) value);
        } else if (editTextResId == R.id.editTextReturnLossThreshold) {
            parameter.setReflexLossThreshold((float) value);
        } else if (editTextResId == R.id.editTextEndLossThreshold) {
            parameter.setEndLossThreshold((float) value);
        }

        if (notSettingsExtensionsHandler != null) {
            notSettingsExtensionsHandler.onSaveParameter();
        }
    }

    /**
     * Loads every control from the parameter. Without a handler it does nothing, so the adapters
     * stay null.
     */
    protected void fill() {
        if (notSettingsExtensionsHandler == null) {
            return;
        }

        // Length unit comes before range and range before pulse width, matching the cascade in
        // onItemSelected. An exception is only logged, so a failure partway leaves the later
        // controls unloaded.
        try {
            /** Get and update the mode */
            otMode = notSettingsExtensionsHandler.onGetMode();

            /** 1.Init the OT length unit */
            updateLengthUnit();

            /** 2.Init the OT range */
            updateRange();

            /** 3.Init the OT pulse width */
            updatePulseWidth();

            /** 4.Init the OT wave length */
            updateWaveLength();

            /** 5.Init the OT test time length */
            updateTestTimeLength();

            /** 6.Init the test mode */
            updateTestMode();

            /** 7.Init the save file name generation rule */
            updateSaveFileNameGenerationRule();

            editTextIor.setValue(parameter.getIor());
            editTextEventLossThreshold.setValue(parameter.getEventLossThreshold());
            editTextReturnLossThreshold.setValue(parameter.getReflexLossThreshold());
            editTextEndLossThreshold.setValue(parameter.getEndLossThreshold());

            /** Set auto save */
            checkBoxAutoSave.setChecked(parameter.isAutoSave());

            /** Set file name head */
            editTextSaveFileNameHead.setText(parameter.getFileNameHead());


            /** Update the UI */
            updateFileNameUI();
        } catch (Exception e) {
            log.error(e);
        }


    }

    /**
     * All the update methods follow one pattern. Each finds the stored value's position among the
     * key-value pair values, builds a new adapter from its display keys, binds it, and selects
     * that position.
     */
    protected void updateLengthUnit() {
        /** Get the setting and find the position of spinner */
        NBaseOTParameter.LengthUnitDefine selectedLengthUnit = parameter.getLengthUnit();
        // When the stored unit has no entry, the index is -1 and no selection is made. The spinner
        // then stays at whatever position the new adapter gives it.
        int selectedId = parameter.getKeyValuePairLengthUnit().findIndexByValue(selectedLengthUnit.value());

        /** Form the adapter */
        adapterLengthUnit = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, parameter.getKeyValuePairLengthUnit().getKeys());
        adapterLengthUnit.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);

        /** Bind the adapter to spinner control */
        spinnerLengthUnit.setAdapter(adapterLengthUnit);
        adapterLengthUnit.notifyDataSetChanged();

        /** Select an item */
        if (selectedId != -1) {
            spinnerLengthUnit.setSelection(selectedId);
        }
    }

    /**
     * Rebuilt both by fill() and after a length unit change. The current range is selected again
     * when it is still listed.
     */
    protected void updateRange() {
        /** Get the setting and find the position of spinner */
        float selectedValue = parameter.getRange();
        int selectedId = parameter.getKeyValuePairRange().findIndexByValue(selectedValue);

        /** Form the adapter */
        adapterRange = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, parameter.getKeyValuePairRange().getKeys());
        adapterRange.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);

        /** Bind the adapter to spinner control */
        spinnerRange.setAdapter(adapterRange);
        adapterRange.notifyDataSetChanged();

        /** Select an item */
        if (selectedId != -1) {
            spinnerRange.setSelection(selectedId);
        }
    }

    /**
     * Rebuilt by fill() and after a range change. The current pulse width is selected again when
     * it is among the new keys.
     */
    protected void updatePulseWidth() {
        /** Get the setting and find the position of spinner */
        int selectedValue = parameter.getPulseWidth();
        int selectedId = parameter.getKeyValuePairPulseWidth().findIndexByValue(selectedValue);

        /** Form the adapter */
        adapterPulseWidth = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, parameter.getKeyValuePairPulseWidth().getKeys());
        adapterPulseWidth.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);


        /** Bind the adapter to spinner control */
        spinnerPulseWidth.setAdapter(adapterPulseWidth);
        adapterPulseWidth.notifyDataSetChanged();

        /** Select an item */
        if (selectedId != -1) {
            spinnerPulseWidth.setSelection(selectedId);
        }
    }

    protected void updateWaveLength() {
        // Only the wave length list is checked for null. Without it, the spinner keeps any earlier
        // adapter.
        if (parameter.getKeyValuePairWaveLength() == null) {
            log.debug("initWaveLength->get wave length fail");
            return;
        }

        /** Get the setting and find the position of spinner */
        int selectedValue = parameter.getWaveLength();
        int selectedId = parameter.getKeyValuePairWaveLength().findIndexByValue(selectedValue);

        /** Form the adapter */
        adapterWaveLength = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, parameter.getKeyValuePairWaveLength().getKeys());
        adapterWaveLength.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);

        /** Bind the adapter to spinner control */
        spinnerWaveLength.setAdapter(adapterWaveLength);
        adapterWaveLength.notifyDataSetChanged();

        /** Select an item */
        if (selectedId != -1) {
            spinnerWaveLength.setSelection(selectedId);
        }
    }

    /**
     * Uses the same pattern for the test time list. It has no dependent spinners.
     */
    protected void updateTestTimeLength() {
        /** Get the setting and find the position of spinner */
        int selectedValue = parameter.getTestTime();
        int selectedId = parameter.getKeyValuePairTestTime().findIndexByValue(selectedValue);

        /** Form the adapter */
        adapterTestTimeLength = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, parameter.getKeyValuePairTestTime().getKeys());
        adapterTestTimeLength.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);

        /** Bind the adapter to spinner control */
        spinnerTestTimeLength.setAdapter(adapterTestTimeLength);
        adapterTestTimeLength.notifyDataSetChanged();

        /** Select an item */
        if (selectedId != -1) {
            spinnerTestTimeLength.setSelection(selectedId);
        }
    }

    /**
     * itemId picks one section to refresh: -1 means all, 0 range, 2 pulse width, 1 test time, 4
     * test mode. For example, with testMode 0 and itemId -1, range and pulse width are disabled
     * and grey while test time is enabled and white. With testMode 1, only test time is disabled.
     */
    protected void updateTestModeUI(int itemId) {
        int testMode = parameter.getTestMode();
        TextView textView = null;
        /** 1.Range: locked in test mode 0 */
        if (itemId == -1 || itemId == 0) {
            // Child 0 is the spinner's displayed item view. It can be null before layout, which is
            // why the colour changes are guarded.
            textView = (TextView) spinnerRange.getChildAt(0);
            if (testMode == 0) {
                spinnerRange.setEnabled(false);
                if (textView != null) {
                    textView.setTextColor(Color.GRAY);
                }
            } else {
                spinnerRange.setEnabled(true);
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                }
            }
        }

        /** 2.Pulse width: locked in test mode 0 */
        if (itemId == -1 || itemId == 2) {
            textView = (TextView) spinnerPulseWidth.getChildAt(0);
            if (testMode == 0) {
                spinnerPulseWidth.setEnabled(false);
                if (textView != null) {
                    textView.setTextColor(Color.GRAY);
                }
            } else {
                spinnerPulseWidth.setEnabled(true);
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                }
            }
        }

        /** 3.Test time: locked in test mode 1 */
        if (itemId == -1 || itemId == 1) {
            // Finds the displayed text by the platform text1 id instead of by child index.
            textView = (TextView) spinnerTestTimeLength.findViewById(android.R.id.text1);
            if (testMode == 1) {
                spinnerTestTimeLength.setEnabled(false);
                if (textView != null) {
                    textView.setTextColor(Color.GRAY);
                }
            } else {
                spinnerTestTimeLength.setEnabled(true);
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                }
            }
        }

        /** 4.Test mode */
        if ((itemId == -1 || itemId == 4) &&
                otMode == NOTMode.EventMap) {
            spinnerTestMode.setEnabled(false);
            textView = (TextView) spinnerTestMode.getChildAt(0);
            if (textView != null) {
                textView.setTextColor(Color.GRAY);
            }
            log.debug("updateTestModeUI->disable test mode");
        }
    }

    /**
     * Also applies the EventMap lock right after the selection is restored.
     */
    protected void updateTestMode() {
        /** Get the setting and find the position of spinner */
        int selectedValue = parameter.getTestMode();
        int selectedId = parameter.getKeyValuePairTestMode().findIndexByValue(selectedValue);

        /** Form the adapter */
        adapterTestMode = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, parameter.getKeyValuePairTestMode().getKeys());
        adapterTestMode.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);

        /** Bind the adapter to spinner control */
        spinnerTestMode.setAdapter(adapterTestMode);
        adapterTestMode.notifyDataSetChanged();

        /** Select an item */
        if (selectedId != -1) {
            spinnerTestMode.setSelection(selectedId);
        }

        /** Disable the test mode in event map mode */
        updateTestModeUI(4);
    }

    protected void updateSaveFileNameGenerationRule() {
        /** Get the setting and find the position of spinner */
        int selectedId = parameter.getFileNameGenerationRule().value();

        // The resource array is copied into a list to back the adapter.
        String[] rules = getResources().getStringArray(R.array.file_name_generation_rule_array);
        List<String> list = new ArrayList<> ();
        for (int i = 0; i < rules.length; i++) {
            list.add (rules [i]);
        }

        /** Form the adapter */
        adapterSaveFileNameGenerationRule = new ArrayAdapter<> (getContext(), R.layout.layout_spinner_item, list);
        adapterSaveFileNameGenerationRule.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);

        /** Bind the adapter to spinner control */
        spinnerSaveFileNameGenerationRule.setAdapter(adapterSaveFileNameGenerationRule);
        adapterSaveFileNameGenerationRule.notifyDataSetChanged();

        /** Select an item */
        if (selectedId != -1) {
            spinnerSaveFileNameGenerationRule.setSelection(selectedId);
        }
    }

    /**
     * Reads the checkbox state after the click and saves it. The parameter is fetched again from
     * the application view data, the same source onCreateView used.
     */
    protected void updateAutoSave() {
        boolean isAutoSave = checkBoxAutoSave.isChecked();

        /** Update the parameter */
        NBaseOTParameter parameter = NBaseApplication.getInstance().getViewData().getOtParameter();
        parameter.setAutoSave(isAutoSave);

        /** Save the settings !*/
        if (notSettingsExtensionsHandler != null) {
            notSettingsExtensionsHandler.onSaveParameter();
        }
    }

    /**
     * Builds two preview names from the current parameter through NBasePath, one with an extra
     * argument of 10. A null result is shown as empty text.
     */
    protected void updateFileNameUI() {
        /** Update the ui */
        NBasePath path = new NBasePath(getActivity());
        final String TEMPLATE_SOR_FILE = path.generateSingleSorFileName(parameter);
        final String TEMPLATE_SOR_FILE1 = path.generateSingleSorFileName(parameter, 10);
        textViewSaveFileNamePreview.setText(TEMPLATE_SOR_FILE != null ? TEMPLATE_SOR_FILE : "");
        textViewSaveFileNamePreview1.setText(TEMPLATE_SOR_FILE1 != null ? TEMPLATE_SOR_FILE1 : "");

        /** Save the settings !*/
        if (notSettingsExtensionsHandler != null) {
            notSettingsExtensionsHandler.onSaveParameter();
        }
    }


    /** Reset the parameter to its defaults and refill the UI */
    public void resetDefault() {
        // Restores the parameter's defaults, then reloads all controls from it. With no handler,
        // fill() leaves the UI unchanged.
        parameter.reset();
        fill();
    }

    /**
     * Tells the handler that this page has unsaved changes. It is called before each value is
     * stored.
     */
    protected void changed() {
        if (notSettingsExtensionsHandler == null) {
            return;
        }
        notSettingsExtensionsHandler.onChangedCurrentPage();
    }

    /**
     * Must be called before onCreateView so that fill() can read the mode and load the controls.
     */
    public void setNotSettingsExtensionsHandler(NOTSettingsExtensionsHandler notSettingsExtensionsHandler) {
        this.notSettingsExtensionsHandler = notSettingsExtensionsHandler;
    }
}
