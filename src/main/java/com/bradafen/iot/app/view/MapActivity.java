/*
 * Shows the device selected for details on an OpenStreetMap map. onCreate requests permissions,
 * gets the map view and its controller, then initView reads the device model and information from
 * the DeviceDetails view data. initView sets the tile source and controls, adds a marker when the
 * device has a position, and centers the map at zoom 12.
 */
package com.bradafen.iot.app.view;

import android.Manifest;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NViewDefine;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NImageButton;

import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceModel;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * 模块描述:位置地图
 */
public class MapActivity extends NActivity {
    private MapView mMapView;
    private IMapController mController;
    private DeviceModel deviceModel;
    private DeviceInformation deviceInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_SYNC_SETTINGS, Manifest.permission.ACCESS_NETWORK_STATE};

        getPermissions(permissions, true);
        mMapView = (MapView) findViewById(R.id.myOSMmapview);
        //获取地图控制器
        mController = mMapView.getController();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        NImageButton.getId(view);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private void initView() {
        try {
            // The view data is expected to be an Object[] with the DeviceModel at index 0 and the
            // DeviceInformation at index 1. A wrong shape throws, and the exception is only
            // logged, leaving the map unconfigured.
            Object[] deviceInfo = (Object[]) NApplication.getInstance().getViewData().getView(NViewDefine.DeviceDetails.value()).getData();
            deviceModel = (DeviceModel) deviceInfo[0];
            deviceInformation = (DeviceInformation) deviceInfo[1];

            // The user agent is set before the tile source, so it applies to the tile downloads
            // that follow.
            Configuration.getInstance().setUserAgentValue("Mozilla/5.0");

            // Zoom levels 0 to 19, 256-pixel PNG tiles, fetched from three equivalent tile hosts.
            final XYTileSource MAPNIK = new XYTileSource("OpenStreetMap", 0, 19, 256, ".png",
                    new String[]{
                            "https://a.tile.openstreetmap.org/",
                            "https://b.tile.openstreetmap.org/",
                            "https://c.tile.openstreetmap.org/"});
            mMapView.setTileSource(MAPNIK);

            mMapView.setBuiltInZoomControls(true);
            mMapView.setMultiTouchControls(true);

            GeoPoint startPoint;
            // With no position, the map centers on fixed coordinates and adds no marker.
            if (deviceInformation.getPosition() == null) {
                startPoint = new GeoPoint(39.9018730000, 116.3266550000);
            } else {
                double[] position = deviceInformation.getPosition();
                // GeoPoint takes latitude first, so position is read as [longitude, latitude]. For
                // example, {116.3, 39.9} gives latitude 39.9 and longitude 116.3.
                startPoint = new GeoPoint(position[1], position[0]);
                Marker startMarker = new Marker(mMapView);//添加标记覆盖物
                startMarker.setPosition(new GeoPoint(position[1], position[0]));
                // Bottom-center anchoring puts the tip of the marker icon on the device position.
                startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                // The marker title is the model name followed by the device id in parentheses,
                // e.g. "name(id)".
                startMarker.setTitle(String.format("%s(%s)", deviceModel.getName(), deviceInformation.getId()));
                startMarker.setIcon(getResources().getDrawable(R.drawable.ic_map_marker));
                mMapView.getOverlays().add(startMarker);
            }

            //设置中心点
            mController.setCenter(startPoint);

            //设置地图缩放级别
            int defaultZoomLevel = 12;
            mController.setZoom(defaultZoomLevel);
        } catch (Exception e) {
            log.error(e);
        }
    }
}
