// Stand-in for the personalization rules engine: runs a rule by returning the results that the
// host stored on it in the in-memory repository. An unknown rule id throws.
package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.transformation.TransformationPortletRequest;
import com.ibm.websphere.personalization.utils.SysCmUtility;

import javax.jcr.RepositoryException;

public class RuleTrigger
{
  private String ruleId;
  private TransformationPortletRequest request;

  public void setRuleId(String ruleId)
  {
    this.ruleId = ruleId;
  }

  public void setRequest(TransformationPortletRequest request)
  {
    this.request = request;
  }

  public Object[] getRuleResults() throws RepositoryException
  {
    return SysCmUtility.getInstance().getWorkspace(request.getRequestContext()).getRuleByUUID(ruleId).results;
  }
}
