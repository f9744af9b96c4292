/*
 * Moves one MutableReference through hard, soft and weak modes on the same referent. Each change
 * must update the type name, and changeType returns the current referent. Once weak and otherwise
 * unreferenced, the referent is collected under repeated GC, after which changing type returns
 * null.
 */
package hu.lorrevan.common.references;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ReferencesTest {

    @Test
    void mutableReferenceSwitchesBetweenHardSoftAndWeak() throws InterruptedException {
        MutableReference<Object> reference = new MutableReference<>(new Object(), MutableReference.Type.HARD);
        // A GC while the reference is hard must not clear it.
        System.gc();
        Object held = reference.get();
        assertEquals("HardRef", reference.getType());
        assertSame(held, reference.changeType(MutableReference.Type.SOFT));
        assertEquals("SoftRef", reference.getType());
        assertSame(held, reference.get());

        reference.changeType(MutableReference.Type.WEAK);
        assertEquals("WeakRef", reference.getType());
        // Dropping the local leaves the weak reference as the only link; the loop gives GC up to
        // 50 tries, 20 ms apart, and stops early once it is cleared.
        held = null;
        for (int i = 0; i < 50 && reference.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(reference.get());
        // With the referent gone there is nothing to carry over into the hard mode.
        assertNull(reference.changeType(MutableReference.Type.HARD));
        assertEquals("x", new HardRef<>("x").get());
        assertEquals("y", new SoftRef<>("y").get());
    }
}
