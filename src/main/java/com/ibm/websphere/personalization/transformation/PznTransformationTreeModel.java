/*
 * Wraps a RuntimeContentModel so its navigation tree is filtered by personalization rules.
 * Children go through the base class's rule-checked iterator, layout models are wrapped with a
 * reference to this instance, and the runtime locator is a dynamic proxy whose handler is a
 * PznTransformationLocator around the wrapped locator. Parent and root lookups pass straight
 * through unfiltered. Each instance owns the node and rule caches shared by every request that
 * uses it, and its invalidate methods clear its own cache before forwarding to the wrapped model.
 */
package com.ibm.websphere.personalization.transformation;

import com.ibm.portal.Identifiable;
import com.ibm.portal.InvalidationType;
import com.ibm.portal.ModelException;
import com.ibm.portal.ObjectID;
import com.ibm.portal.ObjectNotFoundException;
import com.ibm.portal.content.ContentPage;
import com.ibm.portal.content.runtime.RuntimeContentModel;
import com.ibm.portal.content.runtime.RuntimeLayoutModel;
import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.portal.runtime.RuntimeLocator;
import com.ibm.portal.runtime.RuntimeTreeModel;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Iterator;

public class PznTransformationTreeModel extends PznTransformationModel implements RuntimeContentModel
{
  private final static Logger log = LogFactory.getLog(PznTransformationTreeModel.class);
  /**
   * When true, hasChildren runs the rules on children until one is visible. The default false
   * trusts the unfiltered model, so a page whose children are all hidden can still report having
   * children.
   */
  private final static boolean VERIFY_HAS_CHILDREN = PersConfig.getString("rulesEngine.attributeBasedAdmin.verifyHasChildren", "false").equalsIgnoreCase("true");

  RuntimeContentModel model;
  RuntimeLocator locator;
  /**
   * Hashtable locks each single call; multi-step updates to the rule cache also lock on it in the
   * base class.
   */
  Hashtable nodeCache = new Hashtable();
  Hashtable ruleCache = new Hashtable();
  
  public Hashtable getNodeCache() { return nodeCache; }
  public Hashtable getRuleCache() { return ruleCache; }

  private String getNodeName(Identifiable p_node){ return p_node.getObjectID().getUniqueName();  }

  public RuntimeTreeModel getModel() { return model; }
  public PznTransformationTreeModel(RuntimeContentModel m)
  {
    model = m;
  }
  
  /**
   * A null layout model from the wrapped model is returned as null; any other is wrapped so its
   * content is filtered too.
   */
  public RuntimeLayoutModel getLayoutModel(RuntimeContext p_ctx, ContentPage p_page)
  {
    if (log.isEntryExitEnabled()) log.entering(PznTransformationTreeModel.class.getName(), "getLayoutModel");
    RuntimeLayoutModel result = model.getLayoutModel(p_ctx, p_page);
    if (result != null)
    {
      if (log.isDebugEnabled()) log.debug(PznTransformationTreeModel.class.getName(), "getLayoutModel", " no model returned");
      result = new PznTransformationLayoutModel(result, this);
    }
    if (log.isEntryExitEnabled()) log.exiting(PznTransformationTreeModel.class.getName(), "getLayoutModel", result);
    return result;
  }

  public Iterator getChildren(RuntimeContext ctx, Object parent) throws ModelException, ObjectNotFoundException
  {
   return getWrappedChildren(ctx, parent);
  }
  
  public boolean hasChildren(RuntimeContext ctx, Object parent) throws ModelException, ObjectNotFoundException
  {
    boolean result;
    // Calling hasNext forces rule evaluation until the first visible child is found.
    if (VERIFY_HAS_CHILDREN)
      result = getChildren(ctx, parent).hasNext();
    else
      result = model.hasChildren(ctx, parent);
    return result;
  }
  
  public Object getParent(RuntimeContext ctx, Object child) throws ModelException, ObjectNotFoundException
  {
    return model.getParent(ctx, child);
  }
  
  public Object getRoot(RuntimeContext ctx) throws ModelException, ObjectNotFoundException
  {
    return model.getRoot(ctx);
  }

  public void invalidate()
  {
    super.invalidate();
    model.invalidate();
  }

  /**
   * Drops only this object's cached verdict, leaving the other entries in place, then forwards the
   * invalidation.
   */
  public void invalidate(ObjectID p_locator, InvalidationType p_objectType)
  {
    super.invalidate(p_locator);
    model.invalidate(p_locator, p_objectType);
  }

  /**
   * Built once on first use. The proxy takes the interfaces declared by the wrapped locator's
   * class and that class's class loader, so callers can cast it to those interfaces while
   * PznTransformationLocator intercepts the calls.
   */
  public RuntimeLocator getRuntimeLocator()
  {
    if (locator == null)
    {
      Class modelClass = model.getRuntimeLocator().getClass();
      locator = (RuntimeLocator)
        Proxy.newProxyInstance(
          modelClass.getClassLoader(),
          modelClass.getInterfaces(),
          new PznTransformationLocator(this, model.getRuntimeLocator())
        );
    }
    return locator;
  }
}
