// Stand-in for Minecraft 1.20.1's dedicated server console (the game cannot be had here): loads a mod and runs typed commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.fml.ModLoader;

/**
 * {@code Main --world DIR [--player NAME]... [--mod CLASS]}: reads commands from standard input
 * and prints their feedback; {@code stop} or the end of input saves the world and exits.
 */
public final class Main {

    private Main() {}

    /** Loads the mod, builds the commands, lets the players join and loads the world's datapacks. */
    public static MinecraftServer boot(Path world, List<String> players, String modClass, PrintStream out) throws ReflectiveOperationException {
        ModLoader.load(modClass);
        MinecraftServer server = new MinecraftServer(world, out);
        server.buildCommands();
        for (String player : players) server.addPlayer(player);
        server.loadDatapacks();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Path world = Path.of("world");
        List<String> players = new ArrayList<>();
        String modClass = "dev.kate.dphelper.Dphelper";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[i + 1]);
                case "--player" -> players.add(args[i + 1]);
                case "--mod" -> modClass = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option " + args[i] + " (use --world, --player, --mod)");
            }
        }
        MinecraftServer server = boot(world, players, modClass, System.out);
        CommandSourceStack console = server.createCommandSourceStack();
        System.out.println("Done. Type a command, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("stop")) break;
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            server.m_129892_().m_230957_(console, line);
        }
        server.saveAll();
        System.out.println("Saved the world.");
    }
}
