/*
 * Builds a multi-page PDF report with iText from fiber trace (SOR) files. The constructor reads
 * label arrays from Android resources, creates the shared fonts, and sizes one show-flag set per
 * report section to match those arrays. Callers add entries through one of the two add methods,
 * which load and evaluate the traces and build each entry's event list. Photos, texts and flags
 * may be set next, and save then writes one page flow per entry. The instance is also registered
 * as its own page-event handler, so onStartPage and onEndPage draw the header and footer from
 * currentItem, which save keeps pointing at the entry being rendered.
 */
package com.bradafen.iot.otdrlibrary.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradafen.iot.otdrlibrary.NSorLoader;
import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.NEventListUtils;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NEventIcon;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.NBaseUnitUtils;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.controls.chart.DecisionFlag;
import com.norlevan.android.utils.controls.chart.NEventData;
import com.norlevan.android.utils.controls.chart.NEventMapChart;
import com.norlevan.android.utils.controls.chart.NGroupData;
import com.norlevan.android.utils.ot.DataSor;
import com.norlevan.android.utils.ot.DataSorView;
import com.norlevan.android.utils.ot.NBaseOTParameter;
import com.norlevan.android.utils.ot.NDecisionCondition;
import com.norlevan.android.utils.ot.NEventItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.beldelix.DateTime;
import nl.beldelix.NStopwatch;
import nl.beldelix.StringUtil;

/**
 * Extends the iText page-event helper so save can register this same object with the writer and
 * draw per-page header and footer from its fields.
 */
public class NPDFDocument extends PdfPageEventHelper {

    /**
     * The fonts are static, so every instance in the process shares them once loadFont has run;
     * all four use the same base font and differ only in size, plus color for the red one.
     */
    private static Font textFont; // PDF 文本字体
    private static Font headFont; // PDF 标题字体
    private static Font titleFont; // PDF 主标题字体
    private static Font redTextFont; // PDF 红色文本字体

    private NLogback log= new NLogback(NPDFDocument.class);
    private Context context;
    private NBasePath nPath;
    /**
     * Optional; save skips each progress notification while this is null.
     */
    private NPDFListener listener;
    private NBaseOTParameter parameter;
    private NBaseUnitUtils unitUtils;
    private String[] pdfHeadArray; // PDF 头显示内容
    private String[] testConditionArray; // PDF 测试条件显示内容
    private String[] analysisConditionArray; // PDF 分析条件显示内容
    private String[] passFailDecisionConditionArray; // PDF 合格/不合格判断条件显示内容
    private String[] sorHeadLabel; // SOR文件头显示内容
    private String[] sorFiberFTArray; // 光纤类型显示内容
    private String[] eventTableColumnArray; // 事件列表显示内容
    private String[] resultLabelArray; // 测试结果文本标签
    private String[] markerLabelArray; // 标记文本标签
    private String[] testModeArray; // 测试模式
    private String reportDateLabel; // 报告日期标签
    private String descriptionText; // 说明信息
    private String logoText; // LOGO 文本
    private String titleText; // 标题文本
    private String footerText; // 页脚文本
    private Bitmap signatureBitmap; // 签名图片
    /**
     * Replaced by each add call. addConditionGroup looks up pass/fail thresholds in whichever
     * loader was set last, even for entries added by an earlier call.
     */
    private NSorLoader loader; // SOR文件加载器
    private List<NPDFOpticalFiberData> opticalFiberDataList; // 光纤数据集合
    /**
     * Read by onStartPage to print the file name in the header, so save assigns it before opening
     * the document and again at each loop pass.
     */
    private NPDFOpticalFiberData currentItem; // 当前页SOR文件数据
    private List<NPDFPhoto> photos; // 图片集合
    private int lineChartHeight; // 当前页线线图占用的高度
    private NPDFShowFlag reportSettingFlag; // 报告设置显示标志
    private NPDFShowFlag jobFlag; // 工作信息显示标志
    private NPDFShowFlag testConditionFlag; //测试条件显示标志
    private NPDFShowFlag analysisConditionFlag; //分析条件显示标志
    private NPDFShowFlag passFailConditionFlag; //合格/不合格标准条件显示标志
    private NPDFShowFlag testResultFlag; // 测试结果显示标志
    private NPDFShowFlag eventListFlag; //  事件列表显示标志
    private NPDFShowFlag lineChartFlag; //  线性图显示标志
    private NPDFShowFlag headFaceFlag; //  端面图显示标志
    private NPDFShowFlag markerFlag; //  标记显示标志
    private NPDFShowFlag eventMapFlag; //  事件图显示标志
    private NPDFShowFlag photosFlag; //  照片显示标志
    /**
     * Set by cancel(), reset when save starts, and polled by save only between entries.
     */
    private boolean isCancel; //  取消导出PDF
    /**
     * True from just after the output file is opened until save's finally block.
     */
    private boolean isSaving; //  保存PDF状态
    /**
     * Sampled once in the constructor; both add methods download location photos only if the
     * network was available at that moment.
     */
    private boolean networkEnable;
    private NStopwatch stopwatch;

    /**
     * Network availability is captured here once; load then reads the resources and fonts, and its
     * declared exceptions propagate out of the constructor.
     */
    public NPDFDocument(Context context,NBasePath nPath, NBaseOTParameter parameter) throws IOException, DocumentException {
        this.nPath=nPath;
        this.context=context;
        this.parameter=parameter;
        this.isSaving=false;
        this.networkEnable= NActivity.isNetworkAvailable(context);
        this.stopwatch=new NStopwatch();
        this.load();
    }

    /**
     * Each font is created only while its field is null, so repeated calls cost nothing, and a
     * failure partway leaves the earlier fonts set for a later retry.
     */
    public static void loadFont() throws IOException, DocumentException {
        if(textFont==null){
            textFont=new Font(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED), 10);
        }
        if(headFont==null){
            headFont=new Font(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED), 16);
        }
        if(titleFont==null){
            titleFont=new Font(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED), 24);
        }
        if(redTextFont==null){
            redTextFont=new Font(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED), 10);
            redTextFont.setColor(255,0,0);
        }
    }
    public void setOnListener(NPDFListener listener){
        this.listener=listener;
    }

    /**
     * The lengths of the resource arrays read here fix the sizes of the show flags below, so flag
     * slot i and label i refer to the same field in every section.
     */
    private void load() throws IOException, DocumentException {
        this.logoText="acme";
        this.titleText="my report name";
        this.footerText="acme.example";
        this.signatureBitmap=null;
        this.unitUtils=new NBaseUnitUtils();
        this.opticalFiberDataList=new ArrayList<>();
        this.photos=new ArrayList<>();
        this.loadFont();
        this.lineChartHeight=0;
        this.sorHeadLabel = context.getResources().getStringArray(R.array.sor_head_label_array);
        this.sorFiberFTArray = context.getResources().getStringArray(R.array.sor_fiber_ft_array);
        this.pdfHeadArray = context.getResources().getStringArray(R.array.pdf_head_array);
        this.testConditionArray = context.getResources().getStringArray(R.array.sor_test_condition);
        this.analysisConditionArray = context.getResources().getStringArray(R.array.sor_analysis_condition);
        this.passFailDecisionConditionArray = context.getResources().getStringArray(R.array.sor_pass_fail_condition);
        this.testModeArray = context.getResources().getStringArray(R.array.sor_test_mode_array);
        this.eventTableColumnArray = context.getResources().getStringArray(R.array.sor_event_table_column_array);
        this.resultLabelArray = context.getResources().getStringArray(R.array.sor_test_result_label_array);
        this.markerLabelArray= context.getResources().getStringArray(R.array.sor_marker_label_array);
        this.reportDateLabel=context.getString(R.string.pdf_job_enable_date);

        // One slot, read by addReportDate to decide whether the date line is printed.
        this.reportSettingFlag=new NPDFShowFlag();
        this.reportSettingFlag.create(1);

        this.jobFlag=new NPDFShowFlag();
        this.jobFlag.create(sorHeadLabel.length);
        // The final two slots are switched off. With a 19-entry label array, these are the two
        // custom name/value rows that addSorHead fills.
        this.jobFlag.set(sorHeadLabel.length-2,false);
        this.jobFlag.set(sorHeadLabel.length-1,false);

        this.testConditionFlag=new NPDFShowFlag();
        this.testConditionFlag.create(testConditionArray.length);

        this.analysisConditionFlag=new NPDFShowFlag();
        this.analysisConditionFlag.create(analysisConditionArray.length);

        this.passFailConditionFlag=new NPDFShowFlag();
        this.passFailConditionFlag.create(passFailDecisionConditionArray.length);

        this.eventListFlag=new NPDFShowFlag();
        // The extra last slot maps to no table column. The add methods and update read it as the
        // test-result-label switch for generateEventList, and addEventTable leaves it out of the
        // column count.
        this.eventListFlag.create(eventTableColumnArray.length+1);//多一个判断值

        this.testResultFlag=new NPDFShowFlag();
        this.testResultFlag.create(resultLabelArray.length);

        this.markerFlag=new NPDFShowFlag();
        this.markerFlag.create(markerLabelArray.length);

        this.eventMapFlag=new NPDFShowFlag();
        this.eventMapFlag.create(1);

        this.lineChartFlag=new NPDFShowFlag();
        // Slot 0 turns event labels on the line chart on or off, and slot 1 does the same for A/B
        // marker labels.
        this.lineChartFlag.create(2);

        this.headFaceFlag=new NPDFShowFlag();
        this.headFaceFlag.create(1);

        this.photosFlag=new NPDFShowFlag();
        this.photosFlag.create(1);
    }

    /**
     * Only the entry and photo lists are emptied; the loader, flags, texts and signature keep
     * their values.
     */
    public void clear(){
        this.opticalFiberDataList.clear();
        this.photos.clear();
    }
    public void setLogoText(String text){
        this.logoText=text;
    }
    public void setTitle(String text){
        this.titleText=text;
    }
    public String getTitle(){
        return this.titleText;
    }
    public void setDescription(String text){
        this.descriptionText=text;
    }
    public String getDescription(){
        return this.descriptionText;
    }

    /**
     * Loads the SOR files named by the entries and fills each entry in place before appending it.
     * It returns 0 on success, 1 for a null or empty array, the loader's own code if loading or
     * chart setup fails, and 30 if a matching enabled decision condition yields no result. Entries
     * appended before a failure stay in the list. The loaded lists must line up one-to-one with
     * the array order.
     */
    public int addOpticalFiberForArray(NPDFOpticalFiberData[] array,List<NDecisionCondition> conditionList){
        if(array==null||array.length==0){
           return 1;
        }
        // Permissions are requested before the loader touches the files.
        this.nPath.getPermissions(NActivity.app_permissions,true);
        String[] fileArray=new String[array.length];
        for (int i=0;i<array.length;i++){
            fileArray[i]=array[i].getDataSorView().getFileName();
        }
        int ret=1;
        // A new loader replaces the previous one, which changes the condition lookup used by save
        // for entries added earlier.
        this.loader=new NSorLoader();
        this.loader.setConditionList(conditionList);
        ret=this.loader.loadSorList(fileArray);
        if(ret!=0){
            this.log.debug("addOpticalFiberForArray->call loadSorList fail,%d",ret);
            return ret;
        }
        ret=this.loader.initChartData();
        if(ret!=0){
            this.log.debug("addOpticalFiberForArray->call initChartData fail,%d",ret);
            return ret;
        }
        List<DataSorView> sorViewList=this.loader.getDataSorList();
        List<NGroupData> chartDataList=this.loader.getChartNGroupData();
        NEventListUtils eventListUtils= new NEventListUtils();
        // The last event-list slot is read once here. Toggling it afterwards has no effect on
        // these entries until update() is called.
        boolean isTestResultLabel=this.eventListFlag.get(this.eventListFlag.size()-1);
        for (int i=0;i<array.length;i++){
            NGroupData chartData=chartDataList.get(i);
            DataSor sor=sorViewList.get(i).getDataSor();
            String conclusion=this.getString(sor.fiber.F_CMT);
            NDecisionCondition.ResultView resultView=null;
            // The condition is matched by the trace's wavelength. When none matches, resultView
            // stays null and the event list is built without pass/fail results.
            NDecisionCondition condition=this.loader.findDecisionCondition(sor.head.D_ValWave);
            if(condition!=null){
                resultView=condition.executeCondition(sor);
                // A disabled condition that yields null is tolerated. An enabled one aborts the
                // whole call at this entry.
                if(resultView==null&&condition.isEnable()){
                    this.log.debug("addOpticalFiberForArray->call executeCondition fail,%d",ret);
                    return 30;
                }
            }
            // Markers are defaulted only when both are still zero and the trace has events. For
            // example, events at x=0.0 and x=12.5 give A=0.0 and B=12.5, while an entry with A=0
            // and B=3 keeps its values.
            if(array[i].getaLabelX()==0&&array[i].getbLabelX()==0){
                if(chartData.getEventData().size()>0){
                    NEventData first=(NEventData)chartData.getEventData().get(0);
                    NEventData last=(NEventData)chartData.getEventData().get(chartData.getEventData().size()-1);
                    array[i].setaLabelX(first.getX());
                    array[i].setbLabelX(last.getX());
                }
            }
            List<NEventItem> eventItems= eventListUtils.generateEventList(this.unitUtils,sor,resultView,isTestResultLabel);
            array[i].setDataSorView(sorViewList.get(i));
            array[i].setEventItems(eventItems);
            array[i].setChartData(chartData);
            array[i].setConclusion(conclusion);
            array[i].setResultView(resultView);
            if(this.networkEnable){
                // The index passed is the entry's position within this call, not within
                // opticalFiberDataList.
                array[i].downloadLocationPhoto(this.nPath,i);
            }
            this.opticalFiberDataList.add(array[i]);
        }
        // Both loader calls returned 0 to get here, so this is 0.
        return ret;
    }
    /**
     * Adopts the caller's loader and builds a fresh data entry for every SOR it holds. Unlike the
     * array variant, A/B markers are always reset to the first and last event. It returns 1 when
     * the loader holds no data and 30 when an enabled condition's evaluation fails.
     */
    public int addOpticalFiberForLoader(NSorLoader loader){
        // A null or empty list returns 1 before initChartData runs.
        if(loader.getDataSorList()==null||loader.getDataSorList().size()==0){
            return 1;
        }
        // Chart setup runs before the loader is adopted, so a failure here leaves this.loader
        // unchanged.
        int ret=loader.initChartData();
        if(ret!=0){
            this.log.debug("addOpticalFiberForLoader->call initChartData fail,%d",ret);
            return ret;
        }
        this.nPath.getPermissions(NActivity.app_permissions,true);
        // The caller's loader object itself is kept, so later changes to its condition list affect
        // the lookups save makes.
        this.loader=loader;
        List<DataSorView> sorViewList=this.loader.getDataSorList();
        List<NGroupData> chartDataList=this.loader.getChartNGroupData();
        NEventListUtils eventListUtils= new NEventListUtils();
        boolean isTestResultLabel=this.eventListFlag.get(this.eventListFlag.size()-1);
        for (int i=0;i<sorViewList.size();i++){
            NGroupData chartData=chartDataList.get(i);
            DataSor sor=sorViewList.get(i).getDataSor();
            String conclusion=this.getString(sor.fiber.F_CMT);
            NDecisionCondition.ResultView resultView=null;
            NDecisionCondition condition=this.loader.findDecisionCondition(sor.head.D_ValWave);
            if(condition!=null){
                resultView=condition.executeCondition(sor);
                if(resultView==null&&condition.isEnable()){
                    this.log.debug("addOpticalFiberForLoader->call executeCondition fail,%d",ret);
                    return 30;
                }
            }
            // Every entry is new, so its A/B markers are always set from the first and last events
            // when events exist, and stay at their defaults otherwise.
            NPDFOpticalFiberData opticalFiberData=new NPDFOpticalFiberData(sorViewList.get(i).getFileName());
            if(chartData.getEventData().size()>0){
                NEventData first=(NEventData)chartData.getEventData().get(0);
                NEventData last=(NEventData)chartData.getEventData().get(chartData.getEventData().size()-1);
                opticalFiberData.setaLabelX(first.getX());
                opticalFiberData.setbLabelX(last.getX());
            }
            List<NEventItem> eventItems= eventListUtils.generateEventList(this.unitUtils,sor,resultView,isTestResultLabel);
            opticalFiberData.setDataSorView(sorViewList.get(i));
            opticalFiberData.setEventItems(eventItems);
            opticalFiberData.setChartData(chartData);
            opticalFiberData.setConclusion(conclusion);
            opticalFiberData.setResultView(resultView);
            if(this.networkEnable){
                opticalFiberData.downloadLocationPhoto(this.nPath,i);
            }
            this.opticalFiberDataList.add(opticalFiberData);
        }
        return ret;
    }
    /**
     * Rebuilds every entry's event items from its stored trace and result view, picking up the
     * current value of the last event-list slot; call it after toggling that slot.
     */
    public void update(){
        NEventListUtils eventListUtils=new NEventListUtils();
        boolean isTestResultLabel=this.eventListFlag.get(this.eventListFlag.size()-1);
        for (int i=0;i<this.opticalFiberDataList.size();i++){
            NPDFOpticalFiberData data=this.opticalFiberDataList.get(i);
            List<NEventItem> eventItems=eventListUtils.generateEventList(this.unitUtils,data.getDataSorView().getDataSor(),data.getResultView(),isTestResultLabel);
            data.setEventItems(eventItems);
        }
    }
    /**
     * Any exception comes from the NPDFPhoto constructor at the time the photo is added, not later
     * during save.
     */
    public void addPhoto(String path) throws IOException, BadElementException {
        NPDFPhoto photo=new NPDFPhoto(path);
        this.photos.add(photo);
    }
    /**
     * Returns 0 on success, 1 if the name already exists in the document directory, 99 on cancel,
     * 10, 11 or 12 for iText, missing-file and other I/O errors, and 100 for anything else.
     */
    public int save(String fileName){
        this.isCancel=false;
        String sorPath=this.nPath.getDocDir();
        // The existence check ignores the extension and runs before any file is created, so
        // nothing is written when it returns 1.
        if(this.nPath.existsNoExtend(sorPath,fileName)){
            return 1;
        }
        fileName=this.nPath.getFileName(this.nPath.getFullPDFName(fileName), NBasePath.DirectoryType.Doc);
        Document document = new Document();
        FileOutputStream output = null;
        PdfWriter writer;
        try {
            // Set before opening so the first page's header shows the first entry's name. With no
            // entries, currentItem keeps its previous value.
            if(this.opticalFiberDataList.size()!=0){
                this.currentItem=this.opticalFiberDataList.get(0);
            }
            output = new FileOutputStream(fileName);
            this.isSaving=true;
            if(this.listener!=null){
                this.listener.OnBeginPDFExport(this.opticalFiberDataList.size());
            }
            writer=PdfWriter.getInstance(document, output);
            // Registering this object makes onStartPage and onEndPage run for every page the
            // writer emits.
            writer.setPageEvent(this);
            // Strict image sequence keeps images in the order they were added relative to text,
            // instead of letting iText move them after later text when they do not fit.
            writer.setStrictImageSequence(true);
            document.open();
            document.addAuthor("acme");
            this.addPageTitle(document);
            this.addPageDescription(document);
            for (int i=0; i<this.opticalFiberDataList.size(); i++){
                // Cancellation is checked only before each entry, so an entry already started is
                // rendered in full. The document is closed, which leaves the partial file at the
                // path; the end callback reports true, and the finally block still closes the
                // stream and clears isSaving.
                if(this.isCancel){
                    document.close();
                    if(this.listener!=null){
                        this.listener.OnEndPDFExport(this.isCancel);
                    }
                    return 99;
                }
                this.currentItem=this.opticalFiberDataList.get(i);
                // Each entry after the first starts on a new page.
                if(i!=0){
                    this.newPage(document);
                }
                // The order of these calls sets the vertical order of the sections on the page;
                // the chart steps depend on the writer's current position left by the tables.
                this.addSorHead(document,currentItem);
                this.addConditionGroup(document,currentItem);
                this.addTestResultGroup(document,currentItem);
                this.addEventTable(document,currentItem);
                this.addLineChart(document,writer,currentItem);
                this.addEventMapChart(document,writer,currentItem);
                this.addHeadFace(document,writer,currentItem);
                this.addLocationPhoto(document,writer,currentItem);
                this.addBlankRow(document);
                if(this.listener!=null){
                    this.listener.OnPDFExportProgress(this.opticalFiberDataList.size(),i+1);
                }
            }
            // Photos, report date and signature are added once, after the last entry's content.
            this.addPhoto(document,writer,this.currentItem);
            this.addReportDate(document,currentItem);
            this.addSignature(document);
            document.close();
            if(this.listener!=null){
                this.listener.OnEndPDFExport(this.isCancel);
            }
        } catch (DocumentException e){
            this.log.error(e);
            return 10;
        } catch (FileNotFoundException e) {
            this.log.error(e);
            return 11;
        }catch (IOException e){
            this.log.error(e);
            return 12;
        } catch (Exception e) {
            this.log.error(e);
            return 100;
        } finally {
            // The stream is closed here even after document.close(), and isSaving is cleared on
            // every exit path.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            this.isSaving=false;
        }
        return 0;
    }
    /**
     * Sets the PDF information fields: title, subject, author, keywords and creator.
     */
    private void initDoc(Document document){
        document.addTitle("Acme Ltd.");
        document.addSubject("TEl:+1-555-0100");
        document.addAuthor("acme");
        document.addKeywords("OTDR");
        document.addCreator("acme");
    }

    /**
     * Centered in the title font and followed by a blank row.
     */
    private void addPageTitle(Document document) throws DocumentException {
        Paragraph p=new Paragraph(this.titleText,this.titleFont);
        p.setAlignment(Element.ALIGN_CENTER);
        document.add(p);
        this.addBlankRow(document);
    }
    /**
     * Nothing is added when the description is null or empty.
     */
    private void addPageDescription(Document document) throws DocumentException {
        if(StringUtil.isNullOrEmpty(this.descriptionText)){
            return;
        }
        Paragraph p=new Paragraph(this.descriptionText,this.textFont);
        p.setAlignment(Element.ALIGN_LEFT);
        document.add(p);
        this.addBlankRow(document);
    }
    /**
     * A paragraph with 18-point leading and a single space reserves one line of vertical space; an
     * empty paragraph would not advance the position in the same way.
     */
    private void addBlankRow(Document document) throws DocumentException {
        Paragraph blank = new Paragraph(18f, " ");
        document.add(blank);
    }
    /**
     * The content indexes are fixed at 0 to 18, so the label array needs at least 19 entries and
     * the entry needs at least two custom names and values.
     */
    private void addSorHead(Document document,NPDFOpticalFiberData opticalFiberData) throws DocumentException {
        if(!this.jobFlag.isEnable()){
            return;
        }
        File file=new File(opticalFiberData.getDataSorView().getFileName());
        DataSor sor=opticalFiberData.getDataSorView().getDataSor();
        String[] customName=opticalFiberData.getCustomName();
        String[] customValue=opticalFiberData.getCustomValue();
        String[] content=new String[this.sorHeadLabel.length];
        content[0]=file.getName();
        content[1]=this.getString(sor.host.H_OMID);
        content[2]=this.getString(sor.host.H_SN);
        content[3]=this.getString(sor.fiber.F_Operator);
        content[4]=this.getString(sor.fiber.F_CID);
        content[5]=this.getString(sor.fiber.F_CCode);
        content[6]=this.getString(sor.fiber.F_FID);
        content[7]=this.getOpticalFiberType(sor.fiber.F_FT);
        content[8]=this.getString(sor.fiber.F_OL);
        content[9]=this.getString(sor.fiber.F_TL);
        content[10]=opticalFiberData.getDirectionText();
        content[11]= DataSorView.getFiberDataFlag(this.context,this.getString(sor.fiber.F_CDF));
        content[12]=this.getString(sor.host.H_MFID);
        content[13]=this.getString(sor.host.H_SR);
        content[14]=opticalFiberData.getProjectType();
        content[15]=opticalFiberData.getProjectId();
        content[16]=this.getGPS(sor);
        // The entry's custom names are written into the shared label array, so those two labels
        // always follow the entry rendered most recently.
        this.sorHeadLabel[17]=this.getString(customName[0]);
        content[17]=this.getString(customValue[0]);
        this.sorHeadLabel[18]=this.getString(customName[1]);
        content[18]=this.getString(customValue[1]);

        PdfPTable table =new PdfPTable(4);
        table.setWidths(new float[]{20,30,20,30});
        PdfPCell cell;
        int index=0;
        // Pads an odd number of shown fields to a full four-column row. With 5 enabled fields
        // there are 10 cells, and 5%2*2 = 2 blank cells complete the third row; an even count
        // gives 0.
        int count=this.jobFlag.getCount()%2*2;
        for (int i=0;i<this.sorHeadLabel.length;i++){
            if(this.jobFlag.get(i)){
                cell = new PdfPCell(new Phrase(this.sorHeadLabel[i],textFont));
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(content[i],textFont));
                table.addCell(cell);
            }
        }
        if(count!=0){
            for (index=0;index<count;index++){
                cell = new PdfPCell(new Phrase(" ",textFont));
                table.addCell(cell);
            }
        }

        document.add(table);
        this.addBlankRow(document);
    }

    /**
     * Prints the date at save time, right-aligned between blank rows, only when the flag is
     * enabled and slot 0 is set.
     */
    private void addReportDate(Document document,NPDFOpticalFiberData fiberData) throws DocumentException {
        if(!this.reportSettingFlag.isEnable()){
            return;
        }
        String label;
        if(this.reportSettingFlag.get(0)){
            this.addBlankRow(document);
            label=String.format("%s:%s",this.reportDateLabel,DateTime.Now());
            Paragraph p=new Paragraph(label,this.textFont);
            p.setAlignment(Element.ALIGN_RIGHT);
            document.add(p);
            this.addBlankRow(document);
        }

    }
    /**
     * scaleToFit shrinks the image to fit within 240x180 points while keeping its aspect ratio.
     */
    private void addSignature(Document document) throws IOException, DocumentException {
        if(this.signatureBitmap==null){
            return;
        }
        Image img=getInstanceImage(this.signatureBitmap);
        img.scaleToFit(240,180);
        document.add(img);
    }

    /**
     * Skipped only when all three groups are disabled. A disabled group keeps its column with a
     * blank heading, so the three-column layout does not shift.
     */
    private void addConditionGroup(Document document,NPDFOpticalFiberData fiberData) throws DocumentException {
        if(!testConditionFlag.isEnable()&&!analysisConditionFlag.isEnable()&&!passFailConditionFlag.isEnable()){
            return;
        }
        DataSor sor=fiberData.getDataSorView().getDataSor();
        NDecisionCondition condition=null;
        String[] c1=new String[this.testConditionArray.length];// 测试条件
        String[] c2=new String[this.analysisConditionArray.length];// 分析条件
        String[] c3=new String[this.passFailDecisionConditionArray.length];// 允许值

        // Without a parameter object, unit value 0 is used for length formatting, and the analysis
        // thresholds below print "--".
        int unitValue=this.parameter==null?0:this.parameter.getLengthUnit().value();
        c1[0]=NBaseOTParameter.convertUnitText(this.unitUtils,sor.head.D_ValRange,unitValue,1,true);
        c1[1]=String.format("%d%s",sor.head.D_ValPulse,"ns");
        c1[2]=String.format("%d%s",sor.head.D_ValWave,"nm");
        c1[3]=this.getTestModeText(sor.headElse.D_Mode);
        c1[4]=String.format("%d%s",sor.head.D_TestTime,"s");
        // formatValue uses whatever precision the shared unitUtils was last given. Here that is
        // the setting left by the previous call of this method, which is 1 after the first page.
        c1[5]=this.unitUtils.formatValue(sor.head.D_Ior);
        c1[6]=String.format("%d",sor.headElse.D_ValAtt);
        c1[7]=String.format("%s%s",this.unitUtils.formatValue(sor.head.D_DeltDis),"m");

        // With no loader, or no condition for this wavelength, every pass/fail value shows "--".
        if(this.loader!=null){
            condition=this.loader.findDecisionCondition(sor.head.D_ValWave);
        }
        // setFixed changes the shared formatter's decimals, so each value group sets its own
        // precision right before formatting.
        this.unitUtils.setFixed(2);
        c2[0]=this.parameter==null?"--":String.format(
                "%s%s",
                this.unitUtils.formatValue(this.parameter.getEventLossThreshold()),
                "dB"
        );
        c2[1]=this.parameter==null?"--":String.format(
                "%s%s",
                this.unitUtils.formatValue(this.parameter.getReflexLossThreshold()),
                "dB"
        );
        c2[2]=this.parameter==null?"--":String.format(
                "%s%s",
                this.unitUtils.formatValue(this.parameter.getEndLossThreshold()),
                "dB"
        );

        this.unitUtils.setFixed(2);
        c3[0]=condition==null?"--":String.format("%s%s",this.unitUtils.formatValue(condition.getSpliceLoss()),"dB");

        this.unitUtils.setFixed(0);
        // Return loss is shown with no decimals; the loss values around it use two, and the
        // splitter values use one.
        c3[1]=condition==null?"--":String.format("%s%s",this.unitUtils.formatValue(condition.getReturnLoss()),"dB");

        this.unitUtils.setFixed(2);
        c3[2]=condition==null?"--":String.format("%s%s",this.unitUtils.formatValue(condition.getConnectorLoss()),"dB");
        c3[3]=condition==null?"--":String.format("%s%s",this.unitUtils.formatValue(condition.getAverageLoss()),"dB");
        c3[4]=condition==null?"--":String.format("%s%s",this.unitUtils.formatValue(condition.getTotalLoss()),"dB");

        this.unitUtils.setFixed(1);
        c3[5]=condition==null?"--":String.format("%s%s",this.unitUtils.formatValue(condition.getSplitter2()),"dB");
        c3[6]=condition==null?"--":String.format("%s%s",this.unitUtils.formatValue(condition.getSplitter4()),"dB");
        c3[7]=condition==null?"--":String.format("%s%s",this.unitUtils.formatValue(condition.getSplitter8()),"dB");
        c3[8]=condition==null?"--":String.format("%s%s",this.unitUtils.formatValue(condition.getSplitter16()),"dB");
        c3[9]=condition==null?"--":String.format("%s%s",this.unitUtils.formatValue(condition.getSplitter32()),"dB");
        c3[10]=condition==null?"--":String.format("%s%s",this.unitUtils.formatValue(condition.getSplitter64()),"dB");

        PdfPTable table=null;
        PdfPTable table1=null;
        PdfPTable table2=null;
        PdfPTable table3=null;
        table=new PdfPTable(3);
        int maxRowSpanCount;
        int rowSpanCount1,rowSpanCount2,rowSpanCount3;
        // Each sub-table's cells are given a row span equal to how many rows it is short of the
        // longest group. For example, 8, 3 and 11 shown rows give a maximum of 11, so the spans
        // are 3, 8 and 0, and 0 leaves the span unset.
        maxRowSpanCount=Math.max(
                Math.max(
                        this.testConditionFlag.getCount(),
                        this.analysisConditionFlag.getCount()
                ),
                this.passFailConditionFlag.getCount()
        );
        rowSpanCount1=maxRowSpanCount-this.testConditionFlag.getCount();
        rowSpanCount2=maxRowSpanCount-this.analysisConditionFlag.getCount();
        rowSpanCount3=maxRowSpanCount-this.passFailConditionFlag.getCount();
        table1=new PdfPTable(2);
        table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table2=new PdfPTable(2);
        table2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table3=new PdfPTable(2);
        table3.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        PdfPCell cell;
        Paragraph p;
        // Headings are always added, as a space when a group is disabled, so the outer table's
        // first row always has three cells.
        p=new Paragraph(this.testConditionFlag.isEnable()?this.pdfHeadArray[0]:" ",headFont);
        table.addCell(p);
        p=new Paragraph(this.analysisConditionFlag.isEnable()?this.pdfHeadArray[1]:" ",headFont);
        table.addCell(p);
        p=new Paragraph(this.passFailConditionFlag.isEnable()?this.pdfHeadArray[2]:" ",headFont);
        table.addCell(p);

        // Values are paired with labels by index, and only the flagged indexes produce a label
        // cell and a value cell.
        for (int i=0;i<this.testConditionArray.length;i++){
            if(this.testConditionFlag.get(i)){
                cell = new PdfPCell(new Phrase(this.testConditionArray[i],textFont));
                cell.disableBorderSide(PdfPCell.RIGHT|PdfPCell.LEFT|PdfPCell.TOP);
                if(rowSpanCount1>0) cell.setRowspan(rowSpanCount1);
                table1.addCell(cell);
                cell = new PdfPCell(new Phrase(c1[i],textFont));
                cell.disableBorderSide(PdfPCell.RIGHT|PdfPCell.LEFT|PdfPCell.TOP);
                if(rowSpanCount1>0) cell.setRowspan(rowSpanCount1);
                table1.addCell(cell);
            }
        }
        for (int i=0;i<this.analysisConditionArray.length;i++){
            if(this.analysisConditionFlag.get(i)){
                cell = new PdfPCell(new Phrase(this.analysisConditionArray[i],textFont));
                cell.disableBorderSide(PdfPCell.RIGHT|PdfPCell.LEFT|PdfPCell.TOP);
                if(rowSpanCount2>0) cell.setRowspan(rowSpanCount2);
                table2.addCell(cell);
                cell = new PdfPCell(new Phrase(c2[i],textFont));
                cell.disableBorderSide(PdfPCell.RIGHT|PdfPCell.LEFT|PdfPCell.TOP);
                if(rowSpanCount2>0) cell.setRowspan(rowSpanCount2);
                table2.addCell(cell);
            }
        }
        for (int i=0;i<this.passFailDecisionConditionArray.length;i++){
            if(this.passFailConditionFlag.get(i)){
                cell = new PdfPCell(new Phrase(this.passFailDecisionConditionArray[i],textFont));
                cell.disableBorderSide(PdfPCell.RIGHT|PdfPCell.LEFT|PdfPCell.TOP);
                if(rowSpanCount3>0) cell.setRowspan(rowSpanCount3);
                table3.addCell(cell);
                cell = new PdfPCell(new Phrase(c3[i],textFont));
                cell.disableBorderSide(PdfPCell.RIGHT|PdfPCell.LEFT|PdfPCell.TOP);
                if(rowSpanCount3>0) cell.setRowspan(rowSpanCount3);
                table3.addCell(cell);
            }
        }
        // The three two-column sub-tables become the cells of the outer table's second row.
        table.addCell(table1);
        table.addCell(table2);
        table.addCell(table3);

        document.add(table);
        this.addBlankRow(document);
    }
    /**
     * The line chart is built here only to read the marker positions and Y-axis conversions; it is
     * not added to the document.
     */
    private void addTestResultGroup(Document document,NPDFOpticalFiberData opticalFiberData) throws DocumentException, IOException {
        if(!this.testResultFlag.isEnable()&&!this.markerFlag.isEnable()){
            return;
        }
        NPDFLineChart chart=new NPDFLineChart(document,opticalFiberData);
        DataSor sor=opticalFiberData.getDataSorView().getDataSor();
        String[] c1;
        String[] c2;

        int unitValue=this.parameter==null?0:this.parameter.getLengthUnit().value();

        // a is the horizontal distance between the markers, and b is the displayed loss difference
        // between them.
        float a=chart.getBLabel().getX()-chart.getALabel().getX();
        a= Math.abs(a);
        float b=chart.getYLabel().getDisplayValue(Math.abs(chart.getALabel().getY()-chart.getBLabel().getY()));
        // 按物理长度(米)求平均损耗
        String l=a!=0?NBaseOTParameter.calculateLossText(this.unitUtils,b/(a*1000),unitValue,3,true):"";
        float d,t,r;

        d=t=r=0f;
        // r sums the absolute return loss of all events, while d and t come from the last event.
        // With no events, all three stay 0.
        if(sor.event.E_Num>0){
            for (int i=0;i<sor.event.E_Num;i++) {
                r += Math.abs(sor.event.E_ReturnLoss[i]);
            }
            d=sor.event.E_Distance[sor.event.E_Num-1];
            t=sor.event.E_LinkLoss[sor.event.E_Num-1];
        }

        c1=new String[this.resultLabelArray.length];// 测试结果
        // The last event's distance is scaled by 1000 before unit conversion, the same factor used
        // for the average loss above.
        c1[0]=NBaseOTParameter.convertUnitText(this.unitUtils,d*1000,unitValue,4,true);
        c1[1]=NBaseOTParameter.getLoss(this.unitUtils,t,2,true);
        c1[2]=NBaseOTParameter.getLoss(this.unitUtils,r,2,true);
        c1[3]=String.format("%d", sor.event.E_Num);
        c1[4]=String.format("%d",sor.head.D_DataNum);
        // The timestamp is multiplied by 1000 in long arithmetic before being turned into a date.
        c1[5]=DateTime.toString(null, DateTime.getDate(sor.head.D_DTS*1000L));
        c1[6]=this.getString(opticalFiberData.getConclusion());

        c2=new String[this.markerLabelArray.length];// 选标记位置数据集值(A,B标记)
        c2[0]=NBaseOTParameter.convertUnitText(this.unitUtils,a,unitValue,2,true);
        c2[1]=NBaseOTParameter.getLoss(this.unitUtils,b,3,true);
        c2[2]=l;
        c2[3]=NBaseOTParameter.convertUnitText(this.unitUtils,chart.getALabel().getX(),unitValue,2,true);
        c2[4]=NBaseOTParameter.getLoss(this.unitUtils,chart.getYLabel().getDisplayValue(chart.getALabel().getY()),2,true);
        c2[5]=NBaseOTParameter.convertUnitText(this.unitUtils,chart.getBLabel().getX(),unitValue,2,true);
        c2[6]=NBaseOTParameter.getLoss(this.unitUtils,chart.getYLabel().getDisplayValue(chart.getBLabel().getY()),2,true);

        PdfPTable table=null;
        PdfPTable table1=null;
        PdfPTable table2=null;
        table=new PdfPTable(2);

        int maxRowSpanCount;
        int rowSpanCount1,rowSpanCount2;
        maxRowSpanCount=Math.max(
                this.testResultFlag.getCount(),
                this.markerFlag.getCount()
        );
        rowSpanCount1=maxRowSpanCount-this.testResultFlag.getCount();
        rowSpanCount2=maxRowSpanCount-this.markerFlag.getCount();
        table1=new PdfPTable(2);
        table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table2=new PdfPTable(2);
        table2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPCell cell;
        Paragraph p;
        p=new Paragraph(this.testResultFlag.isEnable()?this.pdfHeadArray[3]:" ",headFont);
        table.addCell(p);
        p=new Paragraph(this.markerFlag.isEnable()?this.pdfHeadArray[4]:" ",headFont);
        table.addCell(p);

        // Rows follow the same index pairing and row-span scheme as the condition group.
        for (int i=0;i<this.resultLabelArray.length;i++){
            if(this.testResultFlag.get(i)){
                cell = new PdfPCell(new Phrase(this.resultLabelArray[i],textFont));
                cell.disableBorderSide(PdfPCell.RIGHT|PdfPCell.LEFT|PdfPCell.TOP);
                if(rowSpanCount1>0) cell.setRowspan(rowSpanCount1);
                table1.addCell(cell);
                cell = new PdfPCell(new Phrase(c1[i],textFont));
                cell.disableBorderSide(PdfPCell.RIGHT|PdfPCell.LEFT|PdfPCell.TOP);
                if(rowSpanCount1>0) cell.setRowspan(rowSpanCount1);
                table1.addCell(cell);
            }
        }
        for (int i=0;i<this.markerLabelArray.length;i++){
            if(this.markerFlag.get(i)){
                cell = new PdfPCell(new Phrase(this.markerLabelArray[i],textFont));
                cell.disableBorderSide(PdfPCell.RIGHT|PdfPCell.LEFT|PdfPCell.TOP);
                if(rowSpanCount2>0) cell.setRowspan(rowSpanCount2);
                table2.addCell(cell);
                cell = new PdfPCell(new Phrase(c2[i],textFont));
                cell.disableBorderSide(PdfPCell.RIGHT|PdfPCell.LEFT|PdfPCell.TOP);
                if(rowSpanCount2>0) cell.setRowspan(rowSpanCount2);
                table2.addCell(cell);
            }
        }
        table.addCell(table1);
        table.addCell(table2);
        document.add(table);
        this.addBlankRow(document);
    }
    /**
     * Builds one header row and then one row per event item, with only the flagged columns shown.
     */
    private void addEventTable(Document document,NPDFOpticalFiberData opticalFiberData) throws DocumentException, IOException {
        if(!this.eventListFlag.isEnable()){
            return;
        }
        // The count stops before the last slot, which is the test-result switch rather than a
        // column; the table width equals the number of shown columns.
        int count=this.eventListFlag.getCount(0,this.eventListFlag.size()-1);
        PdfPTable table =new PdfPTable(count);
        PdfPCell cell;
        int colCount=this.eventListFlag.size()-1;
        for (int i=0;i<colCount;i++){
            if(this.eventListFlag.get(i)){
                cell = new PdfPCell(new Phrase(this.eventTableColumnArray[i],textFont));
                table.addCell(cell);
            }
        }
        Font _textFont;
        List<NEventItem> eventItems=opticalFiberData.getEventItems();
        for (int i=0;i<eventItems.size();i++){
            NEventItem item=eventItems.get(i);
            String text=" ";
            Image image=null;
            // The icon is resolved once per row; -1 means no icon, and that cell then gets blank
            // text.
            int iconId=NEventIcon.getEventDataTypeResourceId(this.context,item.eventType,1);
            for (int j=0;j<colCount;j++){
                if(this.eventListFlag.get(j)){
                    _textFont=textFont;
                    image=null;
                    text="";
                    // The column index picks the item field. An index with no case leaves the text
                    // empty, which becomes a blank cell.
                    switch (j){
                        case 0:
                            text=item.no;
                            break;
                        case 1:
                            if(iconId!=-1){
                                Bitmap bitmap=NEventMapChart.getBitmap(this.context,iconId);
                                bitmap=NEventMapChart.scaleBitmap(bitmap,32,32);
                                image= getInstanceImage(bitmap);
                            }
                            break;
                        case 2:
                            text=item.distance;
                            break;
                        case 3:
                            text=item.spliceLoss;
                            // Splice loss turns red for event types other than 12 when the result
                            // flags event loss, connector loss or All. Average loss, below, turns
                            // red only for type 12.
                            if(
                                    item.eventType!= 12&&(
                                            item.resultFlag==DecisionFlag.EventLossFail||item.resultFlag==DecisionFlag.ConnectorLossFail||item.resultFlag==DecisionFlag.All
                                    )
                            ){
                                _textFont=this.redTextFont;
                            }
                            break;
                        case 4:
                            text=item.averageLoss;
                            if(
                                    item.eventType== 12&&(
                                            item.resultFlag==DecisionFlag.AverageLossFail||item.resultFlag==DecisionFlag.All
                                    )
                            ){
                                _textFont=this.redTextFont;
                            }
                            break;
                        case 5:
                            text=item.returnLoss;
                            if(
                                    item.eventType!= 12&&(
                                            item.resultFlag==DecisionFlag.ReturnLossFail||item.resultFlag==DecisionFlag.All
                                    )
                            ){
                                _textFont=this.redTextFont;
                            }
                            break;
                        case 6:
                            text=item.linkLoss;
                            if(
                                    item.eventType!= 12&&(
                                            item.resultFlag==DecisionFlag.LinkLossFail||item.resultFlag==DecisionFlag.All
                                    )
                            ){
                                _textFont=this.redTextFont;
                            }
                            break;
                    }
                    // Empty or null text is replaced by a space before the cell is built.
                    if(StringUtil.isNullOrEmpty(text)){
                        text=" ";
                    }
                    if(image!=null){
                        cell = new PdfPCell(image);
                    }else {
                        cell = new PdfPCell(new Phrase(text,_textFont));
                    }
                    table.addCell(cell);
                }
            }
        }
        document.add(table);
        this.addBlankRow(document);
    }
    /**
     * The chart is always added; the flag's slots only switch event and A/B labels on or off.
     */
    private void addLineChart(Document document, PdfWriter writer,NPDFOpticalFiberData opticalFiberData) throws DocumentException, IOException {
        float textHeight=0;
        float top=writer.getVerticalPosition(false);
        int unitValue=this.parameter==null?0:this.parameter.getLengthUnit().value();
        NPDFLineChart chart=new NPDFLineChart(document,opticalFiberData);
        chart.setEnableEventLabel(this.lineChartFlag.get(0));
        chart.setEnableABLabel(this.lineChartFlag.get(1));
        chart.getXLabel().setUnit(this.unitUtils.getRangUnit(unitValue));
        chart.getXLabel().setFormat((float) this.unitUtils.xUnitToValue(unitValue));
        // Compares the chart height with the writer's remaining vertical position and starts a new
        // page when the chart would not fit.
        if(chart.getHeight()>top){
            this.newPage(document);// 换页
        }
        document.add(chart);
        this.lineChartHeight = chart.getHeight();
        textHeight=writer.getVerticalPosition(false)-this.lineChartHeight;
        // The spacer's leading is the page top minus the bottom margin minus (current position
        // minus chart height); it moves the flow position past the chart area before the next
        // content.
        document.add(new Paragraph(document.top()-(textHeight+document.bottom()), " "));
        this.addBlankRow(document);
    }
    private void addEventMapChart(Document document, PdfWriter writer,NPDFOpticalFiberData opticalFiberData) throws DocumentException, IOException {
        if(!this.eventMapFlag.isEnable()){
            return;
        }
        // Nothing is added when the entry has no events.
        if(opticalFiberData.getChartData().getEventData()==null||opticalFiberData.getChartData().getEventData().size()==0){ return; }
        int unitValue=this.parameter==null?0:this.parameter.getLengthUnit().value();
        String[] text=this.context.getResources().getStringArray(R.array.event_map_label_array);
        float top=writer.getVerticalPosition(false);
        float textHeight=0;
        float lastY=0;

        NGroupData group=opticalFiberData.getChartData();
        // Each event is its own element placed at an accumulated offset. With 300 points left and
        // elements 120 high, offsets run 0 then 120, leaving 60. The third element does not fit,
        // so a new page starts at offset 0.
        for (int i = 0; i< group.getEventData().size(); i++){
            NPDFEventMapChart eventMapChart=new NPDFEventMapChart(this.context,document,opticalFiberData,i,textFont.getBaseFont(),text);
            eventMapChart.setOffset(lastY);
            eventMapChart.getLabel().setUnit(this.unitUtils.getRangUnit(unitValue));
            textHeight=eventMapChart.getElementSize().getHeight();
            textHeight+=eventMapChart.getLinkLineHeight();
            if(top<(textHeight)){
                this.newPage(document);
                top=writer.getVerticalPosition(false);
                eventMapChart.setOffset(0);
                lastY=0;
            }
            lastY+=textHeight;
            top-=textHeight;
            document.add(eventMapChart);
        }
        // The spacer uses the remaining space left after the last element, as in addLineChart.
        document.add(new Paragraph(document.top()-(top+document.bottom()), " "));
        this.addBlankRow(document);
    }
    /**
     * Adds a heading, then each end-face image in its own paragraph after a blank row. It is
     * skipped when the flag is off or there are no end faces.
     */
    private void addHeadFace(Document document, PdfWriter writer,NPDFOpticalFiberData fiberData) throws DocumentException {
        if(!this.headFaceFlag.isEnable()){
            return;
        }
        if(fiberData.getEndFaces()==null||fiberData.getEndFaces().size()==0){
            return;
        }
        writer.getVerticalPosition(false);
        Paragraph _heard=new Paragraph(this.pdfHeadArray[5],headFont);
        document.add(_heard);
        for (int i=0;i<fiberData.getEndFaces().size();i++){
            NPDFEndFace endFace=(NPDFEndFace)fiberData.getEndFaces().get(i);
            Image img=endFace.getImage();
            this.addBlankRow(document);
            Paragraph p=new Paragraph();
            p.add(img);
            document.add(p);
        }
        this.addBlankRow(document);
    }
    private void addLocationPhoto(Document document, PdfWriter writer,NPDFOpticalFiberData fiberData) throws DocumentException {
        // Job flag slot 16, which also shows the GPS row in the head table, decides whether the
        // location photo is added. The photo exists only if it was downloaded at add time.
        if(!this.jobFlag.get(16)){
            return;
        }
        if(fiberData.getLocationPhoto()==null){
            return;
        }
        writer.getVerticalPosition(false);
        this.addBlankRow(document);
        Image img=fiberData.getLocationPhoto().getImage();
        Paragraph p=new Paragraph();
        p.add(img);
        document.add(p);
        this.addBlankRow(document);
    }
    /**
     * Adds a heading, then every added photo after a blank row, once per report. It is skipped
     * when the flag is off or there are no photos.
     */
    private void addPhoto(Document document, PdfWriter writer,NPDFOpticalFiberData fiberData) throws DocumentException {
        if(!this.photosFlag.isEnable()){
            return;
        }
        if(this.photos==null||this.photos.size()==0){
            return;
        }
        Paragraph _heard=new Paragraph(this.pdfHeadArray[6],headFont);
        document.add(_heard);
        for (int i=0;i<this.photos.size();i++){
            NPDFPhoto photo=this.photos.get(i);
            Image img=photo.getImage();
            this.addBlankRow(document);
            Paragraph p=new Paragraph();
            p.add(img);
            document.add(p);
        }
    }
    private void newPage(Document document){
        document.newPage();
    }
    /**
     * Decodes with the platform default charset and trims the result; null or empty input gives an
     * empty string.
     */
    private String getString(byte[] data){
        if(data==null||data.length==0)
            return "";
        String text=new String(data);
        return text.trim();
    }
    /**
     * Unlike the byte overload, null or empty input returns a single space.
     */
    private String getString(String text){
        if(StringUtil.isNullOrEmpty(text))
            return " ";
        return text;
    }
    private String getOpticalFiberType(int FT){
        return DataSorView.getOpticalFiberType(this.sorFiberFTArray,FT);
    }
    /**
     * Codes outside the array bounds, including negative ones, give a single space.
     */
    private String getTestModeText(int code){
        if(code<0?true:code>=this.testModeArray.length){
            return " ";
        }
        return this.testModeArray[code];
    }
    /**
     * Formats the two coordinates with six decimals each, and returns an empty string when the
     * trace has none.
     */
    private String getGPS(DataSor sor){
        double[] gps= DataSorView.getGPS(sor);
        if(gps!=null){
            return String.format("%.6f,%.6f",gps[0],gps[1]);
        }
        return "";
    }
    /**
     * PNG is lossless, so the quality argument has no effect; the bitmap is re-encoded into bytes
     * that iText can read.
     */
    public static Image getInstanceImage(Bitmap bitmap) throws IOException, BadElementException {
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100,baos);
        byte[] bitmapdata=baos.toByteArray();
        Image image = Image.getInstance(bitmapdata);
        return image;
    }
 
    @Override
    public void onStartPage(PdfWriter writer, Document document) {
        boolean sorName=false;
        boolean reportName=false;
        if (this.currentItem!=null) {
            Phrase footer = new Phrase(this.currentItem.getDataSorView().getFileName(), this.textFont);
            float w = this.textFont.getBaseFont().getWidthPoint(this.currentItem.getDataSorView().getFileName(), this.textFont.getSize());
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    footer,
                    document.left() + w / 2,
                    800, 0);
            sorName=true;
        }
        if(!StringUtil.isNullOrEmpty(logoText)){
            float w = this.textFont.getBaseFont().getWidthPoint(logoText, this.textFont.getSize());
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER,
                    new Phrase(logoText,this.textFont),
                    (document.right()-w/2),
                    800, 0);
            reportName=true;
        }
        if(sorName||reportName){
            NLine line = new NLine(1, 100, BaseColor.BLACK, 4, -10);
            try {
                document.add(line);
                this.addBlankRow(document);
            } catch (DocumentException e) {
                // A failure to add the separator is printed rather than thrown, since the
                // page-event method cannot throw checked exceptions.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        if(!StringUtil.isNullOrEmpty(footerText)) {
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER,
                    new Phrase(footerText, this.textFont),
                    110, 30, 0);
        }
        ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_CENTER,
                new Phrase(String.format("%d",document.getPageNumber())),
                550, 30, 0);
    }

    public NPDFShowFlag getJobFlag() {
        return jobFlag;
    }
    public NPDFShowFlag getTestConditionFlag() {
        return testConditionFlag;
    }
    public NPDFShowFlag getAnalysisConditionFlag() {
        return analysisConditionFlag;
    }
    public NPDFShowFlag getPassFailConditionFlag() {
        return passFailConditionFlag;
    }
    public NPDFShowFlag getEventListFlag() {
        return eventListFlag;
    }
    public NPDFShowFlag getLineChartFlag() {
        return lineChartFlag;
    }
    public NPDFShowFlag getTestResultFlag() {
        return testResultFlag;
    }
    public NPDFShowFlag getMarkerFlag() {
        return markerFlag;
    }
    public NPDFShowFlag getEventMapFlag() {
        return eventMapFlag;
    }
    public NPDFShowFlag getReportSettingFlag() {
        return reportSettingFlag;
    }
    public NPDFShowFlag getHeadFaceFlag() {
        return headFaceFlag;
    }
    public NPDFShowFlag getPhotosFlag() {
        return photosFlag;
    }
    public void setSignatureBitmap(Bitmap signatureBitmap) {
        this.signatureBitmap = signatureBitmap;
    }
    /**
     * Out-of-range indexes, including negative ones, return null instead of throwing.
     */
    public NPDFOpticalFiberData getOpticalFiberDataByIndex(int index){
        if(index<0?true:index>=this.opticalFiberDataList.size()){return null;}
        return this.opticalFiberDataList.get(index);
    }
    public int size(){
        if(this.opticalFiberDataList==null){return 0;}
        return this.opticalFiberDataList.size();
    }
    /**
     * Takes effect only when save next checks between entries.
     */
    public void cancel(){
        this.isCancel=true;
    }
    public boolean saving(){
        return this.isSaving;
    }
}
