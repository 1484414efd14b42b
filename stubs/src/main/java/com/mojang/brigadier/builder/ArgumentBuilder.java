// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Builds a command node and its children. Child builders are kept as builders and only built
 * when this node is built, so they may still be changed after being passed to then().
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<Supplier<CommandNode<S>>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    /** Returns this builder as its own concrete type. */
    protected abstract T getThis();

    /** Adds a child built from the given builder when this one is built. */
    public T then(ArgumentBuilder<S, ?> argument) {
        children.add(argument::build);
        return getThis();
    }

    /** Adds an already built node as a child. */
    public T then(CommandNode<S> node) {
        children.add(() -> node);
        return getThis();
    }

    /** Builds and returns the children added so far, in order. */
    public Collection<CommandNode<S>> getArguments() {
        List<CommandNode<S>> result = new ArrayList<>();
        for (Supplier<CommandNode<S>> child : children) {
            result.add(child.get());
        }
        return result;
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    /** Only sources passing the requirement may use the node (and so anything below it). */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    /** Adds the built children to a freshly made node; used by build(). */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> child : getArguments()) {
            node.addChild(child);
        }
        return node;
    }

    /** Makes the node, with its children built from this builder's children. */
    public abstract CommandNode<S> build();
}
