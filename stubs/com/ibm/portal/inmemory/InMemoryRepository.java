// Stand-in for the personalization content repository: rules at paths, each with a UUID and the
// results that the host stored on it.
package com.ibm.portal.inmemory;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InMemoryRepository implements Workspace
{
  private Map byPath = new HashMap();
  private Map byUUID = new HashMap();

  public static class Rule implements Node
  {
    private String uuid = UUID.randomUUID().toString();
    /** What the rule returns when it runs. */
    public Object[] results;

    public String getUUID()
    {
      return uuid;
    }
  }

  public Rule addRule(String path, Object[] results)
  {
    Rule rule = new Rule();
    rule.results = results;
    byPath.put(path, rule);
    byUUID.put(rule.uuid, rule);
    return rule;
  }

  public Node getNodeByAbsPath(String path) throws RepositoryException
  {
    return find(byPath, path);
  }

  public Rule getRuleByUUID(String uuid) throws RepositoryException
  {
    return (Rule) find(byUUID, uuid);
  }

  private static Node find(Map nodes, String key) throws RepositoryException
  {
    Node node = (Node) nodes.get(key);
    if (node == null)
      throw new RepositoryException("not found: " + key);
    return node;
  }
}
