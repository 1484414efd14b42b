// Stand-in for Forge 47 (not served by any registry): constructs a mod's @Mod class and fires registration on its mod bus.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {

    // A mod is loaded once per JVM, as in the game: its constructor subscribes to the game bus.
    private static final Map<String, Object> LOADED = new LinkedHashMap<>();

    private ModLoader() {}

    /** Constructs the mod class, then fires registration for every registry on the mod bus. */
    public static synchronized Object load(String modClassName) throws ReflectiveOperationException {
        Object loaded = LOADED.get(modClassName);
        if (loaded != null) return loaded;
        Class<?> modClass = Class.forName(modClassName);
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClassName + " has no @Mod annotation");
        Object mod = modClass.getConstructor().newInstance();
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent(registry));
        }
        LOADED.put(modClassName, mod);
        return mod;
    }
}
