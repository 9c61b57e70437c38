/*
 * Wraps one java.util.logging logger per class and maps the entry, exit, debug and error calls
 * onto its levels.
 */
package com.ibm.websphere.personalization.log;

import java.util.logging.Level;

/**
 * Personalization logger over java.util.logging: entry and exit trace at FINER, debug at FINE,
 * errors at SEVERE.
 */
public class Logger
{
  private java.util.logging.Logger logger;

  /**
   * Package-private, so code outside this package gets its loggers from LogFactory.getLog.
   */
  Logger(java.util.logging.Logger logger)
  {
    this.logger = logger;
  }

  public boolean isEntryExitEnabled()
  {
    return logger.isLoggable(Level.FINER);
  }

  public boolean isDebugEnabled()
  {
    return logger.isLoggable(Level.FINE);
  }

  public void entering(String cls, String method)
  {
    logger.entering(cls, method);
  }

  public void entering(String cls, String method, Object arg)
  {
    logger.entering(cls, method, arg);
  }

  public void exiting(String cls, String method)
  {
    logger.exiting(cls, method);
  }

  public void exiting(String cls, String method, Object result)
  {
    logger.exiting(cls, method, result);
  }

  public void debug(String method, String msg)
  {
    logger.logp(Level.FINE, logger.getName(), method, msg);
  }

  public void debug(String method, String msg, Object arg)
  {
    // Appends a {0} placeholder so the argument is formatted into the message: debug("find", "id",
    // "bob") logs "id bob" at FINE.
    logger.logp(Level.FINE, logger.getName(), method, msg + " {0}", arg);
  }

  public void error(String cls, String method, String msg, Throwable t)
  {
    // Unlike debug, which gives the logger's name as the source class, error takes the source
    // class from the caller.
    logger.logp(Level.SEVERE, cls, method, msg, t);
  }
}
