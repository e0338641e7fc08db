/*
 * Stand-in, not the real cloud: the cloud server stand-in's handlers of the version 1.0 calls, which
 * the project's own RequestServiceFactory dispatches to. Each answers from CloudData's in-memory
 * state with ResponseFactoryV10, using the codes the app handles: 99 no valid session or a wrong
 * SMS code or password, 102 not found, 105 already exists or already bound, 2 refused, 5 bad
 * parameters.
 */
package com.bradafen.iot.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import nl.dorravio.protocol.ResponseCode;
import nl.dorravio.protocol.android.BaseRequest;
import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.PageRequestBody;
import nl.dorravio.protocol.android.PageResponseBody;
import nl.dorravio.protocol.android.v10.DeviceBindRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceClassify;
import nl.dorravio.protocol.android.v10.DeviceClassifyListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceClassifyListResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceCommandFileRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceFileListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceFileListResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceFileRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceListResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceManufacturerResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.dorravio.protocol.android.v10.DeviceModelConfigRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelConfigResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelListRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelListResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceModelResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceStorageInformationRequestBodyV10;
import nl.dorravio.protocol.android.v10.DeviceStorageInformationResponseBodyV10;
import nl.dorravio.protocol.android.v10.DeviceUnBindRequestBodyV10;
import nl.dorravio.protocol.android.v10.FileInformation;
import nl.dorravio.protocol.android.v10.ForgottenPasswordRequestBodyV10;
import nl.dorravio.protocol.android.v10.RegisterUserRequestBodyV10;
import nl.dorravio.protocol.android.v10.RequestBehaviourV10;
import nl.dorravio.protocol.android.v10.ResponseFactoryV10;
import nl.dorravio.protocol.android.v10.SessionRequestBodyV10;
import nl.dorravio.protocol.android.v10.SessionResponseBodyV10;
import nl.dorravio.protocol.android.v10.UserChangePasswordRequestBodyV10;
import nl.dorravio.protocol.android.v10.UserInformationRequestBodyV10;
import nl.dorravio.protocol.android.v10.VerificationCodeRequestBodyV10;
import nl.beldelix.StringUtil;

class CloudRequestBehaviour implements RequestBehaviourV10 {
    private static final double STORAGE_MB = 512;

    private final CloudData data;
    private final ResponseFactoryV10 factory = new ResponseFactoryV10();

    CloudRequestBehaviour(CloudData data) {
        this.data = data;
    }

    private BaseResponse code(BaseRequest request, int code) throws Exception {
        return factory.createDefaultResponse(request, request.getMethod(), code);
    }

    private BaseResponse noSession(BaseRequest request) throws Exception {
        return code(request, ResponseCode.s_server_refuse);
    }

    // region account

    @Override
    public BaseResponse getVerificationCode(BaseRequest request, Object context, VerificationCodeRequestBodyV10 body) throws Exception {
        String phone = body.getPhone();
        if (StringUtil.isNullOrEmpty(phone)) {
            return code(request, ResponseCode.s_parameter_valid_fail);
        }
        boolean known = data.findUser(phone) != null;
        int scene = body.getScene();
        if (scene == VerificationCodeRequestBodyV10.SceneDefine.register.value()) {
            if (known) {
                return code(request, ResponseCode.s_data_exist);
            }
        } else if (scene == VerificationCodeRequestBodyV10.SceneDefine.forgottenPassword.value()
                || scene == VerificationCodeRequestBodyV10.SceneDefine.phoneLogin.value()) {
            if (!known) {
                return code(request, ResponseCode.s_not_found);
            }
        } else {
            return code(request, ResponseCode.s_parameter_valid_fail);
        }
        data.newCode(phone, scene);
        return code(request, ResponseCode.s_ok);
    }

    @Override
    public BaseResponse createSession(BaseRequest request, Object context, SessionRequestBodyV10 body) throws Exception {
        if (StringUtil.isNullOrEmpty(body.getUserName())) {
            return code(request, ResponseCode.s_parameter_valid_fail);
        }
        CloudData.User user = data.findUser(body.getUserName());
        if (user == null) {
            return code(request, ResponseCode.s_not_found);
        }
        boolean valid;
        if (body.getLoginMode() == SessionRequestBodyV10.LoginMode.userName.value()) {
            valid = user.password.equals(body.getPassword());
        } else if (body.getLoginMode() == SessionRequestBodyV10.LoginMode.phoneVerification.value()) {
            valid = data.useCode(user.info.getPhone(), VerificationCodeRequestBodyV10.SceneDefine.phoneLogin.value(), body.getPassword());
        } else {
            return code(request, ResponseCode.s_parameter_valid_fail);
        }
        if (!valid) {
            return code(request, ResponseCode.s_server_refuse);
        }
        CloudData.Session session = data.createSession(user);
        SessionResponseBodyV10 response = new SessionResponseBodyV10();
        response.setSessionId(session.id);
        response.setExpireTime(session.expireTime);
        return factory.createSession(request, response);
    }

    @Override
    public BaseResponse registerUser(BaseRequest request, Object context, RegisterUserRequestBodyV10 body) throws Exception {
        String phone = body.getPhone();
        if (StringUtil.isNullOrEmpty(phone) || StringUtil.isNullOrEmpty(body.getPassword())) {
            return code(request, ResponseCode.s_parameter_valid_fail);
        }
        if (data.findUser(phone) != null) {
            return code(request, ResponseCode.s_data_exist);
        }
        if (!data.useCode(phone, VerificationCodeRequestBodyV10.SceneDefine.register.value(), body.getCode())) {
            return code(request, ResponseCode.s_server_refuse);
        }
        CloudData.User user = new CloudData.User();
        user.info.setUserId("u" + nl.beldelix.Guid.newGuid().replace("-", "").substring(0, 12));
        user.info.setPhone(phone);
        user.info.setNickName("user" + phone.substring(Math.max(0, phone.length() - 4)));
        user.password = body.getPassword();
        data.users.put(user.info.getUserId(), user);
        return code(request, ResponseCode.s_ok);
    }

    @Override
    public BaseResponse userForgottenPassword(BaseRequest request, Object context, ForgottenPasswordRequestBodyV10 body) throws Exception {
        if (StringUtil.isNullOrEmpty(body.getPhone()) || StringUtil.isNullOrEmpty(body.getPassword())) {
            return code(request, ResponseCode.s_parameter_valid_fail);
        }
        CloudData.User user = data.findUser(body.getPhone());
        if (user == null) {
            return code(request, ResponseCode.s_not_found);
        }
        if (!data.useCode(body.getPhone(), VerificationCodeRequestBodyV10.SceneDefine.forgottenPassword.value(), body.getCode())) {
            return code(request, ResponseCode.s_server_refuse);
        }
        user.password = body.getPassword();
        return code(request, ResponseCode.s_ok);
    }

    @Override
    public BaseResponse getUserInformation(BaseRequest request, Object context) throws Exception {
        CloudData.User user = data.sessionUser(request.getSessionId());
        if (user == null) {
            return noSession(request);
        }
        return factory.getUserInformation(request, user.info);
    }

    @Override
    public BaseResponse setUserInformation(BaseRequest request, Object context, UserInformationRequestBodyV10 body) throws Exception {
        CloudData.User user = data.sessionUser(request.getSessionId());
        if (user == null) {
            return noSession(request);
        }
        if (!user.info.getUserId().equals(body.getUserId())) {
            return code(request, ResponseCode.s_fail);
        }
        user.info.setNickName(body.getNickName());
        user.info.setName(body.getName());
        user.info.setSex(body.getSex());
        user.info.setBirthday(body.getBirthday());
        user.info.setAddress(body.getAddress());
        user.info.setEmail(body.getEmail());
        return code(request, ResponseCode.s_ok);
    }

    @Override
    public BaseResponse userChangePassword(BaseRequest request, Object context, UserChangePasswordRequestBodyV10 body) throws Exception {
        CloudData.User user = data.sessionUser(request.getSessionId());
        if (user == null) {
            return noSession(request);
        }
        if (!user.password.equals(body.getOldPassword()) || StringUtil.isNullOrEmpty(body.getPassword())) {
            return code(request, ResponseCode.s_fail);
        }
        user.password = body.getPassword();
        return code(request, ResponseCode.s_ok);
    }

    @Override
    public BaseResponse userChangeLogo(BaseRequest request, Object context) throws Exception {
        CloudData.User user = data.sessionUser(request.getSessionId());
        if (user == null) {
            return noSession(request);
        }
        if (request.getData() == null || request.getData().length == 0) {
            return code(request, ResponseCode.s_parameter_valid_fail);
        }
        if (user.info.getLogo() != null) {
            data.plainFiles.remove(user.info.getLogo());
        }
        user.logoVersion++;
        user.info.setLogo(String.format("/logo/%s-%d.png", user.info.getUserId(), user.logoVersion));
        data.plainFiles.put(user.info.getLogo(), request.getData());
        return code(request, ResponseCode.s_ok);
    }

    // endregion

    // region devices, models

    @Override
    public BaseResponse getDeviceList(BaseRequest request, Object context, DeviceListRequestBodyV10 body) throws Exception {
        CloudData.User user = data.sessionUser(request.getSessionId());
        if (user == null) {
            return noSession(request);
        }
        List<DeviceInformation> list = new ArrayList<>();
        for (CloudData.Device device : data.devices.values()) {
            if (user.info.getUserId().equals(device.ownerUserId)) {
                list.add(device.info);
            }
        }
        return factory.getDeviceList(request, page(new DeviceListResponseBodyV10(), list, body));
    }

    @Override
    public BaseResponse getDeviceClassifyList(BaseRequest request, Object context, DeviceClassifyListRequestBodyV10 body) throws Exception {
        if (data.sessionUser(request.getSessionId()) == null) {
            return noSession(request);
        }
        List<DeviceClassify> list = new ArrayList<>();
        for (DeviceClassify classify : data.classifies) {
            if (classify.getEnterpriseId().equals(body.getEnterpriseId())) {
                list.add(classify);
            }
        }
        DeviceClassifyListResponseBodyV10 response = new DeviceClassifyListResponseBodyV10();
        response.setList(list);
        return factory.getDeviceClassifyList(request, response);
    }

    @Override
    public BaseResponse getDeviceModelList(BaseRequest request, Object context, DeviceModelListRequestBodyV10 body) throws Exception {
        if (data.sessionUser(request.getSessionId()) == null) {
            return noSession(request);
        }
        List<DeviceModel> list = new ArrayList<>();
        for (DeviceModel model : data.models.values()) {
            if (data.modelClassify.get(model.getId()).equals(body.getClassifyId())) {
                list.add(model);
            }
        }
        return factory.getDeviceModelList(request, page(new DeviceModelListResponseBodyV10(), list, body));
    }

    @Override
    public BaseResponse getDeviceModel(BaseRequest request, Object context, DeviceModelRequestBodyV10 body) throws Exception {
        if (data.sessionUser(request.getSessionId()) == null) {
            return noSession(request);
        }
        DeviceModel model = body.getDeviceModelId() == null ? null : data.models.get(body.getDeviceModelId());
        if (model == null) {
            return code(request, ResponseCode.s_not_found);
        }
        DeviceModelResponseBodyV10 response = new DeviceModelResponseBodyV10();
        response.setDeviceModel(model);
        return factory.getDeviceModel(request, response);
    }

    @Override
    public BaseResponse getDeviceManufacturerList(BaseRequest request, Object context) throws Exception {
        if (data.sessionUser(request.getSessionId()) == null) {
            return noSession(request);
        }
        DeviceManufacturerResponseBodyV10 response = new DeviceManufacturerResponseBodyV10();
        response.setList(new ArrayList<>(data.manufacturers));
        return factory.getDeviceManufacturerList(request, response);
    }

    @Override
    public BaseResponse deviceBindRequest(BaseRequest request, Object context, DeviceBindRequestBodyV10 body) throws Exception {
        CloudData.User user = data.sessionUser(request.getSessionId());
        if (user == null) {
            return noSession(request);
        }
        CloudData.Device device = body.getDeviceId() == null ? null : data.devices.get(body.getDeviceId().trim());
        if (device == null || !device.info.getEnterpriseId().equals(body.getEnterpriseId())) {
            return code(request, ResponseCode.s_not_found);
        }
        if (device.ownerUserId != null) {
            return code(request, ResponseCode.s_data_exist);
        }
        device.ownerUserId = user.info.getUserId();
        return code(request, ResponseCode.s_ok);
    }

    @Override
    public BaseResponse deviceUnBindRequest(BaseRequest request, Object context, DeviceUnBindRequestBodyV10 body) throws Exception {
        CloudData.User user = data.sessionUser(request.getSessionId());
        if (user == null) {
            return noSession(request);
        }
        CloudData.Device device = data.ownedDevice(user, body.getEnterpriseId(), body.getDeviceId());
        if (device == null) {
            return code(request, ResponseCode.s_not_found);
        }
        device.ownerUserId = null;
        return code(request, ResponseCode.s_ok);
    }

    @Override
    public BaseResponse getDeviceModelConfig(BaseRequest request, Object context, DeviceModelConfigRequestBodyV10 body) throws Exception {
        if (data.sessionUser(request.getSessionId()) == null) {
            return noSession(request);
        }
        String config = body.getDeviceModelId() == null ? null : data.modelConfigs.get(body.getDeviceModelId());
        if (config == null) {
            return code(request, ResponseCode.s_not_found);
        }
        DeviceModelConfigResponseBodyV10 response = new DeviceModelConfigResponseBodyV10();
        response.setConfig(config);
        response.setType(body.getType());
        return factory.getDeviceModelConfig(request, response);
    }

    @Override
    public BaseResponse getDeviceCommandFile(BaseRequest request, Object context, DeviceCommandFileRequestBodyV10 body) throws Exception {
        if (data.sessionUser(request.getSessionId()) == null) {
            return noSession(request);
        }
        byte[] sor = body.getCommandId() == null ? null : data.commandFiles.get(body.getCommandId());
        if (sor == null) {
            return code(request, ResponseCode.s_not_found);
        }
        return factory.createDefaultResponse(request, request.getMethod(), ResponseCode.s_ok, sor);
    }

    // endregion

    // region cloud drive

    @Override
    public BaseResponse getDeviceFileList(BaseRequest request, Object context, DeviceFileListRequestBodyV10 body) throws Exception {
        CloudData.User user = data.sessionUser(request.getSessionId());
        if (user == null) {
            return noSession(request);
        }
        if (data.ownedDevice(user, body.getEnterpriseId(), body.getDeviceId()) == null) {
            return code(request, ResponseCode.s_not_found);
        }
        String parentId = body.getParentId() == null ? "" : body.getParentId();
        List<FileInformation> list = new ArrayList<>();
        List<CloudData.CloudFile> found = new ArrayList<>();
        for (CloudData.CloudFile file : data.files) {
            if (file.deviceId.equals(body.getDeviceId()) && file.parentId.equals(parentId)) {
                found.add(file);
            }
        }
        // folders first, then by name
        found.sort(Comparator.comparing((CloudData.CloudFile f) -> f.info.getFileType() != 1)
                .thenComparing(f -> f.info.getAlias()));
        for (CloudData.CloudFile file : found) {
            list.add(file.info);
        }
        return factory.getDeviceFileList(request, page(new DeviceFileListResponseBodyV10(), list, body));
    }

    @Override
    public BaseResponse getDeviceFile(BaseRequest request, Object context, DeviceFileRequestBodyV10 body) throws Exception {
        CloudData.User user = data.sessionUser(request.getSessionId());
        if (user == null) {
            return noSession(request);
        }
        if (data.ownedDevice(user, body.getEnterpriseId(), body.getDeviceId()) == null) {
            return code(request, ResponseCode.s_not_found);
        }
        for (CloudData.CloudFile file : data.files) {
            if (file.deviceId.equals(body.getDeviceId()) && file.info.getId().equals(body.getFileId()) && file.data != null) {
                return factory.createDefaultResponse(request, request.getMethod(), ResponseCode.s_ok, file.data);
            }
        }
        return code(request, ResponseCode.s_not_found);
    }

    @Override
    public BaseResponse getDeviceStorageInformation(BaseRequest request, Object context, DeviceStorageInformationRequestBodyV10 body) throws Exception {
        CloudData.User user = data.sessionUser(request.getSessionId());
        if (user == null) {
            return noSession(request);
        }
        if (data.ownedDevice(user, body.getEnterpriseId(), body.getDeviceId()) == null) {
            return code(request, ResponseCode.s_not_found);
        }
        long used = 0;
        for (CloudData.CloudFile file : data.files) {
            if (file.deviceId.equals(body.getDeviceId())) {
                used += file.info.getSize();
            }
        }
        DeviceStorageInformationResponseBodyV10 response = new DeviceStorageInformationResponseBodyV10();
        response.setTotalStorageSize(STORAGE_MB);
        response.setUsedStorageSize(used / (1024.0 * 1024.0));
        return factory.getDeviceStorageInformation(request, response);
    }

    // endregion

    /** The requested page of the list; a page size of 0 or less gives the whole list as one page. */
    private static <T, B extends PageResponseBody<T>> B page(B body, List<T> all, PageRequestBody request) {
        int size = request.getPageSize() > 0 ? request.getPageSize() : Math.max(all.size(), 1);
        int from = Math.min(all.size(), Math.max(0, request.getPageIndex()) * size);
        body.setPageList(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        body.setTotal(all.size());
        body.setDisplayRecords(all.size());
        body.setPageCount((all.size() + size - 1) / size);
        body.setEcho(request.getEcho());
        return body;
    }
}
