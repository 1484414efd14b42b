// Stand-in for Forge 47 (not served by any registry): a bus that finds listeners by annotation.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class EventBus implements IEventBus {

    private record Listener(Object owner, Method method) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (Modifier.isStatic(method.getModifiers()) != statics) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            method.setAccessible(true);
            listeners.add(new Listener(statics ? null : target, method));
        }
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in the order they were registered, while Forge's bus orders them by event
        // priority.
        for (Listener listener : List.copyOf(listeners)) {
            if (!listener.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.method().invoke(listener.owner(), event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Listener " + listener.method() + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Always false, because this stub has no cancellation, unlike Forge, which returns whether
        // the event was cancelled.
        return false;
    }
}
