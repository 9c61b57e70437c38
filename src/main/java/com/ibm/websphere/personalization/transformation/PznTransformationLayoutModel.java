/*
 * Wraps a portal runtime layout model and forwards most calls to it, while child listing,
 * neighbour lookup and the runtime locator go through the visibility filtering of the inherited
 * transformation model. The constructor records which optional interfaces the wrapped model
 * implements. Each optional method casts to its interface only when the matching flag is set, and
 * otherwise returns false, an empty list model or null. The node and rule caches belong to the
 * parent tree model, so invalidating a single ID clears it from that shared cache before the
 * wrapped model is told. The locator is built lazily as a dynamic proxy whose handler filters each
 * result for the current request.
 */
package com.ibm.websphere.personalization.transformation;

import com.ibm.portal.DataException;
import com.ibm.portal.InvalidationType;
import com.ibm.portal.ListModel;
import com.ibm.portal.ModelException;
import com.ibm.portal.ObjectID;
import com.ibm.portal.ObjectNotFoundException;
import com.ibm.portal.admin.Theme;
import com.ibm.portal.content.Direction;
import com.ibm.portal.content.LayoutNode;
import com.ibm.portal.content.runtime.RuntimeAdminLayoutModel;
import com.ibm.portal.content.runtime.RuntimeLayoutModel;
import com.ibm.portal.content.runtime.RuntimeLayoutTableModel;
import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.portal.runtime.RuntimeLocator;
import com.ibm.portal.runtime.RuntimeTreeModel;
import com.ibm.portal.wire.WireModel;
import com.ibm.portal.wire.WireModelProvider;
import com.ibm.portal.wire.runtime.RuntimeWireModel;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.wps.model.wire.RuntimeWireModelProvider;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class PznTransformationLayoutModel extends PznTransformationModel implements RuntimeLayoutTableModel, RuntimeAdminLayoutModel, WireModelProvider {

	private static final Logger log = LogFactory.getLog(PznTransformationLayoutModel.class);

	RuntimeLayoutModel model;
	RuntimeLocator locator;

	/**
	 * Set once in the constructor and never changed. They guard every cast to an optional
	 * interface, so a wrapped model that lacks one yields a default value instead of a
	 * ClassCastException.
	 */
	boolean layoutTableModel;
	boolean adminLayoutModel;
	boolean wireModelProvider;
	boolean runtimeWireModelProvider;
	PznTransformationTreeModel parent;

	private static ArrayList emptyList = new ArrayList();

	/**
	 * Shared, stateless list model returned by the allowed-portlet methods when the wrapped model
	 * is not an admin layout model; its iterator is always empty.
	 */
	static ListModel EMPTY_LIST_MODEL = new ListModel() {
		public java.util.Iterator iterator() {
			return emptyList.iterator();
		}
	};

	public PznTransformationLayoutModel(RuntimeLayoutModel layoutModel, PznTransformationTreeModel parent) {
		this.model = layoutModel;
		this.parent = parent;

		layoutTableModel = layoutModel instanceof RuntimeLayoutTableModel;
		adminLayoutModel = layoutModel instanceof RuntimeAdminLayoutModel;
		wireModelProvider = layoutModel instanceof WireModelProvider;
		runtimeWireModelProvider = layoutModel instanceof RuntimeWireModelProvider;
	}

	public Hashtable getNodeCache() {
		return parent.getNodeCache();
	}

	public Hashtable getRuleCache() {
		return parent.getRuleCache();
	}

	public RuntimeTreeModel getModel() {
		return model;
	}

	public void render(RuntimeContext context, Object node) throws IOException {
		model.render(context, node);
	}

	public boolean hasContainerChild(RuntimeContext context, Object node) {
		return model.hasContainerChild(context, node);
	}

	public boolean hasControlChild(RuntimeContext context, Object node) {
		return model.hasControlChild(context, node);
	}

	public ObjectID getObjectID() {
		return model.getObjectID();
	}

	/**
	 * Children come from the inherited getWrappedChildren rather than straight from the wrapped
	 * model, so callers see the transformed view of the node.
	 */
	public Iterator getChildren(RuntimeContext context, Object node) throws ModelException, ObjectNotFoundException {
		return getWrappedChildren(context, node);
	}

	/**
	 * Derived from the same iterator that getChildren returns, so the answer matches what a caller
	 * could actually iterate.
	 */
	public boolean hasChildren(RuntimeContext context, Object node) throws ModelException, ObjectNotFoundException {
		return getChildren(context, node).hasNext();
	}

	public Object getParent(RuntimeContext context, Object node) throws ModelException, ObjectNotFoundException {
		return model.getParent(context, node);
	}
	public Object getRoot(RuntimeContext context) throws ModelException, ObjectNotFoundException {
		return model.getRoot(context);
	}

	public void invalidate() {
		super.invalidate();
		model.invalidate();
	}
	public void invalidate(ObjectID id, InvalidationType type) {
		// The node cache is the parent's, so this entry is dropped for every model sharing it
		// before the wrapped model handles the invalidation.
		getNodeCache().remove(id);
		model.invalidate(id, type);
	}

	/**
	 * This method allows us to intercept the locator, and wrap certain queries
	 * with our Transformation versions.
	 */
	public RuntimeLocator getRuntimeLocator() {
		// Built on first use and reused afterwards. The proxy implements the interfaces declared
		// by the real locator's class, so callers can cast it to those interfaces. Every call is
		// routed to a PznTransformationLocator, which calls the real locator and filters the
		// result.
		if (locator == null) {
			Class clz = model.getRuntimeLocator().getClass();
			locator = (RuntimeLocator)
			Proxy.newProxyInstance(
				clz.getClassLoader(),
				clz.getInterfaces(),
				new PznTransformationLocator(this, model.getRuntimeLocator())
			);
		}
		return locator;
	}

	public boolean isActive(RuntimeContext context) throws ModelException {
		return model.isActive(context);
	}
	public boolean isBookmarkable(RuntimeContext context) {
		return model.isBookmarkable(context);
	}
	public boolean isShareable(RuntimeContext context) {
		return model.isShareable(context);
	}

	public Date getCreated(RuntimeContext context) {
		return model.getCreated(context);
	}
	public Date getLastModified(RuntimeContext context) {
		return model.getLastModified(context);
	}

	public Theme getTheme(RuntimeContext context) {
		return model.getTheme(context);
	}

	/**
	 * This returns whether or not we have a node that is visible in the direction of the node
	 * specified.
	 */
	public boolean hasNeighbour(RuntimeContext request, LayoutNode current, Direction direction) {
		return getNeighbour(request, current, direction) != null;
	}

	/**
	 * Returns the nearest visible neighbour in the given direction, or null if there is none.
	 */
	public LayoutNode getNeighbour(RuntimeContext request, LayoutNode current, Direction direction) {
		// Only a layout table model can report neighbours, so any other wrapped model has none.
		if (!layoutTableModel) {
			return null;
		}
		RuntimeLayoutTableModel model = (RuntimeLayoutTableModel) getModel();
		LayoutNode result = null;
		if (model.hasNeighbour(request, current, direction)) {
			result = model.getNeighbour(request, current, direction);

			// Hidden nodes are stepped over in the same direction. With neighbours A and B hidden
			// and C visible, the loop goes A, B, C and returns C. If B has no further neighbour,
			// the result is null. The request is looked up again from the context on each step.
			while ((result != null) && !isNodeVisible(getRequest(request),result)) {
				if (!model.hasNeighbour(request, result, direction))
					result = null;
				else result = model.getNeighbour(request, result, direction);
			}
		}
		return result;
	}

	public boolean isDeletable(RuntimeContext request, Object node) {
		// Admin queries default to false, meaning not deletable, not modifiable and not allowed,
		// when the wrapped model is not an admin layout model.
		return adminLayoutModel ? ((RuntimeAdminLayoutModel) getModel()).isDeletable(request, node) : false;
	}

	public boolean getDeletableFlag(RuntimeContext request, Object node) {
		return adminLayoutModel ? ((RuntimeAdminLayoutModel) getModel()).getDeletableFlag(request, node) : false;
	}

	public boolean isModifiable(RuntimeContext request, Object node) {
		return adminLayoutModel ? ((RuntimeAdminLayoutModel) getModel()).isModifiable(request, node) : false;
	}

	public boolean getModifiableFlag(RuntimeContext request, Object node) {
		return adminLayoutModel ? ((RuntimeAdminLayoutModel) getModel()).getModifiableFlag(request, node) : false;
	}

	public boolean isAllPortletsAllowed(RuntimeContext request) {
		return adminLayoutModel ? ((RuntimeAdminLayoutModel) getModel()).isAllPortletsAllowed(request) : false;
	}

	public boolean getAllPortletsAllowedFlag(RuntimeContext request) {
		return adminLayoutModel ? ((RuntimeAdminLayoutModel) getModel()).getAllPortletsAllowedFlag(request) : false;
	}

	public ListModel getAllowedPortlets(RuntimeContext request) throws DataException {
		// Returns the shared empty list model rather than null, so callers can always iterate the
		// result.
		return adminLayoutModel ? ((RuntimeAdminLayoutModel) getModel()).getAllowedPortlets(request) : EMPTY_LIST_MODEL;
	}

	public ListModel getAllAllowedPortlets(RuntimeContext request) throws DataException {
		return adminLayoutModel ? ((RuntimeAdminLayoutModel) getModel()).getAllAllowedPortlets(request) : EMPTY_LIST_MODEL;
	}

	public WireModel getWireModel() {
    	// Null signals that the wrapped model offers no wire model; callers must check for it.
    	return wireModelProvider ? ((WireModelProvider) getModel()).getWireModel() : null;
	}

    public RuntimeWireModel getWireModel(RuntimeContext request) {
    	return runtimeWireModelProvider ? ((RuntimeWireModelProvider) getModel()).getWireModel(request) : null;
	}

}
