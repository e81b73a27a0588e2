// Stand-in for Fabric API's Event: only what the mods call.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    // invokerFactory makes the invoker that calls every listener in the (live) list, in order.
    public Event(Function<List<T>, T> invokerFactory) { invoker = invokerFactory.apply(listeners); }
    public void register(T listener) { listeners.add(Objects.requireNonNull(listener, "listener")); }
    public T invoker() { return invoker; }
}
