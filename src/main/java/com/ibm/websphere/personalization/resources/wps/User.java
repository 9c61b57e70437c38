/*
 * A portal user seen as a property map with get, put, remove and keys, plus fixed getters for its
 * id, names and preferred language codes.
 */
package com.ibm.websphere.personalization.resources.wps;

import com.ibm.websphere.personalization.resources.Resource;

import java.util.Enumeration;

/**
 * A portal user of the personalization user collection.
 */
public interface User extends Resource
{
  Object get(String name);

  void put(String name, Object value);

  void remove(String name);

  Enumeration keys();

  String getId();

  String getName();

  String getFamilyName();

  String getFullName();

  String getNickName();

  String[] getPreferredLanguageCodes();
}
