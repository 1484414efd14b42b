/*
 * Before the data command is registered, replaces the first entry of its target and source
 * provider lists with the player-safe entity providers. As a result, the command tree built from
 * those lists uses them. The static final fields are reassigned with new lists, which @Mutable
 * allows.
 */
package dev.kate.dphelper.mixin;

import com.mojang.brigadier.CommandDispatcher;

import dev.kate.dphelper.data.PlayerSafeEntityDataProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.commands.data.DataCommands;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DataCommands.class)
public class MixinDataCommands {

    @Shadow @Final @Mutable public static List<DataCommands.DataProvider> f_139350_;
    @Shadow @Final @Mutable public static List<DataCommands.DataProvider> f_139351_;

    /**
     * Injected at HEAD so the lists are swapped before register reads them.
     */
    @Inject(method = "register", at = @At("HEAD"))
    private static void dphelper$replaceEntityProvider(CommandDispatcher<CommandSourceStack> dispatcher, CallbackInfo ci) {
        f_139350_ = dphelper$replaceFirst(f_139350_, PlayerSafeEntityDataProvider.TARGET_PROVIDER);
        f_139351_ = dphelper$replaceFirst(f_139351_, PlayerSafeEntityDataProvider.SOURCE_PROVIDER);
    }

    private static List<DataCommands.DataProvider> dphelper$replaceFirst(List<DataCommands.DataProvider> original, DataCommands.DataProvider replacement) {
        // Copies into a new ArrayList and replaces only position 0, so all other providers keep
        // their order. An empty list comes back as an empty copy.
        List<DataCommands.DataProvider> replaced = new ArrayList<>(original);
        if (!replaced.isEmpty()) {
            replaced.set(0, replacement);
        }
        return replaced;
    }

}
