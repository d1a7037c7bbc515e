package jaltenix.ff.common.core.exceptions;

/**
 * Unchecked exception for an argument that the method cannot take, naming the argument and its
 * value.
 */
public class FlexInvalidArgumentException extends FlexRuntimeException
{
  private static final long serialVersionUID = 7021856384910273645L;

  public FlexInvalidArgumentException(String pName, Object pValue)
  {
    super("Invalid argument " + pName + ": " + pValue);
  }
}
