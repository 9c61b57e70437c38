/*
 * Filters the nodes of a portal runtime model by personalization rules, so that iterators and list
 * models handed out by the subclass yield only the nodes, and the wires whose source page and
 * source window, that the rules let through. Each node's verdict comes from running its rules
 * through RuleTrigger in turn, stopping at the first that hides it. Verdicts are cached by
 * ObjectID in a node cache, and a rule cache maps each rule id to the node ids it decided, so
 * invalidating one rule drops just those entries. The static invalidate methods only record
 * requests in the session through the per-request TransformationPortletRequest, and
 * ruleSaysVisible acts on them at its next call.
 */
package com.ibm.websphere.personalization.transformation;

import com.ibm.portal.Identifiable;
import com.ibm.portal.IterableListModel;
import com.ibm.portal.ListModel;
import com.ibm.portal.MetaDataProvider;
import com.ibm.portal.ModelException;
import com.ibm.portal.ObjectID;
import com.ibm.portal.ObjectNotFoundException;
import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.portal.runtime.RuntimeLocator;
import com.ibm.portal.runtime.RuntimeLocatorProvider;
import com.ibm.portal.runtime.RuntimeTreeModel;
import com.ibm.portal.wire.Wire;
import com.ibm.websphere.personalization.LegacyPortletRequestObjectWrapper;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.PortletRequestObjectWrapper;
import com.ibm.websphere.personalization.PznHttpRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleTrigger;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.util.PathUtil;
import com.ibm.websphere.personalization.utils.SysCmUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletRequest;

public abstract class PznTransformationModel implements RuntimeLocatorProvider
{
  private final static Logger log = LogFactory.getLog(PznTransformationModel.class);

  /**
   * Lazy filtering iterator with a one-element look-ahead; it also serves as its own
   * IterableListModel, so it can be iterated only once.
   */
  class IteratorWrapper implements Iterator, IterableListModel
  {
    Iterator source;
    RuntimeContext ctx;
    TransformationPortletRequest request;
    PznTransformationModel model;
    /**
     * Per-iterator memo of visibility by ObjectID for wire endpoints, created only when a model is
     * given, so many wires from the same page run that page's rules once.
     */
    Hashtable portletResults = null;
    RuntimeLocator locator = null;
    
    IteratorWrapper(TransformationPortletRequest request, RuntimeContext ctx, Iterator source)
    {
      this(request, ctx, source, null);
    }
    
    IteratorWrapper(TransformationPortletRequest request, RuntimeContext ctx, Iterator source, PznTransformationModel model)
    {
      super();
      this.source = source;
      this.ctx = ctx;
      this.model = model;
      this.request = request;
      if (model != null)
      {
        portletResults = new Hashtable();
        locator = model.getModel().getRuntimeLocator();
      }
    }
    
    /**
     * Look-ahead slot filled by hasNext and emptied by next, so repeated hasNext calls do not skip
     * elements.
     */
    Object nextCandidate = null;
    public boolean hasNext()
    {
      findNextCandidate();
      return nextCandidate != null;
    }

    /**
     * When the source is exhausted this returns null instead of throwing NoSuchElementException.
     */
    public Object next()
    {
      findNextCandidate();
      Object next = nextCandidate;
      nextCandidate = null;
      return next;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }

    private void findNextCandidate()
    {
      // Pulls and checks source elements until one passes or the source runs out; rejected
      // elements are dropped silently.
      while (nextCandidate == null && source.hasNext())
      {
        Object candidate = source.next();
        nextCandidate = validate(candidate);
      }
    }
    
    /**
     * Nodes that provide metadata are checked through this model's isNodeVisible; wires are
     * checked only when a model was passed in and pass only if both their source page and source
     * window are visible; anything else passes unchanged.
     */
    private Object validate(Object raw)
    {
      Object result = raw;
      if (raw instanceof MetaDataProvider)
      {
        if (!isNodeVisible(request, result))
          result = null;
      }
      else if (raw instanceof Wire && model != null)
      {
        ObjectID p_id = ((Wire)raw).getSourcePageID();
        ObjectID w_id = ((Wire)raw).getSourcePortletWindowID();
        Boolean p_res = (Boolean)portletResults.get(p_id);
        if (p_res == null)
        {
          // Endpoints are resolved through the wrapped model's locator; isNodeVisible treats a
          // null node as visible.
          p_res = (model.isNodeVisible(request, locator.findByID(ctx, p_id)));
          portletResults.put(p_id, p_res);
        }
        Boolean pw_res = (Boolean)portletResults.get(w_id);
        if (pw_res == null)
        {
          pw_res = (model.isNodeVisible(request, locator.findByID(ctx, w_id)));
          portletResults.put(w_id, pw_res);
        }
        if (!p_res.booleanValue() || !pw_res.booleanValue())
          result = null;
      }
      return result;
    }

    public Iterator iterator() { return this; }
  }
  
  /**
   * The node cache maps ObjectID to a Boolean verdict and the rule cache maps a rule id to a
   * HashSet of the ObjectIDs whose verdict used it; both are shared by every request using the
   * same model instance.
   */
  abstract Hashtable getNodeCache();
  abstract Hashtable getRuleCache();
  
  /**
   * Each iterator() call builds a fresh IteratorWrapper, so the wire memo lives for one iteration
   * only.
   */
  class ListModelWrapper implements ListModel
  {
    RuntimeContext ctx;
    TransformationPortletRequest request;
    ListModel model;
    PznTransformationModel transModel;
    
    public ListModelWrapper(TransformationPortletRequest request, RuntimeContext ctx, ListModel model, PznTransformationModel transModel)
    {
      this.ctx = ctx;
      this.request = request;
      this.model = model;
      this.transModel = transModel;
    }
    
    public Iterator iterator() throws ModelException
    {
      return new IteratorWrapper(request, ctx, model.iterator(), transModel);
    }
    
  }  
  
  /**
   * Session keys: the first flags a full cache flush, the second holds the set of rule ids whose
   * cached verdicts must be dropped.
   */
  static final String CLEAR_NODE_CACHE = "pzn.transformation.clearCache";
  static final String CLEARED_RULES_LIST = "pzn.transformation.clearedRulesList";
  
  /**
   * TRUE only when the setting reads "show" in any case; with the default "hide", a rule that
   * returns nothing, or something other than show or true, hides the node.
   */
  static final Boolean VISIBILITY_DEFAULT = PersConfig.getString("rulesEngine.visibilityDefault", "hide").equalsIgnoreCase("show"); 
  /**
   * Caching stays on unless the setting is something other than "true".
   */
  static final Boolean CACHING_DEFAULT = PersConfig.getString("rulesEngine.attributeBasedAdmin.enableCaching", "true").equalsIgnoreCase("true");
  
  static HashSet EMPTY_SET = new HashSet();
  
  /**
   * Creates the TransformationPortletRequest at most once per servlet request by storing it as a
   * request attribute, so later calls within the same request share it; returns null when the
   * context does not hold an HttpServletRequest.
   */
  static TransformationPortletRequest getRequest(RuntimeContext p_ctx)
  {
    TransformationPortletRequest req = null;
    Object base_req = p_ctx.getValue("com.ibm.wps.engine.internal.request");
    if (base_req instanceof HttpServletRequest)
    {
      if (null == (req = (TransformationPortletRequest) ((HttpServletRequest)base_req).getAttribute("pzn/transform.request")))
      {
        req = new TransformationPortletRequest ((HttpServletRequest)base_req, p_ctx);
        ((HttpServletRequest)base_req).setAttribute("pzn/transform.request", req);
      }
    }
    return req;
  }
  
  /**
   * Lookup only, never creates: returns null when no model has yet run for this request or when
   * the personalization request object is not backed by a servlet request.
   */
  static TransformationPortletRequest getRequest(HttpServletRequest p_req)
  {
    PznRequestObjectInterface pznReqObj = PersonalizationContext.getRequestContext(p_req, p_req).getPznRequestObjectInterface();
    HttpServletRequest req = null;
    if (pznReqObj instanceof PznHttpRequestObjectInterface)
      req = ((PznHttpRequestObjectInterface)pznReqObj).getServletRequest();
    TransformationPortletRequest r = null;
    if (req != null && req instanceof HttpServletRequest)
    {
      if (null == (r = (TransformationPortletRequest) req.getAttribute("pzn/transform.request")))
        if (log.isDebugEnabled())
          log.debug("getRequest", "Could not locate transformation request");
    }
    else
    if (log.isDebugEnabled())
      log.debug("getRequest", "Could not locate base HttpServletRequest: " + req);
    
    return r;
  }
  
  /**
   * No model is passed to the wrapper, so wires are not filtered here, only nodes that provide
   * metadata.
   */
  Iterator getWrappedChildren(RuntimeContext ctx, Object parent) throws ObjectNotFoundException, ModelException
  {
    TransformationPortletRequest r = getRequest(ctx);
    return new IteratorWrapper(r, ctx, getModel().getChildren(ctx, parent));
  }
  
  public static void invalidate(PortletRequest p_req)
  {
    if (log.isDebugEnabled()) log.debug(PznTransformationModel.class.getName(), "invalidate", p_req);
    invalidate(LegacyPortletRequestObjectWrapper.getHttpServletRequest(p_req));
  }
  
  public static void invalidate(javax.portlet.PortletRequest p_req)
  {
    if (log.isDebugEnabled()) log.debug(PznTransformationModel.class.getName(), "invalidate", p_req);
    invalidate(PortletRequestObjectWrapper.getHttpServletRequest(p_req));
  }

  /**
   * Only sets a session flag; the caches are flushed when ruleSaysVisible next runs and sees it.
   * If no transformation request exists yet, the call only logs.
   */
  public static void invalidate(HttpServletRequest req)
  {
    if (log.isEntryExitEnabled()) log.entering(PznTransformationModel.class.getName(), "invalidate");
    TransformationPortletRequest r = getRequest(req);
    if (r != null)
    {
      r.setSessionAttribute(CLEAR_NODE_CACHE, "true");
    }
    else if (log.isDebugEnabled())
       log.debug("invalidate", "Could not locate current transformation");
    if (log.isEntryExitEnabled()) log.exiting(PznTransformationModel.class.getName(), "invalidate", r);
  }
  
  public static void invalidate(PortletRequest p_req, String rulePath) throws PersonalizationException
  {
    if (log.isDebugEnabled()) log.debug(PznTransformationModel.class.getName(), "invalidate", new Object[] {p_req, rulePath});
    invalidate(LegacyPortletRequestObjectWrapper.getHttpServletRequest(p_req), rulePath);
  }
  
  public static void invalidate(javax.portlet.PortletRequest p_req, String rulePath) throws PersonalizationException
  {
    if (log.isDebugEnabled()) log.debug(PznTransformationModel.class.getName(), "invalidate", new Object[] {p_req, rulePath});
    invalidate(PortletRequestObjectWrapper.getHttpServletRequest(p_req), rulePath);
  }

  /**
   * Resolves the rule path to the rule node's UUID in the JCR workspace and queues that id in the
   * session. A path that cannot be found raises PersonalizationException, but the queue set has
   * already been registered by then.
   */
  public static void invalidate(HttpServletRequest p_req, String rulePath) throws PersonalizationException
  {
    if (log.isEntryExitEnabled()) log.entering(PznTransformationModel.class.getName(), "invalidate", new Object[] {p_req, rulePath});
    
    TransformationPortletRequest req = getRequest(p_req);
    // Before any model has run for this request, the ids are queued in the session all the same.
    if (req == null)
      req = new TransformationPortletRequest(p_req, null);
    
	// use the set here to eliminate the posibility of duplicate entries
    HashSet clearSet = (HashSet)req.getSessionAttribute(CLEARED_RULES_LIST);
    if (clearSet == null)
    {
      clearSet = new HashSet();
      req.setSessionAttribute(CLEARED_RULES_LIST, clearSet);
    }
		
    RequestContext reqCtx = PersonalizationContext.getRequestContext(p_req);
    Workspace ws = SysCmUtility.getInstance().getWorkspace(reqCtx);
    
    String absPath;
    try
    {
      absPath = PathUtil.getAbsPath(rulePath);
      Node ruleNode = ws.getNodeByAbsPath(absPath);
      rulePath = ruleNode.getUUID();
    }
    catch (RepositoryException e)
    {
      throw new PersonalizationException("Unable to locate rule "+rulePath, e);
    }

    if (!clearSet.contains(rulePath))
      clearSet.add(rulePath);
    if (log.isEntryExitEnabled()) log.exiting(PznTransformationModel.class.getName(), "invalidate", rulePath);
  }
  
  /**
   * Drops one node's cached verdict; rule cache sets that still list the id only cause a harmless
   * removal later.
   */
  public void invalidate(ObjectID obj)
  {
    if (log.isEntryExitEnabled()) log.entering(PznTransformationModel.class.getName(), "invalidate");
    getNodeCache().remove(obj);
  }
  
  /**
   * Empties both caches for every request that shares this model.
   */
  public void invalidate()
  {
    if (log.isEntryExitEnabled()) log.entering(PznTransformationModel.class.getName(), "invalidate");
    getNodeCache().clear();
    getRuleCache().clear();
  }
  
  abstract RuntimeTreeModel getModel();

  /**
   * A null node counts as visible. In preview mode, a preview cookie whose decoded value contains
   * the show-hidden marker makes every node visible, and then ruleSaysVisible is not called at
   * all, so queued invalidations wait for a later check.
   */
  boolean isNodeVisible(TransformationPortletRequest r, Object node)
  {
    if (node == null)
      return true;
    String logMethod = "showableNode";
    boolean show = false;
    boolean hidden = false;
    String value = "";
    Cookie cookie = r.getCookie("ibmpzn.previewCookie");
    if (cookie != null && r.getRequestContext().isPreviewMode())
    {
      try
      {
        // If decoding fails, value stays "", so hidden stays false and the rules decide.
        value = URLDecoder.decode(cookie.getValue(), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        if (log.isDebugEnabled())
          log.debug(logMethod, "Error decoding preview portal cookie value.", e);
      }
      hidden = value.indexOf("ibmpzn.previewShowHidden") != -1;
    }
    if (hidden || ruleSaysVisible(r, node))
      show = true;
    return show;
  }
  
  /**
   * First applies any pending invalidations from the session, then answers from the node cache or
   * by running the node's rules. The node must implement Identifiable or the casts below throw
   * ClassCastException.
   */
  boolean ruleSaysVisible(TransformationPortletRequest r, Object node)
  {
    boolean result = false;
    final boolean isEntryExitEnabled = log.isEntryExitEnabled();
    final boolean isDebugEnabled = log.isDebugEnabled();
    if (isEntryExitEnabled) log.entering(PznTransformationModel.class.getName(), "ruleSaysVisible");
    Boolean value = null;
    HashSet rules = null;
    String rule = null;
    // A full flush also discards the queued rule ids, since every entry they could point to is
    // already gone.
    if (r.clearNodeCache())
    {
      invalidate();
      r.setSessionAttribute(CLEAR_NODE_CACHE, null);
      r.setSessionAttribute(CLEARED_RULES_LIST, null);
    }
    HashSet clearSet = r.getClearedRules();
    if (!clearSet.isEmpty())
    {
      HashSet nodes = new HashSet();

      // The session key is removed before the ids are processed, so each queued id is handled
      // once.
      r.setSessionAttribute(CLEARED_RULES_LIST, null);
      if (isDebugEnabled) log.debug("ruleSaysVisible", "Clearing " + clearSet.size() + " rules from cache of " + getNodeCache().size());
      Iterator i = clearSet.iterator();
		
      // The rule cache and its node sets are shared by every request of this model.
      synchronized (getRuleCache())
      {
        while (i.hasNext())
        {
          String ruleId = (String)i.next();
          HashSet ruleNodes = (HashSet)getRuleCache().get(ruleId);
          if (ruleNodes != null)
          {
            Iterator j = ruleNodes.iterator();
            while (j.hasNext())
              nodes.add(j.next());
            getRuleCache().remove(ruleId);
          }
        }
      }
      // Node ids are gathered under the rule-cache lock but removed from the node cache after it
      // is released; removing an id that is already absent does nothing.
      Iterator j = nodes.iterator();
      while (j.hasNext())
        getNodeCache().remove(j.next());
      if (isDebugEnabled) log.debug("ruleSaysVisible", "Cache size now " + getNodeCache().size());
    }
    value = (Boolean)getNodeCache().get(((Identifiable)node).getObjectID());
    if (value != null)
      if (isDebugEnabled) log.debug("ruleSaysVisible", "Cache hit for " + node.getClass() + " id " + ((Identifiable)node).getObjectID() + " value " + value);
    
    if (value == null)
    {
      // A node with no rules is visible and is not cached, so getRule is asked again on every
      // check.
      rules = r.getRule(node);
      if (rules.size() == 0)
      {
        if (isDebugEnabled) log.debug("ruleSaysVisible", "Cache miss no rule " + node.getClass() + " id " + ((Identifiable)node).getObjectID() + " not caching");
        value = Boolean.TRUE;
      }
    }

    if (value == null)
    {
      // Starting at TRUE lets the loop begin. Each rule resets value to VISIBILITY_DEFAULT and
      // sets TRUE only if its first result is "show" or "true". Example: rules A and B with the
      // default "hide", where A returns "show" and B returns "hide", give false, and any rules
      // after B are not run.
      value = Boolean.TRUE;
      Object[] res = null;
      Iterator i = rules.iterator();
      // Verdicts are never cached in preview mode or when caching is switched off in
      // configuration.
      boolean cacheit = CACHING_DEFAULT.booleanValue() && !(r.getRequestContext().isPreviewMode()); 
      try
      {
        while (i.hasNext() && value)
        {
          rule = (String)i.next();
          if (isDebugEnabled) log.debug("ruleSaysVisible", "Cache miss running rule " + rule + " " + node.getClass() + " id " + ((Identifiable)node).getObjectID());
          r.setCurrentPortlet(node);
          RuleTrigger ruleTrigger = new RuleTrigger();
          ruleTrigger.setRuleId(rule);
          ruleTrigger.setRequest(r);
          value = VISIBILITY_DEFAULT;
        
          res = ruleTrigger.getRuleResults();
          if ((res.length > 0) && ((res[0].toString().equalsIgnoreCase("show")) || (res[0].toString().equalsIgnoreCase("true"))))
          {
            value = Boolean.TRUE;
          }
          if (isDebugEnabled) log.debug("ruleSaysVisible", "Results " + (res.length > 0 ? res[0] : "no results returned") + " from rule " + rule);
        }
        // The node id is added under every rule of the node, including any the loop stopped before
        // running, so invalidating any one of them drops the verdict.
        if (cacheit)
        {
          if (isDebugEnabled) log.debug("ruleSaysVisible", "Caching result " + value);
          getNodeCache().put(((Identifiable)node).getObjectID(), value);
          i = rules.iterator();
          synchronized (getRuleCache())
          {
            while (i.hasNext())
            {
              String ruleId = (String)i.next();
              HashSet ruleNodes = (HashSet)getRuleCache().get(ruleId);
              if (ruleNodes == null)
              {
                ruleNodes = new HashSet();
                getRuleCache().put(ruleId, ruleNodes);
              }
              ruleNodes.add(((Identifiable)node).getObjectID());
            }
          }
        }
        else if (isDebugEnabled) 
          log.debug("ruleSaysVisible", "No results returned, not caching");
      }
      catch (Throwable e)
      {
        log.error(PznTransformationModel.class.getName(), "ruleSaysVisible", "Error running rule " + rule, e);
      }
    }
    if (isEntryExitEnabled) log.exiting(PznTransformationModel.class.getName(), "ruleSaysVisible", "node cache " + getNodeCache().size() + " nodes cached showing: " + value);
    // Unboxing is safe here because every path above leaves value non-null.
    result = value;
    return result;
  }
}
