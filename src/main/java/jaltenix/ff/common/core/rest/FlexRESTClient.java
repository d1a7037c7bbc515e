package jaltenix.ff.common.core.rest;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRestException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.HttpUrlConnectorProvider;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.client.filter.EncodingFilter;
import org.glassfish.jersey.client.oauth2.OAuth2ClientSupport;
import org.glassfish.jersey.logging.LoggingFeature;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.glassfish.jersey.message.DeflateEncoder;
import org.glassfish.jersey.message.GZipEncoder;

/**
 * Create an instance of this class to call REST services. This class is just a facade of Jersey so that user can use
 * this class and perhaps not worry about Jersey implementation and details.
 * @see #get()
 * @see #post(String)
 * @see #put(String)
 * @see #delete()
 */
public class FlexRESTClient
{
    private static final String CLZ_NAM = FlexRESTClient.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private final Object NO_EQUALS_QUERY_PARAM = new Object();

    /**
     * URL with query parameters already encoded.
     */
    private String mUrl;

    private Feature mAuth;
    private Boolean mExecuted = false;
    private String mMediaType;
    private Map<String, Object> mQueryParameters = new HashMap<String, Object>();
    private final Map<String, Object> mHeaders = new HashMap<String, Object>();
    private boolean mIgnoreSSLErrors = false;
    private boolean mRegisterGZip = true;
    private int mConnectTimeout = 0;
    private int mReadTimeout = 0;
    private final List<Cookie> mCookies = new ArrayList<Cookie>();
    private boolean mValidateResponse = false;
    private final Set<Integer> mOverrideCodes = new HashSet<Integer>();
    private HostnameVerifier mHostnameVerifier;
    private SSLContext mSSLContext;
    private Invocation.Builder mBuilder;
    private boolean mUseHttpMethodOverrideForPatch = false;

    static
    {
        String methodName = "static";
        String javaVersion = System.getProperty("java.version");
        if (javaVersion.startsWith("1.7") || javaVersion.startsWith("1.6") || javaVersion.startsWith("1.8"))
        {
            LOG.logFinest(methodName, "Adding PATCH to HttpURLConnection methods");
            try
            {
                Field methodsField = HttpURLConnection.class.getDeclaredField("methods");

                Field modifiersField = Field.class.getDeclaredField("modifiers");
                modifiersField.setAccessible(true);
                modifiersField.setInt(methodsField, methodsField.getModifiers() & ~Modifier.FINAL);

                methodsField.setAccessible(true);

                String[] methods = { "GET", "POST", "HEAD", "OPTIONS", "PUT", "DELETE", "TRACE", "PATCH" };
                methodsField.set(null, methods);
            }
            catch (Exception e)
            {
                LOG.logSevere(methodName, "Error occurred while adding PATCH method to " + "HttpURLConnection. Will continue", e);
            }
        }
    }

    public FlexRESTClient()
    {
        initHeaders();
    }

    /**
     * The url is the full URL, including any query parameters in the URL already, for example
     * http://www.example.com/resources/users/me?acting_user=user1.
     * @param pURL The full URL for this rest service call
     */
    public FlexRESTClient(String pURL)
    {
        url(pURL);
        initHeaders();
    }

    /**
     * Convenience method, passing in the root URL of the service being called, and then the path.
     * @param pURL The root URL to the service being called, e.g http://www.example.com or https://127.0.0.1:7101
     * @param pPath The path, to be appended to the URL before calling it.
     */
    public FlexRESTClient(String pURL, String pPath)
    {
        url(pURL);
        path(pPath);
        initHeaders();
    }

    /**
     * @return The URL being used to call, including the path component if used.
     */
    public String getUrl()
    {
        return mUrl;
    }

    /**
     * @return The query parameters for this request
     */
    public Map<String, Object> getQueryParams()
    {
        return Collections.unmodifiableMap(mQueryParameters);
    }

    /**
     * @return The headers for this request
     */
    public Map<String, Object> getHeaders()
    {
        return Collections.unmodifiableMap(mHeaders);
    }

    private void initHeaders()
    {
        mHeaders.put("User-Agent", "FlexDeploy");
    }

    /**
     * Sets whether to use the {@code X-HTTP-Method-Override} header to invoke PATCH requests. This is a temporary
     * workaround for JDKs prior to JDK 8. You can use most flags on 'patch' commands that will work on REST URLs
     * directly. Other advanced flags may require this method to be called before running patch.
     * @param pUseHttpMethodOverrideForPatch Whether to use the {@code X-HTTP-Method-Override} header for PATCH requests
     */
    public void setUseHttpMethodOverrideForPatch(boolean pUseHttpMethodOverrideForPatch)
    {
        mUseHttpMethodOverrideForPatch = pUseHttpMethodOverrideForPatch;
    }

    private String getProxyHost()
    {
        String proxyHost;
        if (isSSL())
        {
            proxyHost = System.getProperty("https.proxyHost");
        }
        else
        {
            proxyHost = System.getProperty("http.proxyHost");
        }
        if (!FlexCommonUtils.isEmpty(proxyHost))
        {
            // proxy host is not null or empty, so return
            return proxyHost;
        }
        // where there is no proxy string defined, explicitly return null
        return null;
    }

    private String getProxyPort()
    {
        String proxyPort;
        if (isSSL())
        {
            proxyPort = System.getProperty("https.proxyPort");
        }
        else
        {
            proxyPort = System.getProperty("http.proxyPort");
        }
        if (!FlexCommonUtils.isEmpty(proxyPort))
        {
            return proxyPort;
        }
        // where there is no port defined, explicitly return null
        return null;
    }

    /**
     * @return true if SSL (first five letters contains https
     */
    private boolean isSSL()
    {
        return mUrl.startsWith("https");
    }

    static boolean hostExceptedFromProxy(String host)
    {
        // patterns follow something like
        // www.example.com|*.apache.org|*oracle.com
        // where you use a | for separation
        // *. and .* also works and the empty patterns are ignored
        String proxyExceptions = System.getProperty("http.nonProxyHosts");
        String proxyExceptionsSeparator = "|";
        if (proxyExceptions != null)
        {
            StringTokenizer exceptions = new StringTokenizer(proxyExceptions, proxyExceptionsSeparator);
            while (exceptions.hasMoreTokens())
            {
                String exception = exceptions.nextToken().trim();
                WildcardFileFilter filter = new WildcardFileFilter(exception.toLowerCase());
                if (filter.accept(new File(host.toLowerCase())))
                {
                    // the host matches an exception pattern, so it is an exception to the rule
                    return true;
                }
            }
        }
        // no exceptions or no matches
        return false;
    }

    /**
     * Call the REST service using HTTP's GET.
     * @return The response of the REST GET call.
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     */
    public FlexRESTClientResponse get() throws FlexCheckedException, FlexRestException
    {
        String methodName = "get";
        LOG.logFinestEntering(methodName);
        if (mExecuted)
        {
            throw new FlexCheckedException("Unable to make request, request was already "
                    + "made for this RestService instance. Create a new instance in order " + "to make a request.");
        }
        initClient();

        // Response.class is basically a wrapper to a org.glassfish.jersey.client.ClientResponse

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking GET {0}", debugUrl());
            wsResponse = mBuilder.get();
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);
        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);
        return response;
    }

    protected String debugUrl()
    {
        String methodName = "debugUrl";
        LOG.logFinestEntering(methodName);
        StringBuilder sb = new StringBuilder();
        sb.append(mUrl);
        if (mQueryParameters != null && !mQueryParameters.isEmpty())
        {
            boolean firstLoop = true;
            // Build a URL for debug purposes only
            try
            {
                for (Entry<String, Object> queryParam : mQueryParameters.entrySet())
                {
                    if (firstLoop)
                    {
                        sb.append("?");
                        firstLoop = false;
                    }
                    else
                    {
                        sb.append("&");
                    }
                    sb.append(URLEncoder.encode(queryParam.getKey(), "UTF-8"));
                    // If there was no value and no equals sign, make sure we don't add equals sign
                    if (queryParam.getValue() != NO_EQUALS_QUERY_PARAM)
                    {
                        sb.append('=');
                        sb.append(URLEncoder.encode(queryParam.getValue().toString(), "UTF-8"));
                    }
                }
            }
            catch (UnsupportedEncodingException uee)
            {
                LOG.logFinest(methodName, "Unable to encode URL. " + "This is only for debug purposes, not worrying about it.",
                        uee);
            }
        }
        String result = sb.toString();
        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Call the REST service using HTTP's POST. For example if the pBody argument is
     * <pre>
     * {
     *     "name":"value"
     * }
     * </pre>
     * you will get an InBound JSON entity back.
     * @param pBody The body to post to the REST service
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     * @return The response of the REST service
     */
    public FlexRESTClientResponse post(String pBody) throws FlexRestException, FlexCheckedException
    {
        Entity body = Entity.json(pBody);
        return post(body);
    }

    /**
     * Call the REST service using HTTP's POST.
     * @param pBody The body to post to the REST service
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     * @return The response of the REST service
     * @see #post(String)
     */
    public FlexRESTClientResponse post(Entity pBody) throws FlexRestException, FlexCheckedException
    {
        String methodName = "post";
        LOG.logFinestEntering(methodName, pBody);
        if (mExecuted)
        {
            throw new FlexCheckedException("Unable to make request, request was already "
                    + "made for this RestService instance. Create a new instance in order " + "to make a request.");
        }
        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking POST {0}", debugUrl());
            wsResponse = mBuilder.post(pBody);
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);
        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName, response);
        return response;
    }

    /**
     * Call the REST service using HTTP's PUT.
     * @param pBody The body to post to the REST service
     * @return The response of the REST service
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     * @see #put(Entity)
     */
    public FlexRESTClientResponse put(String pBody) throws FlexRestException, FlexCheckedException
    {
        Entity body = Entity.json(pBody);
        return put(body);
    }

    /**
     * Call the REST service using HTTP's PUT.
     * @param pBody The body to post to the REST service
     * @return The response of the REST service
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     * @see #put(String)
     */
    public FlexRESTClientResponse put(Entity pBody) throws FlexRestException, FlexCheckedException
    {
        String methodName = "put";
        LOG.logFinestEntering(methodName, pBody);
        if (mExecuted)
        {
            throw new FlexCheckedException("Unable to make request, request was already "
                    + "made for this RestService instance. Create a new instance in order " + "to make a request.");
        }
        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking PUT {0}", debugUrl());
            wsResponse = mBuilder.put(pBody);
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);
        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName, response);
        return response;
    }

    /**
     * Call the REST service using HTTP's PATCH. The JAX-RS implementation is Jersey and it does not handle PATCH
     * requests properly. If you are running on a JVM version prior to 1.8, then you need to add the<br>
     * {@code X-HTTP-Method-Override} header to the REST call to invoke a PATCH. Otherwise use a more recent version of
     * Java (preferably 1.8 or higher)
     * @param pBody The body to post to the REST service
     * @return The response of the REST service
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     * @see #patch(Entity)
     */
    public FlexRESTClientResponse patch(String pBody) throws FlexRestException, FlexCheckedException
    {
        Entity body = Entity.json(pBody);
        return patch(body);
    }

    /**
     * Call the REST service using HTTP's PATCH. The JAX-RS implementation is Jersey and it does not handle PATCH
     * requests properly. If you are running on a JVM version prior to 1.8, then you need to add the<br>
     * {@code X-HTTP-Method-Override} header to the REST call to invoke a PATCH. Otherwise use a more recent version of
     * Java (preferably 1.8 or higher)
     * @param pBody The body to post to the REST service
     * @return The response of the REST service
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     * @see #patch(String)
     */
    public FlexRESTClientResponse patch(Entity pBody) throws FlexRestException, FlexCheckedException
    {
        String methodName = "patch";
        LOG.logFinestEntering(methodName);
        if (mExecuted)
        {
            throw new FlexCheckedException("Unable to make request, request was already "
                    + "made for this RestService instance. Create a new instance in order " + "to make a request.");
        }
        initClient();

        Response wsResponse = null;
        try
        {
            if (mUseHttpMethodOverrideForPatch)
            {
                addHeader("X-HTTP-Method-Override", "PATCH");
                // the builder is already initialized, so the header has to be set on it as well
                mBuilder = mBuilder.header("X-HTTP-Method-Override", "PATCH");
                LOG.logInfo(methodName,
                        "Invoking POST with X-HTTP-Method-Override:PATCH set. Use JDK8+ if you need to run a PATCH method {0}",
                        debugUrl());
                wsResponse = mBuilder.post(pBody);
            }
            else
            {
                LOG.logInfo(methodName, "Invoking PATCH {0}", debugUrl());
                wsResponse = mBuilder.method("PATCH", pBody);
            }
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);
        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);
        return response;
    }

    /**
     * Call the REST service using HTTP's DELETE. To DELETE with a body, use {@link #delete(Entity)} and the body must
     * match produces type of this class via {@link #mediatype(String)} or {@link #mediatype(MediaType)}
     * @return The response of the REST service
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     */
    public FlexRESTClientResponse delete() throws FlexRestException, FlexCheckedException
    {
        return delete(null);
    }

    /**
     * Call the REST service using HTTP's DELETE. To DELETE with a body, just call this method with the style of body
     * that you want to run. If no body supplied, just call {@link #delete()}
     * @return The response of the REST service
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     */
    public FlexRESTClientResponse delete(Entity<?> pBody) throws FlexRestException, FlexCheckedException
    {
        String methodName = "delete";
        LOG.logFinestEntering(methodName);
        if (mExecuted)
        {
            throw new FlexCheckedException("Unable to make request, request was already "
                    + "made for this RestService instance. Create a new instance in order " + "to make a request.");
        }
        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking DELETE {0}", debugUrl());

            if (pBody != null)
            {
                // javax.ws.rs has no delete with an entity, so use the generic method call
                wsResponse = mBuilder.method("DELETE", pBody);
            }
            else
            {
                wsResponse = mBuilder.delete();
            }
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);
        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);
        return response;
    }

    /**
     * Call the REST service using HTTP's HEAD. Note that Jersey will drop any body or entity for HEAD, per HTTP spec.
     * @return The response of the REST service
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     */
    public FlexRESTClientResponse head() throws FlexRestException, FlexCheckedException
    {
        String methodName = "head";
        LOG.logFinestEntering(methodName);
        if (mExecuted)
        {
            throw new FlexCheckedException("Unable to make request, request was already "
                    + "made for this RestService instance. Create a new instance in order " + "to make a request.");
        }
        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking HEAD {0}", debugUrl());
            wsResponse = mBuilder.head();
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);
        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);
        return response;
    }

    /**
     * Call the REST service using HTTP's TRACE. Jersey may not process all of the headers used for TRACE, per HTTP
     * spec.
     * @return The response of the REST service
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     */
    public FlexRESTClientResponse trace() throws FlexRestException, FlexCheckedException
    {
        String methodName = "trace";
        LOG.logFinestEntering(methodName);
        if (mExecuted)
        {
            throw new FlexCheckedException("Unable to make request, request was already "
                    + "made for this RestService instance. Create a new instance in order " + "to make a request.");
        }
        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking TRACE {0}", debugUrl());
            wsResponse = mBuilder.trace();
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);
        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);
        return response;
    }

    /**
     * Call the REST service using HTTP's OPTIONS. Note that Jersey may not process all of the headers used for OPTIONS,
     * per HTTP spec.
     * @return The response of the REST service
     * @throws FlexRestException If the HTTP call was a fail (HTTP error code).
     * @throws FlexCheckedException If something goes wrong (IO etc) making the call.
     */
    public FlexRESTClientResponse options() throws FlexRestException, FlexCheckedException
    {
        String methodName = "options";
        LOG.logFinestEntering(methodName);
        if (mExecuted)
        {
            throw new FlexCheckedException("Unable to make request, request was already "
                    + "made for this RestService instance. Create a new instance in order " + "to make a request.");
        }
        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking OPTIONS {0}", debugUrl());
            wsResponse = mBuilder.options();
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);
        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);
        return response;
    }

    private ClientBuilder initBuilder()
    {
        String methodName = "initBuilder";
        LOG.logFinestEntering(methodName);
        ClientBuilder builder;
        if (mSSLContext != null)
        {
            // Use an actual SSL Context to initialize the builder
            builder = ClientBuilder.newBuilder()
                    .sslContext(mSSLContext)
                    .property(LoggingFeature.LOGGING_FEATURE_VERBOSITY_CLIENT, LoggingFeature.Verbosity.PAYLOAD_ANY)
                    .property(HttpUrlConnectorProvider.SET_METHOD_WORKAROUND, true);
        }
        else if (mIgnoreSSLErrors)
        {
            // Creating an in line X509TrustManager that doesn't do any checks so we'd be ok with self signed things
            TrustManager[] trustManager = new X509TrustManager[] { new X509TrustManager()
            {

                @Override
                public X509Certificate[] getAcceptedIssuers()
                {
                    return null;
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType)
                {
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType)
                {
                }
            } };

            SSLContext sslContext;
            try
            {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManager, null);
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new FlexRuntimeException(methodName, "Unable to find the SSL Context of " + "instance SSL.", e);
            }
            catch (KeyManagementException e)
            {
                throw new FlexRuntimeException(methodName,
                        "Unable to initialize the SSL Context" + " for ignoring certificate errors.", e);
            }
            builder = ClientBuilder.newBuilder()
                    .sslContext(sslContext)
                    .property(LoggingFeature.LOGGING_FEATURE_VERBOSITY_CLIENT, LoggingFeature.Verbosity.PAYLOAD_ANY)
                    .property(HttpUrlConnectorProvider.SET_METHOD_WORKAROUND, true);
        }
        else
        {
            builder = ClientBuilder.newBuilder()
                    .property(LoggingFeature.LOGGING_FEATURE_VERBOSITY_CLIENT, LoggingFeature.Verbosity.PAYLOAD_ANY)
                    .property(HttpUrlConnectorProvider.SET_METHOD_WORKAROUND, true);
        }
        if (mHostnameVerifier != null)
        {
            builder.hostnameVerifier(mHostnameVerifier);
        }
        LOG.logFinestExiting(methodName);
        return builder;
    }

    protected void initClient()
    {
        String methodName = "initClient";
        LOG.logFinestEntering(methodName);
        Client client = initBuilder().build();

        // Skip Jersey's HTTP compliance validation
        client.property(ClientProperties.SUPPRESS_HTTP_COMPLIANCE_VALIDATION, true);

        if (mConnectTimeout > 0)
        {
            // If a connect timeout was set for this instance, use that setting explicitly
            client.property(ClientProperties.CONNECT_TIMEOUT, mConnectTimeout);
        }
        else
        {
            // Get the host specific connect timeout from the settings
            Integer connectTimeOut = FlexRESTSettings.singleton().getConnectTimeout(mUrl);
            if (connectTimeOut != null)
            {
                LOG.logFiner(methodName, "Setting connect timeout to {0} " + "milliseconds.", connectTimeOut);
                client.property(ClientProperties.CONNECT_TIMEOUT, connectTimeOut);
            }
        }
        if (mReadTimeout > 0)
        {
            // If a read timeout was set for this instance, use that setting explicitly
            client.property(ClientProperties.READ_TIMEOUT, mReadTimeout);
        }
        else
        {
            // Get the host specific read timeout from the settings
            Integer readTimeOut = FlexRESTSettings.singleton().getReadTimeout(mUrl);
            if (readTimeOut != null)
            {
                LOG.logFiner(methodName, "Setting read timeout to {0} " + "milliseconds.", readTimeOut);
                client.property(ClientProperties.READ_TIMEOUT, readTimeOut);
            }
        }
        if (mAuth != null)
        {
            client = client.register(mAuth);
        }

        // The query goes on first: a bare key makes a new target, which must not lose what is registered below
        WebTarget wt = client.target(mUrl);
        if (mQueryParameters != null && !mQueryParameters.isEmpty())
        {
            for (Entry<String, Object> param : mQueryParameters.entrySet())
            {
                if (param.getValue() == NO_EQUALS_QUERY_PARAM)
                {
                    LOG.logFinest(methodName, "Adding query param key with no equals sign or value: {0}",
                            param.getKey());
                    // queryParam drops a key whose value is null, so the bare key goes into the query text
                    String query = wt.getUri().getRawQuery();
                    wt = client.target(UriBuilder.fromUri(wt.getUri())
                            .replaceQuery(query == null ? param.getKey() : query + "&" + param.getKey()));
                }
                else
                {
                    LOG.logFinest(methodName, "Adding query param: {0}={1}", param.getKey(), param.getValue());
                    String value = param.getValue().toString();
                    // Pre-encode the curly braces
                    value = value.replace("{", "%7B");
                    value = value.replace("}", "%7D");
                    wt = wt.queryParam(param.getKey(), value);
                }
            }
        }
        wt = wt.register(DeflateEncoder.class).register(EncodingFilter.class).register(MultiPartFeature.class);

        String host = wt.getUri().getHost();
        if (hostExceptedFromProxy(host))
        {
            // Do nothing, this host is an exception to the rule, so no proxy should be set
        }
        else
        {
            if (FlexCommonUtils.isNotEmpty(getProxyHost()) && FlexCommonUtils.isNotEmpty(getProxyPort()))
            {
                String protocol = isSSL() ? "https://" : "http://";
                wt.property(ClientProperties.PROXY_URI, protocol + getProxyHost() + ":" + getProxyPort());
            }
        }

        if (mRegisterGZip)
        {
            wt = wt.register(GZipEncoder.class);
        }

        if (mMediaType == null)
        {
            mBuilder = wt.request();
        }
        else
        {
            mBuilder = wt.request(mMediaType);
        }
        if (!mHeaders.isEmpty())
        {
            for (Entry<String, Object> header : mHeaders.entrySet())
            {
                LOG.logFinest(methodName, "Adding header: {0}", header.getKey());
                mBuilder = mBuilder.header(header.getKey(), header.getValue());
            }
        }
        if (!mCookies.isEmpty())
        {
            for (Cookie cookie : mCookies)
            {
                LOG.logFinest(methodName, "Adding cookie: {0}", cookie.getName());
                mBuilder.cookie(cookie);
            }
        }
        mExecuted = true;
        LOG.logFinestExiting(methodName);
    }

    /**
     * Give the full URL to the service being called, with or without query parameters.
     * @param pUrl The URL to call, optionally containing query parameters resulting in a full URL.
     * @return this.
     */
    public FlexRESTClient url(String pUrl)
    {
        String methodName = "url";
        mUrl = pUrl;
        mUrl = mUrl.replace("'", "%27");
        mUrl = mUrl.replace(" ", "%20");
        LOG.logFinest(methodName, "URL {0}", mUrl);
        return this;
    }

    /**
     * Pass in the path of this REST service call, with or without query parameters. This will be appended onto the URL
     * passed in in the constructor.
     * @param pPath The path and optional query parameters to the end of the URL.
     * @return this.
     */
    public FlexRESTClient path(String pPath)
    {
        String methodName = "path";
        String path = pPath.startsWith("/") ? pPath : "/".concat(pPath);
        if (mUrl.endsWith("/"))
        {
            mUrl = mUrl.substring(0, mUrl.length() - 1);
        }
        path = path.replace("'", "%27");
        path = path.replace(" ", "%20");
        mUrl = mUrl.concat(path);
        LOG.logFinest(methodName, "URL {0}", mUrl);
        return this;
    }

    /**
     * Override a single HTTP error code.
     * @param pOverrideCode The code to override
     * @return this.
     * @see #addOverrideCodes(Set)
     */
    public FlexRESTClient addOverrideCode(int pOverrideCode)
    {
        mOverrideCodes.add(pOverrideCode);
        return this;
    }

    /**
     * Override multiple HTTP error codes.
     * @param pOverrideCodes The codes to override
     * @return this.
     * @see #addOverrideCode(int)
     */
    public FlexRESTClient addOverrideCodes(Set<Integer> pOverrideCodes)
    {
        mOverrideCodes.addAll(pOverrideCodes);
        return this;
    }

    /**
     * Clear the overridden HTTP error codes.
     * @return this.
     */
    public FlexRESTClient clearOverrideCodes()
    {
        mOverrideCodes.clear();
        return this;
    }

    /**
     * Use this to use a {@link javax.net.ssl.HostnameVerifier}.
     * @return this.
     * @param verifier
     */
    public FlexRESTClient hostnameVerifier(HostnameVerifier verifier)
    {
        this.mHostnameVerifier = verifier;
        return this;
    }

    /**
     * Use this to use a {@link javax.net.ssl.SSLContext}.
     * @return this.
     * @param sslContext
     */
    public FlexRESTClient sslContext(SSLContext sslContext)
    {
        this.mSSLContext = sslContext;
        return this;
    }

    /**
     * Set to true if the SSL certificate being used is self-signed and you need to by-pass the SSL errors being thrown.
     * @param pIgnoreSSLErrors Whether to ignore SSL errors.
     * @return this.
     */
    public FlexRESTClient setIgnoreSSLErrors(boolean pIgnoreSSLErrors)
    {
        mIgnoreSSLErrors = pIgnoreSSLErrors;
        return this;
    }

    /**
     * Set to false if you don't want to use gzip content encoding. If not supplied, it is by default enabled.
     * @param pRegisterGZip set to true if you want to use gzip content encoding (default)
     * @return this.
     */
    public FlexRESTClient setRegisterGZip(boolean pRegisterGZip)
    {
        mRegisterGZip = pRegisterGZip;
        return this;
    }

    /**
     * Pass in a map of zero or more query parameters.
     * @param pQueryParams Zero or more query parameters.
     * @return this.
     */
    public FlexRESTClient queryparameters(Map<String, Object> pQueryParams)
    {
        mQueryParameters = pQueryParams;
        return this;
    }

    /**
     * Pass in a string with multiple query parameters in the string. The following are the ways to do this.
     * <pre>
     * queryparameters("image=mypic")
     * queryparameters("image=mypic&amp;user=joe")
     * queryparameters("image=mypic&amp;amp;user=joe")
     * queryparameters("?image=mypic&amp;amp;user=joe")
     * queryparameters("image=mypic&amp;user=joe&amp;baz")
     * </pre>
     * @param pQueryParams The query parameters to add
     * @return this.
     */
    public FlexRESTClient queryparameters(String pQueryParams)
    {
        if (FlexCommonUtils.isNotEmpty(pQueryParams))
        {
            if (pQueryParams.startsWith("?"))
            {
                pQueryParams = pQueryParams.substring(1);
            }
            String[] pairs = pQueryParams.replaceAll("&amp;", "&").split("&");

            for (String pair : pairs)
            {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2)
                {
                    addQueryParameter(keyValue[0], keyValue[1]);
                }
                else
                {
                    addQueryParameter(keyValue[0], NO_EQUALS_QUERY_PARAM);
                }
            }
        }
        return this;
    }

    /**
     * Add a single query parameter.
     * @param pKey The parameter name.
     * @param pValue The parameter value.
     * @return this.
     */
    public FlexRESTClient addQueryParameter(String pKey, Object pValue)
    {
        String methodName = "addQueryParameter";
        LOG.logFinest(methodName, "Adding query parameter {0} with value {1}", pKey, pValue);
        mQueryParameters.put(pKey, pValue);
        return this;
    }

    /**
     * Use a particular media type in the call.
     * @param pMediaType The media type to use
     * @return this.
     */
    public FlexRESTClient mediatype(String pMediaType)
    {
        String methodName = "mediatype";
        LOG.logFinest(methodName, "Using media type {0}", pMediaType);
        mMediaType = pMediaType;
        return this;
    }

    /**
     * Use a particular media type in the call.
     * @param pMediaType The media type to use
     * @return this.
     */
    public FlexRESTClient mediatype(MediaType pMediaType)
    {
        String methodName = "mediatype";
        LOG.logFinest(methodName, "Using media type {0}", pMediaType);
        mMediaType = pMediaType.toString();
        return this;
    }

    /**
     * Alias for {@link #mediatype(String)}
     * @param pMediaType The media type to accept
     * @return this.
     */
    public FlexRESTClient accept(String pMediaType)
    {
        String methodName = "accept";
        LOG.logFinest(methodName, "Accept media type {0}", pMediaType);
        mMediaType = pMediaType;
        return this;
    }

    /**
     * Alias for {@link #mediatype(MediaType)}
     * @param pMediaType The media type to accept
     * @return this.
     */
    public FlexRESTClient accept(MediaType pMediaType)
    {
        String methodName = "accept";
        LOG.logFinest(methodName, "Accept media type {0}", pMediaType);
        mMediaType = pMediaType.toString();
        return this;
    }

    /**
     * Add HTTP Headers to the call being made by passing in a map of zero or more HTTP headers and their values. Null
     * values are valid.
     * @param pHeaders The headers to add.
     * @return this.
     */
    public FlexRESTClient headers(Map<String, Object> pHeaders)
    {
        mHeaders.clear();
        mHeaders.putAll(pHeaders);
        return this;
    }

    /**
     * Add one HTTP header to the call, and the value. Null values are valid.
     * @param pKey The header key.
     * @param pValue The heade value.
     * @return this.
     */
    public FlexRESTClient addHeader(String pKey, Object pValue)
    {
        mHeaders.put(pKey, pValue);
        return this;
    }

    /**
     * Set the connection timeout of this instance.
     * @param pConnectTimeout The connect timeout, in milliseconds.
     * @return this.
     * @see #setReadTimeout(int)
     */
    public FlexRESTClient setConnectTimeout(int pConnectTimeout)
    {
        String methodName = "setConnectTimeout";
        LOG.logFinest(methodName, "Using connect timeout {0}", pConnectTimeout);
        this.mConnectTimeout = pConnectTimeout;
        return this;
    }

    /**
     * Set the read timeout of this instance.
     * @param pReadTimeout The read timeout, in milliseconds.
     * @return this.
     * @see #setConnectTimeout(int)
     */
    public FlexRESTClient setReadTimeout(int pReadTimeout)
    {
        String methodName = "setReadTimeout";
        LOG.logFinest(methodName, "Using read timeout {0}", pReadTimeout);
        this.mReadTimeout = pReadTimeout;
        return this;
    }

    /**
     * Use OAuth token based security with this REST call. This will be sent as a bearer token in the HTTP
     * Authorization header.
     * @param pToken The OAuth token to use.
     * @return this.
     * @see #bearerToken(String)
     */
    public FlexRESTClient oauth(String pToken)
    {
        String methodName = "oauth";
        LOG.logFinestEntering(methodName, pToken != null ? "*****" : "null");
        if (FlexCommonUtils.isNotEmpty(pToken))
        {
            mAuth = OAuth2ClientSupport.feature(pToken);
            LOG.logFinestExiting(methodName);
            return this;
        }

        throw new FlexRuntimeException("Empty OAuth token supplied");
    }

    /**
     * Use OAuth token based security with this REST call. This will be sent as the 'bearer token' in the HTTP
     * Authentication header.
     * @param pToken The OAuth bearer token to use.
     * @return this.
     * @see #oauth(String)
     */
    public FlexRESTClient bearerToken(String pToken)
    {
        return oauth(pToken);
    }

    /**
     * Add a cookie to the REST call.
     * @param name Cookie name.
     * @param value Cookie value.
     * @return this.
     */
    public FlexRESTClient cookie(final String name, final String value)
    {
        mCookies.add(new Cookie(name, value));
        return this;
    }

    /**
     * Convenience always pre-emptive call to {@link #basicauth(String, String, boolean)}.
     * @param user The basic auth user name
     * @param password The basic auth password
     * @return this.
     */
    public FlexRESTClient basicauth(String user, String password)
    {
        return basicauth(user, password, true);
    }

    /**
     * Use a basic authentication (user name and password) for authenticating this REST call. If the HTTP status code
     * reported that authentication is needed when making the REST call, then the instance of this class will record
     * that the server uses basic authentication. If however, if during implementation you know that you need to always
     * use basic authentication for a particular URL and you know what the user credentials should be, you can call this
     * method to set the basic authentication so that a challenge using HTTP's WWW-Authenticate header does not happen.
     * @param user The basic auth user name
     * @param password The basic auth password
     * @param isPreEmptive true to send the authentication information even before challenged
     * @return this.
     */
    public FlexRESTClient basicauth(String user, String password, boolean isPreEmptive)
    {
        String methodName = "basicauth";
        LOG.logFinestEntering(methodName, user, password != null ? "*****" : "null", isPreEmptive);
        if (user != null || password != null)
        {
            HttpAuthenticationFeature auth;
            if (isPreEmptive)
            {
                //This makes a pre-emptive authentication being used (i.e. sends the authentication information
                //even before it is challenged.
                auth = HttpAuthenticationFeature.basicBuilder().credentials(user, password).build();
            }
            else
            {
                auth = HttpAuthenticationFeature.universal(user, password);
            }

            mAuth = auth;
        }
        LOG.logFinestExiting(methodName);
        return this;
    }

    /**
     * Once the REST call is complete, if the call failed because of an HTTP error code, setting this method as true
     * will case a {@link FlexRestException} to be thrown. If set to false, the no exception will be thrown and it is up
     * to the caller to look at response.
     * @see FlexRESTClientResponse#getResponse()
     * @param pValidateResponse Whether to validate the HTTP response.
     * @return this.
     */
    public FlexRESTClient setValidateResponse(boolean pValidateResponse)
    {
        mValidateResponse = pValidateResponse;
        return this;
    }

    /**
     * Method for validating response. Client code should have no need to call this method.
     * @param pResponse The REST client response
     * @throws FlexRestException If something is wrong from the response
     * @see FlexRestException
     * @see FlexRestException#getResponse()
     * @see FlexRestException#getHttpStatusCode()
     * @see FlexRestException#getHttpReason()
     */
    protected void validateResponse(FlexRESTClientResponse pResponse) throws FlexRestException
    {
        String methodName = "validateResponse";
        LOG.logFinestEntering(methodName);
        int responseCode = pResponse.getResponseCode();
        LOG.logInfo(methodName, "Http request returned {0} ", responseCode);

        if (responseCode < 400)
        {
            if (mOverrideCodes.contains(responseCode))
            {
                throw new FlexRestException(pResponse.getResponse().getStatusInfo(),
                        "Request failed due to overridden status code: " + responseCode);
            }
        }
        else
        {
            if (!mOverrideCodes.contains(responseCode))
            {
                // now just throw the exception
                String errorMessage = pResponse.getResponseString();
                LOG.logSevere(methodName, "Response code {0}, error message {1}", responseCode, errorMessage);
                if (responseCode == 401)
                {
                    throw new FlexRestException(pResponse.getResponse().getStatusInfo(), "Invalid credentials.");
                }
                else if (responseCode == 403)
                {
                    throw new FlexRestException(pResponse.getResponse().getStatusInfo(),
                            "Forbidden (403), check API Permissions.");
                }
                else if (responseCode == 404)
                {
                    throw new FlexRestException(pResponse.getResponse().getStatusInfo(), "Invalid URL.");
                }
                else
                {
                    throw new FlexRestException(pResponse.getResponse().getStatusInfo(),
                            String.format("Reason [%s], Error Message [%s]",
                            pResponse.getResponse().getStatusInfo().getReasonPhrase(), errorMessage));
                }
            }
            else
            {
                LOG.logInfo(methodName, "Received failure HTTP status code {0} but was overridden", responseCode);
            }
        }
        LOG.logFinestExiting(methodName);
    }

    /**
     * Centralized handling to process the exception.
     * @param pProcessingException
     * @throws ProcessingException
     */
    protected void handleProcessingException(ProcessingException pProcessingException)
    {
        // Look for an "Already connected" message anywhere in the cause chain
        String methodName = "handleProcessingException";
        Throwable cause = pProcessingException;
        do
        {
            String err = cause.getMessage();
            if (err != null && err.contains("Already connected"))
            {
                LOG.logWarning(methodName, "Encountered Already connected message, print " + "and throw error message as [Connection failure, "
                        + "make sure certificate is imported into java" + " keystore.]", pProcessingException);
                throw new ProcessingException("Connection failure, make sure certificate is " + "imported into java keystore.");
            }

            cause = cause.getCause();
        }
        while (cause != null);

        LOG.logWarning(methodName, "Encountered ProcessingException", pProcessingException);
        // Otherwise throw ProcessingException as normal
        throw pProcessingException;
    }

    /**
     * Create a multi-part entity from a list of form data.
     * @param formData The form data to post
     * @return The converted entity to be POSTed to a server
     */
    public static Entity createFormData(List<FormDataBodyPart> formData)
    {
        String methodName = "createFormData";
        LOG.logFinestEntering(methodName, formData);

        final FormDataMultiPart form = new FormDataMultiPart();
        for (FormDataBodyPart part : formData)
        {
            LOG.logFinest(methodName, "Creating form data for part: {0}", part.getName());
            if ((part instanceof FileDataBodyPart) || (part instanceof StreamDataBodyPart))
            {
                form.field(part.getName(), part.getEntity(), part.getMediaType());
                form.getBodyParts().get(form.getBodyParts().size() - 1).setContentDisposition(
                        FormDataContentDisposition.name(part.getName())
                        .fileName(part.getContentDisposition().getFileName())
                        .build());
            }
            else
            {
                form.field(part.getName(), part.getValue(), part.getMediaType());
            }
        }

        Entity<FormDataMultiPart> entity = Entity.entity(form, "multipart/form-data");
        LOG.logFinestExiting(methodName, entity);
        return entity;
    }

    /**
     * Creates an entity from a single form data body part.
     * @see #createFormData(List)
     * @param bodyPart The body part
     * @return The converted entity
     */
    public static Entity createFormData(FormDataBodyPart bodyPart)
    {
        List<FormDataBodyPart> list = new ArrayList<FormDataBodyPart>();
        list.add(bodyPart);
        return createFormData(list);
    }

    /**
     * Create a multi-part form data entity passing in a map of the form data, including one or files being uploaded
     * @param form The form data
     * @return The converted entity
     * @param inputStreamFileName The file name associated with any contents of the map that are of the type
     * {@link java.io.InputStream}
     */
    public static Entity createFormDataWithInputStream(Map<String, Object> form, String inputStreamFileName)
    {
        List<FormDataBodyPart> list = new ArrayList<FormDataBodyPart>();
        for (Entry<String, Object> entry : form.entrySet())
        {
            FormDataBodyPart part;
            // Object type File
            if (entry.getValue() instanceof File)
            {
                File file = (File) entry.getValue();
                part = new FileDataBodyPart(entry.getKey(), file, MediaType.valueOf(FlexFileUtils.probeContentType(file.getName())));
            }
            else if (entry.getValue() instanceof InputStream)
            {
                // Object type InputStream
                part = new StreamDataBodyPart(entry.getKey(), (InputStream) entry.getValue(), inputStreamFileName,
                        MediaType.valueOf(FlexFileUtils.probeContentType(inputStreamFileName)));
            }
            else
            {
                // Objects that are not files
                part = new FormDataBodyPart(entry.getKey(), entry.getValue().toString());
            }
            list.add(part);
        }

        return createFormData(list);
    }

    /**
     * Call {@link #createFormDataWithInputStream(Map, String)} using the default,
     * application/octet-stream inputStreamFileName
     * @param form
     * @return entity
     */
    public static Entity createFormData(Map<String, Object> form)
    {
        return createFormDataWithInputStream(form, MediaType.APPLICATION_OCTET_STREAM);
    }

    protected Boolean getExecuted()
    {
        return mExecuted;
    }

    protected Invocation.Builder getBuilder()
    {
        return mBuilder;
    }

    protected boolean isValidateResponse()
    {
        return mValidateResponse;
    }
}
