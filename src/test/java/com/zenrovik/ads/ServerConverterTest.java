/*
 * Checks ServerConverterFactory's response converter directly, without HTTP. convert finds an
 * ApiService method by name, takes the first type argument of its generic return type as the body
 * type, and converts a JSON string to that type. The tests cover lists with nested campaigns and
 * media, a plain string data field, a body that is not JSON, a time too large for an int, answers
 * without data or without videos, and an EcpmData round trip through toJson and deserialize.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenrovik.ads.internal.core.ApiService;
import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.internal.model.EcpmData;
import com.zenrovik.ads.internal.model.ServerModel;
import com.zenrovik.ads.retrofit2.converter.ServerConverterFactory;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerConverterTest {

    /** The body type of an ApiService call. */
    private static Object convert(String method, String body) throws Exception {
        // The first public method with that name is used; an unknown name fails with an
        // AssertionError carrying the name.
        for (java.lang.reflect.Method m : ApiService.class.getMethods()) {
            if (m.getName().equals(method)) {
                // For a return type X<Y>, Y is the body type the converter is asked for.
                Type type = ((ParameterizedType) m.getGenericReturnType()).getActualTypeArguments()[0];
                // Annotations and the Retrofit instance are passed as null, so the converter must
                // choose by type alone.
                return new ServerConverterFactory().responseBodyConverter(type, null, null)
                        .convert(ResponseBody.create(MediaType.get("application/json"), body));
            }
        }
        throw new AssertionError(method);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void convertsListsStringsAndRejectsWhatIsNotJson() throws Exception {
        ServerModel<ServerModel.Data<List<Campaign>>> list = (ServerModel<ServerModel.Data<List<Campaign>>>) convert(
                "getRewardedVideoList", "{\"code\":0,\"country\":\"DE\",\"data\":{\"group\":4,\"videos\":["
                        + "{\"ecpm\":\"1.5\",\"sub_task_id\":\"3\",\"media\":{\"url\":\"http://h/v.mp4\",\"hash\":\"ab\"}}]}}");
        assertEquals("DE", list.getCountry());
        assertEquals(4, list.getData().getGroup());
        Campaign campaign = list.getData().getVideos().get(0);
        assertEquals("3", campaign.getSub_task_id());
        assertEquals("http://h/v.mp4", campaign.getMedia().getUrl());

        // register's body type has String data, so a nonzero code still gets its data parsed.
        ServerModel<String> text = (ServerModel<String>) convert("register", "{\"code\":10001,\"data\":\"busy\"}");
        assertEquals(10001, text.getCode());
        assertEquals("busy", text.getData());

        // A body that is not JSON yields null rather than an exception.
        assertNull(convert("register", "<html>busy</html>"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void keepsMillisecondTimesAndAnswersWithoutData() throws Exception {
        ServerModel<ServerModel.Data<List<Campaign>>> refused = (ServerModel<ServerModel.Data<List<Campaign>>>) convert(
                "getInterstitialList", "{\"code\":10002,\"time\":1765970000000}");
        assertEquals(10002, refused.getCode());
        // 1765970000000 is above Integer.MAX_VALUE, 2147483647, so it survives only if time is
        // read as a long.
        assertEquals(1765970000000L, refused.getTime());
        assertNull(refused.getData());
        ServerModel<ServerModel.Data<List<Campaign>>> empty = (ServerModel<ServerModel.Data<List<Campaign>>>) convert(
                "getInterstitialList", "{\"code\":0,\"data\":{\"group\":1}}");
        // data present without videos leaves getVideos null, not an empty list.
        assertNull(empty.getData().getVideos());

        EcpmData ecpm = new EcpmData();
        // A fresh EcpmData serialized and read back into another keeps its list null.
        ecpm.deserialize(new EcpmData().toJson().toString(), EcpmData.class);
        assertNull(ecpm.getList());
    }
}
