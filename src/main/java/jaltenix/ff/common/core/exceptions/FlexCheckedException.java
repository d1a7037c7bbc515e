package jaltenix.ff.common.core.exceptions;

import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Checked exception of the library. It carries a code, or DEFAULT_CODE where none is given, and is
 * logged when it is created unless the constructor is told not to.
 */
public class FlexCheckedException extends Exception
{
  private static final long serialVersionUID = -3495172650941235876L;
  private static final FlexLogger LOG = FlexLogger.getLogger(FlexCheckedException.class.getName());
  public static final String DEFAULT_CODE = "FD_00000_GENERAL_ERROR";

  private final String mCode;

  public FlexCheckedException(String pCode, String pMessage, Throwable pThrowable)
  {
    super(pMessage, pThrowable);
    mCode = pCode;
    log();
  }

  public FlexCheckedException(String pMessage, Throwable pThrowable)
  {
    this(DEFAULT_CODE, pMessage, pThrowable);
  }

  public FlexCheckedException(Throwable pThrowable)
  {
    super(pThrowable);
    mCode = DEFAULT_CODE;
    log();
  }

  public FlexCheckedException(String pCode, String pMessage)
  {
    this(pCode, pMessage, null);
  }

  public FlexCheckedException(String pMessage)
  {
    this(DEFAULT_CODE, pMessage, null);
  }

  /**
   * @param pLogOnInit whether to log this exception now
   */
  public FlexCheckedException(String pMessage, boolean pLogOnInit)
  {
    super(pMessage);
    mCode = DEFAULT_CODE;
    if (pLogOnInit)
    {
      log();
    }
  }

  public FlexCheckedException()
  {
    mCode = DEFAULT_CODE;
    log();
  }

  private void log()
  {
    LOG.logFine("init", "{0}: {1}", mCode, getMessage(), this);
  }

  public String getCode()
  {
    return mCode;
  }
}
