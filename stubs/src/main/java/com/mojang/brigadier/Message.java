// Stand-in for Brigadier's Message: only what the mods and the stand-in call.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
