/*
 * Looks up fields and methods by reflection, makes them accessible, and returns null instead of
 * throwing on any failure. The private finders differ in scope: declared-only, public including
 * inherited via getField/getMethod, or the getAny variants that keep searching up the type
 * hierarchy. The public getFieldFromCache and getMethodFromCache overloads build a string key from
 * class, member and class loader, and check a map the caller owns. On a miss they fall back to the
 * getAny search and store only non-null results. getField and invokeMethod then read or call the
 * member found, also turning failures into null.
 */
package com.ixnodor.agent.app.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public class ReflectUtil {
    /**
     * When a cache already holds more than 50 entries, the next miss clears it completely before
     * inserting, so a map used only here holds at most 51 entries.
     */
    private static final int CLEAR_LIMIT = 50;

    /**
     * Finds a field declared on cls itself, not an inherited one; a missing name or a reflection
     * failure gives null.
     */
    private static Field getDeclaredField(Class<?> cls, String name) {
        if (cls == null || name == null) {
            return null;
        }

        Field f = null;
        try {
            f = cls.getDeclaredField(name);

            if (!f.isAccessible()) {
                f.setAccessible(true);
            }
        } catch (Exception e) {
            return null;
        }
        return f;
    }

    /**
     * Finds a public field, including one inherited from a superclass or interface, and makes it
     * accessible; any failure gives null.
     */
    private static Field getField(Class<?> cls, String name) {
        if (cls == null || name == null) {
            return null;
        }

        Field f = null;
        try {
            f = cls.getField(name);

            if (!f.isAccessible()) {
                f.setAccessible(true);
            }
        } catch (Exception e) {
            return null;
        }
        return f;
    }

    /**
     * Tries cls, then each superclass in turn by recursion, stopping before Object; an absent name
     * gives null.
     */
    private static Field getAnyField(Class<?> cls, String name) {
        if (cls == null || name == null) {
            return null;
        }

        Field f = null;
        try {
            f = cls.getDeclaredField(name);

            if (!f.isAccessible()) {
                f.setAccessible(true);
            }
        } catch (Exception e) {
            Class<?> superClass = cls.getSuperclass();
            if (superClass == Object.class || superClass == null) {
                return null;
            }
            return getAnyField(superClass, name);
        }
        return f;
    }

    private static Method getDeclaredMethod(Class<?> cls, String name) {
        return getDeclaredMethod(cls, name, null);
    }

    /**
     * Reflection treats a null parameterTypes array as no parameters, so the two-argument form
     * finds the no-arg overload.
     */
    private static Method getDeclaredMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        if (cls == null || name == null) {
            return null;
        }

        Method m = null;

        try {
            m = cls.getDeclaredMethod(name, parameterTypes);

            if (!m.isAccessible()) {
                m.setAccessible(true);
            }
        } catch (Exception e) {
            return null;
        }

        return m;
    }

    private static Method getMethod(Class<?> cls, String name) {
        return getMethod(cls, name, null);
    }

    /**
     * Public methods only, inherited ones included; any failure gives null.
     */
    private static Method getMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        if (cls == null || name == null) {
            return null;
        }

        Method m = null;

        try {
            m = cls.getMethod(name, parameterTypes);

            if (!m.isAccessible()) {
                m.setAccessible(true);
            }
        } catch (Exception e) {
            return null;
        }
        return m;
    }

    private static Method getAnyMethod(Class<?> cls, String name) {
        return getAnyMethod(cls, name, null);
    }

    /**
     * Search order on a miss: the methods declared on cls, then each directly implemented
     * interface recursively, then each superclass in turn including Object, with every step
     * repeating the whole search. The first hit wins, so a declaration found on an interface is
     * returned ahead of a superclass method with the same signature.
     */
    private static Method getAnyMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        if (cls == null || name == null) {
            return null;
        }

        Method m = null;

        try {
            m = cls.getDeclaredMethod(name, parameterTypes);

            if (!m.isAccessible()) {
                m.setAccessible(true);
            }
        } catch (Exception e) {
            for (Class<?> clsSuper : cls.getInterfaces()) {
                m = getAnyMethod(clsSuper, name, parameterTypes);
                if (m != null) {
                    return m;
                }
            }

            // Climbs one superclass per iteration until a match is found or the hierarchy runs
            // out, which leaves m null.
            do {
                cls = cls.getSuperclass();
                if (cls == null) {
                    m = null;
                } else {
                    m = getAnyMethod(cls, name, parameterTypes);
                }
            } while (cls != null && m == null);

            return m;
        }
        return m;
    }

    /**
     * A null return can mean null inputs, a failed read or a field that really holds null; a
     * static field still needs a non-null object here.
     */
    public static Object getField(Object object, Field field) {
        if (object == null || field == null) {
            return null;
        }
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        try {
            return field.get(object);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Any failure, including an exception thrown by the invoked method itself, is swallowed and
     * returned as null, the same result a void method gives.
     */
    public static Object invokeMethod(Object obj, Method m, Object[] params) {
        if (obj == null || m == null) {
            return null;
        }
        Object result = null;
        if (!m.isAccessible()) {
            m.setAccessible(true);
        }
        try {
            if (params == null) {
                result = m.invoke(obj);
            } else {
                result = m.invoke(obj, params);
            }
        } catch (Exception e) {
            return null;
        }


        return result;
    }

    /**
     * Looks up with no parameter types, which matches the no-argument overload.
     */
    public static Method getMethodFromCache(Map<String, Method> cache, Object obj, String name) {
        return getMethodFromCache(cache, obj, name, null);
    }

    /**
     * The key is class name + member name + parameter types + loader hash, so each overload of one
     * name has its own cache slot.
     */
    public static Method getMethodFromCache(Map<String, Method> cache, Object obj, String name, Class<?>[] parameterTypes) {
        if (obj == null) {
            return null;
        }
        // Uses the runtime class, so a subclass instance gets its own key and its search starts at
        // the subclass.
        Class<?> cls = obj.getClass();
        // Class name
        String clsName = cls.getName();
        // The class loader hash keeps same-named classes from different loaders apart
        ClassLoader loader = cls.getClassLoader();
        // Create the key
        StringBuilder keyBuilder = new StringBuilder(clsName);
        keyBuilder.append(name);
        if (parameterTypes != null) {
            keyBuilder.append(Arrays.toString(parameterTypes));
        }
        if (loader != null) {
            int loaderHashCode = loader.hashCode();
            // Example key: class "a.B", name "run", types [int] and loader hash 42 give
            // "a.Brun[int]42"; a class with a null (bootstrap) loader gets no hash suffix.
            keyBuilder.append(loaderHashCode);
        }
        String key = keyBuilder.toString();
        // Get the Method
        Method method = cache.get(key);
        // Only successful lookups are cached, so a missing member is searched for again on every
        // call.
        if (method == null) {
            method = getAnyMethod(cls, name, parameterTypes);
            if (method != null) {
                if (cache.size() > CLEAR_LIMIT) {
                    cache.clear();
                }
                cache.put(key, method);
            }
        }

        return method;
    }

    public static Method getMethodFromCache(Map<String, Method> cache, Class<? extends Object> cls, String name) {
        return getMethodFromCache(cache, cls, name, null);
    }

    /**
     * Keyed on class name, member name and loader hash only; parameter types affect only the
     * search on a miss.
     */
    public static Method getMethodFromCache(Map<String, Method> cache, Class<? extends Object> cls, String name, Class<?>[] parameterTypes) {
        if (cls == null) {
            return null;
        }
        // Class name
        String clsName = cls.getName();
        // The class loader hash keeps same-named classes from different loaders apart
        ClassLoader loader = cls.getClassLoader();
        // Create the key
        StringBuilder keyBuilder = new StringBuilder(clsName);
        keyBuilder.append(name);
        if (loader != null) {
            int loaderHashCode = loader.hashCode();
            keyBuilder.append(loaderHashCode);
        }
        String key = keyBuilder.toString();
        // Get the Method
        Method method = cache.get(key);
        if (method == null) {
            method = getAnyMethod(cls, name, parameterTypes);
            if (method != null) {
                if (cache.size() > CLEAR_LIMIT) {
                    cache.clear();
                }
                cache.put(key, method);
            }
        }

        return method;
    }

    /**
     * Applies the same caching scheme to fields, using the runtime class of object and the
     * superclass-walking field search.
     */
    public static Field getFieldFromCache(Map<String, Field> cache, Object object, String fieldName) {
        if (object == null) {
            return null;
        }

        // Class name
        Class<?> cls = object.getClass();
        String clsName = cls.getName();
        // The class loader hash keeps same-named classes from different loaders apart
        ClassLoader loader = cls.getClassLoader();
        // Create the key
        StringBuilder keyBuilder = new StringBuilder(clsName);
        keyBuilder.append(fieldName);
        if (loader != null) {
            int loaderHashCode = loader.hashCode();
            keyBuilder.append(loaderHashCode);
        }
        String key = keyBuilder.toString();
        // Get the Field
        Field field = cache.get(key);
        if (field == null) {
            field = getAnyField(cls, fieldName);
            if (field != null) {
                if (cache.size() > CLEAR_LIMIT) {
                    cache.clear();
                }
                cache.put(key, field);
            }

        }
        return field;
    }

    /**
     * Class form of the field cache; the key and the search match the object form, with no
     * instance needed.
     */
    public static Field getFieldFromCache(Map<String, Field> cache, Class<? extends Object> cls, String fieldName) {
        if (cls == null) {
            return null;
        }
        // Class name
        String clsName = cls.getName();
        // The class loader hash keeps same-named classes from different loaders apart
        ClassLoader loader = cls.getClassLoader();
        // Create the key
        StringBuilder keyBuilder = new StringBuilder(clsName);
        keyBuilder.append(fieldName);
        if (loader != null) {
            int loaderHashCode = loader.hashCode();
            keyBuilder.append(loaderHashCode);
        }
        String key = keyBuilder.toString();
        // Get the Field
        Field field = cache.get(key);
        if (field == null) {
            field = getAnyField(cls, fieldName);
            if (field != null) {
                if (cache.size() > CLEAR_LIMIT) {
                    cache.clear();
                }
                cache.put(key, field);
            }
        }
        return field;
    }

}
