/*
 * Builds readable descriptions of objects for test messages and compares expected and actual
 * values with a Java assert. describe recurses through arrays and declared fields, replacing
 * proxies with their source object and tracking visited objects by identity so that cycles end.
 */
package com.lorbevia.eductr.tester;

import com.lorbevia.eductr.tester.proxy.StaticProxy;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.DateFormat;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

public class TestHelper {
	
	public static String describe(Object obj){
		return describe(obj, new IdentityHashMap<Object, Boolean>());
	}
	private static String describe(Object obj, Map<Object, Boolean> visited){
		if(obj == null)
			return "null";
		// The cast in sourceObjectAs needs a ClassProxy handler here.
		if(Proxy.isProxyClass(obj.getClass()))
			obj = StaticProxy.sourceObjectAs(obj, Object.class);
		
		if(obj.getClass().isArray()){
			StringBuilder sb = new StringBuilder("[");
			for(int i = 0; i < Array.getLength(obj); i++)
				sb.append(i == 0 ? "" : ", ").append(describe(Array.get(obj, i), visited));
			return sb.append("]").toString();
		}
		
		if(obj instanceof Date)
			return DateFormat.getInstance().format(obj);
		
		// Types from java.* packages print with their own toString and are never added to visited,
		// so repeated strings or numbers print in full.
		if(obj.getClass().isPrimitive() || obj.getClass().getPackage().getName().startsWith("java."))
			return obj.toString();
		
		// visited is never cleared during one call, so an object reached a second time by any
		// path, not just by a cycle, prints only as a reference.
		if(visited.containsKey(obj))
			return "<obj#" + System.identityHashCode(obj) + ">";
		visited.put(obj, Boolean.TRUE);
		
		StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName() + "{");
		int i = 0;
		// Only fields declared by the object's own class are listed, not inherited ones.
		for(Field f : obj.getClass().getDeclaredFields()){
			f.setAccessible(true);
			try {
				sb.append(i++ == 0 ? " " : ", ").append(f.getName()).append(": ").append(describe(f.get(obj), visited));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return sb.append(" }#").append(Integer.toHexString(System.identityHashCode(obj))).toString();
	}
	
	public static void assertEquals(Object exp, Object actual, String expression){
		// Checked only when assertions are enabled. Two nulls count as equal, while a null
		// expected value with a non-null actual fails.
		assert exp == null && actual == null
			|| exp != null && exp.equals(actual)
		: Bundle.UNEXPECTED_RETURN.toLocal(expression, exp, actual);
	}
}
