// Stand-in for Fabric API's PacketSender: the mods only receive one.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
