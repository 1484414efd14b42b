// Stand-in for Minecraft 1.20.1 (the game cannot be had here): the blocks the stand-in knows.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class Blocks {

    private static final Map<ResourceLocation, Block> BY_ID = new LinkedHashMap<>();

    public static final Block f_50016_ = plain("air");
    public static final Block STONE = plain("stone");
    public static final Block DIRT = plain("dirt");
    public static final Block GRASS_BLOCK = plain("grass_block");
    public static final Block COBBLESTONE = plain("cobblestone");
    public static final Block SAND = plain("sand");
    public static final Block GRAVEL = plain("gravel");
    public static final Block GLASS = plain("glass");
    public static final Block OAK_PLANKS = plain("oak_planks");
    public static final Block CHEST = withData("chest");
    public static final Block BARREL = withData("barrel");

    private Blocks() {}

    private static Block plain(String name) {
        return add(new Block(new ResourceLocation(name), null));
    }

    private static Block withData(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return add(new Block(id, pos -> new BlockEntity(id, pos)));
    }

    private static Block add(Block block) {
        BY_ID.put(block.getId(), block);
        return block;
    }

    /**
     * An id the map lacks gives null; the game looks blocks up in its defaulted block registry,
     * which gives air.
     */
    @Nullable
    public static Block byId(ResourceLocation id) {
        return BY_ID.get(id);
    }
}
