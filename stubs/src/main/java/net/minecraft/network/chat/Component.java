// Stand-in for Minecraft 1.20.1 (the game cannot be had here): chat text components.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/**
 * A piece of chat text; literal text or a translation key with arguments, rendered in English.
 */
public interface Component extends Message {

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
