/*
 * Serves a proxy whose interface stands for a source class's constructors and static methods.
 * invoke sends a call named after the constructor name (create by default) to a matching declared
 * constructor, and any other call to a declared static method with the same name and mapped
 * parameter types. Arguments are unwrapped with ProxyRepository and results wrapped back into
 * proxies. It also gives static access to the source object behind a ClassProxy-based proxy.
 */
package com.lorbevia.eductr.tester.proxy;

import com.lorbevia.eductr.tester.Bundle;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

public class StaticProxy implements InvocationHandler {
	private final Class<?> instanceClass;
	private final ProxyRepository repo;
	private final String constructorName;
			
	public StaticProxy(ProxyRepository repo, Class<?> impl, String constructorName) throws ClassNotFoundException {
		this.repo = repo;
		this.instanceClass = impl;
		this.constructorName = constructorName;
	}

	public StaticProxy(ProxyRepository repo, Class<?> impl) throws ClassNotFoundException {
		this(repo, impl, "create");
	}
	
	/**
	 * Fails with ClassCastException if the proxy's handler is not a ClassProxy, or if the source
	 * object is not of the requested type.
	 */
	public static <T> T sourceObjectAs(Object proxy, Class<T> type) {
		return ((ClassProxy)Proxy.getInvocationHandler(proxy)).getSourceAs(type);
	}
	
	public Object invokeConstructor(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			// Declared constructors are searched, so a non-public one is found, and newInstance
			// then reports it through IllegalAccessException.
			Constructor<?> constructor = instanceClass.getDeclaredConstructor(repo.unwrapTypes(method.getParameterTypes()));
			return repo.wrap(constructor.newInstance(repo.unwrap(args)));
		} catch (NoSuchMethodException e) {
			String name =  method.toString();
			// The message reuses the interface method's parameter list; e.g. a method text ending
			// in create(int) becomes the source class's name followed by (int).
			throw new NoSuchMethodException(Bundle.CONSTRUCTOR_NOT_FOUND.toLocal(instanceClass.getCanonicalName() +  name.substring(name.indexOf('(')))); 
		} catch (InvocationTargetException e) {
			throw e.getTargetException(); 
		} catch (IllegalAccessException e) {
			String name =  method.toString();
			throw new IllegalAccessException(Bundle.NON_PUBLIC_CONSTRUCTOR.toLocal(instanceClass.getCanonicalName() +  name.substring(name.indexOf('(')))); 
		}
	}

	public Object invokeStatic(Object proxy, Method method, Object[] args) throws Throwable {
		StringBuilder sb = new StringBuilder(instanceClass.getSimpleName());
		sb.append(".").append(method.getName()).append("(");
		Class<?>[] argTypes = repo.unwrapTypes(method.getParameterTypes());
		int no = 0;
		for(Class<?> type : argTypes)
			sb.append(no++ > 0 ? ", " : "").append(type.getSimpleName());
		sb.append(")");
		String name = sb.toString();
		try {
			Method m = null;
			try {
				// getDeclaredMethod finds only methods declared on the class itself, not inherited
				// static ones.
				m = instanceClass.getDeclaredMethod(method.getName(), argTypes);
			} catch (NoSuchMethodException e) {
				throw (NoSuchMethodException)new NoSuchMethodException(Bundle.METHOD_NOT_FOUND.toLocal(name)).initCause(e);
			}
			if(!method.getReturnType().isAssignableFrom(repo.wrapType(m.getReturnType())))
				throw new NoSuchMethodException(Bundle.INVALID_RETURN_TYPE.toLocal(sb.toString(), method.getReturnType().getSimpleName()));
			// The return type is checked before staticness, so an instance method with a wrong
			// return type is reported for its return type.
			if(!Modifier.isStatic(m.getModifiers()))
				throw new  NoSuchMethodException(Bundle.METHOD_IS_NOT_STATIC.toLocal(name));
			// setAccessible is not called, so a static method this code may not access ends in the
			// NON_PUBLIC_METHOD message.
			return repo.wrap(m.invoke(null, repo.unwrap(args)));
		} catch (IllegalAccessException e) {
			throw new IllegalAccessException(Bundle.NON_PUBLIC_METHOD.toLocal(name));
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			while(t instanceof InvocationTargetException)
				t = ((InvocationTargetException)t).getTargetException();
			throw t;
		}
	}
	/**
	 * Dispatch is by name alone, so any interface method with the constructor name is treated as a
	 * constructor call, whatever its parameters.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if(method.getName().equals(constructorName))
			return invokeConstructor(proxy, method, args);
		else
			return invokeStatic(proxy, method, args);
	}
}
