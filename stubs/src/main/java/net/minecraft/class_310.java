// Stand-in for Minecraft 1.21.1's MinecraftClient (class_310): one screen at a time and a task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import standin.host.ClientSide;

public class class_310 {
    private static final class_310 field_1700 = new class_310();
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private class_310() {}

    public static class_310 method_1551() { return field_1700; }

    /** Shows screen (null: none) and lays it out for a 960x540 scaled window. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, 960, 540);
    }

    /** Queued: it runs on the next tick, on the client thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** runTasks: the tasks queued so far, in order; ones they queue wait for the next call. */
    public void method_5383() {
        for (int n = tasks.size(); n > 0; n--) {
            try {
                tasks.remove().run();
            } catch (RuntimeException e) {
                ClientSide.failed("client", e);
            }
        }
    }
}
