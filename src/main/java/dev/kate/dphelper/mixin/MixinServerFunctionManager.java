/*
 * Gives IServerFunctionManagerAccess access to the manager's execution state and its internal
 * command queue, and tracks how deeply execute calls nest. The queue field is found by reflection
 * once and cached in static volatile fields under a double-checked lock. Every execute call enters
 * FunctionExecutionTracker at its start and leaves it on return. The outermost call also resets
 * the return and break signals and the if and switch stacks, so no state from an earlier run
 * carries over.
 */
package dev.kate.dphelper.mixin;

import dev.kate.dphelper.macros.BreakSignal;
import dev.kate.dphelper.macros.MacroContext;
import dev.kate.dphelper.macros.ReturnSignal;
import dev.kate.dphelper.util.FunctionExecutionTracker;
import dev.kate.dphelper.util.IServerFunctionManagerAccess;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Deque;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerFunctionManager.class)
public abstract class MixinServerFunctionManager implements IServerFunctionManagerAccess {

    @Unique
    private static volatile Field dphelper$commandQueueField = null;

    @Unique
    private static volatile boolean dphelper$fieldsResolved = false;

    // Finds the first non-static Deque field of the manager, used as its command queue
    @Unique
    private void dphelper$resolveFields() {
        if (dphelper$fieldsResolved) return;
        synchronized (MixinServerFunctionManager.class) {
            if (dphelper$fieldsResolved) return;
            try {
                for (Field f : this.getClass().getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        // Keeps the first Deque-typed instance field in reflection order, and any
                        // later ones are ignored.
                        if (Deque.class.isAssignableFrom(f.getType()) && dphelper$commandQueueField == null) {
                            f.setAccessible(true);
                            dphelper$commandQueueField = f;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // Set even when the scan failed or found nothing, so the lookup is never retried and
            // dphelper$getCommandQueue then returns null.
            dphelper$fieldsResolved = true;
        }
    }

    @Override
    public boolean dphelper$isExecuting() {
        return FunctionExecutionTracker.isInsideExecution();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Deque<ServerFunctionManager.QueuedCommand> dphelper$getCommandQueue() {
        dphelper$resolveFields();
        // Callers must handle null, both here when no Deque field exists and below if the read
        // fails.
        if (dphelper$commandQueueField == null) return null;
        try {
            return (Deque<ServerFunctionManager.QueuedCommand>) dphelper$commandQueueField.get(this);
        } catch (Exception e) {
            return null;
        }
    }

    @Inject(method = "execute(Lnet/minecraft/commands/CommandFunction;Lnet/minecraft/commands/CommandSourceStack;)I", at = @At("HEAD"))
    private void dphelper$beforeExecute(CommandFunction function, CommandSourceStack source, CallbackInfoReturnable<Integer> cir) {
        // Read before enter(), which changes the answer. Only an outermost call, made while no
        // execution was running, resets the shared signals and stacks.
        boolean wasIdle = !FunctionExecutionTracker.isInsideExecution();
        FunctionExecutionTracker.enter();
        if (wasIdle) {
            ReturnSignal.resetAll();
            BreakSignal.clear();
            MacroContext.clearIfStack();
            MacroContext.clearSwitchStack();
        }
    }

    @Inject(method = "execute(Lnet/minecraft/commands/CommandFunction;Lnet/minecraft/commands/CommandSourceStack;)I", at = @At("RETURN"))
    private void dphelper$afterExecute(CommandFunction function, CommandSourceStack source, CallbackInfoReturnable<Integer> cir) {
        // Pairs with the enter() above so the nesting count returns to its prior level when
        // execute returns.
        FunctionExecutionTracker.leave();
    }

}
