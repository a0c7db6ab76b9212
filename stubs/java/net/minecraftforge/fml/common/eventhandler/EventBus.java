/*
 * Calls the public static @SubscribeEvent methods of registered classes whose parameter accepts a
 * posted event; unlike Forge, it ignores priority and cancellation.
 */
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Forge 1.12.2: posts events to the static @SubscribeEvent methods of registered classes. */
public class EventBus {
    private final List<Method> handlers = new CopyOnWriteArrayList<>();

    public void register(Class<?> subscriber) {
        for (Method method : subscriber.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(method);
            }
        }
    }

    public void post(Event event) {
        for (Method handler : handlers) {
            if (handler.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.invoke(null, event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException("Event handler " + handler + " failed", e);
                }
            }
        }
    }
}
