/*
 * A settings tab that edits loss and splitter decision thresholds for one wavelength at a time.
 * onCreateView binds the wavelength spinner, the numeric editors and the enable checkboxes,
 * registers this fragment as their listener, and then calls fill(), which loads the OT parameter
 * and fills the spinner. When the spinner reports a selection, the external handler supplies that
 * wavelength's NDecisionCondition, and its flags and values are copied into the controls. Later
 * edits and checkbox clicks write into that same condition object and pass it back to the handler
 * for saving. Until a handler is set and a wavelength has been selected, condition stays null and
 * every edit is dropped.
 */
package com.bradafen.iot.otdrlibrary.view.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.NBaseApplication;
import com.bradafen.iot.otdrlibrary.view.controls.NFragment;
import com.bradafen.iot.otdrlibrary.view.controls.NSpinnerEditText;
import com.norlevan.android.utils.ot.NBaseOTParameter;
import com.norlevan.android.utils.ot.NDecisionCondition;

public class OtdrSettingsTab1 extends NFragment implements NSpinnerEditText.ValueChanged, AdapterView.OnItemSelectedListener
{
    protected View mainView;
    protected Spinner spinnerWaveLength;
    protected NSpinnerEditText editTextDecisionEventLossThreshold;
    protected NSpinnerEditText editTextDecisionReturnLossThreshold;
    protected NSpinnerEditText editTextDecisionConnectorLossThreshold;
    protected NSpinnerEditText editTextDecisionAverageLossThreshold;
    protected NSpinnerEditText editTextDecisionLinkLossThreshold;
    protected NSpinnerEditText editTextDecisionCurvedLossThreshold;

    protected NSpinnerEditText editTextDecisionSplitter2;
    protected NSpinnerEditText editTextDecisionSplitter4;
    protected NSpinnerEditText editTextDecisionSplitter8;
    protected NSpinnerEditText editTextDecisionSplitter16;
    protected NSpinnerEditText editTextDecisionSplitter32;
    protected NSpinnerEditText editTextDecisionSplitter64;

    protected CheckBox checkBoxDCEventLossThreshold;
    protected CheckBox checkBoxDCReturnLossThreshold;
    protected CheckBox checkBoxDCConnectorLossThreshold;
    protected CheckBox checkBoxDCAverageLossThreshold;
    protected CheckBox checkBoxDCLinkLossThreshold;
    protected CheckBox checkBoxDCCurvedLossThreshold;

    /**
     * Built in updateWaveLength from the parameter's wavelength keys; it stays null while those
     * keys are missing, and onItemSelected then does nothing.
     */
    protected ArrayAdapter<String> adapterWaveLength;
    /**
     * Re-read from the application's view data on every fill(), so it reflects whatever the shared
     * view data holds at that moment.
     */
    protected NBaseOTParameter parameter;

    /**
     * The condition for the currently selected wavelength, as returned by the handler; the
     * controls edit this object in place.
     */
    protected NDecisionCondition condition;
    /**
     * Supplies conditions per wavelength, receives saves and is told about page changes; without
     * it no condition is loaded or saved.
     */
    protected NOTSettingsExtensionsHandler notSettingsExtensionsHandler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework.
        mainView = inflater.inflate(R.layout.layout_otdr_settings_tab1, container, false);
        spinnerWaveLength = mainView.findViewById(R.id.spinnerWaveLength);
        spinnerWaveLength.setOnItemSelectedListener(this);

        editTextDecisionEventLossThreshold = mainView.findViewById(R.id.editTextDecisionEventLossThreshold);
        editTextDecisionEventLossThreshold.addEvent(this);
        editTextDecisionReturnLossThreshold = mainView.findViewById(R.id.editTextDecisionReturnLossThreshold);
        editTextDecisionReturnLossThreshold.addEvent(this);
        editTextDecisionConnectorLossThreshold = mainView.findViewById(R.id.editTextDecisionConnectorLossThreshold);
        editTextDecisionConnectorLossThreshold.addEvent(this);
        editTextDecisionAverageLossThreshold = mainView.findViewById(R.id.editTextDecisionAverageLossThreshold);
        editTextDecisionAverageLossThreshold.addEvent(this);
        editTextDecisionLinkLossThreshold = mainView.findViewById(R.id.editTextDecisionLinkLossThreshold);
        editTextDecisionLinkLossThreshold.addEvent(this);
        editTextDecisionCurvedLossThreshold = mainView.findViewById(R.id.editTextDecisionCurvedLossThreshold);
        editTextDecisionCurvedLossThreshold.addEvent(this);

        editTextDecisionSplitter2 = mainView.findViewById(R.id.editTextDecisionSplitter2);
        editTextDecisionSplitter2.addEvent(this);
        editTextDecisionSplitter4 = mainView.findViewById(R.id.editTextDecisionSplitter4);
        editTextDecisionSplitter4.addEvent(this);
        editTextDecisionSplitter8 = mainView.findViewById(R.id.editTextDecisionSplitter8);
        editTextDecisionSplitter8.addEvent(this);
        editTextDecisionSplitter16 = mainView.findViewById(R.id.editTextDecisionSplitter16);
        editTextDecisionSplitter16.addEvent(this);
        editTextDecisionSplitter32 = mainView.findViewById(R.id.editTextDecisionSplitter32);
        editTextDecisionSplitter32.addEvent(this);
        editTextDecisionSplitter64 = mainView.findViewById(R.id.editTextDecisionSplitter64);
        editTextDecisionSplitter64.addEvent(this);

        checkBoxDCEventLossThreshold = mainView.findViewById(R.id.checkBoxDCEventLossThreshold);
        // Checkbox clicks go to this fragment's onClick, which branches on the view id.
        checkBoxDCEventLossThreshold.setOnClickListener(this);

        checkBoxDCReturnLossThreshold = mainView.findViewById(R.id.checkBoxDCReturnLossThreshold);
        checkBoxDCReturnLossThreshold.setOnClickListener(this);
        checkBoxDCConnectorLossThreshold = mainView.findViewById(R.id.checkBoxDCConnectorLossThreshold);
        checkBoxDCConnectorLossThreshold.setOnClickListener(this);
        checkBoxDCAverageLossThreshold = mainView.findViewById(R.id.checkBoxDCAverageLossThreshold);
        checkBoxDCAverageLossThreshold.setOnClickListener(this);
        checkBoxDCLinkLossThreshold = mainView.findViewById(R.id.checkBoxDCLinkLossThreshold);
        checkBoxDCLinkLossThreshold.setOnClickListener(this);
        checkBoxDCCurvedLossThreshold = mainView.findViewById(R.id.checkBoxDCCurvedLossThreshold);
        checkBoxDCCurvedLossThreshold.setOnClickListener(this);

        // Runs only after every control is bound, because updateWaveLength and updateUI
        // dereference them.
        fill();
        return mainView;
    }

    @Override
    public void onClick(View view)
    {
        // The base class handles the click first, even when no condition is loaded yet.
        super.onClick(view);

        // library R.id values are not constant, so no switch here
        int id = view.getId();
        // No wavelength condition has been loaded yet, so there is nothing to toggle or save.
        if (condition == null)
            return;
        if (id == R.id.checkBoxDCEventLossThreshold)
        {
            condition.setEnableSpliceLoss(checkBoxDCEventLossThreshold.isChecked());
            // Saving also reruns updateUI, so the matching editor is enabled or disabled right
            // after the toggle.
            saveCurrentDecisionCondition();
        }
        else if (id == R.id.checkBoxDCReturnLossThreshold)
        {
            condition.setEnableReturnLoss(checkBoxDCReturnLossThreshold.isChecked());
            saveCurrentDecisionCondition();
        }
        else if (id == R.id.checkBoxDCConnectorLossThreshold)
        {
            condition.setEnableConnectorLoss(checkBoxDCConnectorLossThreshold.isChecked());
            saveCurrentDecisionCondition();
        }
        else if (id == R.id.checkBoxDCAverageLossThreshold)
        {
            condition.setEnableAverageLoss(checkBoxDCAverageLossThreshold.isChecked());
            saveCurrentDecisionCondition();
        }
        else if (id == R.id.checkBoxDCLinkLossThreshold)
        {
            condition.setEnableTotalLoss(checkBoxDCLinkLossThreshold.isChecked());
            saveCurrentDecisionCondition();
        }
        else if (id == R.id.checkBoxDCCurvedLossThreshold)
        {
            condition.setEnableCurvedLoss(checkBoxDCCurvedLossThreshold.isChecked());
            saveCurrentDecisionCondition();
        }
    }

    @Override
    public void onSpinnerEditTextValueChanged(int id, double newValue)
    {
        // The page-changed notice is sent before the null check, so it fires even when the edit is
        // later ignored.
        if(notSettingsExtensionsHandler != null)
            notSettingsExtensionsHandler.onChangedCurrentPage();

        if (condition == null)
            return;

        // The double from the editor is narrowed to float for the condition setters; an unmatched
        // id changes no field, but the condition is still saved below.
        if (id == R.id.editTextDecisionEventLossThreshold)
            condition.setSpliceLoss((float) newValue);
        else if (id == R.id.editTextDecisionReturnLossThreshold)
            condition.setReturnLoss((float) newValue);
        else if (id == R.id.editTextDecisionConnectorLossThreshold)
            condition.setConnectorLoss((float) newValue);
        else if (id == R.id.editTextDecisionAverageLossThreshold)
            condition.setAverageLoss((float) newValue);
        else if (id == R.id.editTextDecisionLinkLossThreshold)
            condition.setTotalLoss((float) newValue);
        else if (id == R.id.editTextDecisionCurvedLossThreshold)
            condition.setCurvedLoss((float) newValue);

        else if (id == R.id.editTextDecisionSplitter2)
            condition.setSplitter2((float) newValue);
        else if (id == R.id.editTextDecisionSplitter4)
            condition.setSplitter4((float) newValue);
        else if (id == R.id.editTextDecisionSplitter8)
            condition.setSplitter8((float) newValue);
        else if (id == R.id.editTextDecisionSplitter16)
            condition.setSplitter16((float) newValue);
        else if (id == R.id.editTextDecisionSplitter32)
            condition.setSplitter32((float) newValue);
        else if (id == R.id.editTextDecisionSplitter64)
            condition.setSplitter64((float) newValue);

        // Each single edit saves the whole condition through the handler; there is no batching.
        saveCurrentDecisionCondition();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        if(notSettingsExtensionsHandler != null)
            notSettingsExtensionsHandler.onChangedCurrentPage();

        // The key string shown at position i is mapped back to its integer wavelength through the
        // same key/value table that filled the adapter.
        if (adapterView.getId() == R.id.spinnerWaveLength)
        {
            // A non-null adapter implies parameter was set in fill(), so the lookup below has its
            // table.
            if (adapterWaveLength != null)
            {
                String waveLength = adapterWaveLength.getItem(i);
                updateCondition(parameter.getKeyValuePairWaveLength().getInt(waveLength));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }
    /**
     * This is also the reset path: it rebuilds the spinner from current parameter data and
     * re-applies the enabled state.
     */
    protected void fill()
    {
        parameter = NBaseApplication.getInstance().getViewData().getOtParameter();
        updateWaveLength();
        updateUI();
    }

    /**
     * Swaps in the handler's condition for this wavelength and mirrors all twelve values and six
     * flags into the controls.
     */
    protected void updateCondition(int wavelength)
    {
        // Without a handler, both the previous condition and the controls are left as they were.
        if(notSettingsExtensionsHandler == null)
            return;
        condition = notSettingsExtensionsHandler.onGetCondition(wavelength);

        checkBoxDCEventLossThreshold.setChecked(condition.isEnableSpliceLoss());
        checkBoxDCReturnLossThreshold.setChecked(condition.isEnableReturnLoss());
        checkBoxDCConnectorLossThreshold.setChecked(condition.isEnableConnectorLoss());
        checkBoxDCAverageLossThreshold.setChecked(condition.isEnableAverageLoss());
        checkBoxDCLinkLossThreshold.setChecked(condition.isEnableTotalLoss());
        checkBoxDCCurvedLossThreshold.setChecked(condition.isEnableCurvedLoss());

        editTextDecisionEventLossThreshold.setValue(condition.getSpliceLoss());
        editTextDecisionReturnLossThreshold.setValue(condition.getReturnLoss());
        editTextDecisionConnectorLossThreshold.setValue(condition.getConnectorLoss());
        editTextDecisionAverageLossThreshold.setValue(condition.getAverageLoss());
        editTextDecisionLinkLossThreshold.setValue(condition.getTotalLoss());
        editTextDecisionCurvedLossThreshold.setValue(condition.getCurvedLoss());

        editTextDecisionSplitter2.setValue(condition.getSplitter2());
        editTextDecisionSplitter4.setValue(condition.getSplitter4());
        editTextDecisionSplitter8.setValue(condition.getSplitter8());
        editTextDecisionSplitter16.setValue(condition.getSplitter16());
        editTextDecisionSplitter32.setValue(condition.getSplitter32());
        editTextDecisionSplitter64.setValue(condition.getSplitter64());

        // Called last so each editor's enabled state follows the checkboxes that were just set.
        updateUI();
    }

    protected void updateWaveLength()
    {
        // With no key/value table the spinner gets no adapter, so no selection is reported and no
        // condition is loaded.
        if (parameter.getKeyValuePairWaveLength() == null)
        {
            log.debug("updateWaveLength->get wave length fail");
            return;
        }
        int currentWaveLength = parameter.getWaveLength();
        // findIndexByValue returns -1 when the current wavelength is not in the table; the spinner
        // then keeps its default position.
        int index = parameter.getKeyValuePairWaveLength().findIndexByValue(currentWaveLength);

        // The spinner lists the keys, while the index was found by value, so keys and values are
        // taken to share positions.
        adapterWaveLength = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, parameter.getKeyValuePairWaveLength().getKeys());
        adapterWaveLength.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerWaveLength.setAdapter(adapterWaveLength);

        if (index != -1)
            spinnerWaveLength.setSelection(index);
    }

    /**
     * Only the six loss thresholds follow their checkboxes; this method leaves the splitter
     * editors alone.
     */
    protected void updateUI()
    {
        editTextDecisionEventLossThreshold.setEnabled(checkBoxDCEventLossThreshold.isChecked());
        editTextDecisionReturnLossThreshold.setEnabled(checkBoxDCReturnLossThreshold.isChecked());
        editTextDecisionConnectorLossThreshold.setEnabled(checkBoxDCConnectorLossThreshold.isChecked());
        editTextDecisionAverageLossThreshold.setEnabled(checkBoxDCAverageLossThreshold.isChecked());
        editTextDecisionLinkLossThreshold.setEnabled(checkBoxDCLinkLossThreshold.isChecked());
        editTextDecisionCurvedLossThreshold.setEnabled(checkBoxDCCurvedLossThreshold.isChecked());
    }

    /**
     * Requires a loaded condition. It resets that object's values and rebuilds the controls
     * through fill(), but it does not itself save the reset values.
     */
    public void resetDefault()
    {
        condition.resetDefault();
        fill();
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // No messages are consumed here, so false lets other handlers see them.
        return false;
    }

    /**
     * Refreshes the enabled states and then passes the same condition object to the handler;
     * without a handler, neither happens.
     */
    protected void saveCurrentDecisionCondition()
    {
        if(condition == null)
            return;

        if(notSettingsExtensionsHandler != null)
        {
            updateUI();
            notSettingsExtensionsHandler.onSaveDecisionCondition(condition);
        }
    }

    /**
     * Must be set before the spinner reports a selection, or updateCondition returns without
     * loading a condition.
     */
    public void setNotSettingsExtensionsHandler(NOTSettingsExtensionsHandler notSettingsExtensionsHandler)
    {
        this.notSettingsExtensionsHandler = notSettingsExtensionsHandler;
    }
}
