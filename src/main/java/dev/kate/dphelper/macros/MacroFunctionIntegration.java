package dev.kate.dphelper.macros;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;

import dev.kate.dphelper.util.FunctionExecutionTracker;
import dev.kate.dphelper.util.IServerFunctionManagerAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.NbtPathArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.item.FunctionArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerFunctionManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Integrates DP's `function name with <source>` syntax into brigadier.
 *
 * When user MCFs do:
 *     function namespace:name with storage my:vars
 *     function #namespace:name with entity @s
 *     function #namespace:name with block ~ ~ ~
 *
 * The macro variables become available as $(varName) inside the target function
 * via DPHelper's variable scope stack.
 *
 * Sources supported in this build:
 *     with args <nbt>, with storage <id>, with entity <selector>,
 *     with block <pos>, with var <nsId>
 */
public class MacroFunctionIntegration {

    private static final SimpleCommandExceptionType NBT_NOT_COMPOUND =
        new SimpleCommandExceptionType(Component.m_237113_("NBT path result is not a compound tag"));

    private static final SimpleCommandExceptionType NO_BLOCK_ENTITY =
        new SimpleCommandExceptionType(Component.m_237113_("No block entity at the specified position"));

    /**
     * Attach a `with <source>` branch to the name argument of the vanilla
     * `function` command. Does nothing if that node is not present.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        CommandNode<CommandSourceStack> functionNode = dispatcher.getRoot().getChild("function");
        if (functionNode == null) return;

        CommandNode<CommandSourceStack> nameNode = functionNode.getChild("name");
        if (nameNode == null) return;

        // Each source ends in executes() that turns the chosen source into a String map and runs
        // the target with that map as its scope.
        LiteralArgumentBuilder<CommandSourceStack> withBranch = Commands.m_82127_("with")
            .then(Commands.m_82127_("args")
                .then(Commands.m_82129_("nbt", CompoundTagArgument.m_87657_())
                    .executes(ctx -> executeWith(ctx,
                        CompoundTagArgument.m_87660_(ctx, "nbt")))))
            .then(Commands.m_82127_("entity")
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                    .executes(ctx -> {
                        Entity e = EntityArgument.m_91452_(ctx, "target");
                        // The entire tag written for the entity becomes the argument set. Without
                        // a path, every top-level key becomes a variable.
                        return executeWith(ctx, e.m_20240_(new CompoundTag()));
                    })
                    .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                        .executes(ctx -> {
                            Entity e = EntityArgument.m_91452_(ctx, "target");
                            CompoundTag full = e.m_20240_(new CompoundTag());
                            return executeWith(ctx,
                                resolveCompound(full, NbtPathArgument.m_99498_(ctx, "path")));
                        }))))
            .then(Commands.m_82127_("block")
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                    .executes(ctx -> {
                        BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
                        // Fails with NO_BLOCK_ENTITY when the position has no block entity.
                        return executeWith(ctx,
                            blockTag(ctx.getSource().m_81372_(), pos));
                    })
                    .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                        .executes(ctx -> {
                            BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
                            CompoundTag full = blockTag(
                                ctx.getSource().m_81372_(), pos);
                            return executeWith(ctx,
                                resolveCompound(full, NbtPathArgument.m_99498_(ctx, "path")));
                        }))))
            .then(Commands.m_82127_("storage")
                .then(Commands.m_82129_("storage_id", ResourceLocationArgument.m_106984_())
                    .executes(ctx -> {
                        ResourceLocation sid = ResourceLocationArgument.m_107011_(ctx, "storage_id");
                        CompoundTag tag = ctx.getSource().m_81377_()
                            .m_129897_().m_78044_(sid);
                        return executeWith(ctx, tag);
                    })
                    .then(Commands.m_82129_("path", NbtPathArgument.m_99487_())
                        .executes(ctx -> {
                            ResourceLocation sid = ResourceLocationArgument.m_107011_(ctx, "storage_id");
                            CompoundTag full = ctx.getSource().m_81377_()
                                .m_129897_().m_78044_(sid);
                            return executeWith(ctx,
                                resolveCompound(full, NbtPathArgument.m_99498_(ctx, "path")));
                        }))))
            .then(Commands.m_82127_("var")
                .then(Commands.m_82129_("var_namespace", ResourceLocationArgument.m_106984_())
                    .executes(ctx -> {
                        ResourceLocation nsId = ResourceLocationArgument.m_107011_(ctx, "var_namespace");
                        VarManager varMgr = VarManager.get(ctx.getSource().m_81377_());
                        // Variable sets are already strings, so they bypass flattenCompound.
                        Map<String, String> vars = varMgr.getAll(nsId.toString());
                        return executeWithVars(ctx, vars);
                    })));

        // Attached under the existing name argument, so "function <name> with ..." parses while
        // plain "function <name>" stays as it was.
        nameNode.addChild(withBranch.build());
    }

    private static int executeWith(CommandContext<CommandSourceStack> ctx,
                                   CompoundTag args) throws CommandSyntaxException {
        Map<String, String> vars = flattenCompound(args);
        return executeWithVars(ctx, vars);
    }

    /**
     * Core handler: push a MacroContext scope, run or enqueue the target function
     * entries, and make sure the scope is popped again afterwards.
     */
    private static int executeWithVars(CommandContext<CommandSourceStack> ctx,
                                        Map<String, String> vars) throws CommandSyntaxException {
        // A tag reference can yield several functions. All of them see the scope pushed below.
        Collection<CommandFunction> functions = FunctionArgument.m_120910_(ctx, "name");
        // Functions run with output suppressed, as the host's plain function command runs them.
        CommandSourceStack source = ctx.getSource().m_81324_();

        MinecraftServer server = source.m_81377_();
        ServerFunctionManager funcMgr = server.m_129890_();

        boolean isNested = FunctionExecutionTracker.isInsideExecution();

        int result = 0;
        boolean deferredPop = false;
        // The scope must be pushed before any callee entry runs, because their $(var) lookups read
        // it.
        MacroContext.push(vars);
        try {
            if (!isNested) {
                for (CommandFunction fn : functions) {
                    // Runs synchronously. The result is that of the last function unless a callee
                    // fired return.
                    result = funcMgr.m_136112_(fn, source);
                    // The callee raised `return N` - use its value and skip the
                    // remaining functions.
                    if (ReturnSignal.lastFrameReturned()) {
                        result = ReturnSignal.getLastFrameValue();
                        break;
                    }
                }
                // deferredPop is still false here, so the finally block pops the scope right after
                // the synchronous run.
                return result;
            }

            // Nested path: let the outer loop drive execution. Enqueue each callee's
            // entries plus a MacroContextPopEntry sentinel; the pushed scope stays active
            // so the callee's MacroCommandEntry lines can substitute the vars.
            // The sentinel cleans up the callee's frame (and any if/switch residue and
            // BreakSignal escape) when it fires.
            Deque<ServerFunctionManager.QueuedCommand> queue = null;
            try {
                IServerFunctionManagerAccess access = (IServerFunctionManagerAccess) funcMgr;
                // If the manager does not implement the accessor, queue stays null and the
                // wrapping fallback is used.
                queue = access.dphelper$getCommandQueue();
            } catch (ClassCastException ignored) {
            }

            if (queue != null) {
                // The sentinel is queued first, and each function's entries are then added in
                // reverse in front of it. For A=[a1,a2] and B=[b1], the front of the queue reads
                // a1, a2, b1, pop, so the scope is popped once, after every callee entry.
                queue.addFirst(new ServerFunctionManager.QueuedCommand(
                    source, 0, new MacroContextPopEntry()));
                List<CommandFunction> funcList = new ArrayList<>(functions);
                for (int f = funcList.size() - 1; f >= 0; f--) {
                    CommandFunction fn = funcList.get(f);
                    CommandFunction.Entry[] entries = fn.m_77989_();
                    for (int i = entries.length - 1; i >= 0; i--) {
                        queue.addFirst(new ServerFunctionManager.QueuedCommand(
                            source, 0, entries[i]));
                    }
                }
                // The queued entries still need the scope, so the finally block must leave it for
                // the sentinel to pop.
                deferredPop = true;
            } else {
                boolean first = true;
                for (CommandFunction fn : functions) {
                    // Each wrapped function pops a scope, so every function after the first gets
                    // its own copy of the one pushed above.
                    if (!first) MacroContext.push(vars);
                    first = false;
                    CommandFunction wrapped = wrapWithCleanup(fn);
                    funcMgr.m_136112_(wrapped, source);
                }
                deferredPop = true;
            }
        } finally {
            if (!deferredPop) {
                MacroContext.pop();
                MacroContext.clearIfStack();
                MacroContext.clearSwitchStack();
                BreakSignal.clear();
            }
        }
        // The nested path returns 0, because the callees have only been queued, not run.
        return result;
    }

    /**
     * Build a new CommandFunction whose entry list is the original entries
     * followed by a MacroContextPopEntry. Used on the fallback path when
     * we can't get at the server's command queue; see executeWithVars.
     */
    private static CommandFunction wrapWithCleanup(CommandFunction fn) {
        // Builds a new array, so the original function's entries are left unchanged.
        CommandFunction.Entry[] orig = fn.m_77989_();
        CommandFunction.Entry[] wrapped = new CommandFunction.Entry[orig.length + 1];
        System.arraycopy(orig, 0, wrapped, 0, orig.length);
        wrapped[orig.length] = new MacroContextPopEntry();
        // Keeps the original id for the wrapped function.
        return new CommandFunction(fn.m_77981_(), wrapped);
    }

    private static CompoundTag resolveCompound(CompoundTag root, NbtPathArgument.NbtPath path)
            throws CommandSyntaxException {
        List<Tag> results = path.m_99638_(root);
        // Only the first path match is used; any later matches are ignored.
        if (!results.isEmpty() && results.get(0) instanceof CompoundTag c) return c;
        throw NBT_NOT_COMPOUND.create();
    }

    private static CompoundTag blockTag(ServerLevel level, BlockPos pos) throws CommandSyntaxException {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) throw NO_BLOCK_ENTITY.create();
        return be.m_187482_();
    }

    /**
     * Flattens only top-level keys. Numbers become plain decimal text: byte 1 gives "1" without a
     * suffix, and float 1.5 gives "1.5". Strings appear without quotes.
     */
    private static Map<String, String> flattenCompound(CompoundTag tag) {
        Map<String, String> map = new HashMap<>();
        for (String key : tag.m_128431_()) {
            Tag value = tag.m_128423_(key);
            // Skips keys that return no tag.
            if (value == null) continue;
            // Use the raw byte type id so strings and numbers come out as plain values.
            byte type = value.m_7060_();
            String str;
            if (type == Tag.TAG_STRING) {
                str = tag.m_128461_(key);
            } else if (type == Tag.TAG_BYTE) {
                str = String.valueOf(tag.m_128445_(key));
            } else if (type == Tag.TAG_SHORT) {
                str = String.valueOf(tag.m_128448_(key));
            } else if (type == Tag.TAG_INT) {
                str = String.valueOf(tag.m_128451_(key));
            } else if (type == Tag.TAG_LONG) {
                str = String.valueOf(tag.m_128454_(key));
            } else if (type == Tag.TAG_FLOAT) {
                str = String.valueOf(tag.m_128457_(key));
            } else if (type == Tag.TAG_DOUBLE) {
                str = String.valueOf(tag.m_128459_(key));
            } else {
                // Compound / list: fall back to SNBT; $(key) just needs the literal SNBT string.
                str = value.toString();
            }
            map.put(key, str);
        }
        return map;
    }
}
