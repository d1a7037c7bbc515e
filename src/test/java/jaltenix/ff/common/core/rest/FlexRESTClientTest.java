/*
 * Runs FlexRESTClient, FlexRESTPost and FlexRESTLogin against TestServer instances, whose handler
 * lambda picks the status, content type and body of each reply. The assertions then read the
 * server's last, lastBody and requests fields to check what the client sent. Each server is opened
 * in try-with-resources so it closes even when an assertion fails. The cases cover the HTTP verbs,
 * path and query encoding, authentication, status validation, reading replies, downloads,
 * multipart uploads, proxy routing, gzip and form login.
 */
package jaltenix.ff.common.core.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRestException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexFileUtils;
import jaltenix.ff.common.core.utils.FlexJsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client's calls, each against a local server standing in for the REST service, and the JSON
 * read from a response.
 */
class FlexRESTClientTest
{
    @TempDir
    Path mDir;

    /**
     * A method that throws Exception lets lambdas calling the client's checked-exception methods
     * sit in one map, which java.util.function types would not allow.
     */
    interface Call
    {
        FlexRESTClientResponse call(FlexRESTClient pClient) throws Exception;
    }

    /**
     * Answers the method name, with no body for HEAD.
     */
    private static TestServer echoServer() throws Exception
    {
        // HEAD is answered with a null body because a HEAD reply carries none; every other method
        // gets its own name back, so a response string can be compared with the verb.
        return new TestServer(exchange -> TestServer.reply(exchange, 200, "text/plain",
                "HEAD".equals(exchange.getRequestMethod()) ? null : exchange.getRequestMethod()));
    }

    private static String header(TestServer pServer, String pName)
    {
        // Gives the first value of the named header on the request the server recorded last.
        return pServer.last.getRequestHeaders().getFirst(pName);
    }

    @Test
    void callsEachVerbWithUrlQueryHeadersAndCookies() throws Exception
    {
        try (TestServer server = echoServer())
        {
            FlexRESTClient client = new FlexRESTClient(server.url(), "items/a b's").queryparameters("?a=1&amp;b=2&c")
                    .addHeader("X-Test", "yes").accept(MediaType.APPLICATION_JSON_TYPE).cookie("session", "s1");
            assertEquals("GET", client.get().getResponseString());
            // The space in "a b's" is sent as %20 and the apostrophe as %27 in the raw path.
            assertEquals("/items/a%20b%27s", server.last.getRequestURI().getRawPath());
            assertEquals("a=1&b=2&c", server.last.getRequestURI().getRawQuery());
            assertEquals("yes", header(server, "X-Test"));
            assertEquals("application/json", header(server, "Accept"));
            assertTrue(header(server, "Cookie").contains("session=s1"));
            // A client that has already made a call is expected to throw FlexCheckedException on a
            // second call, so the later cases each build a new client.
            assertThrows(FlexCheckedException.class, client::get);

            Map<String, Object> query = new HashMap<>();
            query.put("x", "1");
            new FlexRESTClient(server.url() + "/q").queryparameters(query).addQueryParameter("y", "{2}")
                    .mediatype("text/plain").get();
            // The map entry comes before the added parameter, and the braces in "{2}" are sent
            // percent-encoded as %7B and %7D.
            assertEquals("x=1&y=%7B2%7D", server.last.getRequestURI().getRawQuery());
            // mediatype sets the Accept header, just as accept does on the first client.
            assertEquals("text/plain", header(server, "Accept"));
            new FlexRESTClient(server.url()).queryparameters("flag").get();
            // A query with no '=' is passed through as it stands.
            assertEquals("flag", server.last.getRequestURI().getRawQuery());

            // A LinkedHashMap keeps the calls in order. Each key is the method and body the server
            // should see, joined by a space, so calls without a body end in a trailing space.
            Map<String, Call> calls = new LinkedHashMap<>();
            calls.put("POST {\"p\":1}", c -> c.post("{\"p\":1}"));
            calls.put("POST form", c -> c.post(Entity.text("form")));
            calls.put("PUT {\"u\":1}", c -> c.put("{\"u\":1}"));
            calls.put("PUT text", c -> c.put(Entity.text("text")));
            calls.put("PATCH {\"q\":1}", c -> c.patch("{\"q\":1}"));
            calls.put("DELETE ", FlexRESTClient::delete);
            calls.put("DELETE gone", c -> c.delete(Entity.text("gone")));
            calls.put("HEAD ", FlexRESTClient::head);
            calls.put("TRACE ", FlexRESTClient::trace);
            calls.put("OPTIONS ", FlexRESTClient::options);
            for (Map.Entry<String, Call> call : calls.entrySet())
            {
                FlexRESTClientResponse response = call.getValue().call(new FlexRESTClient(server.url()));
                assertEquals(call.getKey(), server.last.getRequestMethod() + " " + server.lastBody);
                assertEquals(200, response.getResponseCode());
            }
        }
    }

    @Test
    void patchCanBeSentAsPostWithOverrideHeader() throws Exception
    {
        try (TestServer server = echoServer())
        {
            FlexRESTClient client = new FlexRESTClient(server.url());
            // With the override switched on, patch goes out as a POST that carries
            // X-HTTP-Method-Override: PATCH.
            client.setUseHttpMethodOverrideForPatch(true);
            client.patch("{}");
            assertEquals("POST", server.last.getRequestMethod());
            assertEquals("PATCH", header(server, "X-HTTP-Method-Override"));
        }
    }

    @Test
    void authenticatesWithBasicAndBearer() throws Exception
    {
        // The expected header is "Basic " followed by the Base64 of "u:p".
        String basic = "Basic " + Base64.getEncoder().encodeToString("u:p".getBytes(StandardCharsets.UTF_8));
        try (TestServer server = new TestServer(exchange -> {
            // A request without Authorization is answered with 401 and a Basic challenge; one with
            // the header gets 200.
            if (exchange.getRequestHeaders().getFirst("Authorization") == null)
            {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"test\"");
                TestServer.reply(exchange, 401, null, (byte[]) null);
            }
            else
            {
                TestServer.reply(exchange, 200, "text/plain", "in");
            }
        }))
        {
            new FlexRESTClient(server.url()).basicauth("u", "p").get();
            assertEquals(basic, header(server, "Authorization"));
            // basicauth(u, p) sends the header on the first request, so one request is made in
            // total.
            assertEquals(1, server.requests);

            assertEquals(200, new FlexRESTClient(server.url()).basicauth("u", "p", false).get().getResponseCode());
            assertEquals(basic, header(server, "Authorization"));
            // With false the client first asks without credentials, gets the 401 challenge and
            // retries with the header, so two more requests bring the count from 1 to 3.
            assertEquals(3, server.requests);

            new FlexRESTClient(server.url()).bearerToken("tok").get();
            assertEquals("Bearer tok", header(server, "Authorization"));
            // An empty token is rejected with FlexRuntimeException while the client is being set
            // up, before any request.
            assertThrows(FlexRuntimeException.class, () -> new FlexRESTClient(server.url()).oauth(""));
        }
    }

    @Test
    void validationTurnsErrorCodesIntoExceptions() throws Exception
    {
        // the path names the status to answer; /bare/ answers without a Content-Type
        try (TestServer server = new TestServer(exchange -> {
            // A path such as "/s/404" splits into ["", "s", "404"], so path[1] picks the
            // content-type mode and path[2] the status.
            String[] path = exchange.getRequestURI().getPath().split("/");
            TestServer.reply(exchange, Integer.parseInt(path[2]), "bare".equals(path[1]) ? null : "text/plain",
                    "body" + path[2]);
        }))
        {
            // 401, 403 and 404 give fixed texts; any other error gives the reason phrase and the
            // reply body.
            String[][] errors = { { "401", "Invalid credentials." }, { "403", "Forbidden (403), check API Permissions." },
                    { "404", "Invalid URL." }, { "409", "Reason [Conflict], Error Message [body409]" },
                    { "500", "Reason [Internal Server Error], Error Message [body500]" } };
            for (String[] error : errors)
            {
                FlexRestException e = assertThrows(FlexRestException.class,
                        () -> new FlexRESTClient(server.url(), "s/" + error[0]).setValidateResponse(true).get());
                // The exception keeps the HTTP status of the reply that caused it.
                assertEquals(Integer.parseInt(error[0]), e.getHttpResponse().getStatusCode());
                assertEquals(error[1], e.getMessage());
            }
            FlexRestException bare = assertThrows(FlexRestException.class,
                    () -> new FlexRESTClient(server.url(), "bare/500").setValidateResponse(true).get());
            // A reply with no Content-Type still has its body read into the message.
            assertEquals("Reason [Internal Server Error], Error Message [body500]", bare.getMessage());

            // Listing a code as an override flips how validation treats it: 404 is returned
            // instead of thrown, and below, 200 is thrown instead of returned.
            assertEquals(404, new FlexRESTClient(server.url(), "s/404").setValidateResponse(true).addOverrideCode(404)
                    .get().getResponseCode());
            assertThrows(FlexRestException.class, () -> new FlexRESTClient(server.url(), "s/200")
                    .setValidateResponse(true).addOverrideCodes(Collections.singleton(200)).get());
            // clearOverrideCodes drops the 200 override added just before, so 200 passes again.
            assertEquals(200, new FlexRESTClient(server.url(), "s/200").setValidateResponse(true).addOverrideCode(200)
                    .clearOverrideCodes().get().getResponseCode());
            // Without setValidateResponse, an error status is handed back as a normal response.
            assertEquals(404, new FlexRESTClient(server.url(), "s/404").get().getResponseCode());
        }
        // The message is the reason phrase, then " - ", then the detail. A detail of "Found",
        // already inside "Not Found", gives the reason alone, and with no status the detail stands
        // alone.
        assertEquals("Not Found - no such item",
                new FlexRestException(Response.Status.NOT_FOUND, "CODE", "no such item", null).getMessage());
        assertEquals("Not Found", new FlexRestException(Response.Status.NOT_FOUND, "CODE", "Found", null).getMessage());
        assertEquals("only", new FlexRestException(null, "CODE", "only", null).getMessage());
    }

    @Test
    void readsTheResponse() throws Exception
    {
        try (TestServer server = new TestServer(exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every reply carries the same four headers, so any path can be used to check how
            // headers are read.
            exchange.getResponseHeaders().add("Set-Cookie", "k=v");
            exchange.getResponseHeaders().add("X-Reply", "r");
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1/new/1");
            exchange.getResponseHeaders().add("Allow", "GET,POST");
            switch (path)
            {
                case "/json":
                    TestServer.reply(exchange, 200, "application/json", "{\"a\":1}");
                    break;
                case "/png":
                    TestServer.reply(exchange, 200, "image/png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
                    break;
                case "/noise":
                    TestServer.reply(exchange, 200, "text/plain", new byte[] { 1, 2, 3, 4, 'a' });
                    break;
                case "/tsv":
                    TestServer.reply(exchange, 200, "text/tab-separated-values", "a\tb\tc\n1\t2\t3");
                    break;
                case "/untyped":
                    TestServer.reply(exchange, 200, null, "plain text");
                    break;
                case "/empty":
                    TestServer.reply(exchange, 204, null, (byte[]) null);
                    break;
                default:
                    TestServer.reply(exchange, 201, "text/plain", "hello");
            }
        }))
        {
            FlexRESTClientResponse response = new FlexRESTClient(server.url(), "text").get();
            assertEquals(201, response.getResponseCode());
            assertEquals("hello", response.getResponseObject(String.class));
            assertEquals("hello", response.getResponseString());
            // The response whose body has already been read as a String is expected to refuse an
            // InputStream; the stream case further down uses a new response.
            assertThrows(FlexCheckedException.class, () -> response.getResponseObject(InputStream.class));
            assertEquals("r", response.getHeader("X-Reply"));
            assertEquals(Collections.singletonList("r"), response.getHeaders().get("X-Reply"));
            // The Set-Cookie header "k=v" is expected to become a map from k to v.
            assertEquals(Collections.singletonMap("k", "v"), response.getCookies());
            assertEquals("http://127.0.0.1/new/1", response.getLocation());
            // The second argument prints the allowed options if the assertion fails.
            assertTrue(response.getAllowedOptions().contains("POST"), response.getAllowedOptions());

            assertEquals(1, FlexJsonUtils.getJSON(new FlexRESTClient(server.url(), "json").get()).getInt("a"));
            assertEquals("{\"a\":1}", new FlexRESTClient(server.url(), "json").get().getResponseString());
            // A non-text media type gives a notice instead of the bytes.
            assertTrue(new FlexRESTClient(server.url(), "png").get().getResponseString()
                    .startsWith("Content with media type [image/png] was received, and will not be displayed"));
            // Control bytes 1 to 4 in a text/plain body lead to a notice that the value is not
            // readable.
            assertTrue(new FlexRESTClient(server.url(), "noise").get().getResponseString()
                    .endsWith("it appears that the value is not human readable."));
            assertEquals("a\tb\tc\n1\t2\t3", new FlexRESTClient(server.url(), "tsv").get().getResponseString());
            assertEquals("plain text", new FlexRESTClient(server.url(), "untyped").get().getResponseString());
            // A 204 reply has no body, so the response string is null.
            assertNull(new FlexRESTClient(server.url(), "empty").get().getResponseString());
            InputStream stream = new FlexRESTClient(server.url(), "text").get().getResponseObject(InputStream.class);
            assertEquals("hello", new String(TestServer.readAll(stream), StandardCharsets.UTF_8));
        }
    }

    @Test
    void downloadsIntoANewFolderUnderTheServersName() throws Exception
    {
        try (TestServer server = new TestServer(exchange -> {
            if (exchange.getRequestURI().getPath().equals("/named"))
            {
                // Only /named sends a file name; /plain has to fall back to the default name.
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"report.pdf\"");
            }
            TestServer.reply(exchange, 200, "application/pdf", "%PDF");
        }))
        {
            FlexRESTClientResponse response = new FlexRESTClient(server.url(), "named").get();
            String name = response.getContentDispositionFileName("fallback.bin");
            assertEquals("report.pdf", name);
            // The folder "new/dir" does not exist yet, so writeFileContent has to create it before
            // the file can be read back.
            File target = mDir.resolve("new/dir").resolve(name).toFile();
            response.writeFileContent(target);
            assertEquals("%PDF", FlexFileUtils.readFileAsString(target));

            FlexRESTClientResponse plain = new FlexRESTClient(server.url(), "plain").get();
            assertEquals("fallback.bin", plain.getContentDispositionFileName("fallback.bin"));
            // A relative name with no parent folder lands in the working directory; the finally
            // block removes it even when an assertion fails.
            File bare = new File("flexrest-test-download.bin");
            try
            {
                plain.writeFileContent(bare);
                assertEquals("%PDF", FlexFileUtils.readFileAsString(bare));
            }
            finally
            {
                bare.delete();
            }
        }
    }

    @Test
    void uploadsMultipartForms() throws Exception
    {
        File a = mDir.resolve("a.txt").toFile();
        File b = mDir.resolve("b.csv").toFile();
        FlexFileUtils.write(a, Collections.singletonList("alpha"));
        FlexFileUtils.write(b, Collections.singletonList("beta"));
        try (TestServer server = echoServer())
        {
            // Two parts share the name "files", and each must keep its own file name in the body.
            new FlexRESTClient(server.url()).post(FlexRESTClient.createFormData(Arrays.asList(
                    new FileDataBodyPart("files", a), new FileDataBodyPart("files", b), new FormDataBodyPart("note", "hi"))));
            String body = server.lastBody;
            assertTrue(header(server, "Content-Type").startsWith("multipart/form-data"));
            assertTrue(body.contains("filename=\"a.txt\"; name=\"files\"") && body.contains("alpha"), body);
            assertTrue(body.contains("filename=\"b.csv\"; name=\"files\"") && body.contains("beta"), body);
            assertTrue(body.contains("name=\"note\"") && body.contains("hi"), body);

            new FlexRESTClient(server.url()).post(FlexRESTClient.createFormData(new FileDataBodyPart("one", a)));
            assertTrue(server.lastBody.contains("filename=\"a.txt\"; name=\"one\""), server.lastBody);

            // In a map, a File becomes a file part whose content type comes from its ".csv"
            // extension, a stream becomes a part named by "application/octet-stream", and any
            // other value becomes a plain field.
            Map<String, Object> form = new LinkedHashMap<>();
            form.put("file", b);
            form.put("stream", new ByteArrayInputStream("gamma".getBytes(StandardCharsets.UTF_8)));
            form.put("count", 3);
            new FlexRESTClient(server.url()).post(FlexRESTClient.createFormData(form));
            body = server.lastBody;
            assertTrue(body.contains("filename=\"b.csv\"; name=\"file\"") && body.contains("Content-Type: text/csv"), body);
            assertTrue(body.contains("filename=\"application/octet-stream\"; name=\"stream\"") && body.contains("gamma"), body);
            assertTrue(body.contains("name=\"count\"") && body.contains("3"), body);
        }
    }

    @Test
    void usesTheProxyUnlessTheHostIsExcepted() throws Exception
    {
        try (TestServer target = echoServer(); TestServer proxy = echoServer())
        {
            System.setProperty("http.proxyHost", "127.0.0.1");
            // With the proxy properties set, the request reaches the proxy server with the full
            // target URL as its request URI, and the target sees nothing.
            System.setProperty("http.proxyPort", String.valueOf(proxy.server.getAddress().getPort()));
            new FlexRESTClient(target.url(), "via").get();
            assertEquals(1, proxy.requests);
            assertEquals(target.url() + "/via", proxy.last.getRequestURI().toString());
            assertEquals(0, target.requests);

            // The pattern 127.0.0.* matches the target host, so the next call goes direct: the
            // proxy stays at 1 request and the target reaches 1.
            System.setProperty("http.nonProxyHosts", "localhost|127.0.0.*");
            new FlexRESTClient(target.url(), "direct").get();
            assertEquals(1, proxy.requests);
            assertEquals(1, target.requests);
        }
        finally
        {
            // The properties are cleared in finally so later cases in the same JVM do not go
            // through the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    @Test
    void decodesGzipUnlessSwitchedOff() throws Exception
    {
        try (TestServer server = new TestServer(exchange -> {
            String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            // The reply is gzipped only when the client asks for it, so plain text shows that gzip
            // was switched off.
            if (accept != null && accept.contains("gzip"))
            {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped))
                {
                    gzip.write("zipped text".getBytes(StandardCharsets.UTF_8));
                }
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                TestServer.reply(exchange, 200, "text/plain", zipped.toByteArray());
            }
            else
            {
                TestServer.reply(exchange, 200, "text/plain", "plain text");
            }
        }))
        {
            assertEquals("zipped text", new FlexRESTClient(server.url()).get().getResponseString());
            assertEquals("plain text", new FlexRESTClient(server.url()).setRegisterGZip(false).get().getResponseString());
            // String.valueOf turns a missing header into "null", so contains can be called when no
            // Accept-Encoding was sent.
            assertFalse(String.valueOf(header(server, "Accept-Encoding")).contains("gzip"));
        }
    }

    @Test
    void postsFormsAndLogsIn() throws Exception
    {
        try (TestServer server = new TestServer(exchange -> {
            // The body attribute decides the reply: a password of "bad" gets a 400 error, and
            // anything else gets a token.
            if (exchange.getAttribute("body").toString().contains("password=bad"))
            {
                TestServer.reply(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            }
            else
            {
                TestServer.reply(exchange, 200, "application/json", "{\"access_token\":\"tok-1\"}");
            }
        }))
        {
            // Adding the same name twice sends both pairs, in the order they were added.
            new FlexRESTPost(server.url(), "form").addFormParameter("a", "1").addFormParameter("a", "2").execute();
            assertEquals("POST /form a=1&a=2", server.last.getRequestMethod() + " " + server.last.getRequestURI() + " " + server.lastBody);
            assertEquals("application/x-www-form-urlencoded", header(server, "Content-Type"));

            // The fields go into the body in the order they were set, and login returns the
            // access_token value from the JSON reply.
            assertEquals("tok-1", new FlexRESTLogin(server.url(), "token").username("u").password("p")
                    .grant_type("password").login());
            assertEquals("username=u&password=p&grant_type=password", server.lastBody);
            // login turns the 400 reply into FlexRestException without setValidateResponse being
            // called.
            FlexRestException e = assertThrows(FlexRestException.class,
                    () -> new FlexRESTLogin(server.url()).username("u").password("bad").login());
            assertEquals(400, e.getHttpResponse().getStatusCode());
        }
    }
}
