/*
 * Edits the fiber attributes of a SOR record obtained from an extension handler. fill copies each
 * fiber field into an edit box or selects the matching spinner entry. save writes the edited
 * values back into the same DataSor object's fiber fields, hands the object back through the
 * handler, and closes with result 0. Leaving by the back key or the second footer button closes
 * with result 1 and writes nothing. The handler must be set before onCreate runs, since fill asks
 * it for the record there.
 */
package com.bradafen.iot.otdrlibrary.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NImageButton;
import com.norlevan.android.utils.ot.DataSor;
import com.norlevan.android.utils.ot.DataSorView;

/**
 * SOR文件-属性选项卡
 */
public class SorAttributeActivity extends NActivity {
    /**
     * Stays null until fill gets a record from the handler; save refuses to write while it is
     * null.
     */
    protected DataSor dataSor;

    protected EditText editTexFiberCid;//缆芯标识
    protected EditText editTexFiberCCode;//光缆标识
    protected EditText editTexFiberFID;//光纤标识
    protected EditText editTexFiberOL;//起始位置
    protected EditText editTexFiberTL;//终止位置
    protected EditText editTexFiberOperator;//操作员标识
    protected EditText editTexFiberCMD;//注释
    protected Spinner spinnerFiberFT;//光纤类型 例如 G657.A2
    protected Spinner spinnerFiberCDF;//测量类型
    protected ArrayAdapter<String> adapterFiberFT;
    protected ArrayAdapter<String> adapterFiberCDF;

    protected NImageButton footerBtn0;
    protected NImageButton footerBtn1;

    /**
     * Supplies the record in fill and receives the edited record in save. When it is null, fill
     * shows the load-failure toast and leaves every field empty.
     */
    protected NSorAttributeExtensionsHandler sorAttributeExtensionsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sor_attribute);

        editTexFiberCid = (EditText) findViewById(R.id.editTexFiberCid);
        editTexFiberCCode = (EditText) findViewById(R.id.editTexFiberCCode);
        editTexFiberFID = (EditText) findViewById(R.id.editTexFiberFID);
        editTexFiberOL = (EditText) findViewById(R.id.editTexFiberOL);
        editTexFiberTL = (EditText) findViewById(R.id.editTexFiberTL);
        editTexFiberOperator = (EditText) findViewById(R.id.editTexFiberOperator);
        editTexFiberCMD = (EditText) findViewById(R.id.editTexFiberCMD);
        spinnerFiberFT = (Spinner) findViewById(R.id.spinnerFiberFT);
        spinnerFiberCDF = (Spinner) findViewById(R.id.spinnerFiberCDF);
        footerBtn0 = (NImageButton) findViewById(R.id.footerBtn0);
        footerBtn1 = (NImageButton) findViewById(R.id.footerBtn1);
        footerBtn0.setOnClickListener(this);
        footerBtn1.setOnClickListener(this);

        // fill must run after all views are looked up, because it writes straight into them.
        fill();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = NImageButton.getId(view);
        if (id == R.id.footerBtn0) {
            save();
        } else if (id == R.id.footerBtn1) {
            back();
        }
    }

    protected void fill() {
        // Without a handler, dataSor keeps its default null, so the null check below covers both a
        // missing handler and a missing record.
        if (sorAttributeExtensionsHandler != null) {
            dataSor = sorAttributeExtensionsHandler.onGetDataSor();
        }
        if (dataSor == null) {
            toast.showShort(getString(R.string.message_text_load_fail));
            PrintDebug("fill->dataSor is null");
            return;
        }

        //缆芯标识
        String F_CID = dataSor.getString(dataSor.fiber.F_CID);
        editTexFiberCid.setText(F_CID);

        //光缆标识
        String F_CCode = dataSor.getString(dataSor.fiber.F_CCode);
        editTexFiberCCode.setText(F_CCode);

        //光纤标识
        String F_FID = dataSor.getString(dataSor.fiber.F_FID);
        editTexFiberFID.setText(F_FID);

        //光纤长度
        String F_OL = dataSor.getString(dataSor.fiber.F_OL);
        editTexFiberOL.setText(F_OL);

        //发射拖尾长度
        String F_TL = dataSor.getString(dataSor.fiber.F_TL);
        editTexFiberTL.setText(F_TL);

        //操作员
        String F_Operator = dataSor.getString(dataSor.fiber.F_Operator);
        editTexFiberOperator.setText(F_Operator);

        //注释
        String F_CMT = dataSor.getString(dataSor.fiber.F_CMT);
        editTexFiberCMD.setText(F_CMT);

        //光纤类型
        adapterFiberFT = new ArrayAdapter<>(this, R.layout.layout_spinner_item, DataSorView.getFiberFTArray(this));
        adapterFiberFT.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerFiberFT.setAdapter(adapterFiberFT);
        adapterFiberFT.notifyDataSetChanged();
        // The stored fiber type value is mapped to its list position. F_FT is passed as-is, unlike
        // the other fields, which are read through getString.
        spinnerFiberFT.setSelection(DataSorView.getOpticalFiberTypeIndex(dataSor.fiber.F_FT));

        //测量类型
        adapterFiberCDF = new ArrayAdapter<>(this, R.layout.layout_spinner_item, DataSorView.getFiberDataFlagArray(this));
        adapterFiberCDF.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerFiberCDF.setAdapter(adapterFiberCDF);
        adapterFiberCDF.notifyDataSetChanged();
        // The measurement-type field is read as text, and its list position is found by that text.
        spinnerFiberCDF.setSelection(DataSorView.getFiberDataFlagIndex(this, dataSor.getString(dataSor.fiber.F_CDF)));
    }

    protected void save() {
        // If loading failed, saving only shows a toast and the screen stays open.
        if (dataSor == null) {
            toast.showShort(getString(R.string.message_text_save_fail));
            return;
        }

        //缆芯标识
        String F_CID = editTexFiberCid.getText().toString();
        // Each text is converted with the current field's length as the width argument, so the new
        // array is built for the same field size as the old one.
        byte[] F_CIDValue = dataSor.getBytes(F_CID, dataSor.fiber.F_CID.length);
        dataSor.fiber.F_CID = F_CIDValue;

        //光缆标识
        String F_CCode = editTexFiberCCode.getText().toString();
        byte[] F_CCodeValue = dataSor.getBytes(F_CCode, dataSor.fiber.F_CCode.length);
        dataSor.fiber.F_CCode = F_CCodeValue;

        //光纤标识
        String F_FID = editTexFiberFID.getText().toString();
        byte[] F_FIDValue = dataSor.getBytes(F_FID, dataSor.fiber.F_FID.length);
        dataSor.fiber.F_FID = F_FIDValue;

        //光纤长度
        String F_OL = editTexFiberOL.getText().toString();
        byte[] F_OLValue = dataSor.getBytes(F_OL, dataSor.fiber.F_OL.length);
        dataSor.fiber.F_OL = F_OLValue;

        //发射拖尾长度
        String F_TL = editTexFiberTL.getText().toString();
        byte[] F_TLValue = dataSor.getBytes(F_TL, dataSor.fiber.F_TL.length);
        dataSor.fiber.F_TL = F_TLValue;

        //操作员
        String F_Operator = editTexFiberOperator.getText().toString();
        byte[] F_OperatorValue = dataSor.getBytes(F_Operator, dataSor.fiber.F_Operator.length);
        dataSor.fiber.F_Operator = F_OperatorValue;

        //注释
        String F_CMT = editTexFiberCMD.getText().toString();
        byte[] F_CMTValue = dataSor.getBytes(F_CMT, dataSor.fiber.F_CMT.length);
        dataSor.fiber.F_CMT = F_CMTValue;

        //光纤类型
        dataSor.fiber.F_FT = DataSorView.getOpticalFiberTypeValue(spinnerFiberFT.getSelectedItemPosition());

        //测量类型
        String F_CDF = DataSorView.getFiberDataFlagValue(spinnerFiberCDF.getSelectedItemPosition());
        byte[] F_CDFValue = dataSor.getBytes(F_CDF, dataSor.fiber.F_CDF.length);
        dataSor.fiber.F_CDF = F_CDFValue;

        // All fiber fields are updated before the handler is called. A nonzero return from
        // onSaveSorFiberInformation is only logged, and onSetDataSor still receives the updated
        // record.
        if (sorAttributeExtensionsHandler != null) {
            int retVal = sorAttributeExtensionsHandler.onSaveSorFiberInformation(editTexFiberOperator.getText().toString());
            if (retVal != 0) {
                log.debug("save->call saveSorFiberInformation fail,%d", retVal);
            }
            sorAttributeExtensionsHandler.onSetDataSor(dataSor);
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // Result code 0 means saved; the bundle carries no values.
        setResult(0, intent);
        finish();
    }

    protected void back() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // Result 1 means the screen closed without saving; this path leaves dataSor unmodified.
        setResult(1, intent);
        finish();
    }

    public void setSorAttributeExtensionsHandler(NSorAttributeExtensionsHandler sorAttributeExtensionsHandler) {
        this.sorAttributeExtensionsHandler = sorAttributeExtensionsHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false because this screen handles no messages.
        return false;
    }
}
