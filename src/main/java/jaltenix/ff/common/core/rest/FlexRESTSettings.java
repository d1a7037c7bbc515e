package jaltenix.ff.common.core.rest;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Host-specific REST settings, read from the JVM system properties
 * flexrest.connectTimeout.&lt;host&gt; and flexrest.readTimeout.&lt;host&gt; (milliseconds).
 */
public class FlexRESTSettings
{
    private static final FlexRESTSettings sInstance = new FlexRESTSettings();

    private FlexRESTSettings()
    {
    }

    public static FlexRESTSettings singleton()
    {
        return sInstance;
    }

    /**
     * @return the connect timeout in milliseconds for the host of the URL, or null where none is set
     */
    public Integer getConnectTimeout(String pUrl)
    {
        return getHostSetting("flexrest.connectTimeout.", pUrl);
    }

    /**
     * @return the read timeout in milliseconds for the host of the URL, or null where none is set
     */
    public Integer getReadTimeout(String pUrl)
    {
        return getHostSetting("flexrest.readTimeout.", pUrl);
    }

    private Integer getHostSetting(String pPrefix, String pUrl)
    {
        try
        {
            return Integer.getInteger(pPrefix + new URL(pUrl).getHost());
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }
}
