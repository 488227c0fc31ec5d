package com.d2002.misc;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static reflection helpers.
 */
public class Classes {
	private static final Map<Class<?>, String> displayNames = new ConcurrentHashMap<Class<?>, String>();

	/**
	 * @return the class given as the index-th (1-based) type argument of the superclass of clazz,
	 *         or null when that superclass is not parameterised by a class
	 */
	@SuppressWarnings("rawtypes")
	public static Class getGenericTypeSuperClass(Class<?> clazz, int index) {
		Type superType = clazz.getGenericSuperclass();
		if (!(superType instanceof ParameterizedType)) return null;
		Type arg = ((ParameterizedType) superType).getActualTypeArguments()[index - 1];
		return arg instanceof Class ? (Class) arg : null;
	}

	/**
	 * Registers the display name of the calling class (called from its static initialiser).
	 */
	public static void registerDisplayClassName(String displayName) {
		displayNames.put(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass(), displayName);
	}

	/**
	 * Initialises the class first, so that its static initialiser registers its name.
	 * 
	 * @return the registered display name of clazz, or defaultName
	 */
	public static String getDisplayClassName(Class<?> clazz, String defaultName) {
		if (clazz == null) return defaultName;
		try {
			Class.forName(clazz.getName(), true, clazz.getClassLoader());
		} catch (ClassNotFoundException e) {
			return defaultName;
		}
		return displayNames.getOrDefault(clazz, defaultName);
	}

	/**
	 * Copies every non static field into a new instance made with the no-arg constructor of any
	 * access.
	 */
	public static Object clone(Object o) {
		if (o == null) return null;
		try {
			Constructor<?> constructor = o.getClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			Object copy = constructor.newInstance();
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
				for (Field field : c.getDeclaredFields())
					if (!Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						field.set(copy, field.get(o));
					}
			return copy;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Invokes a method of any access, declared by the class of target or a superclass. An exception
	 * thrown by the method is rethrown as is.
	 */
	public static Object invokePrivateMethod(Object target, String methodName, Object... args) throws Exception {
		Method method = findMethod(target.getClass(), methodName, args);
		if (method == null) throw new NoSuchMethodException(target.getClass().getName() + "." + methodName); //$NON-NLS-1$
		method.setAccessible(true);
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
	}

	/**
	 * @return the first method named name, in clazz then its superclasses, whose parameters accept
	 *         args (boxed primitives, null for objects), or null
	 */
	static Method findMethod(Class<?> clazz, String name, Object[] args) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass())
			for (Method method : c.getDeclaredMethods())
				if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) return method;
		return null;
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) return false;
		for (int i = 0; i < types.length; i++) {
			Class<?> boxed = MethodType.methodType(types[i]).wrap().returnType();
			if (args[i] == null ? types[i].isPrimitive() : !boxed.isInstance(args[i])) return false;
		}
		return true;
	}
}
