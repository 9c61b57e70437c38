/*
 * Read side of a resource collection: each lookup takes the RequestContext of the request it
 * serves, and the collection name can be read and set. A lookup returns one Resource or an
 * Enumeration of them. The stream methods read and write resources in a given content type, and
 * getSupportedStreamFormats names the formats on offer.
 */
package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.query.base.Query;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

/**
 * Finds the resources of a collection.
 */
public interface ResourceDomain3
{
  Resource getCurrentResource(RequestContext context);

  Resource findById(String id, RequestContext context);

  Enumeration findResourcesByProperty(String name, String value, RequestContext context);

  Enumeration findResourcesByQuery(Query query, RequestContext context);

  Enumeration getDefinedProperties(RequestContext context);

  Resource createResourceFromStream(InputStreamReader stream, RequestContext context, String contentType)
    throws CreateResourceFromStreamException;

  Enumeration createResourcesFromStream(InputStreamReader stream, RequestContext context, String contentType)
    throws CreateResourceFromStreamException;

  void writeResourceToStream(OutputStreamWriter stream, Resource resource, RequestContext context, String contentType)
    throws WriteResourceToStreamException;

  void writeResourcesToStream(OutputStreamWriter stream, Enumeration resources, RequestContext context, String contentType)
    throws WriteResourceToStreamException;

  String[] getSupportedStreamFormats();

  /**
   * A failure to initialise is reported only through InitException, which carries no message.
   */
  void init(RequestContext context) throws InitException;

  String getResourceCollectionName();

  void setResourceCollectionName(String name);
}
