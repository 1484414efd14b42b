package dev.kate.dphelper.data;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.NbtPathArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.server.commands.data.DataAccessor;
import net.minecraft.server.commands.data.DataCommands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Data provider for the data command whose accessor also accepts players, filtering identity and
 * location keys out of the tag before it is applied to one.
 */
public final class PlayerSafeEntityDataProvider {

    private PlayerSafeEntityDataProvider() {}

    /**
     * argName must be the same in both methods: one registers the argument under it and the other
     * reads it back. Target and source use different names so both can occur in one command.
     */
    public static DataCommands.DataProvider create(String argName) {
        return new DataCommands.DataProvider() {
            @Override
            public DataAccessor m_7018_(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
                return new PlayerSafeEntityDataAccessor(EntityArgument.m_91452_(ctx, argName));
            }

            @Override
            public ArgumentBuilder<CommandSourceStack, ?> m_7621_(
                    ArgumentBuilder<CommandSourceStack, ?> builder,
                    Function<ArgumentBuilder<CommandSourceStack, ?>, ArgumentBuilder<CommandSourceStack, ?>> action) {
                return builder.then(
                        Commands.m_82127_("entity").then(
                                action.apply(Commands.m_82129_(argName, EntityArgument.m_91449_()))
                        )
                );
            }
        };
    }

    public static final DataCommands.DataProvider TARGET_PROVIDER = create("target");
    public static final DataCommands.DataProvider SOURCE_PROVIDER = create("source");

    private static final class PlayerSafeEntityDataAccessor implements DataAccessor {

        // Keys removed from the tag before it is loaded into a player
        private static final Set<String> RESTRICTED_TAGS = Set.of(
                "UUID", "UUIDMost", "UUIDLeast",
                "Dimension", "RootVehicle",
                "Pos",
                "WorldUUIDMost", "WorldUUIDLeast",
                "id"
        );

        private final Entity entity;

        PlayerSafeEntityDataAccessor(Entity entity) {
            this.entity = entity;
        }

        @Override
        public void m_7603_(CompoundTag tag) {
            // Only players get the filtered copy; other entities receive the tag as given.
            if (entity instanceof ServerPlayer sp) {
                // The keys are removed from a copy, so the caller's tag is left unchanged.
                CompoundTag filtered = tag.m_6426_();
                for (String key : RESTRICTED_TAGS) filtered.m_128473_(key);

                // The velocity is read before loading so that a change can be detected and sent to
                // the client.
                Vec3 oldVel = sp.m_20184_();
                // The UUID and position are kept across loading, so the player keeps its identity
                // and stays where it is; loading reads the removed Pos as 0 0 0.
                UUID uuid = sp.m_20148_();
                double x = sp.m_20185_(), y = sp.m_20186_(), z = sp.m_20189_();
                sp.m_20258_(filtered);
                sp.m_20084_(uuid);
                sp.m_6034_(x, y, z);
                applyLiveFields(sp, filtered);

                Vec3 newVel = sp.m_20184_();
                if (!newVel.equals(oldVel)) {
                    // A zero-power explosion packet carries the change to the client, which adds
                    // it to the velocity it already has
                    sp.f_8906_.m_9829_(new ClientboundExplodePacket(
                            sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                            0.0f, Collections.emptyList(), newVel.m_82546_(oldVel)
                    ));
                }
            } else {
                // The tag is unfiltered here and may carry a UUID, so the current one is restored
                // after loading.
                UUID uuid = entity.m_20148_();
                entity.m_20258_(tag);
                entity.m_20084_(uuid);
                applyLiveFields(entity, tag);
                entity.f_19864_ = true;
            }
        }

        /**
         * Applies motion, rotation, fall distance and fire time from the tag
         * directly to the entity.
         */
        private void applyLiveFields(Entity entity, CompoundTag tag) {
            // Motion entries are read as doubles and Rotation entries as floats. A Motion list that
            // is not exactly 3 long, or a Rotation list that is not exactly 2 long, is ignored.
            if (tag.m_128425_("Motion", Tag.TAG_LIST)) {
                ListTag m = tag.m_128437_("Motion", Tag.TAG_DOUBLE);
                if (m.size() == 3) {
                    entity.m_20256_(new Vec3(m.m_128772_(0), m.m_128772_(1), m.m_128772_(2)));
                }
            }
            if (tag.m_128425_("Rotation", Tag.TAG_LIST)) {
                ListTag r = tag.m_128437_("Rotation", Tag.TAG_FLOAT);
                if (r.size() == 2) {
                    entity.m_146922_(r.m_128775_(0));
                    entity.m_146926_(r.m_128775_(1));
                }
            }
            // FallDistance is only applied from a float tag and Fire only from a short. Other types
            // are skipped.
            if (tag.m_128425_("FallDistance", Tag.TAG_FLOAT)) {
                entity.f_19789_ = tag.m_128457_("FallDistance");
            }
            if (tag.m_128425_("Fire", Tag.TAG_SHORT)) {
                entity.m_7311_(tag.m_128448_("Fire"));
            }
        }

        @Override
        public CompoundTag m_6184_() {
            return entity.m_20240_(new CompoundTag());
        }

        @Override
        public Component m_6934_() {
            return Component.m_237110_("commands.data.entity.modified", entity.m_5446_());
        }

        @Override
        public Component m_7624_(Tag tag) {
            return Component.m_237110_("commands.data.entity.query", entity.m_5446_(), NbtUtils.m_178061_(tag));
        }

        @Override
        public Component m_6066_(NbtPathArgument.NbtPath path, double scale, int result) {
            return Component.m_237110_("commands.data.entity.get", path.toString(), entity.m_5446_(), String.valueOf(scale), result);
        }
    }
}
