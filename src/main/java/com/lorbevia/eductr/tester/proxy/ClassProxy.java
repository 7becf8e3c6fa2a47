/*
 * Invocation handler that forwards calls on an interface proxy to the source object it wraps. The
 * public method is matched by name and by parameter types mapped through ProxyRepository,
 * arguments are unwrapped before the call and the result is wrapped back into a proxy, so each
 * side sees only its own types.
 */
package com.lorbevia.eductr.tester.proxy;

import com.lorbevia.eductr.tester.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ClassProxy implements InvocationHandler  {
	private Object instance;
	private ProxyRepository repo;

	public ClassProxy(ProxyRepository repo, Object instance) {
		this.repo = repo;
		this.instance = instance;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getSourceAs(Class<T> type) {
		if(type.isAssignableFrom(instance.getClass()))
			return (T)instance; 
		else
			throw new ClassCastException(Bundle.CLASS_MUST_IMPLEMENT.toLocal(instance.getClass().getCanonicalName(), type.getCanonicalName()));
	}
	
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		StringBuilder sb = new StringBuilder(instance.getClass().getSimpleName());
		sb.append(".").append(method.getName()).append("(");
		// unwrapTypes replaces entries in the array it is given; getParameterTypes hands out a
		// fresh array, so the Method itself is unchanged.
		Class<?>[] argTypes = repo.unwrapTypes(method.getParameterTypes());
		int no = 0;
		for(Class<?> type : argTypes)
			sb.append(no++ > 0 ? ", " : "").append(type.getSimpleName());
		sb.append(")");
		try {
			Method m = findMethod(instance.getClass(), method.getName(), argTypes,  sb.toString());
			// The source return type is mapped back to its proxy interface before the check, so a
			// source method returning a source class matches an interface method declared to
			// return the proxy type.
			if(!method.getReturnType().isAssignableFrom(repo.wrapType(m.getReturnType())))
				throw new NoSuchMethodException(Bundle.INVALID_RETURN_TYPE.toLocal(sb.toString(),
							method.getReturnType().getSimpleName() ));
			m.setAccessible(true);
			return repo.wrap(m.invoke(instance, repo.unwrap(args)));
		} catch (IllegalAccessException e) {
			throw new IllegalAccessException(Bundle.NON_PUBLIC_METHOD.toLocal(sb.toString()));
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			// Nested reflective wrappers are stripped so that the caller gets the exception thrown
			// by the source code.
			while(t instanceof InvocationTargetException)
				t = ((InvocationTargetException)t).getTargetException();
			throw t;
		}
	}
	
	/**
	 * getMethod finds public methods only, inherited ones from Object included; fullName is used
	 * only in the error message.
	 */
	static Method findMethod(Class<?> type, String name, Class<?>[]  parameterTypes, String fullName) throws NoSuchMethodException {
		try {
			return type.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodException(Bundle.METHOD_NOT_FOUND.toLocal(fullName));
		}
	}
}
