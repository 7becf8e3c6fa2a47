/*
 * Keeps the mappings between the interfaces used by tests and the classes loaded from source, and
 * translates values across that boundary. createTypeProxy and the register methods fill the maps.
 * unwrapTypes and unwrap turn proxy types and proxy objects into source ones before a reflective
 * call, while wrap and wrapType turn results back into proxies. The exists and obsoleteIf methods
 * probe the source for classes, constructors and methods.
 */
package com.lorbevia.eductr.tester.proxy;

import com.lorbevia.eductr.tester.ClassFinder;
import com.lorbevia.eductr.tester.ObsoleteTestException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ProxyRepository {
	private ClassFinder classpath;
	/**
	 * Simple name of a source class to the interface whose proxies stand for its objects.
	 */
	private Map<String, Class<?>> mapping =  new HashMap<String, Class<?>>();
	private Set<Class<?>> wrapClasses = new HashSet<Class<?>>();
	/**
	 * Proxy interface to source class, used to turn parameter types and proxy arguments into
	 * source ones.
	 */
	private Map<Class<?>, Class<?>> sourceTypeOfProxy = new HashMap<Class<?>, Class<?>>();
	
	public ProxyRepository(ClassFinder classpath) {
		this.classpath = classpath;
	}
	
	public boolean classExists(String className){
		try {
			classpath.find(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	public void obsoleteIfClassExists(String className) throws ObsoleteTestException{
		if(classExists(className))
			throw new ObsoleteTestException(className + " exists");
	}
	
	public boolean constructorExists(String className, Class<?> ... argTypes){
		try {
			// Declared constructors are searched, so a non-public constructor also counts as
			// existing.
			classpath.find(className).getDeclaredConstructor(unwrapTypes(argTypes));
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (NoSuchMethodException e) {
			return false;			
		}		
	}
	
	public void obsoleteIfConstructorExists(String className, Class<?> ... argTypes) throws ObsoleteTestException{
		if(constructorExists(className, argTypes))
			throw new ObsoleteTestException();
	}

	public boolean methodExists(String className, String name, Class<?> ...  argTypes){
		return methodExists(className, name, true, argTypes);
	}
	public boolean methodExists(String className, String name, boolean includingObject, Class<?> ...  argTypes){
		try {
			// With includingObject false, a method that resolves to Object's own declaration, such
			// as toString when the class does not override it, counts as missing.
			Method method = ClassProxy.findMethod(classpath.find(className), name, unwrapTypes(argTypes), null);
			return includingObject || !method.getDeclaringClass().equals(Object.class);
		} catch (ClassNotFoundException e) {
			return false;
		} catch (NoSuchMethodException e) {
			return false;			
		}
	}

	public void obsoleteIfMethodNotExists(String className, String name, Class<?> ...  argTypes) throws ObsoleteTestException {
		if(!methodExists(className, name, argTypes))
			throw new ObsoleteTestException();
	}
	
	public void obsoleteIfMethodNotDeclared(String className, String name, Class<?> ...  argTypes) throws ObsoleteTestException {
		if(!methodExists(className, name, false, argTypes))
			throw new ObsoleteTestException();
	}
	
	@SuppressWarnings("unchecked")
	public <T> T createTypeProxy(String name, Class<T> constructor) throws ClassNotFoundException {
		Class<?> type = classpath.find(name);
		// The constructor interface's enclosing type becomes the instance interface; e.g.
		// createTypeProxy("Foo", Foo.Factory.class) makes results of source class Foo come back as
		// Foo proxies. For a top-level interface nothing is registered.
		if(constructor.getEnclosingClass() != null){
			mapping.put(name, constructor.getEnclosingClass());
			sourceTypeOfProxy.put(constructor.getEnclosingClass(), type);
		}
		// StaticProxy serves the calls: methods named create go to constructors, all others to
		// static methods.
		return (T)Proxy.newProxyInstance(constructor.getClassLoader(), 
				new Class[]{constructor}, 
				new StaticProxy(this, type));
	}
	
	/**
	 * Register unwrappable type - such type will be replaced by
	 *  source coded version  
	 */
	public void registerUnwrapType(Class<?> argType, String typeName) throws ClassNotFoundException{
		sourceTypeOfProxy.put(argType, classpath.find(typeName));
	}

	/**
	 * Register wrappable type - objects of such type will be replaced by
	 *  proxy objects implementing it
	 */
	public void registerWrapType(Class<?> argType){
		wrapClasses.add(argType);
	}
	
	public Class<?>[] unwrapTypes(Class<?> ... types){
		if(types == null)
			return null;
		// Entries are replaced in the caller's array itself, not in a copy.
		for(int i = 0; i < types.length; i++){
			Class<?> mappedType = sourceTypeOfProxy.get(types[i]);
			if(mappedType != null)
				types[i] = mappedType;
		}
		return types;
	}
	/**
	 * Check the array of objects if it contains registered proxies and replace them by source objects
	 */ 
	public Object[] unwrap(Object ... objs){
		if(objs == null)
			return null;
		for(int i = 0; i < objs.length; i++){
			// A collection that is not a proxy has its contents unwrapped in place; other values
			// that are not registered proxies are left as they are.
			if(objs[i] == null || !isRegisteredProxy(objs[i])){
				if(objs[i] instanceof Collection){
					unwrapCollection((Collection<?>)objs[i]);
				}
				continue;
			}
			InvocationHandler handler = Proxy.getInvocationHandler(objs[i]);
			// Only a ClassProxy handler holds a source object, so other registered proxies pass
			// through unchanged.
			if(handler instanceof ClassProxy)
				objs[i] = ((ClassProxy)handler).getSourceAs(Object.class);
		}
		return objs;
	}
	
	private boolean isRegisteredProxy(Object obj){
		if(obj == null || !Proxy.isProxyClass(obj.getClass()))
			return false;
		// Only the interfaces the proxy class implements directly are checked against the
		// sourceTypeOfProxy keys.
		for(Class<?> t : obj.getClass().getInterfaces())
			if(sourceTypeOfProxy.containsKey(t))
				return true;
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Collection<?>> T unwrapCollection(T col){
		if(col.isEmpty())
			return col;
		// Elements go through an array so unwrap can replace them; the collection is then cleared
		// and refilled, so it must be modifiable.
		Object[] tmp = new Object[col.size()];
		int i = 0;
		for(Object o : col)
			tmp[i++] = o;
		unwrap(tmp);
		col.clear();
		((Collection<Object>)col).addAll(Arrays.asList(tmp));
		return col;
	}	

	@SuppressWarnings("unchecked")
	public <T extends Collection<?>> T wrapCollection(T col){
		if(col.isEmpty())
			return col;
		// Each element is wrapped into a new collection of the same class, or a list or set where
		// that class cannot be made, so the source object's own collection stays as it is.
		Collection<Object> copy;
		try {
			// A class without a usable no-argument constructor, such as the list from
			// Arrays.asList, falls back to a LinkedHashSet for sets and an ArrayList otherwise.
			copy = (Collection<Object>)col.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			copy = col instanceof Set ? new LinkedHashSet<Object>() : new ArrayList<Object>();
		}
		for(Object o : col)
			copy.add(wrap(o));
		return (T)copy;
	}	
	
	public Object wrap(Object obj){
		if(obj == null)
			return null;
		if(obj instanceof Collection)
			return wrapCollection((Collection<?>)obj);
		// Matching is by simple class name, so source classes with the same simple name in
		// different packages share one interface.
		Class<?> type = mapping.get(obj.getClass().getSimpleName());
		if(type == null)
			for(Class<?> t : wrapClasses)
				if(t.isAssignableFrom(obj.getClass())){
					type = t;
					break;
				}
		if(type == null)
			return obj;
		// Each call creates a new proxy, so the same source object can come back as different
		// proxy instances.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new ClassProxy(this, obj));
	}
	
	public Class<?> wrapType(Class<?> type){
		// Uses the same simple-name mapping as wrap, so both handlers can compare a source return
		// type with the proxy interface's return type.
		if(mapping.containsKey(type.getSimpleName()))
			return mapping.get(type.getSimpleName());
		return type;
	}
}
