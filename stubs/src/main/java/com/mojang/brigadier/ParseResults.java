// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The outcome of parsing a command line: what was matched, where reading stopped, and errors. */
public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final ImmutableStringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(CommandContextBuilder<S> context, ImmutableStringReader reader,
                        Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        this.exceptions = Collections.unmodifiableMap(new LinkedHashMap<>(exceptions));
    }

    /** The context built so far; copy it before changing it if the results are reused. */
    public CommandContextBuilder<S> getContext() {
        return context;
    }

    /** The reader positioned where parsing stopped. */
    public ImmutableStringReader getReader() {
        return reader;
    }

    /** Parse failures by the node that failed. */
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
