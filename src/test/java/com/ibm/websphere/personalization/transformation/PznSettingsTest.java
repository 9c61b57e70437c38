/*
 * Checks the model under two changed settings, reusing the inherited fixture: one caches no node
 * result and checks children's rules in hasChildren, the other shows every page.
 */
package com.ibm.websphere.personalization.transformation;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * Runs in the surefire executions that change the settings, one method each.
 */
public class PznSettingsTest extends PznTransformationModelTest
{
  @Test
  public void uncachedAndVerifiedChildren() throws Exception
  {
    assertEquals(Arrays.asList(home, news), children(root));
    assertTrue(nav.getNodeCache().isEmpty());
    // Unlike the base test, where hasChildren is true here, home's only child is hidden and the
    // answer is false.
    assertFalse(nav.hasChildren(ctx, secretParent()));
  }

  @Test
  public void showByDefault() throws Exception
  {
    assertEquals(Arrays.asList(home, news, admin, mixed, empty, broken), children(root));
    assertEquals(Boolean.TRUE, nav.getNodeCache().get(admin));
    assertFalse(nav.getNodeCache().containsKey(broken));
  }
}
