// Stand-in for Minecraft 1.20.1 (the game cannot be had here): an online player.
package net.minecraft.server.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class ServerPlayer extends Entity {

    private final String name;
    private int gameType;
    public final ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(ServerLevel level, String name, ServerGamePacketListenerImpl connection) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.f_8906_ = connection;
    }

    public String getName() {
        return name;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_(name);
    }

    @Override
    public String m_6302_() {
        return name;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128359_("Dimension", "minecraft:overworld");
        tag.m_128405_("playerGameType", gameType);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128425_("playerGameType", 99)) gameType = tag.m_128451_("playerGameType");
    }
}
