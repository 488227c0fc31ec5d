package com.d2002.misc.resources;

import com.d2002.misc.AbstractLibrary;

/**
 * The misc library: nothing to load, no dependency.
 */
public class Library extends AbstractLibrary {
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends AbstractLibrary>[] getDependencies() {
		return new Class[0];
	}

	@Override
	public void load() {
	}
}
