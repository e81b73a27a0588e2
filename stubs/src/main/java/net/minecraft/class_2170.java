// Stand-in for Minecraft 1.21.1's CommandManager (class_2170): only what the mods call.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> field_9832 = new CommandDispatcher<>();

    public CommandDispatcher<class_2168> method_9235() { return field_9832; }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    // Runs a command line; syntax errors and failures reach the source as the game shows them.
    public void method_44252(class_2168 source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        try {
            field_9832.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(e.getRawMessage() instanceof class_2561 t ? t : class_2561.method_43470(e.getRawMessage().getString()));
            String input = e.getInput();
            if (input != null && e.getCursor() >= 0) {
                int i = Math.min(input.length(), e.getCursor());
                source.method_9213(class_2561.method_43470((i > 10 ? "..." : "") + input.substring(Math.max(0, i - 10), i))
                        .method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(input.substring(i)).method_27695(class_124.field_1061, class_124.field_1073))
                        .method_10852(class_2561.method_43470("<--[HERE]").method_27695(class_124.field_1061, class_124.field_1056)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }

    // CommandManager.RegistrationEnvironment. Its constants' intermediary names are in no mapping
    // file here and no mod reads it, so the host passes null.
    public enum class_5364 {
    }
}
