// Stand-in for Minecraft 1.21.1's CustomPayload (class_8710): only what the mods call.
package net.minecraft;

/** A mod's packet body; its Id names the type a codec is registered under. */
public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: the type's name. */
    record class_9154<T extends class_8710>(class_2960 id) {}

    /** CustomPayload.Type: an id with the codec registered for it. */
    record class_9155<B, T extends class_8710>(class_9154<T> comp_2243, class_9139<B, T> codec) {}
}
