// Stand-in for Minecraft 1.7.10's IChatComponent: a chat message; only its text is kept.
package net.minecraft.util;

public interface IChatComponent {

    /** getUnformattedText: the text, colour codes included. */
    String func_150260_c();
}
