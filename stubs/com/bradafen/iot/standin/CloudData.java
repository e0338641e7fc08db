/*
 * Stand-in, not the real cloud: the in-memory state of the cloud server stand-in (CloudStandIn) and
 * its seed data: users and their sessions, SMS codes (there is no SMS; a test reads them here),
 * manufacturers, categories, models with photos and OTDR configs, devices, each device's cloud
 * drive, the .sor files that remote tests made, and the plain files served by GET.
 */
package com.bradafen.iot.standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import nl.beldelix.DateTime;
import nl.dorravio.protocol.JsonDataUtils;
import nl.dorravio.protocol.android.AndroidDeviceModelViewType;
import nl.dorravio.protocol.android.AndroidDeviceModelViewTypeDefine;
import nl.dorravio.protocol.android.v10.DeviceClassify;
import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceManufacturer;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.dorravio.protocol.android.v10.DeviceModelPhoto;
import nl.dorravio.protocol.android.v10.FileInformation;
import nl.dorravio.protocol.android.v10.OtdrParameterConfig;
import nl.dorravio.protocol.android.v10.OtdrPluseWidth;
import nl.dorravio.protocol.android.v10.OtdrRange;
import nl.dorravio.protocol.android.v10.UserInformationResponseBodyV10;

public class CloudData {
    public static final String SEED_PHONE = "13912345678";
    public static final String SEED_NICK_NAME = "tester";
    public static final String SEED_PASSWORD = "abc12345";
    public static final String SEED_ENTERPRISE_ID = "e1000001";
    public static final String SEED_DEVICE_ID = "OT20A0001";
    public static final String SEED_OFFLINE_DEVICE_ID = "OT40A0002";
    public static final String SEED_UNBOUND_DEVICE_ID = "OT20A0003";
    public static final long SESSION_MILLIS = 2 * 60 * 60 * 1000L;

    static class User {
        UserInformationResponseBodyV10 info = new UserInformationResponseBodyV10();
        String password;
        int logoVersion;
    }

    static class Session {
        String id;
        User user;
        long expireTime;
    }

    static class Device {
        DeviceInformation info = new DeviceInformation();
        String ownerUserId;
        /** The fibre on the device's port: distances (m) and losses (dB) of its events; the last one is its end. */
        double[][] fibreEvents;
    }

    static class CloudFile {
        FileInformation info = new FileInformation();
        String deviceId;
        String parentId;
        byte[] data;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<DeviceManufacturer> manufacturers = new ArrayList<>();
    final List<DeviceClassify> classifies = new ArrayList<>();
    final Map<String, DeviceModel> models = new LinkedHashMap<>();
    final Map<String, String> modelClassify = new HashMap<>();
    final Map<String, String> modelConfigs = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<CloudFile> files = new ArrayList<>();
    final Map<String, byte[]> commandFiles = new HashMap<>();
    final Map<String, byte[]> plainFiles = new HashMap<>();
    final Random random = new Random();

    CloudData() {
        seed();
    }

    // region look-ups the stand-in's parts share

    User findUser(String phoneOrNickName) {
        for (User user : users.values()) {
            if (user.info.getPhone().equals(phoneOrNickName) || phoneOrNickName.equals(user.info.getNickName())) {
                return user;
            }
        }
        return null;
    }

    User sessionUser(String sessionId) {
        Session session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null || session.expireTime <= DateTime.UTCNow().getTime()) {
            return null;
        }
        return session.user;
    }

    Session createSession(User user) {
        Session session = new Session();
        session.id = nl.beldelix.Guid.newGuid();
        session.user = user;
        // in the app's own UTC clock (DateTime.UTCNow), which it compares the expiry with
        session.expireTime = DateTime.UTCNow().getTime() + SESSION_MILLIS;
        sessions.put(session.id, session);
        return session;
    }

    String newCode(String phone, int scene) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone + "#" + scene, code);
        return code;
    }

    /** True when the code is the one last sent to this phone for this scene; a matching code is used up. */
    boolean useCode(String phone, int scene, String code) {
        String key = phone + "#" + scene;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    Device ownedDevice(User user, String enterpriseId, String deviceId) {
        Device device = deviceId == null ? null : devices.get(deviceId);
        if (device == null || !user.info.getUserId().equals(device.ownerUserId)
                || !device.info.getEnterpriseId().equals(enterpriseId)) {
            return null;
        }
        return device;
    }

    // endregion

    // region seed

    private void seed() {
        User user = new User();
        user.info.setUserId("u4000001");
        user.info.setPhone(SEED_PHONE);
        user.info.setNickName(SEED_NICK_NAME);
        user.info.setName("Test User");
        user.info.setSex((byte) 1);
        user.info.setBirthday(new Date(631152000000L));
        user.info.setAddress("1 Fibre Street");
        user.info.setEmail("tester@example.com");
        user.info.setLogo("/logo/u4000001-0.png");
        user.password = SEED_PASSWORD;
        users.put(user.info.getUserId(), user);
        plainFiles.put(user.info.getLogo(), StandInFiles.png(64, 64, 0x2e7d32));

        manufacturers.add(manufacturer(SEED_ENTERPRISE_ID, "Bradafen Optics"));
        manufacturers.add(manufacturer("e1000002", "Calbetor Fibre Tools"));
        classifies.add(classify("c2000001", SEED_ENTERPRISE_ID, "OTDR"));
        classifies.add(classify("c2000002", SEED_ENTERPRISE_ID, "Optical power meter"));
        classifies.add(classify("c2000003", "e1000002", "OTDR"));

        model("m3000001", SEED_ENTERPRISE_ID, "c2000001", "BX-OT20", "OTDR BX-OT20", AndroidDeviceModelViewTypeDefine.Otdr, 0x1565c0);
        model("m3000002", SEED_ENTERPRISE_ID, "c2000001", "BX-OT40", "OTDR BX-OT40", AndroidDeviceModelViewTypeDefine.Otdr, 0x6a1b9a);
        model("m3000003", SEED_ENTERPRISE_ID, "c2000002", "BX-PM10", "Power meter BX-PM10", AndroidDeviceModelViewTypeDefine.None, 0xef6c00);
        model("m3000004", "e1000002", "c2000003", "CF-OT10", "OTDR CF-OT10", AndroidDeviceModelViewTypeDefine.Otdr, 0x00838f);
        modelConfigs.put("m3000001", otdrConfig(new float[]{500, 1000, 2000, 5000, 10000, 20000, 40000}));
        modelConfigs.put("m3000002", otdrConfig(new float[]{1000, 5000, 10000, 20000, 40000, 80000}));
        modelConfigs.put("m3000004", otdrConfig(new float[]{1000, 5000, 10000}));

        double[][] fibreA = {{1830, 0.12, 0}, {4020, 0.45, -47}, {9150, 0.08, 0}, {12480, 0, -16}};
        double[][] fibreB = {{2210, 0.30, -50}, {6350, 0, -14}};
        device(SEED_DEVICE_ID, "m3000001", user.info.getUserId(), true, new double[]{4.8952, 52.3702}, fibreA);
        device(SEED_OFFLINE_DEVICE_ID, "m3000002", user.info.getUserId(), false, new double[]{5.1214, 52.0907}, fibreB);
        device(SEED_UNBOUND_DEVICE_ID, "m3000001", null, true, new double[]{4.4777, 51.9244}, fibreB);
        device("OT20A0004", "m3000001", null, true, null, fibreA);

        Device drive = devices.get(SEED_DEVICE_ID);
        CloudFile otdr = file(drive, "", "OTDR", (byte) 1, null);
        CloudFile photo = file(drive, "", "Photo", (byte) 1, null);
        CloudFile archive = file(drive, otdr.info.getId(), "Archive", (byte) 1, null);
        file(drive, otdr.info.getId(), "trace_1310.sor", (byte) 2, trace(drive, 1310, 100, 20000));
        file(drive, otdr.info.getId(), "trace_1550.sor", (byte) 2, trace(drive, 1550, 100, 20000));
        file(drive, archive.info.getId(), "trace_1310_short.sor", (byte) 2, trace(drive, 1310, 10, 5000));
        file(drive, photo.info.getId(), "site.png", (byte) 3, StandInFiles.png(96, 64, 0x1565c0));
    }

    private static DeviceManufacturer manufacturer(String id, String name) {
        DeviceManufacturer manufacturer = new DeviceManufacturer();
        manufacturer.setId(id);
        manufacturer.setName(name);
        return manufacturer;
    }

    private static DeviceClassify classify(String id, String enterpriseId, String name) {
        DeviceClassify classify = new DeviceClassify();
        classify.setId(id);
        classify.setEnterpriseId(enterpriseId);
        classify.setName(name);
        return classify;
    }

    private void model(String id, String enterpriseId, String classifyId, String code, String name,
                       AndroidDeviceModelViewTypeDefine viewType, int colour) {
        DeviceModel model = new DeviceModel();
        model.setId(id);
        model.setEnterpriseId(enterpriseId);
        model.setCode(code);
        model.setName(name);
        model.setDescription(name);
        AndroidDeviceModelViewType type = new AndroidDeviceModelViewType();
        type.setDt(viewType.value());
        type.setVn((byte) 0);
        model.setViewType(JsonDataUtils.toJson(type));
        List<DeviceModelPhoto> photos = new ArrayList<>();
        for (byte photoType = 0; photoType < 2; photoType++) {
            DeviceModelPhoto photo = new DeviceModelPhoto();
            photo.setId(id + "-" + photoType);
            photo.setUrl(String.format("/photo/model/%s_%d.png", id, photoType));
            photo.setType(photoType);
            photos.add(photo);
            plainFiles.put(photo.getUrl(), StandInFiles.png(120, 90, photoType == 0 ? colour : colour / 2));
        }
        model.setPhotoList(photos);
        models.put(id, model);
        modelClassify.put(id, classifyId);
    }

    /** Ranges in m; each range offers the pulse widths (ns) that suit it. */
    private static String otdrConfig(float[] ranges) {
        long[] widths = {5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000};
        OtdrParameterConfig config = new OtdrParameterConfig();
        for (long width : widths) {
            config.addPluseWidth(new OtdrPluseWidth(width));
        }
        for (float range : ranges) {
            List<Integer> fit = new ArrayList<>();
            for (int i = 0; i < widths.length; i++) {
                // a pulse no longer than about a tenth of the range, and at least the two shortest
                double pulseLength = widths[i] * 0.1;
                if (i < 2 || pulseLength <= range / 10) {
                    fit.add(i);
                }
            }
            OtdrRange r = new OtdrRange(range);
            r.setPwiArr(fit.stream().mapToInt(Integer::intValue).toArray());
            config.addRange(r);
        }
        return JsonDataUtils.toJson(config);
    }

    private void device(String id, String modelId, String ownerUserId, boolean online, double[] position, double[][] fibre) {
        Device device = new Device();
        device.info.setId(id);
        device.info.setEnterpriseId(models.get(modelId).getEnterpriseId());
        device.info.setDeviceModelId(modelId);
        device.info.setModuleId("2001");
        device.info.setVersion("2.1.0");
        device.info.setProductionTime(new Date(1546300800000L));
        device.info.setExpireDate(new Date(4102444800000L));
        device.info.setServiceExpireDate(new Date(4102444800000L));
        device.info.setLastLoginTime(new Date());
        device.info.setPosition(position);
        device.info.setOnline(online);
        device.ownerUserId = ownerUserId;
        device.fibreEvents = fibre;
        devices.put(id, device);
    }

    private CloudFile file(Device device, String parentId, String alias, byte type, byte[] data) {
        CloudFile file = new CloudFile();
        String parentName = "";
        for (CloudFile parent : files) {
            if (parent.info.getId().equals(parentId)) {
                parentName = parent.info.getFullName();
            }
        }
        file.info.setId(nl.beldelix.Guid.newGuid());
        file.info.setAlias(alias);
        file.info.setFullName(parentName + "/" + alias);
        file.info.setFileType(type);
        file.info.setSize(data == null ? 0 : data.length);
        file.info.setLastModifiedTime(new Date());
        file.deviceId = device.info.getId();
        file.parentId = parentId;
        file.data = data;
        files.add(file);
        return file;
    }

    byte[] trace(Device device, int waveLength, int pulseWidth, float range) {
        return new SorTraceWriter(device.info.getId(), models.get(device.info.getDeviceModelId()).getCode(),
                device.fibreEvents).write(waveLength, pulseWidth, range, 1.4682, 15, 0);
    }

    // endregion
}
