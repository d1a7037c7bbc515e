/*
 * Wraps a JDK HttpServer, or an HttpsServer passed in, with one context at "/" that reads the
 * whole request body, records it with the exchange and a counter, then hands the exchange to the
 * test's Handler. The recorded fields are volatile because executor threads write them while the
 * test thread reads them. Construction starts the server, so it answers at once, and close stops
 * it without waiting. The static reply helpers let handlers send a status, content type and
 * optional body in one call.
 */
package jaltenix.ff.common.core.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stands in for the REST service: an HTTP server on 127.0.0.1 that records the last request it
 * received, with its body (also the exchange's "body" attribute), and answers through the handler
 * the test gives it.
 */
class TestServer implements AutoCloseable
{
    /**
     * Unlike HttpHandler, which may throw only IOException, this lets a test handler throw any
     * checked exception, as Thread.sleep does in the timeout test.
     */
    interface Handler
    {
        void handle(HttpExchange pExchange) throws Exception;
    }

    final HttpServer server;
    volatile HttpExchange last;
    volatile String lastBody;
    volatile int requests;

    TestServer(Handler pHandler) throws IOException
    {
        this(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), pHandler);
    }

    TestServer(HttpServer pServer, Handler pHandler)
    {
        server = pServer;
        // A cached pool gives each request its own thread, so a sleeping handler does not hold up
        // other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try
            {
                // The body is read before the handler runs, so handlers can take it from lastBody
                // or the "body" attribute instead of the already drained stream.
                lastBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                exchange.setAttribute("body", lastBody);
                last = exchange;
                requests++;
                pHandler.handle(exchange);
            }
            catch (Exception e)
            {
                // HttpHandler.handle may throw only IOException, so other failures are wrapped to
                // fit that signature.
                throw new IOException(e);
            }
            finally
            {
                // Closing in finally ends the exchange even when the handler threw or sent no
                // response.
                exchange.close();
            }
        });
        server.start();
    }

    String url()
    {
        // An HttpsServer made by HttpsServer.create has "Https" in its implementation class name,
        // which gives "https"; a plain server gives "http".
        String scheme = server.getClass().getSimpleName().contains("Https") ? "https" : "http";
        // getAddress reports the port actually bound, which matters because the server was created
        // with port 0.
        return scheme + "://127.0.0.1:" + server.getAddress().getPort();
    }

    static byte[] readAll(InputStream pIn) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read stops returning bytes at the end of the stream.
        for (int n = pIn.read(buffer); n > 0; n = pIn.read(buffer))
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Sends the status with the body, or with no body at all when pBody is null.
     */
    static void reply(HttpExchange pExchange, int pStatus, String pContentType, byte[] pBody) throws IOException
    {
        if (pContentType != null)
        {
            pExchange.getResponseHeaders().set("Content-Type", pContentType);
        }
        // A length of -1 tells HttpServer there is no body; an empty array gives 0, which
        // HttpServer treats as a chunked body of unknown length.
        pExchange.sendResponseHeaders(pStatus, pBody == null ? -1 : pBody.length);
        if (pBody != null)
        {
            try (OutputStream os = pExchange.getResponseBody())
            {
                os.write(pBody);
            }
        }
    }

    static void reply(HttpExchange pExchange, int pStatus, String pContentType, String pBody) throws IOException
    {
        // A null string maps to a null array, so the reply goes out with no body at all.
        reply(pExchange, pStatus, pContentType, pBody == null ? null : pBody.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void close()
    {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }
}
