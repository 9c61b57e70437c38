package com.ibm.websphere.personalization.resources.wps;

import com.ibm.portal.um.PumaHome;
import com.ibm.portal.um.PumaProfile;
import com.ibm.portal.um.exceptions.PumaMissingAccessRightsException;
import com.ibm.portal.um.exceptions.PumaSystemException;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.wps.command.ac.ExecuteUnrestrictedCommand;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * A User implementation.
 *
 * <p>
 * The get methods to retrieve properties are used to get the property
 *  values or null if no property value is found for the provided name.
 * The get methods are lazy and the value of the property is retrieved
 *  from PUMA only when accessed.
 * </p>
 * <p>
 * Properties added or removed via put and remove are cached until
 * the user is saved.
 * </p>
 *
 */
public class UserImpl implements User {
  
  private static final  Logger  log = LogFactory.getLog(UserManager.class);
  
  // Pending property changes, not yet saved
  private Hashtable  newAttributes     = new Hashtable();
  /**
   * A name is pending in at most one of these two collections, and put and remove keep it that
   * way. Hashtable rejects null keys and values, so put with a null name or value, and get or
   * remove with a null name, throw NullPointerException.
   */
  private Vector     removedAttributes = new Vector();

  private com.ibm.portal.um.User user;
  
   public UserImpl() {};
   
   /**
    * Initialize a user based on a PUMA user.
    *
    * @param user
    *           the PUMA user.
    */
   public UserImpl(com.ibm.portal.um.User user ) {
      this.user = user;
   }

   protected com.ibm.portal.um.User getUser() {
      return this.user;
   }

   /**
    * Collects group identifiers for one user. get runs it through ExecuteUnrestrictedCommand and
    * returns the String[] it produces.
    */
   private static final class ReadGroupsAction implements PrivilegedExceptionAction {
	   /** Creates an action reading the group identifiers of the given user. */
	   public ReadGroupsAction(final PumaHome home, final com.ibm.portal.um.User user) {
		   _user = user;
		   _home = home;
	   }     
	   /* (non-Javadoc)
	    * @see java.security.PrivilegedExceptionAction#run()
	    */
	   public Object run() throws Exception {
		   String methodName = "UserImpl.ReadGroupsAction.run";
		   List pumaGroups = _home.getLocator().findGroupsByPrincipal(_user, true);
		   String[] newGroups = new String[ pumaGroups.size() ];
		   Iterator members = pumaGroups.iterator();
		   int i=0;

		   // get the right PumaProfile
		   PumaProfile pumaProfile = _home.getProfile();

		   // walk all groups and add identifiers to list
		   while (members.hasNext()) {
			   com.ibm.portal.um.Group group = (com.ibm.portal.um.Group)members.next();
			   if (log.isDebugEnabled())
				   log.debug(methodName, "found group", group);
			   try {
				   // Groups of the com.ibm.portal.puma type supply their id directly. Any other
				   // group's identifier is looked up through the profile.
				   if (group instanceof com.ibm.portal.puma.Group) 
					   newGroups[i] = ((com.ibm.portal.puma.Group)group).getId();
				   else {
					   newGroups[i] = pumaProfile.getIdentifier(group);
				   }
				   i++;
			   }
			   catch (Exception e) {
				   // A failure for one group is logged and the loop moves on to the next group.
				   log.error (UserImpl.class.getName(), methodName, "Error getting identifier for group.  Possible permissions constraint.  Check that this user has user authority on groups to which the user belongs.", e);
			   }
		   }
		   // groups whose identifier could not be read are left out
		   if (i < newGroups.length) {
			   String[] readGroups = new String[i];
			   System.arraycopy(newGroups, 0, readGroups, 0, i);
			   newGroups = readGroups;
		   }
		   return newGroups;
	   }    
	   private final com.ibm.portal.um.User _user; 
	   private final PumaHome _home;
   }

   /**
    * Obtain the user property.
    *
    * @param name
    *           the name of the property to obtain
    * @return the named property
    * 
    */
   public Object get(String name) {
	   Object returnObject = null;
	   if (log.isEntryExitEnabled())
		   log.entering(UserImpl.class.getName(), "get", name);
	   // Lookup order is pending removal, then pending value, then PUMA. A removed name reads as
	   // null even though PUMA still holds it, until saved() clears the pending state.
	   if (removedAttributes.contains( name )) {
		   if (log.isDebugEnabled())
			   log.debug("get", "property already removed");
	   } else if (newAttributes.containsKey( name )) {
		   if (log.isDebugEnabled())
			   log.debug("get", "new property");
		   returnObject = newAttributes.get(name);
	   } else {
		   try { 
			   PumaHome pumaHome = UserManager.getPumaHome();
			   // "groups" and "ibmpzn_group" are aliases. Both return group identifiers rather
			   // than names.
			   if (name!=null && (name.equals( "groups") || name.equals( "ibmpzn_group"))) {
				   ExecuteUnrestrictedCommand getGroups = new ExecuteUnrestrictedCommand();
				   getGroups.setUser(user);
				   getGroups.setPrivilegedExceptionAction(new ReadGroupsAction(pumaHome,user));
				   getGroups.execute();
				   returnObject = getGroups.getResult();
				   // Lowercases in place whatever shape comes back, so "Admins" becomes "admins".
				   if (returnObject instanceof String)
					   returnObject = ((String)returnObject).toLowerCase();
				   else if (returnObject instanceof String[]) {
					   for (int i=0;  i < ((String[])returnObject).length; i++)
						   ((String[])returnObject)[i] = ((String[])returnObject)[i].toLowerCase();
				   }
				   else if (returnObject instanceof Object[]) {
					   // convert to lower case
					   for (int i=0;  i < ((Object[])returnObject).length; i++)
						   ((Object[])returnObject)[i] = ((Object[])returnObject)[i].toString().toLowerCase();
				   }
			   }
			   else {
				   // Other properties are fetched one at a time. A name missing from the returned
				   // map reads as null.
				   List attribs = new ArrayList(1);
				   attribs.add(name);
				   Map attribValues = pumaHome.getController().getAttributes(this.user, attribs);
				   returnObject = attribValues.get(name);
			   }
		   } catch( Exception e ) {
			   // Any failure is rethrown as an unchecked IllegalStateException with the cause
			   // attached.
			   IllegalStateException ex = new IllegalStateException();
			   ex.initCause( e );
			   throw ex;
		   }
	   }
	   if (log.isEntryExitEnabled())
		   log.exiting(UserImpl.class.getName(), "get", returnObject);
	   return returnObject;
   }



   /**
    * {@inheritDoc}
    *
    * This method is not thread safe.
    */
   public String getId() { 
	   String id = null;
	   try {
		   // The identifier is fetched from the profile on every call and never cached.
		   PumaHome pumaHome = UserManager.getPumaHome();
		   PumaProfile profile = pumaHome.getProfile();
		   id = profile.getIdentifier(user);
	   } catch( Exception e ) {
		   IllegalStateException ex =
			   new IllegalStateException("Exception getting id of user");
		   ex.initCause( e );
		   throw ex;
	   }
	   return id;
   }

   /**
    * Obtain the user property names.
    *
    * @return an enumeration of property names, or null if they cannot be read.
    *
    */
   public Enumeration keys()  { 

	   Enumeration keysEnum = null;
	   Vector allKeys;

	   try {
		   PumaHome pumaHome = UserManager.getPumaHome();
		   if (pumaHome == null)
			   return keysEnum;
		   PumaProfile profile = pumaHome.getProfile();

		   // Only attribute names defined in the profile, plus "ibmpzn_group", are listed. Pending
		   // puts and removes are not reflected, and "groups" is not listed even though get
		   // accepts it.
		   List userAttributes = profile.getDefinedUserAttributeNames();

		   allKeys = new Vector(userAttributes);
		   allKeys.add("ibmpzn_group");

		   keysEnum = allKeys.elements();

	   }  catch( PumaMissingAccessRightsException mar) {
		   log.error (UserImpl.class.getName(), "keys", "access denied" , mar);
	   }
	   catch( PumaSystemException  se) {
		   log.error (UserImpl.class.getName(), "keys", "exception finding keys from puma" , se);
	   }

	   return keysEnum;
   }
   
   /**
    * Records a property value to be persisted when the user is saved.
    *
    * @param name the name of the property.
    * @param obj the property value.
    *
    */
   public void put( String name , Object obj) {

      // Cancels a pending removal, so a following get returns this value instead of null.
      if (removedAttributes.contains( name ))
         removedAttributes.remove( name );

      newAttributes.put( name , obj);
   
   }

   /**
    * Marks a property as removed from the user.
    *
    * @param name
    *           the property to remove.
    */
   public void remove(String name)  {
   
      // Drops any pending value, so get returns null until the user is saved.
      if (newAttributes.containsKey( name ))
         newAttributes.remove( name );

      if (!removedAttributes.contains( name ))
         removedAttributes.add( name );

   }

   /**
    * @see com.ibm.websphere.personalization.resources.wps.User#getPreferredLanguage()
    * @deprecated
    */
   public Locale[] getPreferredLanguage() {
      Locale[] returnVal = null;
      // These deprecated getters work only when the wrapped user is a com.ibm.portal.puma.User.
      // For any other user they log an error and return null.
      if (user instanceof com.ibm.portal.puma.User) {
	      try {
	         com.ibm.portal.puma.User pumaUser = (com.ibm.portal.puma.User)user;
	         returnVal = pumaUser.getPreferredLanguage();
	      } catch( Exception e ) {
	         throw new RuntimeException( e );
	      }
      } else 
    	  log.error(UserImpl.class.getName(),"getPreferredLanguage", "calling deprecated method with a user that is not a com.ibm.portal.puma.User object", null);
      return returnVal;
   }

   /**
    * @see com.ibm.websphere.personalization.resources.wps.User#getPreferredLanguageCodes()
    * @deprecated
    */
   public String[] getPreferredLanguageCodes() {
      String[] returnVal = null;
      Locale[] locales = getPreferredLanguage();
      // A null locale array from getPreferredLanguage propagates as null.
      if (locales!=null) {
         returnVal = new String[ locales.length ];
         for( int i=0; i<locales.length; ++i ) {
            returnVal[i] = locales[i].getLanguage();
         }
      }
      return returnVal;
   }
   /**
    * @see com.ibm.websphere.personalization.resources.wps.User#getFamilyName()
    * @deprecated
    */
  
   public String getFamilyName() {
      String returnVal = null;
      if (user instanceof com.ibm.portal.puma.User) {
	      try {
	         com.ibm.portal.puma.User pumaUser = (com.ibm.portal.puma.User)user;
	         returnVal = pumaUser.getFamilyName();
	      } catch( Exception e ) {
	         throw new RuntimeException( e );
	      }
      } else
        	  log.error(UserImpl.class.getName(),"getFamilyName", "calling deprecated method with a user that is not a com.ibm.portal.puma.User object", null);
      return returnVal;
   }

   /**
    * @see com.ibm.websphere.personalization.resources.wps.User#getFullName()
    * @deprecated
    */
   public String getFullName() {
      String returnVal = null;
      if (user instanceof com.ibm.portal.puma.User) {
	      try {
	         com.ibm.portal.puma.User pumaUser = (com.ibm.portal.puma.User)user;
	         returnVal = pumaUser.getFullName();
	      } catch( Exception e ) {
	         throw new RuntimeException( e );
	      }
      } else
    	  log.error(UserImpl.class.getName(),"getFullName", "calling deprecated method with a user that is not a com.ibm.portal.puma.User object", null);
      return returnVal;
   }

   /**
    * @see com.ibm.websphere.personalization.resources.wps.User#getNickName()
    * @deprecated
    */
   public String getNickName() {
      String returnVal = null;
      if (user instanceof com.ibm.portal.puma.User) {
	      try {
	         com.ibm.portal.puma.User pumaUser = (com.ibm.portal.puma.User)user;
	         returnVal = pumaUser.getNickName();
	      } catch( Exception e ) {
	         throw new RuntimeException( e );
	      }
      } else
    	  log.error(UserImpl.class.getName(),"getNickName", "calling deprecated method with a user that is not a com.ibm.portal.puma.User object", null);
      return returnVal;
   }

   /**
    * @see com.ibm.websphere.personalization.resources.wps.User#getName()
    * @deprecated
    */
   public String getName() {
      String returnVal = null;
      if (user instanceof com.ibm.portal.puma.User) {
	      try {
	         com.ibm.portal.puma.User pumaUser = (com.ibm.portal.puma.User)user;
	         returnVal = pumaUser.getName();
	      } catch( Exception e ) {
	         throw new RuntimeException( e );
	      }
      } else 
    	  log.error(UserImpl.class.getName(),"getName", "calling deprecated method with a user that is not a com.ibm.portal.puma.User object", null);
      return returnVal;
   }

   /**
    * @see com.ibm.websphere.personalization.resources.wps.User#getGroups()
    * @deprecated
    */
   protected Group[] getGroups() {
      try {
         PumaHome pumaHome = UserManager.getPumaHome();
         // Same lookup as the group read in get, but not run through ExecuteUnrestrictedCommand.
         // Each group is wrapped in a GroupImpl.
         List pumaGroups = pumaHome.getLocator().findGroupsByPrincipal( user, true);
         Group[] newGroups = new Group[ pumaGroups.size() ];
         Iterator members = pumaGroups.iterator();
         int i=0;
         while (members.hasNext()) {
           com.ibm.portal.um.Group pumaGroup = (com.ibm.portal.um.Group)members.next();
           if (log.isDebugEnabled())
               log.debug( "get", "found group "+ pumaGroup );
           newGroups[i++] = new GroupImpl( pumaGroup );
         }
         return newGroups;
      } catch( Exception e ) {
         IllegalStateException ex = new IllegalStateException();
         ex.initCause( e );
         throw ex;
      }
   }

   // Map of added or changed properties to be persisted
   protected Map getNewProperties() {
      // Returns the live table, not a copy. saved() empties it, so read it before calling saved().
      return this.newAttributes;
   }

   // Vector of removed properties to be persisted
   protected List getRemovedProperties() {
      return this.removedAttributes;
   }
   
   // Clears the pending changes once the user has been saved
   protected void saved() {

      // Once both are cleared, get again reads every property from PUMA.
      removedAttributes.clear();
      newAttributes.clear();
 
   }




   private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
   "(C) Copyright IBM Corp. 2001, 2004 - " +
   "All Rights reserved. US Government Users Restricted Rights - " +
   "Use, duplication or disclosure restricted by " +
   "GSA ADP Schedule Contract with IBM Corp.";
}
