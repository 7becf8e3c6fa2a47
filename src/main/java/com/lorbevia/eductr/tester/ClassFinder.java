/*
 * Finds a class by simple name by searching the source directory tree for a matching .java file,
 * caching each lookup result, and then loads the class named by that file's path relative to the
 * source directory.
 */
package com.lorbevia.eductr.tester;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ClassFinder {
	final File sourcepath;
	final Map<String, File> cache = new HashMap<String, File>();
	public ClassFinder(File sourcepath) {
		this.sourcepath = sourcepath;
	}
	
	public Class<?> find(String simpleName) throws ClassNotFoundException {
		if(!cache.containsKey(simpleName)){
			// A miss is cached as null, so later calls for the same name fail without searching
			// again.
			cache.put(simpleName, find(sourcepath, simpleName + ".java"));
		}
		File file = cache.get(simpleName);
		if(file == null)
			throw new ClassNotFoundException(Bundle.CANNOT_FIND_CLASS.toLocal(simpleName, sourcepath));
		
		// path relative to sourcepath, without ".java", turned into a class name
		String className = file.getAbsolutePath().substring(sourcepath.getAbsolutePath().length() + 1);			
		// Example: source path /src and file /src/a/b/C.java give a/b/C.java, then a.b.C after
		// dropping the five characters of ".java".
		className = className.substring(0, className.length() - 5).replaceAll("[/\\\\]", ".");
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The source file exists, but the class named by its path could not be loaded.
			throw new ClassNotFoundInPackageException(Bundle.INVALID_PACKAGE.toLocal(file));
		}
	}
	
	private static File find(File where, String what){
		// Files of this directory are checked before descending, then subdirectories are searched
		// depth-first in listing order.
		for(File file : where.listFiles())
			if(file.isFile() && file.getName().equals(what))
				return file;
		for(File file : where.listFiles()){
			if(file.isDirectory()){
				File res = find(file, what);
				if(res != null)
					return res;
			}
		}
		return null;
	}

	public boolean hasSourceFor(String className){
		return new File(sourcepath, 
				className.replaceAll("\\.", "\\" + File.separator) + ".java")
				.exists();
	}
}
