package jaltenix.ff.common.core.exceptions;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import javax.ws.rs.core.Response.StatusType;

/**
 * All FlexClient Rest excptions should inherit from this parent class
 *
 */
public class FlexRestException extends FlexCheckedException
{
  private static final long serialVersionUID = 3062453510074852118L;
  /**
   * Transient, so a deserialized copy of this exception returns null from getHttpResponse.
   */
  private final transient StatusType mHttpResponse;
  
  /**
   * Standard constructor with a response code
   * @param pCode
   * @param pMessage
   * @param pThrowable
   */
  public FlexRestException(StatusType pHttpResponse, String pCode, String pMessage, Throwable pThrowable)
  {
    // Only this constructor merges the status reason phrase into the message; the others pass the
    // message through unchanged.
    super(pCode, _message(pHttpResponse, pMessage), pThrowable);
    mHttpResponse = pHttpResponse;
  }
  
  /**
   * Constructor with the message and a throwable
   * @param pMessage
   * @param pThrowable
   */
  public FlexRestException(StatusType pHttpResponse, String pMessage, Throwable pThrowable)
  {
    super(pMessage, pThrowable);
    mHttpResponse = pHttpResponse;
  }

  /**
   * Constructor with a throwable
   * @param pThrowable
   */
  public FlexRestException(StatusType pHttpResponse, Throwable pThrowable)
  {
    super(pThrowable);
    mHttpResponse = pHttpResponse;
  }

  /**
   * Standard constructor with a response code
   * @param pCode
   * @param pMessage
   */
  public FlexRestException(StatusType pHttpResponse, String pCode, String pMessage)
  {
    super(pCode, pMessage);
    mHttpResponse = pHttpResponse;
  }

  /**
   * Constructor uses default code with the given message
   * @param pMessage
   */
  public FlexRestException(StatusType pHttpResponse, String pMessage)
  {
    super(pMessage);
    mHttpResponse = pHttpResponse;
  }

  /**
   * super constructor that decides on whether or not to log
   * @param pMessage
   * @param pLogOnInit
   */
  public FlexRestException(StatusType pHttpResponse, String pMessage, boolean pLogOnInit)
  {
    super(pMessage, pLogOnInit);
    mHttpResponse = pHttpResponse;
  }
  
  /**
   * Constructor with only the http response
   * @param pHttpResponseCode
   */
  public FlexRestException(StatusType pHttpResponseCode)
  {
    // Carries no message or cause of its own, only the status.
    mHttpResponse = pHttpResponseCode;
  }
  
  /**
   * Builds "reason - message", e.g. "Not Found" and "no such item" give "Not Found - no such
   * item". A message already inside the reason phrase is dropped, and a null status leaves only
   * the message.
   */
  private static String _message(StatusType pHttpResponse, String pMessage)
  {
    String message = "";
    if(pHttpResponse != null)
      message = pHttpResponse.getReasonPhrase();
    if(FlexCommonUtils.isNotEmpty(pMessage) && !message.contains(pMessage))
    {
      if(FlexCommonUtils.isNotEmpty(message))
        message += " - ";
      message += pMessage;
    }
    return message;
  }

  /**
   *  Return mHttpResponse.
   */
  public StatusType getHttpResponse()
  {
    return mHttpResponse;
  }
}
