/*
 * Checks that ServiceLocator keys services by their exact class. Putting null registers nothing,
 * the first non-null Put stays until Remove, and a lookup by a supertype finds nothing.
 */
package org.cocos2dx.cpp.services;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ServiceLocatorTest {

    @Test
    public void firstRegistrationWinsUntilRemoved() {
        StringBuilder first = new StringBuilder("first");
        StringBuilder second = new StringBuilder("second");
        // The registry outlives a test, so the key is cleared first and again at the end.
        ServiceLocator.Remove(StringBuilder.class);
        assertNull(ServiceLocator.Get(StringBuilder.class));

        ServiceLocator.Put(StringBuilder.class, null);
        ServiceLocator.Put(StringBuilder.class, first);
        ServiceLocator.Put(StringBuilder.class, second);
        assertSame(first, ServiceLocator.Get(StringBuilder.class));
        // StringBuilder implements CharSequence, yet that key has no entry.
        assertNull(ServiceLocator.Get(CharSequence.class));

        ServiceLocator.Remove(StringBuilder.class);
        ServiceLocator.Put(StringBuilder.class, second);
        assertSame(second, ServiceLocator.Get(StringBuilder.class));
        ServiceLocator.Remove(StringBuilder.class);
    }
}
