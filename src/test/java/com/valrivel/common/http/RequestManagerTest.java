/*
 * Sends requests from the common http library through RequestManager to a local HttpServer that is
 * started before each test and stopped after it. The handler stores a one-line summary of each
 * request (method, URI, Content-Type and X-Token) plus its body in lastRequest, and answers by
 * path: /user with a fixed JSON person, /echo with the request body, /fail with status 500 and any
 * other path with an empty 200. Result serves as both listeners, and its await() idles the main
 * looper until one of them is called. The tests cover GET with default parsing, POST with headers
 * and a custom Parser, three error paths, the blocking SynRequest and multipart upload.
 */
package com.valrivel.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valrivel.common.BaseApp;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.UploadRequest;
import com.valrivel.common.http.request.VCRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

/** The common library's request stack against an HTTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class RequestManagerTest {

    /**
     * Its fields match the keys of the /user answer, so default parsing with no Parser fills name
     * and age.
     */
    static class Person {
        String name;
        int age;
    }

    private HttpServer server;
    private String base;
    private final AtomicReference<String> lastRequest = new AtomicReference<String>();

    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The body is read before answering so that /echo can send it back.
                String body = read(ex.getRequestBody());
                // A header that is absent prints as "null"; the body follows after the newline, so
                // the first line ends with the X-Token value.
                lastRequest.set(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                        + ex.getRequestHeaders().getFirst("Content-Type") + " "
                        + ex.getRequestHeaders().getFirst("X-Token") + "\n" + body);
                String path = ex.getRequestURI().getPath();
                if (path.equals("/user")) {
                    answer(ex, 200, "{\"name\":\"张老师\",\"age\":40}");
                } else if (path.equals("/echo")) {
                    answer(ex, 200, body);
                } else if (path.equals("/fail")) {
                    answer(ex, 500, "{\"error\":{\"code\":\"1\"}}");
                } else {
                    // Any other path, such as /empty, gets a 200 with no body.
                    answer(ex, 200, "");
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A new server per test, so each test gets its own lastRequest and port.
        server.stop(0);
    }

    @Test
    public void getParsesWithGsonAndSendsParamsInQuery() {
        VcomApi api = new VcomApi(VcomApi.HttpMethod.GET, base + "/user");
        // For a GET the params go into the query string, as the check on lastRequest shows.
        api.addParams("id", 7);
        Result<Person> r = new Result<Person>();
        // The trailing braces make an anonymous subclass of VCRequest; no Parser is given, so the
        // JSON is mapped onto Person.
        RequestManager.doRequest(new VCRequest<Person>(context(), api, r, r, null) {});
        r.await();
        assertEquals("张老师", r.value.name);
        assertEquals(40, r.value.age);
        // The whole recorded request is the failure message, so a mismatch shows what was really
        // sent.
        assertTrue(lastRequest.get(), lastRequest.get().startsWith("GET /user?id=7 "));
    }

    @Test
    public void postSendsHeadersAndUsesParser() {
        // VcomApi built without a method sends a POST, as the check below expects.
        VcomApi api = new VcomApi(base + "/user");
        api.addParams("user_name", "王芳");
        api.adRequestHeader("X-Token", "t1");
        Result<String> r = new Result<String>();
        // The Parser receives the raw body text, and its return value reaches onResponse
        // unchanged.
        RequestManager.doRequest(new VCRequest<String>(context(), api, r, r, new Parser<String>() {
            @Override
            public String parse(String s) {
                return "parsed:" + s;
            }
        }) {});
        r.await();
        assertEquals("parsed:{\"name\":\"张老师\",\"age\":40}", r.value);
        // " t1\n" matches the X-Token value at the end of the summary line.
        assertTrue(lastRequest.get(), lastRequest.get().startsWith("POST /user ") && lastRequest.get().contains(" t1\n"));
    }

    @Test
    public void serverErrorAndEmptyBodyAndFailedSaveReachErrorListener() {
        Result<Person> failed = new Result<Person>();
        RequestManager.doRequest(new VCRequest<Person>(context(), new VcomApi(base + "/fail"),
                failed, failed, null) {});
        failed.await();
        // The 500 answer is reported as ServerError, and its networkResponse keeps the status
        // code.
        assertTrue(failed.error instanceof ServerError);
        assertEquals(500, failed.error.networkResponse.statusCode);

        Result<Person> empty = new Result<Person>();
        // /empty answers 200 with no body, which VCRequest reports as a parse error instead of a
        // null result.
        RequestManager.doRequest(new VCRequest<Person>(context(), new VcomApi(base + "/empty"),
                empty, empty, null) {});
        empty.await();
        assertTrue(empty.error instanceof DataParseError);
        assertEquals("response 数据为空", empty.error.getMessage());

        Result<Person> unsaved = new Result<Person>();
        VCRequest<Person> request = new VCRequest<Person>(context(),
                new VcomApi(VcomApi.HttpMethod.GET, base + "/user"), unsaved, unsaved, null) {};
        // save2Local runs after a successful parse; a DBError thrown there reaches the error
        // listener, and onResponse is never called.
        request.setLocalProccessor(new LocalProcessor<Person>() {
            @Override
            public void save2Local(Context ctx, Person p) throws DBError {
                throw new DBError("disk full");
            }
        });
        RequestManager.doRequest(request);
        unsaved.await();
        assertNull(unsaved.value);
        assertTrue(unsaved.error instanceof DBError);
    }

    @Test
    public void synRequestBlocksOnWorkerThread() throws Exception {
        final AtomicReference<Object> out = new AtomicReference<Object>();
        // getResult blocks until the answer arrives, so it runs on its own thread while the test
        // thread keeps idling the main looper, and anything posted there during the call can run.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    out.set(SynRequest.instance(context(),
                            new VcomApi(VcomApi.HttpMethod.GET, base + "/user"),
                            new Parser<String>() {
                                @Override
                                public String parse(String s) {
                                    return s;
                                }
                            }).getResult());
                } catch (VolleyError e) {
                    // A failure is stored in place of the text, so the assertion below shows the
                    // error.
                    out.set(e);
                }
            }
        });
        worker.start();
        // Waits up to 10 seconds for the worker to finish.
        long end = System.currentTimeMillis() + 10000;
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            idle();
        }
        // The identity Parser gives back the raw JSON text.
        assertEquals("{\"name\":\"张老师\",\"age\":40}", out.get());
    }

    @Test
    public void uploadSendsTheFileAndFailsOnErrorBody() throws IOException {
        // A small file in the app's cache folder serves as the upload.
        File file = new File(context().getCacheDir(), "head.jpg");
        OutputStream os = new FileOutputStream(file);
        os.write("JPEGDATA".getBytes("UTF-8"));
        os.close();
        Result<String> r = new Result<String>();
        // /echo sends the multipart body back, so the file's bytes show up in the response text.
        UploadRequest upload = new UploadRequest(base + "/echo", r, r);
        upload.addMultipartParam("user_name", "李明");
        upload.addFile("header_image", file);
        RequestManager.doRequest(upload);
        r.await();
        assertTrue(r.value, r.value.contains("JPEGDATA"));

        Result<String> rejected = new Result<String>();
        UploadRequest bad = new UploadRequest(base + "/echo", rejected, rejected);
        // The echoed body then carries the word error, and UploadRequest is expected to report
        // that answer as DataParseError.
        bad.addMultipartParam("note", "error");
        RequestManager.doRequest(bad);
        rejected.await();
        assertTrue(rejected.error instanceof DataParseError);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the tasks queued on the main looper, then sleeps 10 ms to give the network threads
     * time; an interrupt is rethrown unchecked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // Decodes as UTF-8, the charset the answers declare and the request fields use for
        // non-ASCII text.
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // HttpServer takes 0 to mean a chunked body of unknown length, so an empty body is sent as
        // -1, meaning no body at all.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Listener pair that records what the main looper delivers. */
    static class Result<T> implements Response.Listener<T>, Response.ErrorListener {
        /**
         * Set only by onResponse; it stays null when the error listener fired.
         */
        T value;
        VolleyError error;
        /**
         * Becomes true on the first delivery of either kind and ends await().
         */
        boolean done;

        @Override
        public void onResponse(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            error = e;
            done = true;
        }

        /**
         * Idles for up to 10 seconds, then fails with "no answer delivered" if neither listener
         * was called.
         */
        void await() {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                idle();
            }
            assertTrue("no answer delivered", done);
        }
    }
}
