package com.ibm.websphere.personalization.resources.wps;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A user implementation that supports preview.
 *
 * All data is initialized to null and non-read only data can be set via setter
 * methods.
 *
 */
public class PreviewUserImpl implements User {

   private static final Logger log = LogFactory.getLog(PreviewUserImpl.class);

   /**
    * Initialize a user without a user id. The object may result in
    * NullPointerExceptions.
    */
   public PreviewUserImpl() {
      // The property map exists from construction, so get, put and keys work even when no id was
      // given.
      _propMap = new HashMap();
   }

   /**
    * Initialize a user with an id (user unique name).
    *
    * @param id the user id.
    *
    */
   public PreviewUserImpl(String id) {
      // Runs the no-argument constructor first, so every instance gets a property map.
      this();
      this.id = id;
   }



   public String getFamilyName() {
      return familyName;
   }

   public String getFullName() {
      return fullName;
   }

   public String getId() {
      return id;
   }

   public String getName() {
      return name;
   }

   public String getNickName() {
      return nickName;
   }

   public String[] getPreferredLanguageCodes() {
      // Returns the stored array itself, so changes the caller makes to it show through here.
      return preferredLanguageCodes;
   }


   /**
    * Utility method to set the user family name.
    *
    * @param familyName the family name to set.
    *
    */
   public void setFamilyName(String familyName) {
      this.familyName = familyName;
   }

   /**
    * Utility method to set the user full name.
    *
    * @param fullName the full name to set.
    */
   public void setFullName(String fullName) {
      this.fullName = fullName;
   }


   /**
    * Utility method to set the user name.
    *
    * @param name the user name to set.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Utility method to set the user nickname.
    *
    * @param nickName the nickname to set.
    */
   public void setNickName(String nickName) {
      this.nickName = nickName;

   }

   /**
    * Utility method to set the user preferred languages.
    *
    * @param preferredLanguageCodes the preferred languages (as strings) to set.
    */
   public void setPreferredLanguageCodes(String[] preferredLanguageCodes) {
      // Stored as given, with no copy and no check. Null is allowed and is returned as is.
      this.preferredLanguageCodes = preferredLanguageCodes;
   }


   // ********* Dynamic Property Methods ****************

   public Object get(String name) {
      // Dynamic properties live only in this map and are never persisted. "groups" has no special
      // meaning here, and HashMap accepts a null name.
      return _propMap.get( name );
   }

   public Enumeration keys() {
      // The enumeration reads the live key set, so changing properties while walking it may throw
      // ConcurrentModificationException.
      return Collections.enumeration( _propMap.keySet() );
   }

   public void put(String name,Object value) {
      _propMap.put( name, value );
   }

   public void remove(String name) {
      _propMap.remove( name );   
   }


   private String   id                          = null;
   private String   name                        = null;
   private String   familyName                  = null;
   private String   fullName                    = null;
   private String   nickName                    = null;

   private String[] preferredLanguageCodes      = null;
   private String[] _groupIds                   = null;
   private Group[]  _groups                     = null;
   private Map      _propMap                   = null;


   private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
      "(C) Copyright IBM Corp. 2001, 2004 - " +
      "All Rights reserved. US Government Users Restricted Rights - " +
      "Use, duplication or disclosure restricted by " +
      "GSA ADP Schedule Contract with IBM Corp.";

}
