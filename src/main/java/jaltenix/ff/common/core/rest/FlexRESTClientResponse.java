package jaltenix.ff.common.core.rest;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

/**
 * Contains the response object from making a rest call making it easier to pare it down and get what we want.
 */
@SuppressWarnings("Duplicates")
public class FlexRESTClientResponse
{
  private final static String CLZ_NAM = FlexRESTClientResponse.class.getName();
  private final static FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
  private final static Charset USASCII = StandardCharsets.US_ASCII;
  private final int mResponseCode;
  private final Response mResponse;
  private Object mResponseObject = null;
  private boolean mIsResponseConsumed = false;  // there is only one way to read the entity, if we do, save it for other possible uses

  /**
   * Configure client response with the response object
   *
   * @param pResponse - the initial response handler for parsing headers
   */
  public FlexRESTClientResponse(Response pResponse)
  {
    // Rejecting null here lets every getter use mResponse without a null check.
    if (pResponse == null)
    {
      throw new RuntimeException("Response was null. Unable to make a FlexClientResponse from null.");
    }
    mResponse = pResponse;
    mResponseCode = pResponse.getStatus();

    // if response is higher than the good range, its an error. Log the response object right now so its here in the log.
    if (mResponseCode >= 400)
    {
      String methodName = "init()";
      if (pResponse.hasEntity())
      {
        LOG.logSevere(methodName, "The REST call received error code {0}.\n{1}",
          new Object[]{mResponseCode, pResponse});
      }
      else
      {
        LOG.logSevere(methodName, "The REST call received error code {0}. No Entity was returned with the code.",
          new Object[]{mResponseCode});
      }
    }
  }

  /**
   * get the raw object from the builder
   *
   * @return
   */
  public Response getResponse()
  {
    return mResponse;
  }

  /**
   * return response code
   *
   * @return
   */
  public int getResponseCode()
  {
    return mResponseCode;
  }

  /**
   * Convert cookies from response to a string map and return it.
   *
   * @return cookie map
   */
  public Map<String, String> getCookies()
  {
    Map<String, String> cookies = new HashMap<>();
    for (Map.Entry<String, NewCookie> cookie : mResponse.getCookies().entrySet())
    {
      cookies.put(cookie.getKey(), cookie.getValue().getValue());
    }
    return cookies;
  }

  /**
   * Get allowed http options
   *
   * @return
   */
  public String getAllowedOptions()
  {
    return mResponse.getAllowedMethods().toString();
  }

  /**
   * Get location of object for PUT call after a POST call
   *
   * @return
   */
  public String getLocation()
  {
    if (mResponse.getLocation() == null)
    {
      return null;
    }
    return mResponse.getLocation().toASCIIString();
  }

  /**
   * Get response information from rest client based on http response code.
   *
   * @param classType - expecting the http response to be given as class type
   * @param <T>       - generic type of return value
   * @return define response object
   * @throws FlexCheckedException - thrown when response was desired but didn't receive response object
   */
  public <T> T getResponseObject(Class<T> classType) throws FlexCheckedException
  {
    // The entity can be read only once, and the first successful call fixes its type. Later calls
    // must ask for that type or a supertype, or they throw.
    T response;
    if (!mIsResponseConsumed)
    {
      response = getResponseObjectFromEntity(classType);
      mResponseObject = response;
      // Set only after a successful read, so a throw from the read leaves the response unconsumed.
      mIsResponseConsumed = true;
    }
    else if (classType.isInstance(mResponseObject))
    {
      response = (T) mResponseObject;
    }
    else
    {
      throw new FlexCheckedException("Tried to cast response to class type [" + classType + "] but response was not that type. Make sure you " +
        "are reading the correct type, and the type has not been read in as a different type first.");
    }
    return response;
  }

  /**
   * Get the response as a string.
   *
   * @return
   */
  public String getResponseString()
  {
    if (!mIsResponseConsumed)
    {
      mResponseObject = getResponseStringFromEntity();
      mIsResponseConsumed = true;
    }
    // The cast assumes that nothing was read yet or that a String was read first.
    return (String) mResponseObject;
  }

  /**
   * Parse the entity out of the response object
   *
   * @return T
   */
  private <T> T getResponseObjectFromEntity(Class<T> classType) throws FlexCheckedException
  {
    T data = null;
    // A missing entity is an error here, unlike getResponseString, which returns null.
    if (mResponse.hasEntity())
    {
      data = mResponse.readEntity(classType);
    }
    if (data == null)
    {
      throw new FlexCheckedException("FDREST_00010_NO_RESPONSE_DATA", "Didn't receive response data but expected " + classType.toString());
    }
    return data;
  }

  /**
   * parse the entity out of the response object, but don't throw an exception if it is null.
   *
   * @return string
   */
  private String getResponseStringFromEntity()
  {
    // Passes if either the media type or the raw Content-Type header starts with "application" or
    // "text". A body without a media type is read as text.
    if (mResponse.hasEntity())
    {
      // only allow data if its application specific or text
      if (mResponse.getMediaType() != null &&
        !mResponse.getMediaType().getType().startsWith("application") &&
        !mResponse.getMediaType().getType().startsWith("text") &&
        !mResponse.getHeaderString("Content-Type").startsWith("application") &&  // sometimes media types are missing and we only get headers
        !mResponse.getHeaderString("Content-Type").startsWith("text"))
      {
        return "Content with media type [" + mResponse.getMediaType().toString() + "] was received, and will not be displayed as it is likely binary.";
      }
      String responseString = mResponse.readEntity(String.class);
      if (FlexCommonUtils.isNotEmpty(responseString))
      {
        // text sometimes includes binary. If there is too much, then assume it is binary.
        String firstHundred = responseString.substring(0, Math.min(responseString.length(), 100));
        int bad = 0;
        for (char c : firstHundred.toCharArray())
        {
          if (c > 128 || (c < 0x20 && c != '\n' && c != '\r' && c != '\t'))
          {
            bad++;
          }
        }
        if (bad >= Math.max(firstHundred.length() / 10, 1))
        {
          return "Content with media type [" + mResponse.getMediaType() + "] was received, but it appears that the value is not human readable.";
        }
      }
      // US-ASCII encoding turns unmappable chars into '?'. The regex then strips control chars
      // except tab and 0x0A-0x10, so tab, LF and CR survive.
      return new String(USASCII.encode(responseString).array()).replaceAll("[\\x00-\\x08\\x11\\x12-\\x1F\\x7F]", "");
    }
    return null;
  }

  /**
   * Write the response content to the given file.
   *
   * @param pDestinationFile
   * @throws FlexCheckedException
   */
  public void writeFileContent(File pDestinationFile) throws FlexCheckedException
  {
    // Reads the entity as a stream, which consumes it for every other accessor.
    InputStream is = getResponseObject(InputStream.class);
    FlexFileUtils.ensureDirectory(pDestinationFile.getAbsoluteFile().getParentFile());
    FlexFileUtils.writeInputStreamToFile(pDestinationFile, is);
  }

  /**
   * Get a filename from the Content-Diposition if available. Otherwise return the given fallback file name.
   * <p>
   * Example value in the header of content disposition:
   * Content-Disposition: attachment; filename="test.pdf"
   *
   * @param pFallbackName
   * @return
   */
  public String getContentDispositionFileName(String pFallbackName)
  {
    String methodName = "getContentDispositionFileName";
    LOG.logFineEntering(methodName, pFallbackName);
    String filename = null;
    String contentdisp = mResponse.getHeaderString("Content-Disposition");
    LOG.logFinest(methodName, "Content-Disposition is {0}", contentdisp);
    if (FlexCommonUtils.isNotEmpty(contentdisp) && contentdisp.contains("filename="))
    {
      // Keeps everything after the first "filename=", so it expects that to be the last parameter.
      // For example, attachment; filename="test.pdf" gives test.pdf once the quotes are removed.
      filename = contentdisp.substring(contentdisp.indexOf("filename=") + "filename=".length());
      filename = filename.replace("\"", "");
    }
    // Also covers a bare filename= with an empty value.
    if (FlexCommonUtils.isEmpty(filename))
    {
      LOG.logWarning(methodName, "Could not find file name from content disposition. Using fallback filename {0}", pFallbackName);
      filename = pFallbackName;
    }

    LOG.logFineExiting(methodName, filename);
    return filename;
  }

  /**
   * Gets a MultivaluedMap<String, Object> of all headers returned by the server.
   *
   * @return
   */
  public MultivaluedMap<String, Object> getHeaders()
  {
    return mResponse.getHeaders();
  }

  /**
   * gets an object from the header with the given name.
   *
   * @param pHeaderName
   * @return
   */
  public Object getHeader(String pHeaderName)
  {
    return mResponse.getHeaderString(pHeaderName);
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "-" + mResponseCode;
  }
}
