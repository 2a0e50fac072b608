// Stand-in for icepick.Icepick (Icepick 3.x, not served): finds the generated injector class
// "<Class>$$Icepick" of the target's class (or its nearest superclass that has one) by name and
// lets it save the fields into, or restore them from, the Bundle.
package icepick;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class Icepick {
    private static final Injector.Object<java.lang.Object> NO_OP = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<?>> INJECTORS = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private static synchronized <T> Injector.Object<T> injectorFor(Class<?> cls) {
        Injector.Object<?> injector = INJECTORS.get(cls);
        if (injector == null) {
            String name = cls.getName();
            if (name.startsWith("android.") || name.startsWith("java.") || name.startsWith("androidx.")) {
                injector = NO_OP;
            } else {
                try {
                    Class<?> found = Class.forName(name + "$$Icepick", true, cls.getClassLoader());
                    injector = (Injector.Object<?>) found.getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    injector = cls.getSuperclass() == null ? NO_OP : injectorFor(cls.getSuperclass());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Unable to create Icepick injector for " + name, e);
                }
            }
            INJECTORS.put(cls, injector);
        }
        return (Injector.Object<T>) injector;
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target.getClass());
        injector.save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target.getClass());
        injector.restore(target, state);
    }
}
