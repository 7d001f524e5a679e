/*
 * Keeps one process-wide registry of service objects keyed by their class, so code can look up a
 * service without holding a reference to it.
 */
package org.cocos2dx.cpp.services;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {
    //ivarleri map ile topla
    private static Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Returns null for a null type, an unregistered type, or a stored object that is not an
     * instance of the type.
     */
    public static <T> T Get(final Class<T> type) {
        if (type == null) {
            return null;
        }

        Object obj = services.get(type);
        if (obj == null) {
            return null;
        }

        if (!type.isInstance(obj)) {
            return null;
        }

        return type.cast(obj);
    }

    /**
     * Null arguments are ignored and the first registration for a type wins; to replace a service,
     * Remove it and Put again.
     */
    public static <T> void Put(final Class<T> type, final T service) {
        if (type == null) {
            return;
        }

        if (service == null) {
            return;
        }

        if (services.containsKey(type)) {
            return;
        }

        services.put(type, service);
    }

    public static void Remove(final Class<?> type) {
        if (type == null) {
            return;
        }

        services.remove(type);
    }
}
