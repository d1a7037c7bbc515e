package jaltenix.ff.common.core.exceptions;

import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Unchecked exception of the library.
 */
public class FlexRuntimeException extends RuntimeException
{
  private static final long serialVersionUID = 5387619250114468021L;
  private static final FlexLogger LOG = FlexLogger.getLogger(FlexRuntimeException.class.getName());

  public FlexRuntimeException(String pMessage)
  {
    super(pMessage);
  }

  public FlexRuntimeException(String pMessage, Throwable pThrowable)
  {
    super(pMessage, pThrowable);
  }

  /**
   * Logs the failure under the name of the method that throws it.
   */
  public FlexRuntimeException(String pMethodName, String pMessage, Throwable pThrowable)
  {
    super(pMessage, pThrowable);
    LOG.logSevere(pMethodName, pMessage, pThrowable);
  }
}
