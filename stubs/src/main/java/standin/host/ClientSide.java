// The stand-in host's client half: the one client's player, the network between it and the server, and its console words.
package standin.host;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Payloads travel as bytes and arrive on the next deliver(), as over a connection. */
public final class ClientSide {
    private static final Queue<Runnable> IN_FLIGHT = new ConcurrentLinkedQueue<>();
    private static volatile class_3222 player;

    private ClientSide() {}

    /** The client now plays this player (null: nobody); a change of player closes the screen. */
    public static void playAs(class_3222 newPlayer) {
        if (newPlayer != player) class_310.method_1551().method_1507(null);
        player = newPlayer;
    }

    /** Delivers the payloads sent before this call, then runs the client's queued tasks. */
    public static void deliver() {
        for (int n = IN_FLIGHT.size(); n > 0; n--) {
            try {
                IN_FLIGHT.remove().run();
            } catch (RuntimeException e) {
                failed("network", e);
            }
        }
        class_310.method_1551().method_5383();
    }

    /** A payload, task or console word that threw: printed, and the host goes on. */
    public static void failed(String where, RuntimeException e) {
        Host.print("[" + where + "] error: " + e);
        e.printStackTrace();
    }

    public static void sendC2S(class_8710 payload) {
        class_3222 from = player;
        if (from == null) throw new IllegalStateException("Cannot send packets when not in game!");
        class_2960 id = payload.method_56479().id();
        byte[] bytes = encode(PayloadTypeRegistry.playC2S(), payload, "C2S");
        IN_FLIGHT.add(() -> ServerPlayNetworking.receive(from, decode(PayloadTypeRegistry.playC2S(), id, bytes)));
    }

    /** To a player the client doesn't play: encoded, printed, dropped. */
    public static void sendS2C(class_3222 to, class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        byte[] bytes = encode(PayloadTypeRegistry.playS2C(), payload, "S2C");
        if (to != player) {
            Host.print("[" + to.method_7334().getName() + "] payload " + id);
            return;
        }
        IN_FLIGHT.add(() -> {
            if (player == to) ClientPlayNetworking.receive(decode(PayloadTypeRegistry.playS2C(), id, bytes));
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static byte[] encode(PayloadTypeRegistry<class_9129> registry, class_8710 payload, String direction) {
        class_8710.class_9155<?, ?> type = registry.get(payload.method_56479().id());
        if (type == null) throw new IllegalArgumentException("Payload type " + payload.method_56479().id() + " is not registered for " + direction);
        class_9129 buf = new class_9129();
        ((class_9139) type.codec()).encode(buf, payload);
        return buf.writtenBytes();
    }

    private static class_8710 decode(PayloadTypeRegistry<class_9129> registry, class_2960 id, byte[] bytes) {
        class_9129 buf = new class_9129(bytes);
        class_8710 payload = (class_8710) registry.get(id).codec().decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + id + " was larger than expected: " + buf.readableBytes() + " bytes extra");
        return payload;
    }

    /** `screen`, `press <label> [n]` and `type <n> <text>`. */
    public static void console(String line) {
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        class_437 screen = class_310.method_1551().field_1755;
        try {
            if (screen == null) Host.print("[screen] none");
            else if (words[0].equals("screen")) show(screen);
            else if (words[0].equals("press")) press(children(screen, class_4185.class), rest.trim());
            else type(children(screen, class_342.class), rest);
        } catch (RuntimeException e) {
            failed("screen", e);
        }
    }

    private static <T> List<T> children(class_437 screen, Class<T> kind) {
        return screen.method_25396().stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    /** Presses the n-th button (default 1) whose label starts with label. */
    private static void press(List<class_4185> buttons, String asked) {
        String label = asked;
        int n = 1;
        int space = label.lastIndexOf(' ');
        if (space > 0 && label.substring(space + 1).matches("\\d+")) {
            n = Integer.parseInt(label.substring(space + 1));
            label = label.substring(0, space);
        }
        for (class_4185 b : buttons) {
            if (!label.isEmpty() && b.method_25369().getString().startsWith(label) && --n == 0) {
                b.method_25306();
                return;
            }
        }
        Host.print("[screen] error: no button " + asked);
    }

    /** Sets the n-th field's text (n from 1), as typing would, so its listener hears it. */
    private static void type(List<class_342> fields, String rest) {
        String[] parts = rest.split(" ", 2);
        int n = parts[0].matches("\\d+") ? Integer.parseInt(parts[0]) : 0;
        if (n < 1 || n > fields.size()) Host.print("[screen] error: no field " + parts[0]);
        else fields.get(n - 1).method_1852(parts.length > 1 ? parts[1] : "");
    }

    /** The screen's class and title, each background and text its render draws, then its buttons and fields in order. */
    private static void show(class_437 screen) {
        Host.print("[screen] " + screen.getClass().getSimpleName() + ": " + Host.format(screen.method_25440()));
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0f);
        for (int i = 0; i < context.drawnBackgrounds(); i++) Host.print("[background]");
        for (var text : context.drawnTexts()) Host.print("[text] " + Host.format(text));
        int field = 0;
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_342 f) Host.print("[field " + ++field + "] " + f.method_1882());
            else if (child instanceof class_339 w) Host.print("[button] " + w.method_25369().getString());
        }
    }
}
