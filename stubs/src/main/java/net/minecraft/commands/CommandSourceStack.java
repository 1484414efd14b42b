// Stand-in for Minecraft 1.20.1 (the game cannot be had here): who runs a command, where, and with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {

    private final CommandSource output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource output, Vec3 position, ServerLevel level, int permission,
                              MinecraftServer server, @Nullable Entity entity, boolean silent) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(output, position, level, permission, server, entity, silent);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(output, position, level, permission, server, entity, silent);
    }

    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(output, position, level, permission, server, entity, true);
    }

    public CommandSourceStack withMaximumPermission(int max) {
        return new CommandSourceStack(output, position, level, Math.min(permission, max), server, entity, silent);
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Vec3 m_81371_() {
        return position;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    /** Feedback to this source unless its output is suppressed. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored in this stub; Minecraft's sendSuccess also relays the
        // message to operators when it is true and the output informs admins.
        if (!silent) output.sendSystemMessage(message.get());
    }

    public void m_81352_(Component message) {
        // This stub marks a failure with a literal "[failure] " prefix, while Minecraft's
        // sendFailure sends the message styled red.
        if (!silent) output.sendSystemMessage(Component.m_237113_("[failure] ").m_7220_(message));
    }
}
