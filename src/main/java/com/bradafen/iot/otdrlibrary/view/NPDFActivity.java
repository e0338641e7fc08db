/*
 * Shows the export settings of a PDF report document that a caller leaves in the application's
 * shared view data, lets the user edit them, and exports the report to a file that is then opened
 * in a viewer. onCreate loads the document and fill copies its flag lists into checkbox lists; the
 * footer buttons start export, signature capture or back. export writes the UI back with
 * updateDoc, asks before overwriting, and savePDFFile runs doc.save in the background. Progress,
 * end and result all arrive as handler messages handled in handleMessage. currentFileName,
 * progressBarCurrVal and signatureBitmap are the state these steps share.
 */
package com.bradafen.iot.otdrlibrary.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.adapter.CheckBoxItem;
import com.bradafen.iot.otdrlibrary.view.adapter.PDFListAdapter;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NImageButton;
import com.bradafen.iot.otdrlibrary.view.controls.NLoading;
import com.bradafen.iot.otdrlibrary.view.pdf.NPDFDocument;
import com.bradafen.iot.otdrlibrary.view.pdf.NPDFListener;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.controls.NMessageBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.calbetor.NBaseInfo;

/**
 * Registered as the click listener of the footer buttons and several master checkboxes, as the
 * text watcher of the file name field, and as the document's export listener, so all three kinds
 * of event end up in this class.
 */
public class NPDFActivity extends NActivity implements TextWatcher, NPDFListener
{
    private LinearLayout layoutFileName;
    private EditText editTextFileName, editTextTitle;
    /**
     * Seven of these are master checkboxes whose click sets every item of one list at once; the
     * others each map to a single document flag that updateDoc reads straight from the checkbox.
     */
    private CheckBox checkBoxEnableFileInfo, checkBoxEnableTestCondition, checkBoxEnableAnalysisCondition, checkBoxEnablePassFailCondition,
            checkBoxEnableTestResult, checkBoxEnableMarker, checkBoxEnableEventList, checkBoxEnableEventListSection,
            checkBoxEnableLineChartEventLabel, checkBoxEnableLineChartABLabel, checkBoxEnableEventMapChart,
            checkBoxEnableHeadFace, checkBoxEnablePhoto, checkBoxEnableDate;
    private ListView listViewHead, listViewTestCondition, listViewAnalysisCondition, listViewPassFailCondition, listViewTestResult, listViewMarker, listViewEventList;
    private NImageButton footerBtn0, footerBtn1, footerBtn2;
    private NBasePath nPath;
    private NPDFDocument doc;
    /**
     * Each adapter holds one CheckBoxItem per label, and those items are the working copy the user
     * edits until updateDoc copies them back into the document.
     */
    private PDFListAdapter headAdapter, testConditionAdapter, analysisConditionAdapter, passFailConditionAdapter, testResultAdapter, markerAdapter, eventListAdapter;
	/**
	 * Null means there is no signature; the value decides whether layoutSignature is visible and
	 * is handed to the document in updateDoc.
	 */
	private Bitmap signatureBitmap;
	private LinearLayout layoutSignature, layoutProgress;
	private ImageView imageViewSignature;
	private ProgressBar progressBar;
    /**
     * Written by OnPDFExportProgress and read later by handleMessage, so the message itself only
     * signals that the value changed; savePDFFile resets it to 0 before each export.
     */
    private int progressBarCurrVal;
	/**
	 * Taken from the file name field when export starts and used by both the save and openPDFFile,
	 * so editing the field during a save does not change which file is written or opened.
	 */
	private String currentFileName;
	
    /**
    *
    * NHandleMessage for handle message
    */
    @Override
    public boolean handleMessage(Message msg)
    {
        // Messages come from the three export listener callbacks and from the background task in
        // savePDFFile, each carrying one NMessageDefine value in what.
        NMessageDefine message = NMessageDefine.valueOf(msg.what);
        switch (message)
        {
            case progress:
                // Reads the shared field at handling time, so when several progress messages are
                // queued each one shows the newest progress, not the value at the time it was
                // sent.
                progressBar.setProgress(progressBarCurrVal);
                break;
            case success:
                // Sent only when doc.save returned 0; the footer buttons are not restored on this
                // branch.
                openPDFFile();
                break;
            case fail:
                // Sent when doc.save threw or returned a nonzero code other than 99; the buttons
                // are re-enabled so the user can try again.
                restoreFooterButton();
                layoutProgress.setVisibility(View.GONE);
                toast.showShort(getString(R.string.message_text_export_pdf_fail));
                break;
            case begin:
                log.debug("export begin");
                layoutProgress.setVisibility(View.VISIBLE);
                break;
            case finish:
                // Both finish and cancel come from OnEndPDFExport and re-enable the buttons that
                // savePDFFile disabled.
                log.debug("export finish");
                restoreFooterButton();
                layoutProgress.setVisibility(View.GONE);
                break;
            case cancel:
                log.debug("export cancel");
                restoreFooterButton();
                toast.showShort(getString(R.string.message_text_cancel_export));
                layoutProgress.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return false;
    }

    /**
    *
    * onCreate is called when activity start or re-started
    */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npdf);

        listViewHead = (ListView) findViewById(R.id.listViewHead);

        // When no document was stored under the NPDF key, the listener is not registered and fill
        // later shows the load failure message instead of filling the views.
        doc = (NPDFDocument) getNApplication().getViewData().getData(NOTViewDefine.NPDF.value());
        if (doc != null)
        {
            doc.setOnListener(this);
        }

	    layoutFileName = (LinearLayout) findViewById(R.id.layoutFileName);
        editTextFileName = (EditText) findViewById(R.id.editTextFileName);
        editTextTitle = (EditText) findViewById(R.id.editTextTitle);
	    checkBoxEnableFileInfo = (CheckBox) findViewById(R.id.checkBoxEnableFileInfo);
	    checkBoxEnableDate = (CheckBox) findViewById(R.id.checkBoxEnableDate);
	    // The date checkbox gets no listener because it only maps to one flag, read in fill and
	    // updateDoc.
	    checkBoxEnableFileInfo.setOnClickListener(this);

        checkBoxEnableTestCondition = (CheckBox) findViewById(R.id.checkBoxEnableTestCondition);
	    checkBoxEnableAnalysisCondition = (CheckBox) findViewById(R.id.checkBoxEnableAnalysisCondition);
	    checkBoxEnablePassFailCondition = (CheckBox) findViewById(R.id.checkBoxEnablePassFailCondition);
        checkBoxEnableTestCondition.setOnClickListener(this);
	    checkBoxEnableAnalysisCondition.setOnClickListener(this);
	    checkBoxEnablePassFailCondition.setOnClickListener(this);
	    listViewTestCondition = (ListView) findViewById(R.id.listViewTestCondition);
	    listViewAnalysisCondition = (ListView) findViewById(R.id.listViewAnalysisCondition);
	    listViewPassFailCondition = (ListView) findViewById(R.id.listViewPassFailCondition);

	    checkBoxEnableTestResult = (CheckBox) findViewById(R.id.checkBoxEnableTestResult);
	    checkBoxEnableMarker = (CheckBox) findViewById(R.id.checkBoxEnableMarker);
	    checkBoxEnableTestResult.setOnClickListener(this);
	    checkBoxEnableMarker.setOnClickListener(this);
	    listViewTestResult = (ListView) findViewById(R.id.listViewTestResult);
	    listViewMarker = (ListView) findViewById(R.id.listViewMarker);

	    checkBoxEnableEventList = (CheckBox) findViewById(R.id.checkBoxEnableEventList);
	    checkBoxEnableEventListSection = (CheckBox) findViewById(R.id.checkBoxEnableEventListSection);
	    checkBoxEnableEventList.setOnClickListener(this);
	    listViewEventList = (ListView) findViewById(R.id.listViewEventList);

	    checkBoxEnableLineChartEventLabel = (CheckBox) findViewById(R.id.checkBoxEnableLineChartEventLabel);
	    checkBoxEnableLineChartABLabel = (CheckBox) findViewById(R.id.checkBoxEnableLineChartABLabel);

	    checkBoxEnableEventMapChart = (CheckBox) findViewById(R.id.checkBoxEnableEventMapChart);
	    checkBoxEnableHeadFace = (CheckBox) findViewById(R.id.checkBoxEnableHeadFace);
	    checkBoxEnablePhoto = (CheckBox) findViewById(R.id.checkBoxEnablePhoto);

        layoutSignature = (LinearLayout) findViewById(R.id.layoutSignature);
        imageViewSignature = (ImageView) findViewById(R.id.imageViewSignature);

	    footerBtn0 = (NImageButton) findViewById(R.id.footerBtn0);
        footerBtn1 = (NImageButton) findViewById(R.id.footerBtn1);
	    footerBtn2 = (NImageButton) findViewById(R.id.footerBtn2);
        footerBtn0.setOnClickListener(this);
        footerBtn1.setOnClickListener(this);
        footerBtn2.setOnClickListener(this);

		// The spinner is closed in restoreFooterButton whenever an export ends.
		loading = new NLoading((SpinKitView) findViewById(R.id.spin_kit));

	    layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        permissions = new String[]
        {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_SYNC_SETTINGS, Manifest.permission.ACCESS_NETWORK_STATE
        };
        // Asks for the permissions here with true; openPDFFile and savePDFFile later ask again
        // with false and treat any nonzero result as not granted.
        getPermissions(app_permissions, true);

	    // Must be created before fill, because fill sets the file name text, which runs
	    // checkFileName through this watcher and needs nPath.
	    nPath = new NBasePath(this);
	    // Added before fill so that the generated name is checked and the field highlighted as
	    // soon as the page opens.
	    editTextFileName.addTextChangedListener(this);

		// Cleared before fill so that updateSignature, called at the end of fill, hides the
		// signature section.
		signatureBitmap = null;
	    fill();
    }

    /**
    *
    * onClick is called when user click UI
    */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
		// The id is read through NImageButton.getId for every clicked view, checkboxes included,
		// and compared with the layout ids.
		int id = NImageButton.getId(v);
        if (id == R.id.footerBtn0)
	    {
            export();
	    }
        else if (id == R.id.footerBtn1)
	    {
	    	signature();
	    }
        else if (id == R.id.footerBtn2)
	    {
            back();
	    }
		else if (id == R.id.checkBoxEnableFileInfo)
	    {
            // Each master checkbox pushes its new checked state to every item of its list; the
            // list items themselves can still be changed one by one afterwards.
            setSorHeadEnable(checkBoxEnableFileInfo.isChecked());
	    }
        else if (id == R.id.checkBoxEnableTestCondition)
	    {
            setTestConditionEnable(checkBoxEnableTestCondition.isChecked());
	    }
        else if (id == R.id.checkBoxEnableAnalysisCondition)
	    {
            setAnalysisConditionEnable(checkBoxEnableAnalysisCondition.isChecked());
	    }
        else if (id == R.id.checkBoxEnablePassFailCondition)
	    {
            setPassFailConditionEnable(checkBoxEnablePassFailCondition.isChecked());
	    }
        else if (id == R.id.checkBoxEnableTestResult)
	    {
            setTestResultEnable(checkBoxEnableTestResult.isChecked());
	    }
        else if (id == R.id.checkBoxEnableMarker)
	    {
            setMarkerEnable(checkBoxEnableMarker.isChecked());
	    }
        else if (id == R.id.checkBoxEnableEventList)
	    {
            setEventListEnable(checkBoxEnableEventList.isChecked());
	    }
    }

	/**
	 *
	 * Tasks involved when text changes
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Runs on every change of the file name field, so the highlight always matches the current
		// text.
		checkFileName();
	}

	/**
	* Task for activity result
	*/
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 106 is the same request code showSignaturePage uses. Only a cancelled result reads the
		// bitmap from shared view data under the NPDFSignature key; any other result code leaves
		// the signature unchanged, and a null bitmap read here hides the section.
		if (requestCode == 106)
		{
			if (resultCode == RESULT_CANCELED)
			{
				NBaseApplication application = NBaseApplication.getInstance();
				signatureBitmap = (Bitmap) application.getViewData().getData(NOTViewDefine.NPDFSignature.value());
				updateSignature();
			}
		}
	}

	/**
    * Handle back key
    */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed and sent to back(), so it cancels a running export instead of
		// closing the page while saving.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			back();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
    *
    * OnPDFExportProgress will call when pdf export progress <br/><br/>
    param total: total progress <br/>
    param progress: current progress <br/>
     */
    public void OnPDFExportProgress(int total, int progress)
    {
        // Only the shared field is stored and a message posted; the progress bar itself is updated
        // in handleMessage. total is ignored because savePDFFile already set the maximum from
        // doc.size().
        progressBarCurrVal = progress;
        Message msg = new Message();
        msg.what = NMessageDefine.progress.value();
        handler.sendMessage(msg);
    }

    /**
    *
    * OnBeginPDFExport will call when pdf begin export <br/><br/>
    param total: total progress <br/>
     */
    public void OnBeginPDFExport(int total)
    {
        // total is not used here; this message only makes the progress layout visible.
        Message msg = new Message();
        msg.what = NMessageDefine.begin.value();
        handler.sendMessage(msg);
    }

    /**
     *
     * OnEndPDFExport will call when pdf progress end <br/><br/>
     param cancel: true if the export was cancelled <br/>
     */
    public void OnEndPDFExport(boolean cancel)
    {
        Message msg = new Message();
        // The cancel flag chooses which message is posted; both lead to restoring the footer
        // buttons in handleMessage.
        if (cancel)
        {
            msg.what = NMessageDefine.cancel.value();
        }
        else
        {
            msg.what = NMessageDefine.finish.value();
        }
        handler.sendMessage(msg);
	}

	/**
	* Get pdf file name
	*/
	private String generatePDFFileName(Context context)
	{
		String filePrefix = context.getString(R.string.pdf_file_name_prefix);
		// The name is built from a localized prefix, and nPath decides the rest of the name inside
		// the document directory.
		return nPath.generateFileName(nPath.getDocDir(), filePrefix);
	}

    /**
     * Fill views from the document settings
     *
     */
    private void fill()
    {
        // With no document every view keeps its layout defaults and only the load failure message
        // is shown.
        if (doc == null)
        {
            toast.showShort(getString(R.string.message_text_load_fail));
            return;
        }
		// Setting the text triggers onTextChanged, so the new name is checked for an existing file
		// right away.
		updateFileName(generatePDFFileName(this));
		// Index 0 of the report setting flags maps to the date checkbox, the same index updateDoc
		// writes.
		checkBoxEnableDate.setChecked(doc.getReportSettingFlag().get(0));

		String title = doc.getTitle();
		if (!NBaseInfo.isNullOrEmpty(title))
		{
			editTextTitle.setText(title);
		}

	    List<CheckBoxItem> headItems = new ArrayList<CheckBoxItem>();
	    String[] headNamelabels = getResources().getStringArray(R.array.sor_head_label_array);
	    // The label array length drives the loop, so each flag list must hold at least as many
	    // entries as its label array; label i is paired with flag i, e.g. five labels read flags 0
	    // to 4, and updateDoc writes back the same indexes.
	    for (int i = 0; i < headNamelabels.length; i++)
	    {
		    CheckBoxItem item = new CheckBoxItem(headNamelabels[i], doc.getJobFlag().get(i));
		    headItems.add(item);
	    }
	    headAdapter = new PDFListAdapter(this, headItems, R.layout.listview_checkbox_layout, 2);
	    listViewHead.setAdapter(headAdapter);
	    headAdapter.notifyDataSetChanged();
	    // The master checkbox reflects the list's own enable state, independent of the values of
	    // its items.
	    checkBoxEnableFileInfo.setChecked(doc.getJobFlag().isEnable());

		List<CheckBoxItem> testConditions = new ArrayList<CheckBoxItem>();
		String[] testConditionLabels = getResources().getStringArray(R.array.sor_test_condition);
		for (int i = 0; i < testConditionLabels.length; i++)
		{
			CheckBoxItem item = new CheckBoxItem(testConditionLabels[i], doc.getTestConditionFlag().get(i));
			testConditions.add(item);
		}
		testConditionAdapter = new PDFListAdapter(this, testConditions, R.layout.listview_checkbox_layout, 2);
		listViewTestCondition.setAdapter(testConditionAdapter);
		testConditionAdapter.notifyDataSetChanged();
	    checkBoxEnableTestCondition.setChecked(doc.getTestConditionFlag().isEnable());

		List<CheckBoxItem> analysisConditions = new ArrayList<CheckBoxItem>();
		String[] analysisConditionLabels = getResources().getStringArray(R.array.sor_analysis_condition);
		for (int i = 0; i < analysisConditionLabels.length; i++)
		{
			CheckBoxItem item = new CheckBoxItem(analysisConditionLabels[i], doc.getAnalysisConditionFlag().get(i));
			analysisConditions.add(item);
		}
		analysisConditionAdapter = new PDFListAdapter(this, analysisConditions, R.layout.listview_checkbox_layout, 2);
		listViewAnalysisCondition.setAdapter(analysisConditionAdapter);
		analysisConditionAdapter.notifyDataSetChanged();
		checkBoxEnableAnalysisCondition.setChecked(doc.getAnalysisConditionFlag().isEnable());

	    List<CheckBoxItem> passFailConditions = new ArrayList<CheckBoxItem>();
	    String[] passFailConditionLabels = getResources().getStringArray(R.array.sor_pass_fail_condition);
	    for (int i = 0; i < passFailConditionLabels.length; i++)
	    {
		    CheckBoxItem item = new CheckBoxItem(passFailConditionLabels[i], doc.getPassFailConditionFlag().get(i));
		    passFailConditions.add(item);
	    }
	    passFailConditionAdapter = new PDFListAdapter(this, passFailConditions, R.layout.listview_checkbox_layout, 2);
	    listViewPassFailCondition.setAdapter(passFailConditionAdapter);
	    passFailConditionAdapter.notifyDataSetChanged();
	    checkBoxEnablePassFailCondition.setChecked(doc.getPassFailConditionFlag().isEnable());

	    List<CheckBoxItem> testResults = new ArrayList<CheckBoxItem>();
	    String[] testResultLabels = getResources().getStringArray(R.array.sor_test_result_label_array);
	    for (int i = 0; i < testResultLabels.length; i++)
	    {
		    CheckBoxItem item = new CheckBoxItem(testResultLabels[i], doc.getTestResultFlag().get(i));
		    testResults.add(item);
	    }
	    testResultAdapter = new PDFListAdapter(this, testResults, R.layout.listview_checkbox_layout, 2);
	    listViewTestResult.setAdapter(testResultAdapter);
	    testResultAdapter.notifyDataSetChanged();
	    checkBoxEnableTestResult.setChecked(doc.getTestResultFlag().isEnable());

		List<CheckBoxItem> markers = new ArrayList<CheckBoxItem>();
	    String[] markerLabels = getResources().getStringArray(R.array.sor_marker_label_array);
	    for (int i = 0; i < markerLabels.length; i++)
	    {
		    CheckBoxItem item = new CheckBoxItem(markerLabels[i], doc.getMarkerFlag().get(i));
		    markers.add(item);
	    }
	    markerAdapter = new PDFListAdapter(this, markers, R.layout.listview_checkbox_layout, 2);
	    listViewMarker.setAdapter(markerAdapter);
	    markerAdapter.notifyDataSetChanged();
	    checkBoxEnableMarker.setChecked(doc.getMarkerFlag().isEnable());

	    List<CheckBoxItem> eventList = new ArrayList<CheckBoxItem>();
	    String[] eventLabels = getResources().getStringArray(R.array.sor_event_table_column_array);
	    for (int i = 0; i < eventLabels.length; i++)
	    {
		    CheckBoxItem item = new CheckBoxItem(eventLabels[i], doc.getEventListFlag().get(i));
		    eventList.add(item);
	    }
	    eventListAdapter = new PDFListAdapter(this, eventList, R.layout.listview_checkbox_layout, 2);
	    listViewEventList.setAdapter(eventListAdapter);
	    eventListAdapter.notifyDataSetChanged();
	    checkBoxEnableEventList.setChecked(doc.getEventListFlag().isEnable());
	    // The section checkbox uses the last entry of the event list flags, e.g. index 9 when the
	    // list holds 10 entries; updateDoc writes that same index.
	    checkBoxEnableEventListSection.setChecked(doc.getEventListFlag().get(doc.getEventListFlag().size() - 1));

	    // Line chart flags 0 and 1 map to the event label and AB label checkboxes, mirrored in
	    // updateDoc.
	    checkBoxEnableLineChartEventLabel.setChecked(doc.getLineChartFlag().get(0));
	    checkBoxEnableLineChartABLabel.setChecked(doc.getLineChartFlag().get(1));

		checkBoxEnableEventMapChart.setChecked(doc.getEventMapFlag().get(0));
	    checkBoxEnableHeadFace.setChecked(doc.getHeadFaceFlag().get(0));
	    checkBoxEnablePhoto.setChecked(doc.getPhotosFlag().get(0));
		// Right after onCreate the bitmap is null, so this call hides the signature section.
		updateSignature();
    }

	/**
	 *
	 * Update signature bitmap
	 */
	private void updateSignature()
	{
		if (signatureBitmap == null)
		{
			layoutSignature.setVisibility(View.GONE);
		}
		else
		{
			layoutSignature.setVisibility(View.VISIBLE);
			imageViewSignature.setImageBitmap(signatureBitmap);
		}
	}

	private void updateFileName(String fileName)
	{
		editTextFileName.setText(fileName);
	}

	/**
	 *
	 * Highlight the file name field red when a pdf file with that name already exists
	 *
	 */
	private void checkFileName()
	{
		String fileName = editTextFileName.getText().toString();
		// Red marks a name that already exists as a PDF and yellow marks a free name; export still
		// asks before overwriting either way.
		boolean exist = nPath.pdfFileNameExists(fileName);
		if (exist)
		{
			layoutFileName.setBackgroundColor(getResources().getColor(R.color.colorRed));
		}
		else
		{
			layoutFileName.setBackgroundColor(getResources().getColor(R.color.colorYellow));
		}
	}

	/**
	 *
	 * Set all sor head list item checks to same state
	 * param enable: enable state
	 */
	private void setSorHeadEnable(boolean enable)
	{
		// Items are changed in place for the whole adapter count and the list is redrawn once
		// after the loop.
		for (int i = 0; i < headAdapter.getTotalCount(); i++)
		{
			CheckBoxItem item = headAdapter.getItem(i);
			item.setEnable(enable);
		}
		headAdapter.notifyDataSetChanged();
	}

	/**
	 *
	 * Set all test condition list item checks to same state
	 * param enable: enable state
	 */
	private void setTestConditionEnable(boolean enable)
	{
		for (int i = 0; i < testConditionAdapter.getTotalCount(); i++)
		{
			CheckBoxItem item = testConditionAdapter.getItem(i);
			item.setEnable(enable);
		}
		testConditionAdapter.notifyDataSetChanged();
	}

	/**
	 *
	 * Set all analysis condition list item checks to same state
	 * param enable: enable state
	 */
	private void setAnalysisConditionEnable(boolean enable)
	{
		for (int i = 0; i < analysisConditionAdapter.getTotalCount(); i++)
		{
			CheckBoxItem item = analysisConditionAdapter.getItem(i);
			item.setEnable(enable);
		}
		analysisConditionAdapter.notifyDataSetChanged();
	}

	/**
	 *
	 * Set all pass fail condition list item checks to same state
	 * param enable: enable state
	 */
	private void setPassFailConditionEnable(boolean enable)
	{
		for (int i = 0; i < passFailConditionAdapter.getTotalCount(); i++)
		{
			CheckBoxItem item = passFailConditionAdapter.getItem(i);
			item.setEnable(enable);
		}
		passFailConditionAdapter.notifyDataSetChanged();
	}

	/**
	 *
	 * Set all test result list item checks to same state
	 * param enable: enable state
	 */
	private void setTestResultEnable(boolean enable)
	{
		for (int i = 0; i < testResultAdapter.getTotalCount(); i++)
		{
			CheckBoxItem item = testResultAdapter.getItem(i);
			item.setEnable(enable);
		}
		testResultAdapter.notifyDataSetChanged();
	}

	/**
	 *
	 * Set all marker list item checks to same state
	 * param enable: enable state
	 */
	private void setMarkerEnable(boolean enable)
	{
		for (int i = 0; i < markerAdapter.getTotalCount(); i++)
		{
			CheckBoxItem item = markerAdapter.getItem(i);
			item.setEnable(enable);
		}
		markerAdapter.notifyDataSetChanged();
	}

	/**
	 *
	 * Set all event list item checks to same state
	 * param enable: enable state
	 */
	private void setEventListEnable(boolean enable)
	{
		for (int i = 0; i < eventListAdapter.getTotalCount(); i++)
		{
			CheckBoxItem item = eventListAdapter.getItem(i);
			item.setEnable(enable);
		}
		eventListAdapter.notifyDataSetChanged();
		// The section checkbox follows the event list master too, so disabling the list also
		// clears the section flag that updateDoc writes last.
		checkBoxEnableEventListSection.setChecked(enable);
	}

	/**
	 *
	 * Update document with UI changes
	 */
    private void updateDoc()
    {
	    // Expects doc to be loaded; it copies every setting from the views back into the document
	    // before saving.
	    String title = editTextTitle.getText().toString();
	    doc.setTitle(title);

	    doc.getReportSettingFlag().set(0, checkBoxEnableDate.isChecked());

	    // Each loop writes item i back to flag index i, the same pairing fill used when building
	    // the lists.
	    for (int i = 0; i < headAdapter.getTotalCount(); i++)
	    {
		    CheckBoxItem item = headAdapter.getItem(i);
		    doc.getJobFlag().set(i, item.isEnable());
	    }

	    for (int i = 0; i < testConditionAdapter.getTotalCount(); i++)
	    {
		    CheckBoxItem item = testConditionAdapter.getItem(i);
		    doc.getTestConditionFlag().set(i, item.isEnable());
	    }

	    for (int i = 0; i < analysisConditionAdapter.getTotalCount(); i++)
	    {
		    CheckBoxItem item = analysisConditionAdapter.getItem(i);
		    doc.getAnalysisConditionFlag().set(i, item.isEnable());
	    }

	    for (int i = 0; i < passFailConditionAdapter.getTotalCount(); i++)
	    {
		    CheckBoxItem item = passFailConditionAdapter.getItem(i);
		    doc.getPassFailConditionFlag().set(i, item.isEnable());
	    }

	    for (int i = 0; i < testResultAdapter.getTotalCount(); i++)
	    {
		    CheckBoxItem item = testResultAdapter.getItem(i);
		    doc.getTestResultFlag().set(i, item.isEnable());
	    }

	    for (int i = 0; i < markerAdapter.getTotalCount(); i++)
	    {
		    CheckBoxItem item = markerAdapter.getItem(i);
		    doc.getMarkerFlag().set(i, item.isEnable());
	    }

	    for (int i = 0; i < eventListAdapter.getTotalCount(); i++)
	    {
		    CheckBoxItem item = eventListAdapter.getItem(i);
		    doc.getEventListFlag().set(i, item.isEnable());
	    }
	    // Must follow the event list loop: when the adapter covers the last index, e.g. 10 items
	    // for a 10-entry list, the loop writes index 9 first and this line replaces it with the
	    // section checkbox.
	    doc.getEventListFlag().set(doc.getEventListFlag().size() - 1, checkBoxEnableEventListSection.isChecked());

	    doc.getLineChartFlag().set(0, checkBoxEnableLineChartEventLabel.isChecked());
	    doc.getLineChartFlag().set(1, checkBoxEnableLineChartABLabel.isChecked());
	    doc.getEventMapFlag().set(0, checkBoxEnableEventMapChart.isChecked());
	    doc.getHeadFaceFlag().set(0, checkBoxEnableHeadFace.isChecked());
	    doc.getPhotosFlag().set(0, checkBoxEnablePhoto.isChecked());
		// May be null when the user has not signed.
		doc.setSignatureBitmap(signatureBitmap);

	    // Called last, once every flag, the title and the signature have been set on the document.
	    doc.update();
    }

	/**
	* Restore footer button state.
	*/
	private void restoreFooterButton()
	{
		// Only the two buttons savePDFFile disables are re-enabled; footerBtn2 stays enabled
		// throughout an export.
		loading.close();

		footerBtn0.setEnabled(true);
        footerBtn1.setEnabled(true);
	}

	/**
	 * Open save pdf file.
	 *
	 */
	private void openPDFFile()
	{
		// A nonzero result means the permissions are not granted, so the viewer is not started.
		if (getPermissions(app_permissions, false) != 0)
		{
			toast.showLong(getString(R.string.message_text_get_permission_fail));
			return;
		}

		// The file is found from currentFileName in the document directory and passed to the
		// viewer as a Uri built by NBasePath.
		String fileName = nPath.getFullPDFName(currentFileName);
		String file = nPath.getFileName(fileName, NBasePath.DirectoryType.Doc);
		File targetFile = new File(file);

		Intent intent = new Intent(this, NPDFViewerActivity.class);
		intent.setData(NBasePath.getUriFromFile(this, targetFile));
		startActivity(intent);
	}

	/**
	 *
	 * Save Pdf file
	 */
    private void savePDFFile()
    {
		if (getPermissions(app_permissions, false) != 0)
		{
			toast.showLong(getString(R.string.message_text_get_permission_fail));
			return;
		}

        // Export and signature are disabled while saving, but footerBtn2 stays enabled so back()
        // can cancel the running save.
        footerBtn0.setEnabled(false);
        footerBtn1.setEnabled(false);
        progressBarCurrVal = 0;
        // ProgressBar.setMin exists only from API level 26, so older devices keep the default
        // minimum of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            progressBar.setMin(0);
        }
        // The maximum is the document's size, so with doc.size() of 40 a reported progress of 10
        // fills a quarter of the bar.
        progressBar.setMax(doc.size());
        progressBar.setProgress(progressBarCurrVal);
		// The save runs through NAsynchronous, and its result message goes to this activity's
		// handler and from there to handleMessage.
		NAsynchronous nAsynchronous = new NAsynchronous(new NAsynchronous.NMethod()
		{
			@Override
			public void asynchronousAction(Object obj, Handler handler)
			{
				int result = 0;
				Message msg = new Message();

				try
				{
					// A thrown exception is mapped to -1 so that it is reported as a failure
					// instead of ending the background task.
					result = doc.save(currentFileName);
				}
				catch (Exception e)
				{
					log.error(e);
					result = -1;
				}

				if (result != 0)
				{
					// 0 becomes success, 99 becomes cancel, and any other code, -1 included,
					// becomes fail.
					if (result == 99)
					{
						msg.what = NMessageDefine.cancel.value();
					}
					else
					{
						msg.what = NMessageDefine.fail.value();
					}
				}
				else
				{
					msg.what = NMessageDefine.success.value();
				}
				handler.sendMessage(msg);
			}
		}, handler);
		nAsynchronous.start();
		
	}

    /**
     * Export pdf, asking before overwriting an existing file
     */
    private void export()
    {
	    // The document is updated before the name check, so it holds the current settings even
	    // when the user declines to overwrite.
	    updateDoc();
		currentFileName = editTextFileName.getText().toString();
		// An existing file is deleted and then saved again only after the user confirms; answering
		// no starts nothing and leaves the buttons enabled.
		if (nPath.existsNoExtend(nPath.getDocDir(), currentFileName))
		{
			NMessageBox ms = new NMessageBox(NPDFActivity.this, NMessageBox.NMessageBoxIcon.Query, NMessageBox.NMessageBoxButton.YesNo,
					getResources().getString(R.string.message_text_file_exist), "pdf", new NMessageBox.NMessageBoxAction()
			{
				@Override
				public void OnClick(DialogInterface dialogInterface, int i, String s)
				{
					if (i == DialogInterface.BUTTON_POSITIVE)
					{
						nPath.deleteFile(nPath.getDocDir(), currentFileName);
						savePDFFile();
					}
				}
			});
			ms.show();
		}
		else
		{
			savePDFFile();
		}
    }

	/**
	 *
	 * Show signature drawing page
	 */
	private void showSignaturePage()
	{
		Intent intent = new Intent(this, NPDFSignatureActivity.class);
		startActivityForResult(intent, 106);
	}

	/**
	 *
	 * Signature
	 */
	private void signature()
	{
		// An existing signature is only dropped after the user confirms, and it is hidden before
		// the drawing page opens; answering no keeps it unchanged.
		if (signatureBitmap != null)
		{
			NMessageBox ms = new NMessageBox(NPDFActivity.this, NMessageBox.NMessageBoxIcon.Query, NMessageBox.NMessageBoxButton.YesNo,
					getResources().getString(R.string.message_text_pdf_reset_signature), "pdf", new NMessageBox.NMessageBoxAction()
			{
				@Override
				public void OnClick(DialogInterface dialogInterface, int i, String s)
				{
					if (i == DialogInterface.BUTTON_POSITIVE)
					{
						signatureBitmap = null;
						updateSignature();
						showSignaturePage();
					}
				}
			});
			ms.show();
		}
		else
		{
			showSignaturePage();
		}
	}

    /**
     * Cancel a running export, otherwise close the activity
     */
    private void back()
    {
	    // While the document reports it is saving, back only asks it to cancel, and the end of the
	    // export is reported through the listener or the background result; otherwise, or with no
	    // document, the page closes.
	    if (doc != null && doc.saving())
	    {
		    doc.cancel();
	    }
	    else
	    {
		    finish();
	    }
    }

	/**
	 * Both unused watcher callbacks are left empty; only onTextChanged reacts to edits.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}
}
