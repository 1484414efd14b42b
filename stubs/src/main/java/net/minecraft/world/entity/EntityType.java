// Stand-in for Minecraft 1.20.1 (the game cannot be had here): the kinds of entity the stand-in can create.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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

    /**
     * Creates the entity the tag's id names, loads the tag into it and hands it to fn; each entry of
     * its Passengers is made the same way and mounted on it. Null when the id names no such kind.
     */
    @Nullable
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> fn) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null ? null : byId(id);
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) return null;
        entity.m_20258_(tag);
        Entity result = fn.apply(entity);
        ListTag passengers = tag.m_128437_("Passengers", 10);
        for (int i = 0; i < passengers.size(); i++) {
            Entity passenger = m_20645_(passengers.m_128728_(i), level, fn);
            if (passenger != null) passenger.m_7998_(result, true);
        }
        return result;
    }

    /** A new entity of this kind in the level, not yet added to it; null for a kind that can't be summoned. */
    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }
}
