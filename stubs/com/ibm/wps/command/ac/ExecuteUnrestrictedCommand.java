// Stand-in for the portal host API, which no registry serves: the command that runs an action without access control.
package com.ibm.wps.command.ac;

import java.security.PrivilegedExceptionAction;

public class ExecuteUnrestrictedCommand
{
  private Object user;
  private PrivilegedExceptionAction action;
  private Object result;

  public void setUser(Object user)
  {
    this.user = user;
  }

  public void setPrivilegedExceptionAction(PrivilegedExceptionAction action)
  {
    this.action = action;
  }

  public void execute() throws Exception
  {
    result = action.run();
  }

  public Object getResult()
  {
    return result;
  }
}
