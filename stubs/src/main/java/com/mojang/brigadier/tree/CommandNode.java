// Stand-in for Brigadier's CommandNode (literal and argument nodes in one): only what the stand-in calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.*;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type; // null for a literal
    private Command<S> command;
    private final Predicate<S> requirement;
    private final Map<String, CommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, CommandNode<S>> arguments = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }

    public void addChild(CommandNode<S> node) {
        // Literals and arguments sit in separate maps, so same-named ones stay apart; Brigadier
        // keeps one map of children by name and merges them.
        Map<String, CommandNode<S>> children = node.type == null ? literals : arguments;
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        node.literals.values().forEach(existing::addChild);
        node.arguments.values().forEach(existing::addChild);
    }

    // A literal that matches the next word exactly wins; otherwise the argument nodes are tried.
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
        if (!literals.isEmpty()) {
            int cursor = input.getCursor();
            while (input.canRead() && input.peek() != ' ') input.skip();
            CommandNode<S> literal = literals.get(input.getString().substring(cursor, input.getCursor()));
            input.setCursor(cursor);
            if (literal != null) return List.of(literal);
        }
        return arguments.values();
    }

    public void parse(StringReader reader, Map<String, Object> parsedArguments) throws CommandSyntaxException {
        // A literal skips its length unchecked, where Brigadier throws if the text differs.
        if (type == null) reader.setCursor(reader.getCursor() + name.length());
        else parsedArguments.put(name, type.parse(reader));
    }
}
