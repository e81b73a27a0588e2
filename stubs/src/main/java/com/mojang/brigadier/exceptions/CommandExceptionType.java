// Stand-in for Brigadier's CommandExceptionType: only what the stand-in calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
