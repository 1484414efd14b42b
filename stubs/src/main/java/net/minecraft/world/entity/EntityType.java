// Stand-in for Minecraft 1.20.1 (the game cannot be had here): the kinds of entity the stand-in can create.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {

    private static final Map<ResourceLocation, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<FallingBlockEntity> f_20450_ = add("falling_block", FallingBlockEntity::new);
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = add("text_display", Display.TextDisplay::new);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = add("block_display", Display.BlockDisplay::new);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = add("item_display", Display.ItemDisplay::new);
    public static final EntityType<Marker> MARKER = add("marker", Marker::new);
    public static final EntityType<ArmorStand> ARMOR_STAND = add("armor_stand", ArmorStand::new);
    // Players are made by the server when they join, never summoned.
    public static final EntityType<Entity> PLAYER = new EntityType<>(new ResourceLocation("player"), null);

    private final ResourceLocation id;
    @Nullable
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(ResourceLocation id, @Nullable BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> add(String name, BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(new ResourceLocation(name), factory);
        BY_ID.put(type.id, type);
        return type;
    }

    @Nullable
    public static EntityType<?> byId(ResourceLocation id) {
        return id.equals(PLAYER.id) ? PLAYER : BY_ID.get(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    /** A new entity of this kind in the level, not yet added to it; null for a kind that can't be summoned. */
    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }
}
