package jaltenix.ff.common.core.exceptions;

/**
 * Unchecked exception for a failure inside the library's own logic.
 */
public class FlexInternalException extends FlexRuntimeException
{
  private static final long serialVersionUID = -1268395718294761533L;

  public FlexInternalException(String pMessage)
  {
    super(pMessage);
  }

  public FlexInternalException(String pMessage, Throwable pThrowable)
  {
    super(pMessage, pThrowable);
  }
}
