// Stand-in: a small working replacement of Brigadier (not served by any registry).
package com.mojang.brigadier;

/** A piece of text shown to the user, such as an error message. */
public interface Message {
    /** Returns the plain text of this message. */
    String getString();
}
