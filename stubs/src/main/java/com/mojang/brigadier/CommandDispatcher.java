// Stand-in for Brigadier's CommandDispatcher: only what the mods call. Error texts are Minecraft's.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.*;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs just the command the best parse ends on; Brigadier's execute also follows redirects and
     * forks, which these nodes lack.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), source, new LinkedHashMap<>(), null, 0);
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) throw parse.errors.get(0);
            throw parse.reader.error(parse.nodes == 0 ? UNKNOWN_COMMAND : "Incorrect argument for command");
        }
        if (parse.command == null) throw parse.reader.error(UNKNOWN_COMMAND);
        return parse.command.run(new CommandContext<>(source, input, parse.arguments));
    }

    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";

    private record Parse<S>(Map<String, Object> arguments, Command<S> command, int nodes, StringReader reader,
            List<CommandSyntaxException> errors) {
    }

    // Tries every usable child that fits; the best parse reads all the input, then has no errors.
    private Parse<S> parse(CommandNode<S> node, StringReader original, S source, Map<String, Object> arguments,
            Command<S> command, int nodes) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            // A RuntimeException from a child's parse escapes here, while Brigadier turns it into
            // a CommandSyntaxException.
            try {
                child.parse(reader, args);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parse(child, reader, source, args, child.getCommand(), nodes + 1));
            } else {
                potentials.add(new Parse<>(args, child.getCommand(), nodes + 1, reader, List.of()));
            }
        }
        if (potentials.isEmpty()) return new Parse<>(arguments, command, nodes, original, errors);
        potentials.sort(Comparator.comparing((Parse<S> p) -> p.reader.canRead()).thenComparing(p -> !p.errors.isEmpty()));
        return potentials.get(0);
    }
}
