// Stand-in for Postman (com.workday:postman), which no registry here serves: only the members
// this app calls.
package com.workday.postman;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fields that get parceled: non-static, non-transient, superclass fields first, each class's
 * fields sorted by name so writing and reading agree on the order.
 */
final class ParceledFields {
    private static final Map<Class<?>, List<Field>> CACHE = new ConcurrentHashMap<>();

    private ParceledFields() {
    }

    static List<Field> of(Class<?> type) {
        List<Field> cached = CACHE.get(type);
        if (cached != null) return cached;
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) hierarchy.add(0, c);
        List<Field> result = new ArrayList<>();
        for (Class<?> c : hierarchy) {
            Field[] declared = c.getDeclaredFields();
            Arrays.sort(declared, (a, b) -> a.getName().compareTo(b.getName()));
            for (Field f : declared) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                f.setAccessible(true);
                result.add(f);
            }
        }
        result = Collections.unmodifiableList(result);
        CACHE.put(type, result);
        return result;
    }
}
