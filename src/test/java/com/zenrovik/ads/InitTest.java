/*
 * Checks what WudiAd.init, run by SdkTestBase before each test, leaves behind: the SDK reports
 * itself initialized, stores an advertising id starting with "wudi_" because the Play services id
 * service cannot be bound, and has posted a device registration carrying the key and that id, with
 * a sign matching the one recomputed from its own fields.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrovik.ads.internal.cache.WudiPre;

import java.util.Map;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initStoresIdAndRegistersSignedDevice() throws Exception {
        assertTrue(WudiAd.isSdkInitialized());
        assertTrue(WudiPre.getAdvertisingId().startsWith("wudi_"));
        Map<String, String> params = params(request("/api/device/register"));
        assertEquals("POST", request("/api/device/register").getMethod());
        assertEquals(KEY, params.get("AccessKey"));
        assertEquals(WudiPre.getAdvertisingId(), params.get("idfa"));
        assertTrue(params.get("device_info").contains("random_uuid"));
        assertEquals(expectedSign(params), params.get("sign"));
    }
}
