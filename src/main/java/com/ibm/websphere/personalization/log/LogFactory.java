package com.ibm.websphere.personalization.log;

/**
 * Hands out the personalization loggers, one per class name, on java.util.logging.
 */
public class LogFactory
{
  public static Logger getLog(Class cls)
  {
    return new Logger(java.util.logging.Logger.getLogger(cls.getName()));
  }
}
