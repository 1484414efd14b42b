// Stand-in for Minecraft 1.20.1 (the game cannot be had here): display entities (text, block, item).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {

    private static final String[] TRANSFORM_KEYS = {"translation", "left_rotation", "scale", "right_rotation"};
    private static final float[][] TRANSFORM_DEFAULTS = {{0, 0, 0}, {0, 0, 0, 1}, {1, 1, 1}, {0, 0, 0, 1}};

    private int interpolationDuration;
    private int startInterpolation;
    private final float[][] transformation = {
            TRANSFORM_DEFAULTS[0].clone(), TRANSFORM_DEFAULTS[1].clone(), TRANSFORM_DEFAULTS[2].clone(), TRANSFORM_DEFAULTS[3].clone()};

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Writes only the interpolation and transformation keys; the game's display entity also saves
     * billboard, brightness, view range, shadow and other keys.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128405_("interpolation_duration", interpolationDuration);
        tag.m_128405_("start_interpolation", startInterpolation);
        CompoundTag transform = new CompoundTag();
        for (int i = 0; i < TRANSFORM_KEYS.length; i++) {
            ListTag list = new ListTag();
            for (float f : transformation[i]) list.add(FloatTag.valueOf(f));
            transform.m_128365_(TRANSFORM_KEYS[i], list);
        }
        tag.m_128365_("transformation", transform);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128425_("interpolation_duration", 99)) interpolationDuration = tag.m_128451_("interpolation_duration");
        if (tag.m_128425_("start_interpolation", 99)) startInterpolation = tag.m_128451_("start_interpolation");
        CompoundTag transform = tag.m_128469_("transformation");
        for (int i = 0; i < TRANSFORM_KEYS.length; i++) {
            ListTag list = transform.m_128437_(TRANSFORM_KEYS[i], 5);
            if (list.size() != transformation[i].length) continue;
            for (int j = 0; j < list.size(); j++) transformation[i][j] = list.m_128775_(j);
        }
    }

    public static class TextDisplay extends Display {

        /**
         * The text is a plain string in this stub, whereas the game keeps a chat component and
         * saves it as JSON.
         */
        private String text = "";
        private byte textOpacity = -1;

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.m_128359_("text", text);
            tag.m_128344_("text_opacity", textOpacity);
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.m_128425_("text", 8)) text = tag.m_128461_("text");
            if (tag.m_128425_("text_opacity", 99)) textOpacity = tag.m_128445_("text_opacity");
        }
    }

    public static class BlockDisplay extends Display {

        private BlockState blockState = Blocks.f_50016_.m_49966_();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.m_128365_("block_state", NbtUtils.m_129202_(blockState));
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.m_128425_("block_state", 10)) blockState = NbtUtils.readBlockState(tag.m_128469_("block_state"));
        }
    }

    public static class ItemDisplay extends Display {

        private CompoundTag item = new CompoundTag();

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            if (!item.isEmpty()) tag.m_128365_("item", item.m_6426_());
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.m_128425_("item", 10)) item = tag.m_128469_("item").m_6426_();
        }
    }
}
