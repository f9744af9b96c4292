/*
 * Creates an instance the way deserialization does: the constructor used belongs to the direct
 * superclass, so eClazz's own constructors and field initializers never run.
 */
package hu.lorrevan.utils.reflection;

import java.lang.reflect.Constructor;

import sun.reflect.ReflectionFactory;

public class ReflectionFactoryFacade {
	
	private static final ReflectionFactory reflectionFactory = ReflectionFactory.getReflectionFactory();
	
	public static Object createInstance(Class<?> eClazz) throws ReflectiveOperationException {
		Constructor<?> objDef = eClazz.getSuperclass().getDeclaredConstructor();
		return reflectionFactory.newConstructorForSerialization(eClazz, objDef).newInstance();
	}
}
