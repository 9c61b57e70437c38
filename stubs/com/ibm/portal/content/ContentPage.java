// Stand-in for the portal host API, which no registry serves: a page of the content tree.
package com.ibm.portal.content;

public interface ContentPage
{
}
