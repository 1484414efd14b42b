// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier.exceptions;

/** Marker for a kind of command error; each CommandSyntaxException names the type that made it. */
public interface CommandExceptionType {
}
