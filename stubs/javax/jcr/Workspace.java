// Stand-in for the portal host API, which no registry serves: the content repository, whose served API lacks getNodeByAbsPath.
package javax.jcr;

public interface Workspace
{
  Node getNodeByAbsPath(String path) throws RepositoryException;
}
