/*
 * Clones objects by invoking Object.clone through a method handle held in a static field, covering
 * Cloneable values, MessageDigest instances and arrays. Any throwable from the call is turned into
 * a runtime exception.
 */
package hu.lorrevan.common.base;

import com.google.common.base.Preconditions;

import hu.lorrevan.common.exception.ExceptionUtils;
import hu.lorrevan.common.reflection.ReflectionUtils;

import java.lang.invoke.MethodHandle;
import java.security.MessageDigest;

public class ObjectUtils {

  private static final MethodHandle objectCloneMH = ReflectionUtils.obtainMethodHandle(Object.class, "clone");

  public static UnsupportedOperationException onlyUseIdentity(Object o){
    return new UnsupportedOperationException(o.getClass().getName() +
        " objects must be compared based on their identity");
  }

  /**
   * Performs shallow copy if Cloneable!
   */
  public static <T extends Cloneable> T clone(T object) {
    return cloneImpl(object);
  }

  public static MessageDigest clone(MessageDigest digest) {
    return cloneImpl(digest);
  }

  public static <T> T cloneArray(T array) {
    // A non-array argument fails here with IllegalArgumentException before any clone is attempted.
    Preconditions.checkArgument(array.getClass().isArray(), "parameter must be an array");
    return cloneImpl(array);
  }

  @SuppressWarnings("unchecked")
  private static <T> T cloneImpl(T object) {
    try {
      return (T)objectCloneMH.invoke(object);
    } catch (Throwable e) {
      throw ExceptionUtils.toRuntimeException(e);
    }
  }

}
