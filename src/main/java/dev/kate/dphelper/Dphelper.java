/*
 * Mod entry point: the constructor registers the score64 condition types on the mod event bus and
 * subscribes this instance to the Forge game bus. Later, onRegisterCommands adds every command
 * tree to the server's dispatcher.
 */
package dev.kate.dphelper;

import com.mojang.logging.LogUtils;

import dev.kate.dphelper.display.DisplayCommand;
import dev.kate.dphelper.fallingblock.FallingBlockCommand;
import dev.kate.dphelper.macros.MacroFunctionIntegration;
import dev.kate.dphelper.macros.ReturnCommand;
import dev.kate.dphelper.macros.VarCommand;
import dev.kate.dphelper.score64.Score64Commands;
import dev.kate.dphelper.score64.predicate.Score64Predicates;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(Dphelper.MODID)
public class Dphelper {
    public static final String MODID = "dphelper";
    private static final Logger LOGGER = LogUtils.getLogger();

    public Dphelper() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        Score64Predicates.CONDITION_TYPES.register(modBus);
        // Registering the instance rather than the class is what lets the non-static
        // onRegisterCommands receive events.
        MinecraftForge.EVENT_BUS.register(this);
        LOGGER.info("DPHelper loaded — score64 system available");
    }

    /**
     * Fired whenever the server builds its command dispatcher, so these registrations run again on
     * each such event.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        Score64Commands.register(event.getDispatcher());
        MacroFunctionIntegration.register(event.getDispatcher());
        // Only this command gets the build context, which gives registry-backed arguments access
        // to game registries.
        FallingBlockCommand.register(event.getDispatcher(), event.getBuildContext());
        ReturnCommand.register(event.getDispatcher());
        VarCommand.register(event.getDispatcher());
        DisplayCommand.register(event.getDispatcher());
        LOGGER.info("DPHelper commands registered");
    }
}
