/*
 * Exposes portal users to personalization as resources looked up through the Puma user-management
 * service. Lookups go through a static, lazily cached portlet service home, then the Puma home,
 * then a locator chosen per request. findById tries the current user first, then the Puma locator,
 * then the legacy Puma API. Property search uses only the legacy API. sync writes pending
 * attribute changes through the Puma controller, while add, delete, stream and query operations
 * are refused or return nothing.
 */
package com.ibm.websphere.personalization.resources.wps;

import com.ibm.portal.WpsException;
import com.ibm.portal.portlet.service.PortletServiceHome;
import com.ibm.portal.portlet.service.PortletServiceUnavailableException;
import com.ibm.portal.um.PumaController;
import com.ibm.portal.um.PumaHome;
import com.ibm.portal.um.PumaLocator;
import com.ibm.portal.um.PumaProfile;
import com.ibm.portal.um.exceptions.PumaMissingAccessRightsException;
import com.ibm.portal.um.exceptions.PumaModelException;
import com.ibm.portal.um.exceptions.PumaSystemException;
import com.ibm.websphere.personalization.LegacyPortletRequestObjectWrapper;
import com.ibm.websphere.personalization.PznHttpRequestObjectInterface;
import com.ibm.websphere.personalization.PznPortletRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.AddResourceException;
import com.ibm.websphere.personalization.resources.CreateResourceFromStreamException;
import com.ibm.websphere.personalization.resources.DeleteResourceException;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.personalization.resources.InitException;
import com.ibm.websphere.personalization.resources.PreviewObjectCreator;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceDomain3;
import com.ibm.websphere.personalization.resources.ResourceManager3;
import com.ibm.websphere.personalization.resources.ResourceUpdateException;
import com.ibm.websphere.personalization.resources.WriteResourceToStreamException;
import com.ibm.websphere.query.base.Query;
import com.ibm.wps.services.puma.Puma;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

/**
 * Serves as the resource domain and the resource manager for users, and creates preview profiles.
 * The only per-instance state is the collection name, which findById uses to translate the current
 * username.
 */
public class UserManager implements ResourceDomain3, ResourceManager3, PreviewObjectCreator
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76, 5655-R17, and 5655-M44, " +
											"(C) Copyright Example Corp. 2001, 2007 - " +
											"All Rights reserved. US Government Users Restricted Rights - Use, " +
											"duplication or disclosure restricted by GSA ADP Schedule Contract " +
											"with Example Corp.";

	private static final Logger log = LogFactory.getLog(UserManager.class);

	/**
	 * Shared by every instance and filled on first use. A failed JNDI lookup leaves it null, so
	 * the next call tries the lookup again.
	 */
	private static PortletServiceHome serviceHome = null;
	private static PortletServiceHome getPortletServiceHome()
	{
		if(log.isEntryExitEnabled()) log.entering(UserManager.class.getName(), "getPortletServiceHome");
		// The lookup runs only while nothing is cached. Once a lookup succeeds, the same home is
		// returned from then on.
		if (serviceHome == null) {
			try {
				Context ctx = new InitialContext();
			    // Look up the portlet service home that provides the Puma Home
				serviceHome = (PortletServiceHome) ctx.lookup("portletservice/com.ibm.portal.um.portletservice.PumaHome");
			} catch (NamingException e) {
				// Handle failure of service lookup
				log.error(UserManager.class.getName(), "getPortletServiceHome", "error looking up PortletServiceHome", e);
			}
		}
		if(log.isEntryExitEnabled()) log.exiting(UserManager.class.getName(), "getPortletServiceHome", serviceHome);
		return serviceHome;
	}
	/**
	 * Returns null when the service home could not be found or the PumaHome service is
	 * unavailable. Failures are logged and never thrown, so callers must check for null.
	 */
	public static PumaHome getPumaHome()
	{
		if(log.isEntryExitEnabled()) log.entering(UserManager.class.getName(), "getPumaHome");
		PumaHome pumaHome = null;
		PortletServiceHome home = getPortletServiceHome();
		if (home != null) {
			try {
				// Look up the Puma Home to retrieve a Puma Service, which is used
				// later on to query users and groups
				pumaHome = (PumaHome) home.getPortletService(PumaHome.class);

			} catch (PortletServiceUnavailableException e) {
				// Handle failure of service lookup
				log.error(UserManager.class.getName(), "getPumaHome", "error getting PumaHome", e);
			}
		}
		if(log.isEntryExitEnabled()) log.exiting(UserManager.class.getName(), "getPumaHome", pumaHome);
		return pumaHome;
	}
	/**
	 * Returns null when there is no Puma home. The context must be non-null, because its request
	 * object is read before any check.
	 */
	private static PumaLocator getPumaLocator(RequestContext context)
	{
		if(log.isEntryExitEnabled()) log.entering(UserManager.class.getName(), "getPumaLocator", context);
		PumaLocator result = null;
		PumaHome pumaHome = getPumaHome();
		PznRequestObjectInterface requestInterface = context.getPznRequestObjectInterface();
		// Uses a locator tied to the servlet request when one exists, otherwise the locator
		// without a request. Without a Puma home there is no locator.
		if(pumaHome != null && requestInterface instanceof PznHttpRequestObjectInterface) {
			HttpServletRequest httpReq = ((PznHttpRequestObjectInterface)requestInterface).getServletRequest();
			result = pumaHome.getLocator(httpReq);
		} else if(pumaHome != null) {
			result = pumaHome.getLocator();
		}
		if(log.isEntryExitEnabled()) log.exiting(UserManager.class.getName(), "getPumaLocator", result);
		return result;
	}

	public UserManager()
	{
		super();
	}
	/**
	 * The map must be non-null. A missing or empty collection property keeps
	 * DEFAULT_COLLECTION_NAME.
	 */
	public UserManager(Map properties)
	{
		// look for configuration info here
		String collectionName = (String) properties.get("ibmpersonalization:dyn.collection");
		if (collectionName != null && ((collectionName.length() > 0))) { 
			setResourceCollectionName(collectionName);
			if(log.isDebugEnabled()) log.debug("UserManager", "set collection name from property map", collectionName);
		}
	}

	/** 
	 * UserManager namespace is read only.  Personalization can't be used to manage Portal Users.
	 */
	public void
	add( Resource   resource
		,RequestContext context)
		throws AddResourceException, DuplicateResourceException
	{
		throw new AddResourceException("Can not add or delete users from Personalization.  Use the Portal User Management programming interfaces.");
	}
	/** 
	 * UserManager namespace is read only.  Personalization can't be used to manage Portal Users.
	 */
	public void delete ( Resource   resource
		                ,RequestContext context)
		throws DeleteResourceException
	{
		throw new DeleteResourceException("Can not add or delete users from Personalization.  Use the Portal User Management programming interfaces.");
	}

	/**
	 * Accepts only UserImpl. Its removed properties are cleared before its new properties are
	 * written, and saved() runs only after both controller calls return. Every failure is rethrown
	 * as ResourceUpdateException with the original as its cause. This includes a wrong resource
	 * type, and a null Puma home, which surfaces as a NullPointerException.
	 */
	public void sync ( Resource resource, RequestContext context )
		throws ResourceUpdateException
	{
		try {
			if(resource instanceof UserImpl) {
				PumaController controller = getPumaHome().getController();
				// Locking the resource keeps another thread that also locks it from changing or
				// reading its pending property sets between the two controller calls and saved().
				synchronized(resource) {
					controller.removeAttributes(((UserImpl)resource).getUser(), ((UserImpl)resource).getRemovedProperties());
					controller.setAttributes(((UserImpl)resource).getUser(), ((UserImpl)resource).getNewProperties());
					((UserImpl)resource).saved();
				}
			} else {
				throw new IllegalArgumentException("Can only modify com.ibm.websphere.personalization.resources.wps.UserImpl");
			}
		} catch(Exception e) {
			// ResourceUpdateException is built without a message here, so the only detail is the
			// attached cause.
			ResourceUpdateException resU = new ResourceUpdateException();
			resU.initCause(e);
			throw resU;
		}
	}


	/** 
	* @return the current user according to the information
	* in the request context, or null if there is none.
	*/
	public User getCurrentResource( RequestContext context )
	{
		if(log.isEntryExitEnabled()) log.entering(UserManager.class.getName(), "getCurrentResource", context);
		User result = null;
		// A current user exists only for portlet requests. Servlet requests, and portal user
		// objects of any other type, give null.
		PznRequestObjectInterface ro = context.getPznRequestObjectInterface();
		if(ro instanceof PznPortletRequestObjectInterface) {
			Object obj = ((PznPortletRequestObjectInterface)ro).getPortalUserObject();
			if(obj instanceof com.ibm.portal.um.User) {
				// The newer portal user type gets UserImpl and the legacy Puma user type gets
				// LegacyUserImpl, so callers may receive either implementation.
				result = new UserImpl((com.ibm.portal.um.User)obj);
			} else if(obj instanceof com.ibm.wps.puma.User) {
				result = new LegacyUserImpl((com.ibm.wps.puma.User)obj);
			}
		}
		if(log.isEntryExitEnabled()) log.exiting(UserManager.class.getName(), "getCurrentResource", result);
		return result;
	}

	/**
	 * Example: if the translated username for this collection is "alice" and userId is "alice",
	 * the current user is returned. If that yields null, for instance outside a portlet request,
	 * the lookup continues through Puma. Returns null only when every step fails.
	 */
	public Resource findById( String userId, RequestContext context )
	{
		User user = null;

		// when the id matches the translated user name, use the current user
		String newUserId = context.getTranslatedUsername( getResourceCollectionName() );
		if( userId != null && userId.equals( newUserId ) ) {
			user = getCurrentResource( context );
		}

		if (user == null) {
			PumaLocator locator = getPumaLocator(context);
			try {
				if (locator != null) {
					com.ibm.portal.um.User umUser = locator.findUserByIdentifier(userId);
					user = new UserImpl(umUser);
				}
			} catch (PumaModelException e) {
				// Puma locator errors are logged only when debug logging is on, though at error
				// level. The method then falls through to the legacy lookup below.
				if(log.isDebugEnabled()) log.error(UserManager.class.getName(), "findById", "error finding user", e );
			} catch (PumaSystemException e) {
				if(log.isDebugEnabled()) log.error(UserManager.class.getName(), "findById", "error finding user", e );
			} catch (PumaMissingAccessRightsException e) {
				if(log.isDebugEnabled()) log.error(UserManager.class.getName(), "findById", "access denied", e );
			}
			// The legacy lookup runs whenever the locator produced no user, including when the
			// locator itself was null. Any exception is logged and the result stays null.
			if(user == null) {
				try {
					com.ibm.wps.puma.User ou = Puma.findUserById(userId);
					user = new LegacyUserImpl(ou);
				} catch(Exception e) {
					log.error(UserManager.class.getName(), "findById", "error finding user", e );
				}
			}
		}
		return user;
	}

	/**
	 * Searches only through the legacy Puma API. It returns null, not an empty enumeration, when
	 * the API returns no list or throws WpsException. An empty list gives an empty enumeration.
	 */
	public Enumeration findResourcesByProperty( String attrName, String attrValue, RequestContext context )
	{
		Enumeration result = null;
		try {
			List l = Puma.findUserByAttribute(attrName, attrValue);
			Vector userlist = null;
			Iterator i = null;
			if(l != null) {
				userlist = new Vector();
				i = l.iterator();
		
				while ( i.hasNext() ) {
					// Each element is cast to the legacy Puma user type, so the list is expected
					// to hold only those.
					userlist.add( new LegacyUserImpl((com.ibm.wps.puma.User)i.next()) );
				}
				result = userlist.elements();
			}
		} catch(WpsException we) {
			log.error(UserManager.class.getName(), "findResourcesByProperty", "error finding users", we);
		}
		return result;
	}

	/** 
	 * Queries are not supported; always returns an empty enumeration.
	 */
	public Enumeration findResourcesByQuery( Query query, RequestContext context )
	{
		return (new Vector()).elements();
	}

	public Resource createResourceFromStream (
		 InputStreamReader stream
		,RequestContext    context
		,String            contentType
		) throws CreateResourceFromStreamException
	{
		throw new CreateResourceFromStreamException("Operation not supported");
	}
	public void writeResourceToStream (
		 OutputStreamWriter stream
		,Resource res
		,RequestContext context
		,String contentType
		) throws WriteResourceToStreamException
	{
		throw new WriteResourceToStreamException("Operation not supported");
	}
	public java.util.Enumeration createResourcesFromStream(
		 java.io.InputStreamReader stream
		,RequestContext context
		,String content
		)
		throws com.ibm.websphere.personalization.resources.CreateResourceFromStreamException
	{
		throw new CreateResourceFromStreamException("Operation not supported");
	}
	public void writeResourcesToStream (
		 OutputStreamWriter stream
		,java.util.Enumeration res
		,RequestContext context
		,String contentType
		) throws WriteResourceToStreamException
	{
		throw new WriteResourceToStreamException("Operation not supported");
	}

	/**
	 * The empty array matches the four stream methods above, each of which throws.
	 */
	public String[] getSupportedStreamFormats()
	{
		String[] formats = new String[0];
		return formats;
	}

	public void init ( RequestContext context ) throws InitException
	{
		// does nothing
	}

	/**
	 * Initialized from a static constant declared further down. Static fields are set before any
	 * instance exists, so this sees the full path.
	 */
	private String resourceCollectionName = DEFAULT_COLLECTION_NAME;

	public String getResourceCollectionName ()
	{
		return resourceCollectionName;
	}

	public void setResourceCollectionName (String name)
	{
		resourceCollectionName = name;
	}


	protected static final String DEFAULT_COLLECTION_NAME = "/.personalization/collections/ibmpzn:wpsUser";

	/**
	 * A null context gives false rather than an exception.
	 */
	public boolean isLegacyPortletRequest(RequestContext context)
	{
		return (context != null) && (context.getPznRequestObjectInterface() instanceof LegacyPortletRequestObjectWrapper);
	}

	/*
	 * Constructs a "Preview Profile" for testing
	 * @param username the pzn unique identifier for the user
	 * @param context the PZN context
	 * @return a PreviewUserImpl that can be used to simulate this user
	 */
	public Resource createProfileObject(String username, RequestContext context)
	{
		// return a non-persistent user to use for manipulating user profiles.
		return new PreviewUserImpl(username);
	}
	
	/**
	 * Lists the user attribute names that the Puma profile defines for the current servlet
	 * request. Unlike getPumaHome, it does its own JNDI lookup on every call instead of using the
	 * cached home. It always returns an enumeration, which is empty when there is no servlet
	 * request, no service home, or any exception.
	 */
	public java.util.Enumeration getDefinedProperties (RequestContext context)
	{
		if(log.isEntryExitEnabled()) log.entering(UserManager.class.getName(), "getDefinedProperties", context);
		PznRequestObjectInterface ro = context.getPznRequestObjectInterface();
		HttpServletRequest hsr = null;

		Vector v = new Vector();

		if(ro instanceof PznHttpRequestObjectInterface) {
			hsr = ((PznHttpRequestObjectInterface) ro).getServletRequest();
		} else {
			// Only the class of the request object is logged. Without a servlet request the try
			// block below is skipped and the empty vector is returned.
			if(log.isDebugEnabled()) log.debug("UserManager", "Could not get request from context " + ro.getClass());
		}

		try {
			if(hsr != null) {
			  Context ctx = new javax.naming.InitialContext();
			  PortletServiceHome home = (PortletServiceHome)ctx.lookup("portletservice/com.ibm.portal.um.portletservice.PumaHome");
			  if(home != null) {
				  PumaHome puma_service = (PumaHome) home.getPortletService(PumaHome.class);
	
				  PumaProfile profile = puma_service.getProfile(hsr);
				  List properties = profile.getDefinedUserAttributeNames();
	
				  // Each attribute name is stored as its toString() form, so callers receive plain
				  // strings whatever type the profile returns.
				  for(int i=0;i<properties.size();i++)
					 v.add(properties.get(i).toString());
			  } else {
				  if(log.isDebugEnabled()) log.debug("UserManager", "Could not find portlet service home");
			  }
			}
			} catch(Exception e)
			{
				log.error("UserManager", "getDefinedProperties", "Error reading wmm properties", e);
			}
			if(log.isEntryExitEnabled()) log.exiting(UserManager.class.getName(), "getDefinedProperties");
			return v.elements();
		}
	}
