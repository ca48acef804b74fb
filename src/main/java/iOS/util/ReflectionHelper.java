package iOS.util;

import java.lang.reflect.Field;

/**
 * Reads and writes a field by name, whatever its access, searching the target's superclasses
 * for the class that declares it.
 */
public class ReflectionHelper {

    public static Object getField(Object target, String name) throws Exception {
        return findField(target.getClass(), name).get(target);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        findField(target.getClass(), name).set(target, value);
    }

    private static Field findField(Class cls, String name) throws NoSuchFieldException {
        // The search walks up from the runtime class, so a subclass field hides a field of the
        // same name higher up.
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
