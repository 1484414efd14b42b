// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;

/** The nameless top of a command tree; it matches no input itself. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    /** Parsing starts at the root's children, so the root itself is never parsed. */
    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) {
        throw new UnsupportedOperationException("The root node matches no input; parse its children instead");
    }

    @Override
    public String toString() {
        return "<root>";
    }
}
