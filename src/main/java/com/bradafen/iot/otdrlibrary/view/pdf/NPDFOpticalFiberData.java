/*
 * Holds the data for one fiber in a PDF report: a trace view parsed from text, event items, chart
 * data, end faces, paired custom name and value arrays, the measuring direction, project fields, a
 * conclusion and a result view. The location photo is fetched in the background.
 * downloadLocationPhoto reads the GPS position from the trace, builds a static map image URL and
 * downloads it into the cache directory. The download callback then sets locationPhoto, so
 * getLocationPhoto returns null until that callback has succeeded, and stays null if the trace has
 * no position or the download fails.
 */
package com.bradafen.iot.otdrlibrary.view.pdf;

import com.bradafen.iot.otdrlibrary.view.NBaseApplication;
import com.itextpdf.text.BadElementException;
import com.norlevan.android.utils.HttpDownFileUtils;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.OnFileDownListener;
import com.norlevan.android.utils.controls.chart.NGroupData;
import com.norlevan.android.utils.ot.DataSorView;
import com.norlevan.android.utils.ot.NDecisionCondition;
import com.norlevan.android.utils.ot.NEventItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NPDFOpticalFiberData {
    private NGroupData chartData;
    private DataSorView dataSorView;
    private List<NPDFEndFace> endFaces = new ArrayList<>();
    private int direction;
    private List<NEventItem> eventItems;
    private String projectId;
    private String projectType;
    private String conclusion;
    private float aLabelX;
    private float bLabelX;
    private String[] customName;
    private String[] customValue;
    private NDecisionCondition.ResultView resultView;
    private NPDFLocationPhoto locationPhoto = null;

    private NLogback log;

    /**
     * The trace view is built from the given text with a null first argument. The custom name and
     * value arrays start with two null entries each, and every other field starts empty or zero.
     */
    public NPDFOpticalFiberData(String dataSorText) {
        this.dataSorView = new DataSorView(null, dataSorText);
        customName = new String[2];
        customValue = new String[2];
        direction = 0;
        projectId = "";
        projectType = "";
        aLabelX = 0;
        bLabelX = 0;
        conclusion = "";
        locationPhoto = null;
        log = new NLogback(NPDFOpticalFiberData.class);
    }

    public DataSorView getDataSorView() {
        return dataSorView;
    }

    public void setDataSorView(DataSorView dataSorView) {
        this.dataSorView = dataSorView;
    }

    public List<NPDFEndFace> getEndFaces() {
        return endFaces;
    }

    public void setEndFaces(List<NPDFEndFace> endFaces) {
        this.endFaces = endFaces;
    }

    public String[] getCustomName() {
        return customName;
    }

    public String[] getCustomValue() {
        return customValue;
    }

    /**
     * A null array or a length mismatch is ignored silently, so the name and value arrays always
     * keep equal lengths. For example, two names with three values leaves the previous pair in
     * place.
     */
    public void setCustomData(String[] name, String[] value) {
        if (name == null || value == null || name.length != value.length) {
            return;
        }

        this.customName = name;
        this.customValue = value;
    }

    public void downloadLocationPhoto(final NBasePath basePath, int id) {
        if (dataSorView == null) {
            return;
        }

        // 获取经纬度
        double gps[] = DataSorView.getGPS(dataSorView.getDataSor());
        if (gps == null) {
            return;
        }

        // The id is part of the cache file name, so different fibers write to different files, for
        // example deviceMap3.png for id 3.
        final String fileName = basePath.getFileName(String.format("deviceMap%d.png", id), NBasePath.DirectoryType.Cache);
        // 生成静态地图下载地址
        String url = getDownloadUrl(400, 200, gps, 15);

        HttpDownFileUtils downFile = new HttpDownFileUtils(NBaseApplication.getInstance());
        // locationPhoto is assigned only inside this callback, after the call below has returned.
        downFile.downFileFromServiceToLocalDir(url, fileName, true, new OnFileDownListener() {
            @Override
            public void OnError(Object o, String s) {
                log.errorMessage(s);
            }

            @Override
            public void onFileDownStatus(Object context, int status, Object url, int pro, long downLength, long total) {
                // 1: 下载完成
                if (status != 1) {
                   return;
                }

                // 保存位置图片
                try {
                    // An IOException or BadElementException is only logged, so locationPhoto keeps
                    // its previous value.
                    locationPhoto = new NPDFLocationPhoto(fileName, 400, 200);
                    log.debug("downloadLocationPhoto->download finish,%s", fileName);
                   } catch (IOException e) {
                    log.error(e);
                } catch (BadElementException e) {
                    log.error(e);
                }
            }
        });
   }

    /**
     * 获取静态地图下载路径
     * @param width 图片宽度
     * @param height 图片高度
     * @param gps 经纬度
     * @param zoom 显示等级
      * @return 下载路径
     */
    private String getDownloadUrl(int width, int height, double gps[], int zoom) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale is. %f writes
        // six decimals, so gps {116.4, 39.9} gives center=116.400000,39.900000.
        String path = String.format(Locale.US, "http://api.map.baidu.com/staticimage?width=%d&height=%d&center=%f,%f&markers=device|%f,%f&zoom=%d&markerStyles=s,A,0xff0000",
                width, height, gps[0], gps[1], gps[0], gps[1], zoom);
        return path;
    }

    /**
     * 设置周期方向
     * @param direction 0:ab 1:ba
     */
    public void setDirection(int direction) {
        this.direction =direction;
    }

    /**
     * 获取周期方向
      * @return 0:ab 1:ba
     */
    public int getDirection() {
        return this.direction;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getDirectionText() {
        // Any value other than 0 gives "B-A", including values other than 1 such as 2.
        return (direction== 0) ? "A-B" : "B-A";
    }

    public void setEventItems(List<NEventItem> eventItems) {
        this.eventItems = eventItems;
    }

    public List<NEventItem> getEventItems() {
        return this.eventItems;
    }

    public void setChartData(NGroupData chartData) {
        this.chartData = chartData;
    }

    public NGroupData getChartData() {
        return this.chartData;
    }

    public float getaLabelX() {
        return aLabelX;
    }

    public void setaLabelX(float aLabelX) {
        this.aLabelX = aLabelX;
    }

    public float getbLabelX() {
        return bLabelX;
    }

    public void setbLabelX(float bLabelX) {
        this.bLabelX = bLabelX;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public void setResultView(NDecisionCondition.ResultView resultView) {
        this.resultView = resultView;
    }

    public NDecisionCondition.ResultView getResultView() {
        return resultView;
    }

    public NPDFLocationPhoto getLocationPhoto() {
        return locationPhoto;
    }
}
