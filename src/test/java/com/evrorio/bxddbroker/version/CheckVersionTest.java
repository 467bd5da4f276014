/*
 * Tests how CheckVersion chooses requests when MainActivity starts or resumes, and how newer data
 * folders are downloaded and served ahead of the bundled assets. setUp clears the LRU cache, signs
 * in and resets the CheckVersion singleton through reflection. It also registers a Volley
 * finished-listener that records each request URL into "finished". quiet() and downloads() read
 * private fields to wait until Volley and the file-download executor are idle. The tests then
 * count URLs or compare file paths and cached versions.
 */
package com.evrorio.bxddbroker.version;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerFileDownloadRequest;
import com.evrorio.bxddbroker.main.MainActivity;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;
import com.evrorio.bxddbroker.version.module.CheckAssets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import backend.MessageApi;

import static com.evrorio.bxddbroker.Net.await;
import static com.evrorio.bxddbroker.Net.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest {

    /**
     * Each constant is compared with the trimmed URLs the listener records.
     */
    private static final String STARTUP = "http://api.example/startup/check";
    private static final String MESSAGES = "http://p.msg-api.example/index.php?c=Broker&a=queryMsg";
    private static final String PLAN_BOOKS = "http://api.example/PlanBook/newMyListApi";
    private static final String TODO = "http://api.example/todo/getAll";
    private static final String OPEN = "http://api.example/open/getAll";

    /** URLs of the finished requests, in order. */
    private final List<String> finished = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // Evicts all cached entries so no earlier test's data is served.
        LruCacheHelper.getInstance().getCache().evictAll();
        signIn();
        newProcess();
        BrokerBaseRequest.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Trimmed so a URL with surrounding spaces still counts against the constants.
                finished.add(request.getUrl().trim());
            }
        });
        // Waits for and forgets the requests from signing in, so each test counts only its own.
        quiet();
        finished.clear();
    }

    /** A new process: the version checker (and its once-per-process data check) starts afresh. */
    private static void newProcess() throws Exception {
        // Clears the static mInstance so the next use builds a new checker, as a fresh process
        // would.
        Field instance = CheckVersion.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits until the data downloads started so far are done (unpacked or failed). */
    private static void downloads() throws Exception {
        // Reads the private static executor behind BrokerFileDownloadRequest; equal completed and
        // total task counts mean every submitted download has ended.
        Field f = BrokerFileDownloadRequest.class.getDeclaredField("mExecutor");
        f.setAccessible(true);
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
        await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
    }

    /** Waits until Volley has no request in flight. */
    private static void quiet() throws Exception {
        // mCurrentRequests is Volley's set of requests that have been added but not yet finished;
        // it is locked while read.
        Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
        f.setAccessible(true);
        final Set<?> current = (Set<?>) f.get(BrokerBaseRequest.getRequestQueue());
        await(() -> {
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }

    private int count(String url) {
        return Collections.frequency(finished, url);
    }

    @Test
    public void versionCheckRequestsOnlyWhatChangedAndDataOncePerProcess() throws Exception {
        CacheUtils.putPersonalStr("todo", "1");
        CacheUtils.putPersonalStr("open", "0");
        // IS_LOGIN is set false so that the start runs the login check.
        BrokerApplication.IS_LOGIN = false;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        quiet();
        // The alias bound after the login check syncs messages once more.
        assertEquals(Arrays.asList(1, 1, 2, 0, 1),
                Arrays.asList(count(PLAN_BOOKS), count(STARTUP), count(MESSAGES), count(TODO), count(OPEN)));

        finished.clear();
        CacheUtils.putPersonalStr("todo", "0");
        CacheUtils.putPersonalStr("open", "1");
        // Pause and resume run the check again in the same process, so STARTUP is not requested a
        // second time, while PLAN_BOOKS and MESSAGES are.
        main.pause().resume();
        quiet();
        assertEquals(Arrays.asList(1, 0, 1, 1, 0),
                Arrays.asList(count(PLAN_BOOKS), count(STARTUP), count(MESSAGES), count(TODO), count(OPEN)));
    }

    @Test
    public void newerDataIsDownloadedUnpackedAndServedBeforeTheBundledFiles() throws Exception {
        // The versions the bundled copies carry.
        for (String item : new String[]{"companies", "companyIcons", "policyDetail", "policyAnalyze", "productCompanyList"}) {
            // Marks each folder with version "1", the version of the bundled copies.
            CacheUtils.putString(item, "1");
        }
        // Before any download, the path resolves to the assets copy, which lists five companies.
        String bundled = FileHelper.getAssetsFileName("productCompanyList/data.json");
        assertEquals(bundled, CheckAssets.getFilePath("productCompanyList", "data.json"));
        assertEquals(5, CompanyBean.getProductCompany().length);

        Robolectric.buildActivity(MainActivity.class).setup();
        final String path = FileHelper.getFileName("data/productCompanyList/data.json");
        // The file is polled until it ends with "]", meaning the whole JSON array has been
        // written, before waiting on the rest of the downloads.
        await(() -> {
            String text = FileHelper.readTextFromSDcard(path);
            return text != null && text.endsWith("]");
        });
        downloads();
        // The stored version rises to "2", lookups now resolve to the storage file, and a sixth
        // company appears at index 5.
        assertEquals("2", CacheUtils.getString("productCompanyList"));
        assertEquals(path, CheckAssets.getFilePath("productCompanyList", "data.json"));
        assertEquals("阳光保险", CompanyBean.getProductCompany()[5]);
        // Folders that were not newer stay with the bundled files.
        assertEquals(FileHelper.getAssetsFileName("policyDetail/page.html"), CheckAssets.getFilePath("policyDetail", "page.html"));
        assertEquals("1", CacheUtils.getString("policyDetail"));

        // A newer version whose download fails keeps the data and its version, so the next check
        // offers it again.
        MessageApi.announce("productCompanyList", "3");
        // The checker is reset so the once-per-process data check runs again and sees version "3".
        newProcess();
        Robolectric.buildActivity(MainActivity.class).setup();
        quiet();
        downloads();
        assertEquals("2", CacheUtils.getString("productCompanyList"));
        assertEquals("阳光保险", CompanyBean.getProductCompany()[5]);
    }
}
