/*
 * Serves requests from a TestServer whose handler sleeps one second before answering, and checks
 * that a short read timeout turns that delay into a ProcessingException caused by
 * SocketTimeoutException. Timeouts can come from the client instance or from system properties
 * keyed by host, and an instance value wins over the host property. The @AfterEach method clears
 * both properties so they cannot leak into other tests running in the same JVM.
 */
package jaltenix.ff.common.core.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.SocketTimeoutException;

import javax.ws.rs.ProcessingException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Timeouts set on the instance, and per host from FlexRESTSettings when the instance sets
 * none.
 */
class FlexRESTTimeoutTest
{
    private static final String READ_TIMEOUT = "flexrest.readTimeout.127.0.0.1";
    private static final String CONNECT_TIMEOUT = "flexrest.connectTimeout.127.0.0.1";

    @AfterEach
    void clearSettings()
    {
        System.clearProperty(READ_TIMEOUT);
        System.clearProperty(CONNECT_TIMEOUT);
    }

    private static TestServer slowServer() throws Exception
    {
        return new TestServer(exchange -> {
            // One second is well past the 200 ms read timeout yet well inside the 5000 ms one, so
            // the same server serves both outcomes.
            Thread.sleep(1000);
            TestServer.reply(exchange, 200, "text/plain", "late");
        });
    }

    @Test
    void instanceReadTimeoutEndsASlowCall() throws Exception
    {
        try (TestServer server = slowServer())
        {
            FlexRESTClient client = new FlexRESTClient(server.url()).setConnectTimeout(2000).setReadTimeout(200);
            ProcessingException e = assertThrows(ProcessingException.class, client::get);
            assertEquals(SocketTimeoutException.class, e.getCause().getClass());
        }
    }

    @Test
    void hostSettingsApplyOnlyWhereTheInstanceSetsNone() throws Exception
    {
        System.setProperty(READ_TIMEOUT, "200");
        System.setProperty(CONNECT_TIMEOUT, "2000");
        try (TestServer server = slowServer())
        {
            // The instance sets no timeouts, so the 200 ms read timeout from the host property
            // applies.
            ProcessingException e = assertThrows(ProcessingException.class, new FlexRESTClient(server.url())::get);
            assertEquals(SocketTimeoutException.class, e.getCause().getClass());

            // An instance read timeout of 5000 ms overrides the 200 ms property, so the reply
            // arriving after about one second is read.
            FlexRESTClientResponse response = new FlexRESTClient(server.url()).setReadTimeout(5000).get();
            assertEquals("late", response.getResponseString());
        }
    }
}
