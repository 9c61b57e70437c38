// Stand-in for the portal host API, which no registry serves: a node of the content repository.
package javax.jcr;

public interface Node
{
  String getUUID() throws RepositoryException;
}
