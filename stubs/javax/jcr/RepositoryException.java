// Stand-in for the portal host API, which no registry serves: a failure of the content repository.
package javax.jcr;

public class RepositoryException extends Exception
{
  public RepositoryException(String message)
  {
    super(message);
  }
}
