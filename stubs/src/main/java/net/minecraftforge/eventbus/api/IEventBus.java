// Stand-in for Forge 47 (not served by any registry): an event bus.
package net.minecraftforge.eventbus.api;

public interface IEventBus {

    /**
     * Subscribes every @SubscribeEvent method of the object (or, for a Class, its static ones);
     * each takes one event parameter.
     */
    void register(Object target);

    /** Calls every listener whose parameter type accepts the event. */
    boolean post(Event event);
}
