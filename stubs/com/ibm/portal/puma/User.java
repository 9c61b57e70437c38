// Stand-in for the portal host API, which no registry serves: a user with its name and language getters.
package com.ibm.portal.puma;

import java.util.Locale;

public interface User extends com.ibm.portal.um.User
{
  String getName();

  String getFamilyName();

  String getFullName();

  String getNickName();

  Locale[] getPreferredLanguage();
}
