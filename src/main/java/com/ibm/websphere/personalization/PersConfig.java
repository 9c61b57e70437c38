package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * Personalization settings, read once from PersConfig.properties on the class path. A system
 * property of the same name overrides the file.
 */
public class PersConfig
{
  private static final Logger log = LogFactory.getLog(PersConfig.class);

  private static Properties settings = new Properties();

  static
  {
    try
    {
      InputStream in = PersConfig.class.getResourceAsStream("/PersConfig.properties");
      if (in != null)
      {
        settings.load(in);
        in.close();
      }
    }
    catch (Exception e)
    {
      log.error(PersConfig.class.getName(), "<clinit>", "error reading PersConfig.properties", e);
    }
  }

  public static String getString(String key, String defaultValue)
  {
    return System.getProperty(key, settings.getProperty(key, defaultValue));
  }
}
