/*
 * Registers /display with opacity and transform branches. Each branch has a plain executor and one
 * that takes an interpolation argument, and both executors call a shared apply method; -1 there
 * means no interpolation. The apply methods save each entity's NBT, patch it and load it back into
 * the same entity. They report the number of entities changed as the command result.
 */
package dev.kate.dphelper.display;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;

/**
 * Edits display entities by saving their NBT, patching it and loading it back. Targets that are
 * not displays are skipped, and opacity, which only text displays have, skips the other kinds too.
 * The command fails only when none of the targets is changed.
 */
public class DisplayCommand {
    /**
     * Both apply methods throw this when zero entities were changed, including when every target
     * is the wrong kind.
     */
    private static final SimpleCommandExceptionType NO_DISPLAY_ENTITIES =
            new SimpleCommandExceptionType(Component.m_237113_("No display entities found among targets"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 is required. The arguments limit opacity to 0..255 and interpolation
        // to non-negative values, so the internal -1 sentinel can never come from a user.
        dispatcher.register(
                Commands.m_82127_("display")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("opacity")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 255))
                                                .executes(DisplayCommand::setOpacity)
                                                .then(Commands.m_82129_("interpolation", IntegerArgumentType.integer(0))
                                                        .executes(DisplayCommand::setOpacityWithInterpolation)))))
                        .then(Commands.m_82127_("transform")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                        .then(Commands.m_82129_("nbt", CompoundTagArgument.m_87657_())
                                                .executes(DisplayCommand::setTransform)
                                                .then(Commands.m_82129_("interpolation", IntegerArgumentType.integer(0))
                                                        .executes(DisplayCommand::setTransformWithInterpolation)))))
        );
    }

    private static int setOpacity(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // -1 tells applyOpacity to leave the saved interpolation keys as they are.
        return applyOpacity(ctx, -1);
    }

    private static int setOpacityWithInterpolation(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        int interpolation = IntegerArgumentType.getInteger(ctx, "interpolation");
        return applyOpacity(ctx, interpolation);
    }

    private static int applyOpacity(CommandContext<CommandSourceStack> ctx, int interpolation) throws CommandSyntaxException {
        Collection<? extends Entity> targets = EntityArgument.m_91461_(ctx, "targets");
        int value = IntegerArgumentType.getInteger(ctx, "value");
        // The cast narrows 0..255 into a signed byte with the same bit pattern: for example, 200
        // becomes -56 and 255 becomes -1.
        byte signedValue = (byte) value;
        int count = 0;
        for (Entity entity : targets) {
            // Block and item displays are skipped here and are not counted.
            if (!(entity instanceof Display.TextDisplay)) continue;
            CompoundTag nbt = entity.m_20240_(new CompoundTag());
            nbt.m_128344_("text_opacity", signedValue);
            if (interpolation >= 0) {
                // start_interpolation is written as 0 together with the duration, so the
                // transition starts without delay.
                nbt.m_128405_("interpolation_duration", interpolation);
                nbt.m_128405_("start_interpolation", 0);
            }
            // Loading the whole patched tag applies the change, and the other saved fields are
            // reloaded unchanged.
            entity.m_20258_(nbt);
            count++;
        }
        // Counting happens only after a load, so reaching this throw means no entity was modified.
        if (count == 0) {
            throw NO_DISPLAY_ENTITIES.create();
        }
        // A copy is taken because the feedback lambda needs an effectively final value.
        final int total = count;
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Set opacity to " + value + " for " + total + " display entit" + (total == 1 ? "y" : "ies") +
                        (interpolation >= 0 ? " (interpolation: " + interpolation + " ticks)" : "")
        ), true);
        // The result is the number of edited displays: for example, 3 text displays among 5
        // targets returns 3.
        return count;
    }

    private static int setTransform(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // -1 means no interpolation keys are written.
        return applyTransform(ctx, -1);
    }

    private static int setTransformWithInterpolation(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        int interpolation = IntegerArgumentType.getInteger(ctx, "interpolation");
        return applyTransform(ctx, interpolation);
    }

    private static int applyTransform(CommandContext<CommandSourceStack> ctx, int interpolation) throws CommandSyntaxException {
        Collection<? extends Entity> targets = EntityArgument.m_91461_(ctx, "targets");
        CompoundTag mergeTag = CompoundTagArgument.m_87660_(ctx, "nbt");
        int count = 0;
        for (Entity entity : targets) {
            // Any display kind qualifies here, unlike the text-only opacity branch.
            if (!(entity instanceof Display)) continue;
            CompoundTag nbt = entity.m_20240_(new CompoundTag());
            // The merge overwrites keys present in mergeTag and keeps every saved key that
            // mergeTag does not mention.
            nbt.m_128391_(mergeTag);
            // These keys are written after the merge, so they override any interpolation keys
            // given in the nbt argument.
            if (interpolation >= 0) {
                nbt.m_128405_("interpolation_duration", interpolation);
                nbt.m_128405_("start_interpolation", 0);
            }
            entity.m_20258_(nbt);
            count++;
        }
        if (count == 0) {
            throw NO_DISPLAY_ENTITIES.create();
        }
        final int total = count;
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Merged NBT for " + total + " display entit" + (total == 1 ? "y" : "ies") +
                        (interpolation >= 0 ? " (interpolation: " + interpolation + " ticks)" : "")
        ), true);
        // The result is the count of displays whose merged tag was loaded.
        return count;
    }
}
