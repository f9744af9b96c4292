/*
 * Obtains method handles to private methods and fields of a nested class, and to a method of a JDK
 * class. It also creates an instance through ReflectionFactoryFacade without running that class's
 * own constructor. Looking up a member that does not exist throws RuntimeException.
 */
package hu.lorrevan.common.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hu.lorrevan.utils.reflection.ReflectionFactoryFacade;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ReflectionTest {

    /**
     * Gives the hierarchy a no-argument constructor, while Counter's own constructor needs a
     * label.
     */
    static class Parent {
        Parent() {
        }
    }

    static class Counter extends Parent {
        /**
         * The initializer value 5 is set only by Counter's constructor, so the second test can
         * tell whether that constructor ran.
         */
        private int count = 5;
        private final String label;

        Counter(String label) {
            this.label = label;
        }

        /**
         * Returns the new total, so 5 + 3 gives 8 below.
         */
        private int add(int amount) {
            return count += amount;
        }
    }

    @Test
    void handlesReachPrivateMembers() throws Throwable {
        Counter counter = new Counter("c");
        MethodHandle add = ReflectionUtils.obtainMethodHandle(Counter.class, "add", int.class);
        // The receiver comes first, followed by the method argument.
        assertEquals(8, (int) add.invoke(counter, 3));
        MethodHandle getter = ReflectionUtils.obtainFieldGetter(Counter.class, "count");
        MethodHandle setter = ReflectionUtils.obtainFieldSetter(Counter.class, "count");
        // The setter overwrites the private field, and the getter then reads back 42.
        setter.invoke(counter, 42);
        assertEquals(42, (int) getter.invoke(counter));
        MethodHandle size = ReflectionUtils.obtainMethodHandle(ArrayList.class, "isEmpty");
        assertEquals(true, (boolean) size.invoke(new ArrayList<>()));
        assertThrows(RuntimeException.class, () -> ReflectionUtils.obtainFieldGetter(Counter.class, "missing"));
        assertThrows(RuntimeException.class, () -> ReflectionUtils.obtainMethodHandle(Counter.class, "missing"));
    }

    @Test
    void instancesAreCreatedWithoutTheirOwnConstructor() throws ReflectiveOperationException {
        Counter counter = (Counter) ReflectionFactoryFacade.createInstance(Counter.class);
        // The label is null and count is 0, not 5, so neither Counter's constructor body nor its
        // field initializers ran.
        assertNull(counter.label);
        assertEquals(0, counter.count);
    }
}
