// Stand-in for the portal host: a user of the in-memory user store. Its names and languages are
// the attributes uid, sn, cn, nickName and preferredLanguage (language tags, comma separated).
package com.ibm.portal.inmemory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InMemoryUser implements com.ibm.portal.puma.User
{
  public final String id;
  public final Map attributes = new HashMap();
  public final List groups = new ArrayList();

  public InMemoryUser(String id)
  {
    this.id = id;
  }

  public String getName()
  {
    return (String) attributes.get("uid");
  }

  public String getFamilyName()
  {
    return (String) attributes.get("sn");
  }

  public String getFullName()
  {
    return (String) attributes.get("cn");
  }

  public String getNickName()
  {
    return (String) attributes.get("nickName");
  }

  public Locale[] getPreferredLanguage()
  {
    if (!attributes.containsKey("preferredLanguage"))
      return null;
    String[] tags = ((String) attributes.get("preferredLanguage")).split(",");
    Locale[] locales = new Locale[tags.length];
    for (int i = 0; i < tags.length; i++)
      locales[i] = Locale.forLanguageTag(tags[i].trim());
    return locales;
  }

  public String toString()
  {
    return id;
  }
}
