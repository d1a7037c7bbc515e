package jaltenix.ff.common.core.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.ws.rs.ProcessingException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A self-signed HTTPS server fails by default and works with setIgnoreSSLErrors, a trusting
 * sslContext and a hostnameVerifier. The certificate, made here with keytool, names 127.0.0.1.
 */
class FlexRESTSslTest
{
    @TempDir
    Path mDir;

    @Test
    void selfSignedServerNeedsTrust() throws Exception
    {
        Path keystore = mDir.resolve("server.p12");
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keystore.toString(), "-storepass", "changeit").inheritIO().start();
        // Exit code 0 means the keystore was written; otherwise the load below would fail with a
        // less clear error.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile()))
        {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // The server only presents its key, so null trust managers and a null random source leave
        // those to the JSSE defaults.
        serverContext.init(keys.getKeyManagers(), null, null);
        SSLContext trusting = SSLContext.getInstance("TLS");
        // No key managers, since the client presents no certificate; only its trust comes from the
        // generated store.
        trusting.init(null, trust.getTrustManagers(), null);

        // Port 0 lets the operating system pick a free port, and a backlog of 0 uses the system
        // default.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        try (TestServer server = new TestServer(https, exchange -> TestServer.reply(exchange, 200, "text/plain", "secure")))
        {
            String url = server.url();
            // TestServer.url chooses the scheme from the server's class name, so this confirms the
            // HTTPS server was recognised.
            assertEquals("https", url.substring(0, 5));
            // The default trust does not include the self-signed certificate, so the handshake
            // fails and the client reports ProcessingException.
            assertThrows(ProcessingException.class, () -> new FlexRESTClient(url).get());
            assertEquals("secure", new FlexRESTClient(url).setIgnoreSSLErrors(true).get().getResponseString());
            assertEquals("secure", new FlexRESTClient(url).sslContext(trusting).get().getResponseString());

            // the certificate does not name localhost: only a hostname verifier lets that through
            String localhost = url.replace("127.0.0.1", "localhost");
            // The context trusts the certificate, but the host check against "localhost" fails
            // because the SAN lists only the IP.
            assertThrows(ProcessingException.class, () -> new FlexRESTClient(localhost).sslContext(trusting).get());
            // This verifier accepts only "localhost", which is enough here because the certificate
            // itself is already trusted.
            assertEquals("secure", new FlexRESTClient(localhost).sslContext(trusting)
                    .hostnameVerifier((host, session) -> "localhost".equals(host)).get().getResponseString());
        }
    }
}
