// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The action run when a command is executed. */
@FunctionalInterface
public interface Command<S> {
    /** The usual result of a command that succeeded once. */
    int SINGLE_SUCCESS = 1;

    /** Runs the command and returns its result value. */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
