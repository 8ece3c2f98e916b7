/*
 * Test harness shared by the SDK tests. Before each test it starts a MockWebServer on the host and
 * port from the wudi.base_url property, clears the SDK's static state, runs WudiAd.init and waits
 * for its callback. The dispatcher records every request, then answers from failOnce, media and
 * answers, in that order, so tests put responses into those maps before triggering the SDK.
 * Helpers let tests wait on the main looper, find and decode recorded requests, recompute signs,
 * and build campaign and list JSON that point at this server.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenrovik.ads.internal.cache.WebViewCacheInterceptorInst;
import com.zenrovik.ads.internal.core.AdvertisingId;
import com.zenrovik.ads.internal.core.Interstitial;
import com.zenrovik.ads.internal.core.ResourceManager;
import com.zenrovik.ads.internal.core.RewardedVideo;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK from WudiAd.init against a MockWebServer at wudi.base_url, on a device without
 * Play services. The SDK's singletons live for the whole JVM, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Passed to init; expectedSign adds SECRET as AccessSecret, and InitTest expects KEY sent as
     * AccessKey.
     */
    public static final String KEY = "test-key";
    public static final String SECRET = "test-secret";
    /**
     * Serves as the content of every media file; campaign() puts its md5 in the hash field, so
     * downloads verify unless a test changes that hash.
     */
    public static final byte[] VIDEO = "placeholder video".getBytes();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final MockWebServer server = new MockWebServer();
    /**
     * Synchronized because the dispatcher adds from the server's threads while tests read on their
     * own; requests(path) holds the lock while it streams.
     */
    protected final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());
    /** Bodies by path; other /api/ paths answer {"code":0}. */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Raw bytes by path; a path found here is answered before answers is consulted.
     */
    protected final Map<String, byte[]> media = new ConcurrentHashMap<>();
    /** Paths whose first request answers 500. */
    protected final Set<String> failOnce = ConcurrentHashMap.newKeySet();
    /**
     * Listener callbacks and init's callback append names here; startSdk clears it once init is
     * done.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());

    protected final WudiRewardedVideoListener rewardedListener = new WudiRewardedVideoListener() {
        public void onRewardedVideoLoadSuccess() { events.add("loaded"); }
        public void onRewardedVideoStarted() { events.add("started"); }
        public void onRewardedVideoClicked() { events.add("clicked"); }
        public void onRewardedVideoCompleted() { events.add("completed"); }
        public void onRewardedVideoClosed() { events.add("closed"); }
    };

    @Before
    public void startSdk() throws Exception {
        // The server must listen where the SDK sends its requests; a missing or malformed property
        // makes this throw and the test fail before init.
        HttpUrl base = HttpUrl.get(System.getProperty("wudi.base_url"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getRequestUrl().encodedPath();
                // remove returns true only the first time, so a listed path answers 500 once and
                // is served normally afterwards.
                if (failOnce.remove(path)) {
                    return new MockResponse().setResponseCode(500);
                }
                byte[] file = media.get(path);
                if (file != null) {
                    return new MockResponse().setBody(new Buffer().write(file));
                }
                // Paths in neither map, API or not, get {"code":0}.
                return new MockResponse().setBody(answers.getOrDefault(path, "{\"code\":0}"));
            }
        });
        server.start(InetAddress.getByName(base.host()), base.port());

        // Cleared before init so nothing an earlier test stored, such as the advertising id,
        // country or preloaded web view, carries into this one.
        AdvertisingId.Holder.sAdvertisingId = null;
        RewardedVideo.sInstance = null;
        Interstitial.sInstance = null;
        ResourceManager.getInstance().country = null;
        ResourceManager.getInstance().mCacheWebView = null;
        WebViewCacheInterceptorInst.getInstance().mInterceptor = null;
        // Binding to the Play services advertising-id service fails, so the SDK uses its own id,
        // which InitTest expects to start with "wudi_".
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        WudiAd.init(app, KEY, SECRET, () -> events.add("initialized"));
        await(() -> events.contains("initialized"));
        // Tests then count only their own callbacks.
        events.clear();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The 10 s limit is wall time; each pass drains the main looper, checks, then sleeps 10 ms
        // so server and background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Once the deadline has passed, the assertion fails the test with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    protected List<RecordedRequest> requests(String path) {
        synchronized (requests) {
            // Only the encoded path is compared, so query strings do not affect matching.
            return requests.stream().filter(r -> r.getRequestUrl().encodedPath().equals(path)).collect(Collectors.toList());
        }
    }

    protected int count(String path) {
        return requests(path).size();
    }

    /** The first request to the path, waiting for it. */
    protected RecordedRequest request(String path) throws InterruptedException {
        // Goes through await, so it fails after 10 s if the path is never requested.
        await(() -> count(path) > 0);
        return requests(path).get(0);
    }

    /** The query parameters of a GET, or the form fields of a POST, decoded. */
    public static Map<String, String> params(RecordedRequest request) throws Exception {
        Map<String, String> params = new TreeMap<>();
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        // Reading a clone leaves the recorded body readable for later calls on the same request.
        String body = request.getBody().clone().readUtf8();
        // An empty body yields no pairs; without this check, split would give one empty string and
        // parts[1] would not exist.
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            String[] parts = pair.split("=", 2);
            // Form fields overwrite query parameters of the same name, since both go into one map.
            params.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
        }
        return params;
    }

    /** The sign the server recomputes: names in char order with AccessSecret, less device_info and ua. */
    public static String expectedSign(Map<String, String> params) throws Exception {
        // TreeMap orders names by String.compareTo, so uppercase names come before lowercase ones;
        // for example, AccessKey and AccessSecret both sort before device fields such as idfa.
        Map<String, String> signed = new TreeMap<>(params);
        signed.remove("sign");
        signed.remove("device_info");
        signed.remove("ua");
        signed.put("AccessSecret", SECRET);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            builder.append(builder.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The whole joined string is URL-encoded before hashing, so & and = are hashed as %26 and
        // %3D; the hex digest is then uppercased.
        return md5(URLEncoder.encode(builder.toString(), "UTF-8").getBytes()).toUpperCase();
    }

    public static String md5(byte[] data) throws Exception {
        // %032x pads with leading zeros, so a digest starting with zero bytes still gives 32 hex
        // digits; signum 1 keeps the value non-negative.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    protected String url(String path) {
        return server.url(path).toString();
    }

    /** A campaign whose video, icon and end card this server serves. */
    protected String campaign(int id, String ecpm, int type, String isRedirect) throws Exception {
        // File paths are keyed by id, so campaigns with different ids never share files.
        media.put("/media/video" + id + ".mp4", VIDEO);
        media.put("/media/icon" + id + ".png", VIDEO);
        // end_card reuses the icon URL, so an end_type 1 campaign's end card is that image; hash
        // is the md5 of VIDEO.
        return String.format("{\"ecpm\":\"%s\",\"bundle_id\":\"com.ad%d\",\"sub_task_id\":\"%d\",\"ad_id\":\"ad%d\","
                        + "\"type\":%d,\"is_redirect\":\"%s\",\"end_type\":1,\"play_time\":5,\"is_normal\":\"1\","
                        + "\"media\":{\"media_id\":%d,\"url\":\"%s\",\"icon\":\"%s\",\"title\":\"Title\","
                        + "\"description\":\"Text\",\"button_text\":\"Install\",\"end_card\":\"%s\",\"hash\":\"%s\"}}",
                ecpm, id, id, id, type, isRedirect, id, url("/media/video" + id + ".mp4"),
                url("/media/icon" + id + ".png"), url("/media/icon" + id + ".png"), md5(VIDEO));
    }

    protected static String list(String... campaigns) {
        // Wraps the campaigns in a successful list response with country US and group 3.
        return "{\"code\":0,\"time\":1,\"country\":\"US\",\"message\":\"ok\",\"data\":{\"group\":3,\"videos\":["
                + String.join(",", campaigns) + "]}}";
    }

    /** Loads the rewarded list with these campaigns and waits for that many load successes. */
    protected void loadRewarded(int loads, String... campaigns) throws Exception {
        answers.put("/api/reward_video/list", list(campaigns));
        WudiRewardedVideos.addRewardedVideoListener(rewardedListener);
        WudiRewardedVideos.loadRewardedVideo();
        // Waits for at least this many events, so extra callbacks do not stall the wait.
        await(() -> events.size() >= loads);
    }
}
