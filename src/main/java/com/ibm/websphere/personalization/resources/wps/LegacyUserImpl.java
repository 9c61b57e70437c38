/*
 * Adapts a legacy PUMA user to the User interface by handing each call to the wrapped
 * com.ibm.wps.puma.User in the user field. Checked failures come back unchecked. get, put and
 * getGroups throw IllegalStateException with the original as cause, and the name and language
 * getters throw RuntimeException. The keys "groups" and "ibmpzn_group" are answered from the
 * user's group list rather than from its property store.
 */
package com.ibm.websphere.personalization.resources.wps;

import com.ibm.portal.WpsException;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LegacyUserImpl implements User {
  /**
   * Leaves user null, so later calls fail with a NullPointerException or with that exception
   * wrapped as described above.
   */
  public LegacyUserImpl() {
  }

  public LegacyUserImpl(com.ibm.wps.puma.User user ) {
    this.user = user;
  }


  protected com.ibm.wps.puma.User getUser() {
    return this.user;
  }

  public Object get(String name) {
    Object returnObject = null;
    try {
      // Both key names return the group names in lower case, so groups "Admins" and "Sales" give
      // {"admins", "sales"}. A null name skips this branch and goes to user.get(null).
      if (name!=null && (name.equals( "groups") || name.equals( "ibmpzn_group"))) {
        List pumaGroups = user.getGroups();
        String[] newGroups = new String[ pumaGroups.size() ];
        Iterator members = pumaGroups.iterator();
        int i=0;
        while (members.hasNext()) {
          com.ibm.portal.puma.Group pumaGroup = (com.ibm.portal.puma.Group)members.next();
          newGroups[i++] = pumaGroup.getName().toLowerCase();
        }
        returnObject = newGroups;
      }
      else {
        returnObject = user.get( name );
      }
    } catch( Exception e ) {
        // Any failure here surfaces as an IllegalStateException whose cause is the original
        // exception. This includes a ClassCastException when a list element is not a Group.
        IllegalStateException ex = new IllegalStateException();
        ex.initCause( e );
        throw ex;
    }
    return returnObject;
  }

  public String getId() {
    return user.getId();
  }

  public Enumeration keys() {
    return user.keys();
  }
  public void put(String name, Object value ) {
    try {
      user.put( name, value);
    } catch( WpsException e ) {
        IllegalStateException ex = new IllegalStateException();
        ex.initCause( e );
        throw ex;
    }
  }

  public void remove(String name) {
    user.remove( name );
  }

  public Locale[] getPreferredLanguage() {
    Locale[] returnVal = null;
    try {
      returnVal = user.getPreferredLanguage();
    } catch( Exception e ) {
      throw new RuntimeException( e );
    }
    return returnVal;
  }

  /**
   * The codes come from getPreferredLanguage, and a null locale array gives null. For example,
   * locales en_US and de give {"en", "de"}.
   */
  public String[] getPreferredLanguageCodes() {
    String[] returnVal = null;
    Locale[] locales = getPreferredLanguage();
    if (locales!=null) {
      returnVal = new String[ locales.length ];
      for( int i=0; i<locales.length; ++i ) {
        returnVal[i] = locales[i].getLanguage();
      }
    }
    return returnVal;
  }


  public String getFamilyName() {
    String returnVal = null;
    try {
      returnVal = user.getFamilyName();
    } catch( Exception e ) {
      throw new RuntimeException( e );
    }
    return returnVal;
  }

  public String getFullName() {
    String returnVal = null;
    try {
      returnVal = user.getFullName();
    } catch( Exception e ) {
      throw new RuntimeException( e );
    }
    return returnVal;
  }

  public String getNickName() {
    String returnVal = null;
    try {
      returnVal = user.getNickName();
    } catch( Exception e ) {
      throw new RuntimeException( e );
    }
    return returnVal;
  }

  public String getName() {
    String returnVal = null;
    try {
      returnVal = user.getName();
    } catch( Exception e ) {
      throw new RuntimeException( e );
    }
    return returnVal;
  }

  /**
   * Unlike get("groups"), this wraps each group in a GroupImpl and does not lower-case names.
   */
  protected Group[] getGroups() {
     try {
        List pumaGroups = user.getGroups();
        Group[] newGroups = new Group[ pumaGroups.size() ];
        Iterator members = pumaGroups.iterator();
        int i=0;
        while (members.hasNext()) {
          com.ibm.portal.puma.Group pumaGroup = (com.ibm.portal.puma.Group)members.next();
          newGroups[i++] = new GroupImpl( pumaGroup );
        }
        return newGroups;
    } catch( Exception e ) {
        IllegalStateException ex = new IllegalStateException();
        ex.initCause( e );
        throw ex;
    }
  }

  
  private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
                                          "(C) Copyright IBM Corp. 2001, 2004 - " + 
                                          "All Rights reserved. US Government Users Restricted Rights - " +
                                          "Use, duplication or disclosure restricted by " +
                                          "GSA ADP Schedule Contract with IBM Corp.";
  /**
   * The wrapped user that every method delegates to. Only the one-argument constructor sets it.
   */
  private com.ibm.wps.puma.User  user;

}
