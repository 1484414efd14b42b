package dev.kate.dphelper;

import dev.kate.dphelper.score64.Score64Manager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Starts the stand-in server in-process as the console does (mod constructed, registration fired,
 * commands built, datapacks loaded, player Dev online) on a world holding the test datapack.
 */
public final class TestServer {

    private final Path world;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    public final MinecraftServer server;
    private final CommandSourceStack console;

    private TestServer(Path world) throws Exception {
        this.world = world;
        this.server = Main.boot(world, List.of("Dev"), Dphelper.class.getName(), new PrintStream(out, true, StandardCharsets.UTF_8));
        this.console = server.createCommandSourceStack();
    }

    /** A fresh world in the folder, with src/test/resources/world copied into it. */
    public static TestServer start(Path folder) throws Exception {
        Path template = Path.of(TestServer.class.getResource("/world").toURI());
        try (Stream<Path> files = Files.walk(template)) {
            for (Path from : files.toList()) {
                Path to = folder.resolve(template.relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to);
            }
        }
        return new TestServer(folder);
    }

    /** Runs a line as typed at the console and gives its result; output() then holds what it printed. */
    public int run(String line) {
        out.reset();
        return server.m_129892_().m_230957_(console, line);
    }

    /** Runs each line, then gives what the last one printed. */
    public String say(String... lines) {
        for (String line : lines) run(line);
        return output();
    }

    public String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Saves as `stop` does and starts again on the same folder. */
    public TestServer restart() throws Exception {
        server.saveAll();
        return new TestServer(world);
    }

    public Long score(String holder, String objective) {
        return Score64Manager.get(server).getValue(objective, holder);
    }

    public ServerPlayer dev() {
        return server.getPlayerByName("Dev");
    }

    public List<Entity> entities(String typePath) {
        return server.m_129783_().getEntities().stream().filter(e -> e.getType().getId().getPath().equals(typePath)).toList();
    }
}
