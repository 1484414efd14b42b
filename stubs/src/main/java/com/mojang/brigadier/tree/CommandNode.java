// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A node of the command tree: a literal word, a typed argument, or the root. */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Map<String, LiteralCommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, ArgumentCommandNode<S, ?>> arguments = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    /** The command run when input ends at this node, or null. */
    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    /** True if the source passes this node's requirement. */
    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** The children in the order they were added. */
    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    /** The child with this name, or null. */
    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * Adds a child. If a child of the same name exists, the new node is merged into it: its
     * command (when it has one) replaces the old one and its children are added recursively.
     */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) {
            throw new UnsupportedOperationException("A root node cannot be added as a child");
        }
        CommandNode<S> existing = children.get(node.getName());
        if (existing == node) {
            return;
        }
        if (existing != null) {
            if (node.getCommand() != null) {
                existing.command = node.getCommand();
            }
            for (CommandNode<S> grandchild : new ArrayList<>(node.getChildren())) {
                existing.addChild(grandchild);
            }
            return;
        }
        children.put(node.getName(), node);
        if (node instanceof LiteralCommandNode<S> literal) {
            literals.put(literal.getLiteral(), literal);
        } else if (node instanceof ArgumentCommandNode<S, ?> argument) {
            arguments.put(argument.getName(), argument);
        }
    }

    /**
     * The children worth trying at the reader's cursor for this source: a usable literal equal to
     * the next word alone, otherwise every usable argument child in the order added.
     */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input, S source) {
        String text = input.getString();
        int start = input.getCursor();
        int end = text.indexOf(' ', start);
        String word = text.substring(start, end < 0 ? text.length() : end);
        LiteralCommandNode<S> literal = literals.get(word);
        if (literal != null && literal.canUse(source)) {
            return List.of(literal);
        }
        List<CommandNode<S>> result = new ArrayList<>();
        for (ArgumentCommandNode<S, ?> argument : arguments.values()) {
            if (argument.canUse(source)) {
                result.add(argument);
            }
        }
        return result;
    }

    /** The name children are keyed by. */
    public abstract String getName();

    /**
     * Reads this node from the reader's cursor and records it in the builder; throws if the input
     * does not match. The cursor is left just after the node.
     */
    public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder)
            throws CommandSyntaxException;
}
