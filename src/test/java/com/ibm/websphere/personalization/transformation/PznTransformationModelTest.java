/*
 * Tests PznTransformationTreeModel and the PznTransformationLayoutModel it hands out over an
 * in-memory portal. Pages under root and portlet windows under a layout container carry
 * comma-separated rule UUIDs in their rules metadata, and the rules live in the workspace from
 * SysCmUtility. JUnit builds the field fixture again for each test method. Each test lists
 * children through nav, then changes rule results, metadata or session state. It then checks which
 * nodes show, what the node and rule caches hold, and when an invalidation makes a changed result
 * visible.
 */
package com.ibm.websphere.personalization.transformation;

import static org.junit.Assert.*;

import com.ibm.portal.ListModel;
import com.ibm.portal.content.Direction;
import com.ibm.portal.content.runtime.RuntimeLayoutModel;
import com.ibm.portal.inmemory.InMemoryModel;
import com.ibm.portal.inmemory.InMemoryNode;
import com.ibm.portal.inmemory.InMemoryRepository;
import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.PortletRequestObjectWrapper;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.utils.SysCmUtility;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.portlet.MockPortletRequest;

public class PznTransformationModelTest
{
  /**
   * Lets the test reach the static invalidate overload for the legacy Jetspeed request; like the
   * portlet request, it carries the shared HTTP request in its HTTP_REQUEST attribute.
   */
  static class LegacyRequest extends MockHttpServletRequest implements org.apache.jetspeed.portlet.PortletRequest {}

  InMemoryRepository repository = SysCmUtility.getInstance().getWorkspace(null);
  /**
   * Results the rules return when run: the tests treat "Show" and "true" as show, "hide" hides,
   * and the rule with no results hides its node too.
   */
  InMemoryRepository.Rule show = repository.addRule("/rules/show", new Object[] {"Show"});
  InMemoryRepository.Rule yes = repository.addRule("/rules/true", new Object[] {"true"});
  InMemoryRepository.Rule hide = repository.addRule("/rules/hide", new Object[] {"hide"});
  InMemoryRepository.Rule none = repository.addRule("/rules/none", new Object[0]);
  InMemoryNode root = new InMemoryNode("root", false);
  /**
   * home has no rules: it shows and gets no node cache entry. broken names a UUID that no rule
   * has, so it is hidden but also not cached.
   */
  InMemoryNode home = page("home", null);
  InMemoryNode news = page("news", show.getUUID() + "," + yes.getUUID());
  InMemoryNode admin = page("admin", hide.getUUID());
  /**
   * The space after the comma is deliberate: the rule cache test expects mixed under hide's UUID,
   * so the list has to be trimmed.
   */
  InMemoryNode mixed = page("mixed", show.getUUID() + ", " + hide.getUUID());
  InMemoryNode empty = page("empty", none.getUUID());
  InMemoryNode broken = page("broken", "no-such-rule");
  InMemoryNode container = new InMemoryNode("container", false);
  /**
   * Order p1, p2, p3 matters to the neighbour tests; p2 is hidden, and p1 starts with no rules, so
   * later metadata edits on it take effect without invalidation.
   */
  InMemoryNode p1 = portlet("p1", null);
  InMemoryNode p2 = portlet("p2", hide.getUUID());
  InMemoryNode p3 = portlet("p3", show.getUUID());
  InMemoryModel layout = new InMemoryModel(container);
  MockHttpSession session = new MockHttpSession();
  /**
   * Every request() shares one session, so flags set through one request reach children calls made
   * through ctx or any later request.
   */
  MockHttpServletRequest request = request();
  RuntimeContext ctx = InMemoryModel.context(request);
  PznTransformationTreeModel nav = new PznTransformationTreeModel(new InMemoryModel(root));

  /**
   * A null rules string still puts the key in the metadata map, with a null value.
   */
  InMemoryNode page(String name, String rules)
  {
    InMemoryNode page = root.add(new InMemoryNode(name, false));
    page.metaData.put(TransformationPortletRequest.RULES_METADATA, rules);
    return page;
  }

  InMemoryNode portlet(String name, String rules)
  {
    InMemoryNode portlet = container.add(new InMemoryNode(name, true));
    portlet.metaData.put(TransformationPortletRequest.RULES_METADATA, rules);
    return portlet;
  }

  MockHttpServletRequest request()
  {
    MockHttpServletRequest request = new MockHttpServletRequest();
    request.setSession(session);
    return request;
  }

  @Before
  public void setUp()
  {
    // Only home gets a layout, so getLayoutModel gives null for the other pages; its two wires
    // come from p1 and from the hidden p2.
    home.layout = layout;
    layout.addWire(home, p1);
    layout.addWire(home, p2);
  }

  /**
   * Each call adds one more child, hidden by the hide rule, under home; it returns home, a parent
   * whose only child is hidden.
   */
  InMemoryNode secretParent()
  {
    home.add(new InMemoryNode("secret", false)).metaData.put(TransformationPortletRequest.RULES_METADATA, hide.getUUID());
    return home;
  }

  static List list(Iterator i)
  {
    List list = new ArrayList();
    while (i.hasNext())
      list.add(i.next());
    return list;
  }

  List children(Object parent) throws Exception
  {
    return list(nav.getChildren(ctx, parent));
  }

  @Test
  public void navigationShowsNodesWhoseRulesAllSayShow() throws Exception
  {
    // Of six pages two show: news because both its rules say show, home because it has none;
    // admin, mixed and empty get a hide or empty result, broken an unknown rule.
    assertEquals(Arrays.asList(home, news), children(root));
    // Results are cached per node as Boolean; home (no rules) and broken (failed lookup) get no
    // entry.
    assertEquals(Boolean.FALSE, nav.getNodeCache().get(admin));
    assertEquals(Boolean.TRUE, nav.getNodeCache().get(news));
    assertFalse(nav.getNodeCache().containsKey(home));
    assertFalse(nav.getNodeCache().containsKey(broken));
    // The rule cache maps a rule UUID to the set of nodes using it.
    assertTrue(((java.util.Set) nav.getRuleCache().get(hide.getUUID())).contains(mixed));
    // With default settings hasChildren answers true even though home's only child is hidden.
    assertTrue(nav.hasChildren(ctx, secretParent()));
    assertFalse(nav.hasChildren(ctx, news));
    assertSame(root, nav.getParent(ctx, home));
    assertSame(root, nav.getRoot(ctx));
  }

  @Test
  public void cachedResultsHoldUntilInvalidated() throws Exception
  {
    children(root);
    // admin's cached FALSE still holds, so the new result has no effect yet.
    hide.results = new Object[] {"show"};
    assertEquals(Arrays.asList(home, news), children(root));
    // Only admin is evicted: mixed stays cached as hidden although both its rules now say show.
    nav.invalidate(admin);
    assertEquals(Arrays.asList(home, news, admin), children(root));
    nav.invalidate(mixed, null);
    assertEquals(Arrays.asList(home, news, admin, mixed), children(root));
    hide.results = new Object[] {"hide"};
    // Full invalidation empties the rule cache as well, so the restored hide result applies again.
    nav.invalidate();
    assertTrue(nav.getRuleCache().isEmpty());
    assertEquals(Arrays.asList(home, news), children(root));
  }

  @Test
  public void staticInvalidateClearsCacheOnNextCheckForEachRequestKind() throws Exception
  {
    MockPortletRequest portletRequest = new MockPortletRequest();
    portletRequest.setAttribute(PortletRequestObjectWrapper.HTTP_REQUEST, request);
    LegacyRequest legacyRequest = new LegacyRequest();
    legacyRequest.setAttribute(PortletRequestObjectWrapper.HTTP_REQUEST, request);
    Runnable[] invalidations = {
      () -> PznTransformationModel.invalidate(request),
      () -> PznTransformationModel.invalidate(portletRequest),
      () -> PznTransformationModel.invalidate((org.apache.jetspeed.portlet.PortletRequest) legacyRequest)};
    // Each pass caches admin and mixed as hidden, flips hide to show, then invalidates through one
    // request kind.
    for (int i = 0; i < invalidations.length; i++)
    {
      hide.results = new Object[] {"hide"};
      nav.invalidate();
      children(root);
      hide.results = new Object[] {"show"};
      invalidations[i].run();
      // The static call only flags the session; the next children call clears the cache and
      // removes the flag. 4 = six pages minus empty (no results) and broken (unknown rule).
      assertEquals("true", session.getAttribute(PznTransformationModel.CLEAR_NODE_CACHE));
      assertEquals(4, children(root).size());
      assertNull(session.getAttribute(PznTransformationModel.CLEAR_NODE_CACHE));
    }
  }

  @Test
  public void invalidatingARuleEvictsOnlyItsNodes() throws Exception
  {
    children(root);
    hide.results = new Object[] {"show"};
    // none now says show too, but only hide's nodes are evicted below, so empty stays cached as
    // hidden.
    none.results = new Object[] {"show"};
    // Both path forms are accepted without an exception; after the next children call the
    // cleared-rules list must be gone from the session.
    PznTransformationModel.invalidate(request, "rules/hide");
    PznTransformationModel.invalidate(request, "/rules/hide");
    assertEquals(Arrays.asList(home, news, admin, mixed), children(root));
    assertNull(session.getAttribute(PznTransformationModel.CLEARED_RULES_LIST));
    hide.results = new Object[] {"hide"};
    // A different request on the same session still reaches the children call made through ctx.
    PznTransformationModel.invalidate(request(), "/rules/hide");
    assertEquals(Arrays.asList(home, news), children(root));
    try
    {
      // The repository throws RepositoryException for an unknown path; the test expects a
      // PersonalizationException.
      PznTransformationModel.invalidate(request, "/rules/unknown");
      fail();
    }
    catch (PersonalizationException e) {}
  }

  @Test
  public void previewCookieShowsHiddenNodesAndPreviewCachesNothing() throws Exception
  {
    // Preview mode alone filters as usual but stores nothing in the node cache.
    request.setAttribute(PersonalizationContext.PREVIEW_MODE, Boolean.TRUE);
    assertEquals(Arrays.asList(home, news), children(root));
    assertTrue(nav.getNodeCache().isEmpty());
    MockHttpServletRequest preview = request();
    preview.setAttribute(PersonalizationContext.PREVIEW_MODE, Boolean.TRUE);
    // Preview mode plus the preview cookie carrying the show-hidden marker shows all six pages.
    preview.setCookies(new Cookie("ibmpzn.previewCookie", "x%3Dibmpzn.previewShowHidden"));
    assertEquals(6, list(nav.getChildren(InMemoryModel.context(preview), root)).size());
    MockHttpServletRequest cookieOnly = request();
    // The cookie without preview mode changes nothing: two pages.
    cookieOnly.setCookies(new Cookie("ibmpzn.previewCookie", "ibmpzn.previewShowHidden"));
    assertEquals(2, list(nav.getChildren(InMemoryModel.context(cookieOnly), root)).size());
  }

  @Test
  public void layoutFiltersChildrenAndSkipsHiddenNeighbours() throws Exception
  {
    PznTransformationLayoutModel model = (PznTransformationLayoutModel) nav.getLayoutModel(ctx, home);
    assertNull(nav.getLayoutModel(ctx, news));
    // p2 is dropped, and getNeighbour steps over it, so p1 and p3 become adjacent; p1 has no
    // previous neighbour.
    assertEquals(Arrays.asList(p1, p3), list(model.getChildren(ctx, container)));
    assertTrue(model.hasChildren(ctx, container));
    assertSame(p3, model.getNeighbour(ctx, p1, Direction.NEXT));
    assertSame(p1, model.getNeighbour(ctx, p3, Direction.PREVIOUS));
    assertNull(model.getNeighbour(ctx, p1, Direction.PREVIOUS));
    p3.metaData.put(TransformationPortletRequest.RULES_METADATA, hide.getUUID());
    // Both models share one node cache, so this also drops p3's cached result.
    nav.invalidate();
    assertFalse(model.hasNeighbour(ctx, p1, Direction.NEXT));
    // p1 had no rules and so no cache entry; with all three portlets hidden the container has no
    // visible child.
    p1.metaData.put(TransformationPortletRequest.RULES_METADATA, hide.getUUID());
    assertFalse(model.hasChildren(ctx, container));
    assertSame(nav.getNodeCache(), model.getNodeCache());
    model.invalidate(p1, null);
    assertFalse(nav.getNodeCache().containsKey(p1));
  }

  @Test
  public void layoutForwardsToWrappedModelOrFallsBack() throws Exception
  {
    final List calls = new ArrayList();
    // The proxy implements only RuntimeLayoutModel, so the wrapper cannot see the table, admin or
    // wire interfaces of the InMemoryModel behind it; each call is logged and forwarded.
    RuntimeLayoutModel plain = (RuntimeLayoutModel) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {RuntimeLayoutModel.class}, (proxy, method, args) -> {
        calls.add(method.getName());
        return method.invoke(layout, args);
      });
    PznTransformationLayoutModel wrapped = new PznTransformationLayoutModel(plain, nav);
    wrapped.render(ctx, container);
    assertTrue(wrapped.hasControlChild(ctx, container));
    assertFalse(wrapped.hasContainerChild(ctx, container));
    assertSame(container, wrapped.getObjectID());
    assertSame(container, wrapped.getParent(ctx, p1));
    assertSame(container, wrapped.getRoot(ctx));
    assertTrue(wrapped.isActive(ctx) && wrapped.isBookmarkable(ctx) && wrapped.isShareable(ctx));
    assertNotNull(wrapped.getCreated(ctx));
    assertNotNull(wrapped.getLastModified(ctx));
    assertNull(wrapped.getTheme(ctx));
    wrapped.invalidate();
    wrapped.invalidate(p1, null);
    // Each of these calls, both invalidate overloads included, reaches the wrapped model once, in
    // order.
    assertEquals(Arrays.asList("render", "hasControlChild", "hasContainerChild", "getObjectID", "getParent", "getRoot",
      "isActive", "isBookmarkable", "isShareable", "getCreated", "getLastModified", "getTheme", "invalidate", "invalidate"), calls);

    // Lacking the richer interfaces, the wrapper falls back to no neighbour, false admin flags,
    // the shared empty list model and no wire model.
    assertNull(wrapped.getNeighbour(ctx, p1, Direction.NEXT));
    assertFalse(wrapped.isDeletable(ctx, p1) || wrapped.getDeletableFlag(ctx, p1) || wrapped.isModifiable(ctx, p1)
      || wrapped.getModifiableFlag(ctx, p1) || wrapped.isAllPortletsAllowed(ctx) || wrapped.getAllPortletsAllowedFlag(ctx));
    assertSame(PznTransformationLayoutModel.EMPTY_LIST_MODEL, wrapped.getAllowedPortlets(ctx));
    assertSame(PznTransformationLayoutModel.EMPTY_LIST_MODEL, wrapped.getAllAllowedPortlets(ctx));
    assertNull(wrapped.getWireModel());
    assertNull(wrapped.getWireModel(ctx));

    PznTransformationLayoutModel full = new PznTransformationLayoutModel(layout, nav);
    assertTrue(full.isDeletable(ctx, p1) && full.getDeletableFlag(ctx, p1) && full.isModifiable(ctx, p1)
      && full.getModifiableFlag(ctx, p1) && full.isAllPortletsAllowed(ctx) && full.getAllPortletsAllowedFlag(ctx));
    // 3 = p1, p2, p3: only control nodes of the layout are listed, and hidden p2 is still counted,
    // as are both wires below.
    assertEquals(3, list(full.getAllowedPortlets(ctx).iterator()).size());
    assertEquals(3, list(full.getAllAllowedPortlets(ctx).iterator()).size());
    assertEquals(2, list(full.getWireModel().iterator()).size());
    assertEquals(2, list(full.getWireModel(ctx).iterator()).size());
  }

  @Test
  public void locatorHidesSingleResultsAndFiltersListsAndWires() throws Exception
  {
    // A single lookup of a hidden node gives null.
    assertNull(nav.getRuntimeLocator().findByID(ctx, admin));
    assertSame(home, nav.getRuntimeLocator().findByID(ctx, home));
    // Root and the two visible pages remain; the root model has no wires.
    assertEquals(Arrays.asList(root, home, news), list(nav.getRuntimeLocator().findAll(ctx).iterator()));
    ListModel all = nav.getLayoutModel(ctx, home).getRuntimeLocator().findAll(ctx);
    // wires.get(0) comes from p1 and stays; the wire from hidden p2 is dropped along with p2.
    assertEquals(Arrays.asList(container, p1, p3, layout.wires.get(0)), list(all.iterator()));
    // Filtering happens on each iteration: hiding p1 now removes p1 and its wire from the same
    // ListModel.
    p1.metaData.put(TransformationPortletRequest.RULES_METADATA, hide.getUUID());
    assertEquals(Arrays.asList(container, p3), list(all.iterator()));
  }
}
