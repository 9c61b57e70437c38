// Stand-in for the personalization runtime's repository access: hands out the in-memory
// repository of this JVM.
package com.ibm.websphere.personalization.utils;

import com.ibm.portal.inmemory.InMemoryRepository;
import com.ibm.websphere.personalization.RequestContext;

public class SysCmUtility
{
  private static SysCmUtility instance = new SysCmUtility();

  private InMemoryRepository repository = new InMemoryRepository();

  public static SysCmUtility getInstance()
  {
    return instance;
  }

  public InMemoryRepository getWorkspace(RequestContext context)
  {
    return repository;
  }
}
