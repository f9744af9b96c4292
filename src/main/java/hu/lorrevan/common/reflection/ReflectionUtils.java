package hu.lorrevan.common.reflection;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import hu.lorrevan.common.base.ThrowingFunction;
import hu.lorrevan.common.exception.ExceptionUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;

public class ReflectionUtils {
	private static final MethodHandles.Lookup LOOKUP = MethodHandles.lookup();

	@Nonnull
	public static MethodHandle obtainMethodHandle(@Nonnull Class<?> clazz, @Nonnull String methodName,
			@Nonnull Class<?>... parameterTypes) {
		try {
			Method method = getMethod(clazz, methodName, parameterTypes);

			// Non-public methods rely on the setAccessible call in getMethod. A method found
			// through getMethod is public.
			return LOOKUP.unreflect(method);
		} catch (Throwable e) {
			// Every failure, checked or not, is rethrown unchecked after the reflective-access
			// check.
			ExceptionUtils.checkIllegalReflectiveAccess(e);

			throw ExceptionUtils.toRuntimeException(e);
		}
	}

	@Nonnull
	@SuppressFBWarnings("BED_BOGUS_EXCEPTION_DECLARATION")
	// "This try-catch block catches Exception and seems to declare a checked exception that isn't actually thrown by
	// the try block. The exception declaration be removed. This warning will be issued only it the caught exception is
	// a checked exception."
	private static Method getMethod(@Nonnull Class<?> clazz, @Nonnull String methodName,
			@Nonnull Class<?>... parameterTypes) throws Throwable {
		// Declared methods are tried first so that private ones are found. On any failure, public
		// and inherited methods are looked up with getMethod, and that lookup's exception
		// propagates.
		try {
			// getDeclaredMethod() can also access private methods
			Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			return method;
		} catch (Throwable __) {
			return clazz.getMethod(methodName, parameterTypes);
		}
	}

	@Nonnull
	public static MethodHandle obtainFieldGetter(@Nonnull Class<?> clazz, @Nonnull String fieldName) {
		return obtainFieldHandle(clazz, fieldName, LOOKUP::unreflectGetter);
	}

	@Nonnull
	public static MethodHandle obtainFieldSetter(@Nonnull Class<?> clazz, @Nonnull String fieldName) {
		return obtainFieldHandle(clazz, fieldName, LOOKUP::unreflectSetter);
	}

	@Nonnull
	private static MethodHandle obtainFieldHandle(@Nonnull Class<?> clazz, @Nonnull String fieldName,
			@Nonnull ThrowingFunction<Field, MethodHandle, ?> fieldFunction) {
		try {
			// Access both public and private fields
			Field field = clazz.getDeclaredField(fieldName);
			// getDeclaredField does not search superclasses, so an inherited field fails here with
			// a runtime exception.
			field.setAccessible(true);
			return fieldFunction.apply(field);
		} catch (Throwable e) {
			ExceptionUtils.checkIllegalReflectiveAccess(e);
			throw ExceptionUtils.toRuntimeException(e);
		}
	}
}
