// Stand-in for Forge 47 (not served by any registry): entries registered when the mod bus fires registration.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DeferredRegister<T> {

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    /**
     * A name registered twice is kept as two entries here, while Forge's DeferredRegister throws
     * on the duplicate.
     */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put(object, supplier);
        return object;
    }

    /** Listens on the mod bus, so the entries are filled when the host fires registration. */
    public void register(IEventBus bus) {
        // A second call adds a second listener, while Forge's version throws when the register is
        // attached to more than one bus.
        bus.register(new Object() {
            @SubscribeEvent
            public void onRegister(RegisterEvent event) {
                if (!event.getRegistryKey().equals(registryKey)) return;
                entries.forEach((object, supplier) -> fill(event, object, supplier));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <I extends T> void fill(RegisterEvent event, RegistryObject<I> object, Supplier<? extends T> supplier) {
        I value = (I) supplier.get();
        event.register(registryKey, object.getId(), () -> (T) value);
        object.set(value);
    }
}
