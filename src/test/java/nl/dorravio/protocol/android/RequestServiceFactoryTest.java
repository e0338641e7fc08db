package nl.dorravio.protocol.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import nl.beldelix.DesUtil;
import nl.dorravio.protocol.JsonDataUtils;
import nl.dorravio.protocol.ResponseCode;
import nl.dorravio.protocol.android.v10.RequestBehaviourV10;
import nl.dorravio.protocol.android.v10.RequestFactoryV10;
import nl.dorravio.protocol.android.v10.ResponseFactoryV10;
import nl.dorravio.protocol.android.v10.SessionRequestBodyV10;
import nl.dorravio.protocol.android.v10.SessionResponseBodyV10;

/**
 * The HTTP envelope as the app and the server use it: JSON, DES with the shared key, Base64.
 */
public class RequestServiceFactoryTest {
    private static final String KEY = "k7Rq2xWm";

    private RequestServiceFactory factory;

    /** Answers createSession only; the session id echoes the request body. */
    @Before
    public void setUp() {
        final ResponseFactoryV10 responses = new ResponseFactoryV10();
        RequestBehaviourV10 behaviour = (RequestBehaviourV10) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RequestBehaviourV10.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("createSession")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    SessionRequestBodyV10 body = (SessionRequestBodyV10) args[2];
                    SessionResponseBodyV10 session = new SessionResponseBodyV10();
                    session.setSessionId(body.getUserName() + "/" + body.getPassword() + "/" + body.getLoginMode());
                    session.setExpireTime(1700000000000L);
                    return responses.createSession((BaseRequest) args[0], session);
                });
        factory = new RequestServiceFactory();
        factory.register(RequestServiceFactory.version_10, behaviour);
    }

    private static String seal(Object envelope, String key) throws Exception {
        byte[] json = JsonDataUtils.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(DesUtil.encrypt(key, json));
    }

    private static <T> T open(String sealed, String key, Class<T> type) throws Exception {
        byte[] json = DesUtil.decrypt(key, Base64.getDecoder().decode(sealed));
        return JsonDataUtils.getObjectFromJson(new String(json, StandardCharsets.UTF_8), type);
    }

    @Test
    public void sealedRequestIsDispatchedAndAnswered() throws Exception {
        SessionRequestBodyV10 body = new SessionRequestBodyV10();
        body.setUserName("ada");
        body.setPassword("p4ss");
        body.setLoginMode(SessionRequestBodyV10.LoginMode.userName.value());
        BaseRequest request = new RequestFactoryV10().createSession(body);

        BaseRequest received = open(seal(request, KEY), KEY, DefaultRequest.class);
        BaseResponse answer = factory.request(received, null);
        BaseResponse response = open(seal(answer, KEY), KEY, DefaultResponse.class);

        assertEquals(0, response.getCode());
        assertEquals(request.getRequestId(), response.getRequestId());
        assertEquals("createSession", response.getMethod());
        assertEquals(SessionResponseBodyV10.class.getSimpleName(), response.getClassName());
        SessionResponseBodyV10 session = JsonDataUtils.getObjectFromJson(response.getJsonData(), SessionResponseBodyV10.class);
        assertEquals("ada/p4ss/1", session.getSessionId());
        assertEquals(1700000000000L, session.getExpireTime());
    }

    @Test
    public void wrongKeyDoesNotOpenTheEnvelope() throws Exception {
        byte[] plain = "{\"version\":\"1.0\"}".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = DesUtil.encrypt(KEY, plain);
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, DesUtil.decrypt(KEY, sealed));
        byte[] opened;
        try {
            opened = DesUtil.decrypt("Zp3nY8cV", sealed);
        } catch (Exception e) {
            return; // bad padding: it did not open
        }
        assertFalse(Arrays.equals(plain, opened));
    }

    @Test
    public void errorCodes() throws Exception {
        assertEquals(3, factory.request(null, null).getCode());

        BaseRequest noVersion = new DefaultRequest();
        noVersion.setMethod("createSession");
        assertEquals(5, factory.request(noVersion, null).getCode());

        BaseRequest unknownVersion = new DefaultRequest();
        unknownVersion.setVersion("2.0");
        unknownVersion.setMethod("createSession");
        BaseResponse response = factory.request(unknownVersion, null);
        assertEquals(300, response.getCode());
        assertEquals(ResponseCode.getMessage(300), response.getMessage());

        BaseRequest unknownMethod = new DefaultRequest();
        unknownMethod.setVersion("1.0");
        unknownMethod.setMethod("noSuchCall");
        assertEquals(101, factory.request(unknownMethod, null).getCode());

        BaseRequest missingParameter = new DefaultRequest();
        missingParameter.setVersion("1.0");
        missingParameter.setMethod("createSession");
        missingParameter.setParameter(new HashMap<>());
        assertEquals(5, factory.request(missingParameter, null).getCode());
    }
}
