package com.d2002.misc;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Values stored by key, saved to and loaded from an XML file (java.beans format).
 */
public class MetaDataProvider {
	/**
	 * Writes an object as a call of its class's public static fromString(String) with its
	 * toString(), for values without a public constructor.
	 */
	private static final PersistenceDelegate FROM_STRING = new PersistenceDelegate() {
		@Override
		protected Expression instantiate(Object o, Encoder out) {
			return new Expression(o, o.getClass(), "fromString", new Object[] { o.toString() }); //$NON-NLS-1$
		}
	};

	private final HashMap<String, Object> data = new HashMap<String, Object>();

	public MetaDataProvider() {
	}

	/**
	 * @return the value stored under key, or defaultValue when there is none
	 */
	@SuppressWarnings("unchecked")
	public <T> T getMetaData(String key, T defaultValue) {
		Object value = data.get(key);
		return value == null ? defaultValue : (T) value;
	}

	public void setMetaData(String key, Object value) {
		data.put(key, value);
	}

	/**
	 * Removes every value.
	 */
	public void deleteData() {
		data.clear();
	}

	/**
	 * @return the provider saved in file, or an empty one when file does not exist
	 */
	@SuppressWarnings("unchecked")
	public static MetaDataProvider load(File file) throws Exception {
		MetaDataProvider provider = new MetaDataProvider();
		if (file.exists())
			try (XMLDecoder in = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)))) {
				provider.data.putAll((Map<String, Object>) in.readObject());
			}
		return provider;
	}

	public void save(File file) throws Exception {
		try (XMLEncoder out = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file))) {
			@Override
			public PersistenceDelegate getPersistenceDelegate(Class<?> type) {
				try {
					Method fromString = type.getMethod("fromString", String.class); //$NON-NLS-1$
					if (Modifier.isStatic(fromString.getModifiers()) && fromString.getReturnType() == type) return FROM_STRING;
				} catch (Exception e) {
					// null type or no fromString(String): default delegate
				}
				return super.getPersistenceDelegate(type);
			}
		}) {
			out.writeObject(data);
		}
	}
}
