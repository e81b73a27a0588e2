// Stand-in for Minecraft 1.21.1's GameProfileArgumentType (class_2191): only what the mods call.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.nio.file.Files;
import java.util.*;
import net.minecraft.server.MinecraftServer;

public class class_2191 implements ArgumentType<class_2191.class_2192> {
    public static final SimpleCommandExceptionType field_9869 =
            new SimpleCommandExceptionType(class_2561.method_43470("That player does not exist"));

    public static class_2191 method_9329() { return new class_2191(); }

    public static Collection<GameProfile> method_9330(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2192.class).getNames(context.getSource());
    }

    // One name (no selectors): an online player, else one who joined before (offline-mode UUID
    // with a saved playerdata file), as the game's user cache knows them.
    @Override
    public class_2192 parse(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        return source -> {
            MinecraftServer server = source.method_9211();
            class_3222 online = server.method_3760().method_14566(name);
            if (online != null) return List.of(online.method_7334());
            UUID id = class_4844.method_43344(name);
            if (Files.exists(server.method_27050(class_5218.field_24182).resolve(id + ".dat"))) return List.of(new GameProfile(id, name));
            throw field_9869.create();
        };
    }

    // GameProfileArgument; its method's intermediary name is in no mapping file here.
    public interface class_2192 {
        Collection<GameProfile> getNames(class_2168 source) throws CommandSyntaxException;
    }
}
