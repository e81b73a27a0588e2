// Stand-in host: starts the mods on the stand-in server, runs console lines and ticks.
package standin.host;

import com.google.gson.*;
import com.mojang.authlib.GameProfile;
import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

public final class Host {
    private static Host instance;
    private static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());
    private final Path gameDir;
    private MinecraftServer server;
    private class_3222 clientPlayer;

    private Host(Path gameDir) { this.gameDir = gameDir; }

    public static Host start(Path gameDir) {
        if (instance != null) throw new IllegalStateException("The host was already started");
        Host host = instance = new Host(gameDir.toAbsolutePath());
        Map<String, List<String>> entrypoints = Map.of("main", new ArrayList<>(), "client", new ArrayList<>());
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject all = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
                    entrypoints.forEach((kind, names) -> {
                        if (all != null && all.has(kind)) for (JsonElement e : all.getAsJsonArray(kind)) {
                            // Only an entry's value is read, as a class name built with its
                            // no-argument constructor; Fabric Loader also honours an entry's
                            // adapter and Class::member values.
                            names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
                        }
                    });
                }
            }
            for (String name : entrypoints.get("main")) ((ModInitializer) create(name)).onInitialize();
            // Main and client entrypoints both run here, next to a server, and server entrypoints
            // never do; Fabric Loader runs client ones only on a client and server ones only on a
            // dedicated server.
            for (String name : entrypoints.get("client")) ((ClientModInitializer) create(name)).onInitializeClient();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start the mods", e);
        }
        host.server = new MinecraftServer(host.gameDir.resolve("world"));
        // The environment argument is null here, while Fabric always passes one of the command
        // manager's registration environments.
        CommandRegistrationCallback.EVENT.invoker().register(host.server.method_3734().method_9235(), new class_7157() { }, null);
        // Only SERVER_STARTED fires; Fabric fires SERVER_STARTING before it.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(host.server);
        return host;
    }

    private static Object create(String name) throws ReflectiveOperationException {
        return Class.forName(name).getDeclaredConstructor().newInstance();
    }

    public static Host get() { return instance; }
    public List<String> output() { return OUTPUT; }
    public MinecraftServer server() { return server; }
    public Path gameDir() { return gameDir; }

    public static void print(String line) {
        OUTPUT.add(line);
        System.out.println(line);
    }

    public void tick() {
        ClientSide.deliver();
        // Only the end-of-tick event fires; Fabric also fires START_SERVER_TICK before each tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    public void stop() {
        // SERVER_STOPPED never fires here, unlike Fabric, which fires it once the server has shut
        // down.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server.method_3760().method_14617();
        server.method_3747(false);
    }

    public void run(String consoleLine) {
        String line = consoleLine.strip();
        String[] w = line.split(" +", 4);
        class_3324 players = server.method_3760();
        class_3222 p = w.length > 1 ? players.method_14566(w[1]) : null;
        String name = p == null ? null : p.method_7334().getName();
        boolean needsPlayer = Set.of("leave", "inv", "as", "give", "click").contains(w[0]);
        if (line.isEmpty()) return;
        if (w[0].equals("stop")) server.method_3747(false);
        else if (Set.of("screen", "press", "type").contains(w[0])) ClientSide.console(line);
        else if (Set.of("join", "op").contains(w[0]) && w.length != 2) error("Usage: " + w[0] + " <name>");
        else if (w[0].equals("join") && p != null) error(name + " is already online");
        else if (w[0].equals("join")) join(w[1]);
        else if (w[0].equals("op")) {
            players.method_14582(new GameProfile(class_4844.method_43344(w[1]), w[1]));
            print("[Server] Made " + w[1] + " a server operator");
        } else if (needsPlayer && p == null) error(w.length < 2 ? "Usage: " + w[0] + " <name> ..." : "No player was found");
        else if (w[0].equals("leave")) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.field_13987, server);
            players.method_14611(p);
            if (p == clientPlayer) ClientSide.playAs(clientPlayer = null);
            players.method_43514(class_2561.method_43470(name + " left the game").method_27692(class_124.field_1054), false);
        } else if (w[0].equals("inv")) {
            print("[" + name + "] inventory: " + stacks(p.method_31548().field_7547));
            print("[" + name + "] ender chest: " + stacks(p.method_7274().field_5828));
            print("[" + name + "] cursor: " + (p.field_7512.method_34255().method_7960() ? "empty" : p.field_7512.method_34255()));
        } else if (w[0].equals("as")) {
            if (w.length < 3) error("Usage: as <name> <command>");
            else server.method_3734().method_44252(p.method_5671(), line.split(" +", 3)[2]);
        } else if (w[0].equals("give")) {
            class_1792 item = w.length == 4 ? class_1792.byId(w[2]) : null;
            int slot = p.method_31548().method_7376();
            if (item == null || !w[3].matches("0*[1-9][0-9]?")) error("Usage: give <name> <item> <count from 1 to 99>");
            else if (slot < 0) error(name + "'s inventory is full");
            else {
                p.method_31548().method_5447(slot, new class_1799(item, Integer.parseInt(w[3])));
                print("[Server] Gave " + Integer.parseInt(w[3]) + " [" + item + "] to " + name);
            }
        } else if (w[0].equals("click")) {
            int size = p.field_7512.field_7761.size();
            if (w.length != 3 || !w[2].matches("\\d{1,9}") || Integer.parseInt(w[2]) >= size) error("Usage: click <name> <slot below " + size + ">");
            else {
                p.field_7512.method_7593(Integer.parseInt(w[2]), 0, class_1713.field_7790, p);
                print("[" + name + "] clicked slot " + w[2]);
            }
        } else server.method_3734().method_44252(server.method_3739(), line);
    }

    private void join(String name) {
        class_3222 player = new class_3222(server, new GameProfile(class_4844.method_43344(name), name));
        class_3244 handler = new class_3244(server, player);
        server.method_3760().method_14600(player);
        server.method_3760().field_14351.add(player);
        server.method_3760().method_43514(class_2561.method_43470(name + " joined the game").method_27692(class_124.field_1054), false);
        ClientSide.playAs(clientPlayer = player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new PacketSender() { }, server);
    }

    private static String stacks(List<class_1799> stacks) {
        StringJoiner out = new StringJoiner(", ");
        for (int i = 0; i < stacks.size(); i++) if (!stacks.get(i).method_7960()) out.add(i + ": " + stacks.get(i));
        return out.length() == 0 ? "empty" : out.toString();
    }

    private static void error(String message) { print("[Server] error: " + message); }

    // The text on one line; each styled part is preceded by its colour code, then its modifiers
    // ("§6§lHi"); a part without a colour that follows a styled one starts with "§r".
    public static String format(class_2561 text) {
        StringBuilder out = new StringBuilder();
        format(text, class_2583.field_24360, out, new boolean[1]);
        return out.toString();
    }

    private static void format(class_2561 text, class_2583 parent, StringBuilder out, boolean[] styled) {
        class_2583 style = text.method_10866().method_27702(parent);
        String own = text.method_27662().getString();
        if (!own.isEmpty()) {
            StringBuilder codes = new StringBuilder();
            for (class_124 f : class_124.values()) if (style.has(f)) codes.append(f);
            if (styled[0] && (codes.length() == 0 || !class_124.method_544(codes.charAt(1)).method_543())) out.append(class_124.field_1070);
            out.append(codes).append(own);
            styled[0] = codes.length() > 0;
        }
        for (class_2561 sibling : text.method_10855()) format(sibling, style, out, styled);
    }
}
