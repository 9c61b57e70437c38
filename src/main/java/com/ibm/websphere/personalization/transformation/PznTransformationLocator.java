/*
 * Serves as the invocation handler behind the layout model's locator proxy. It forwards each call
 * reflectively to the real locator and filters the result for the request taken from the call's
 * context. A single node that the model reports as not visible becomes null, while list results
 * are wrapped by the model's wrapper classes.
 */
package com.ibm.websphere.personalization.transformation;

import com.ibm.portal.IterableListModel;
import com.ibm.portal.ListModel;
import com.ibm.portal.MetaDataProvider;
import com.ibm.portal.runtime.RuntimeContext;
import com.ibm.portal.runtime.RuntimeLocator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PznTransformationLocator implements InvocationHandler {
		
	RuntimeLocator locator;
	PznTransformationModel model;
	
	/**
	 * Remembers the last context and its request, so the request is looked up again only when the
	 * first argument changes.
	 */
	RuntimeContext context = null;
	TransformationPortletRequest request = null;
	
	public PznTransformationLocator(PznTransformationModel model, RuntimeLocator locator) {
		this.locator = locator;
		this.model = model;	
	}
	
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		
		Object result;
		try {
			result = method.invoke(locator, args);
		} catch (InvocationTargetException e) {
			// the locator's own exception, not the reflection wrapper
			throw e.getTargetException();
		}
		if (result != null) {
			// When there are arguments, the first one is taken to be the RuntimeContext for this
			// call.
			if (args != null && !args[0].equals(context)) {
				context = (RuntimeContext) args[0];
				request = PznTransformationModel.getRequest(context);
			}
			// The IterableListModel test comes before the ListModel test, so an iterable result
			// gets the iterator wrapper.
			if (result instanceof MetaDataProvider) {
				if (!model.isNodeVisible(request, result))
					result = null;
			} 
			else if (result instanceof IterableListModel) 
				result = model.new IteratorWrapper(request, context, ((IterableListModel)result).iterator(), model);
			else if (result instanceof ListModel)
				result = model.new ListModelWrapper(request, context, (ListModel) result, model);			
		}
		return result;
	}
		
}
