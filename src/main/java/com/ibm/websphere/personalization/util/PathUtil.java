package com.ibm.websphere.personalization.util;

/**
 * Paths of personalization objects in the content repository.
 */
public class PathUtil
{
  /**
   * A path relative to the repository root gets its leading slash; an absolute path is kept.
   */
  public static String getAbsPath(String path)
  {
    return path.startsWith("/") ? path : "/" + path;
  }
}
