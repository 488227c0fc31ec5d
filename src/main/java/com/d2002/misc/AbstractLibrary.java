package com.d2002.misc;

import java.util.HashMap;
import java.util.Map;

/**
 * A library is created once per class; its dependencies are loaded before it.
 */
public abstract class AbstractLibrary {
	private static final Map<Class<?>, AbstractLibrary> instances = new HashMap<Class<?>, AbstractLibrary>();

	/**
	 * Version of a library.
	 */
	public static class Version {
		private final String versionAndBuild;

		Version(String versionAndBuild) {
			this.versionAndBuild = versionAndBuild;
		}

		public String getVersionAndBuild() {
			return versionAndBuild;
		}
	}

	/**
	 * On the first call for clazz, creates the library, gets its dependencies then calls load().
	 * 
	 * @return the single instance of clazz
	 */
	public static synchronized <T extends AbstractLibrary> T getInstance(Class<T> clazz) {
		AbstractLibrary library = instances.get(clazz);
		if (library == null) {
			try {
				library = clazz.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			instances.put(clazz, library);
			for (Class<? extends AbstractLibrary> dependency : library.getDependencies())
				getInstance(dependency);
			library.load();
		}
		return clazz.cast(library);
	}

	/**
	 * @return the libraries to load before this one
	 */
	public abstract Class<? extends AbstractLibrary>[] getDependencies();

	/**
	 * Called once, after the dependencies are loaded.
	 */
	public abstract void load();

	/**
	 * @return the Implementation-Version of the jar manifest, else 1.0
	 */
	public Version getVersion() {
		String version = getClass().getPackage().getImplementationVersion();
		return new Version(version != null ? version : "1.0"); //$NON-NLS-1$
	}
}
