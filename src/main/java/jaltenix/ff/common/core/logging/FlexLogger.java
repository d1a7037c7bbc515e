/*
 * Wraps a java.util.logging Logger of the same name, so every message logged here reaches that
 * logger's handlers as a LogRecord that names the caller's class and method. The level methods
 * pass the message and parameters straight to log, while the Entering and Exiting methods first
 * build an "ENTRY" or "RETURN" message with one {n} placeholder per parameter and then call log.
 * The only state is the wrapped Logger and the class name, both fixed in the constructor.
 */
package jaltenix.ff.common.core.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Thin facade over java.util.logging. Every call names the method it is logged from, and the
 * message may hold {0}-style parameters. A Throwable among the parameters is logged as the thrown.
 */
public class FlexLogger
{
  private final Logger mLogger;
  private final String mClassName;

  private FlexLogger(String pClassName)
  {
    // Logger.getLogger hands back the existing logger for a name, so separate FlexLogger instances
    // made for one class share its level and handlers.
    mLogger = Logger.getLogger(pClassName);
    mClassName = pClassName;
  }

  public static FlexLogger getLogger(String pClassName)
  {
    // No cache is kept; a new wrapper per call is cheap because the level and handlers live in the
    // shared java.util.logging logger.
    return new FlexLogger(pClassName);
  }

  private void log(Level pLevel, String pMethodName, String pMessage, Object... pParams)
  {
    // Checking the level first skips building a record that would be dropped; the {n} parameters
    // are not formatted here but later by the handler's formatter.
    if (!mLogger.isLoggable(pLevel))
    {
      return;
    }
    LogRecord record = new LogRecord(pLevel, pMessage);
    record.setLoggerName(mLogger.getName());
    // Setting the source class and method stops the record from inferring them from the stack, so
    // it names the caller and not this wrapper.
    record.setSourceClassName(mClassName);
    record.setSourceMethodName(pMethodName);
    if (pParams != null)
    {
      record.setParameters(pParams);
      // Only the first Throwable becomes the record's thrown, and it also stays in the parameters,
      // so placeholder indexes still line up. For example, logWarning("m5", "e {0}", "p", failure)
      // gives parameters [p, failure] with failure as thrown.
      for (Object param : pParams)
      {
        if (param instanceof Throwable)
        {
          record.setThrown((Throwable) param);
          break;
        }
      }
    }
    mLogger.log(record);
  }

  /**
   * Builds "ENTRY {0} {1}" or "RETURN {0}" for the given number of parameters.
   */
  private void logTrace(Level pLevel, String pMethodName, String pPrefix, Object... pParams)
  {
    if (!mLogger.isLoggable(pLevel))
    {
      return;
    }
    StringBuilder message = new StringBuilder(pPrefix);
    // The null check covers an explicit null array. Two parameters give "ENTRY {0} {1}", and none
    // give plain "ENTRY".
    for (int i = 0; pParams != null && i < pParams.length; i++)
    {
      message.append(" {").append(i).append('}');
    }
    log(pLevel, pMethodName, message.toString(), pParams);
  }

  public void logFinest(String pMethodName, String pMessage, Object... pParams)
  {
    log(Level.FINEST, pMethodName, pMessage, pParams);
  }

  public void logFiner(String pMethodName, String pMessage, Object... pParams)
  {
    log(Level.FINER, pMethodName, pMessage, pParams);
  }

  public void logFine(String pMethodName, String pMessage, Object... pParams)
  {
    log(Level.FINE, pMethodName, pMessage, pParams);
  }

  public void logInfo(String pMethodName, String pMessage, Object... pParams)
  {
    log(Level.INFO, pMethodName, pMessage, pParams);
  }

  public void logWarning(String pMethodName, String pMessage, Object... pParams)
  {
    log(Level.WARNING, pMethodName, pMessage, pParams);
  }

  public void logSevere(String pMethodName, String pMessage, Object... pParams)
  {
    log(Level.SEVERE, pMethodName, pMessage, pParams);
  }

  public void logFinestEntering(String pMethodName, Object... pParams)
  {
    logTrace(Level.FINEST, pMethodName, "ENTRY", pParams);
  }

  public void logFinestExiting(String pMethodName, Object... pParams)
  {
    logTrace(Level.FINEST, pMethodName, "RETURN", pParams);
  }

  public void logFinerEntering(String pMethodName, Object... pParams)
  {
    logTrace(Level.FINER, pMethodName, "ENTRY", pParams);
  }

  public void logFinerExiting(String pMethodName, Object... pParams)
  {
    logTrace(Level.FINER, pMethodName, "RETURN", pParams);
  }

  public void logFineEntering(String pMethodName, Object... pParams)
  {
    logTrace(Level.FINE, pMethodName, "ENTRY", pParams);
  }

  public void logFineExiting(String pMethodName, Object... pParams)
  {
    logTrace(Level.FINE, pMethodName, "RETURN", pParams);
  }
}
