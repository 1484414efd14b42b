/*
 * Checks that booting a TestServer leaves the mod fully wired. It covers commands that answer,
 * registered loot condition types and command nodes, mixins that change server behaviour, and data
 * that survives a restart. Each test starts its own server on its temporary world.
 */
package dev.kate.dphelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kate.dphelper.util.IServerFunctionManagerAccess;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Deque;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerFunctionManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    Path world;

    @Test
    void hostStartsTheModAndRunsItsCommands() throws Exception {
        TestServer s = TestServer.start(world);
        s.run("score64 objectives add money 100");
        s.run("score64 players set Alice money 12.345");
        // At scale 100, 12.345 rounds to raw 1235, which get returns while printing 12.35.
        assertEquals(1235, s.run("score64 players get Alice money"));
        assertEquals("Alice has money = 12.35 (raw: 1235, scale: 100)\n", s.output());
    }

    @Test
    void registrationAndEveryCommandTreeAreInPlace() throws Exception {
        // These registry lookups run before this test starts its server.
        for (String type : new String[]{"score64_range", "score64_compare", "nbt_numeric_range"}) {
            assertNotNull(BuiltInRegistries.LOOT_CONDITION_TYPE.get(new ResourceLocation("dphelper", type)), type);
        }
        TestServer s = TestServer.start(world);
        int count = s.run("help");
        for (String command : new String[]{"/score64", "/var", "/fallingblock", "/display", "/return"}) {
            assertTrue(s.output().contains(command + "\n"), command);
        }
        // help returns the number of commands it lists, and it prints one per output line.
        assertEquals(s.output().lines().count(), count);
        // The mod's nodes must hang under vanilla execute and function as well, not only as
        // top-level commands.
        var execute = s.server.m_129892_().m_82094_().getRoot().getChild("execute");
        assertNotNull(execute.getChild("if").getChild("score64"));
        assertNotNull(execute.getChild("store").getChild("result").getChild("score64"));
        assertNotNull(s.server.m_129892_().m_82094_().getRoot().getChild("function").getChild("name").getChild("with"));
    }

    @Test
    void mixinsAreInEffect() throws Exception {
        TestServer s = TestServer.start(world);
        s.run("score64 objectives add count");
        s.run("function demo:vars");
        assertEquals(5L, s.score("A", "count"));

        ServerFunctionManager manager = s.server.m_129890_();
        // Reads the manager's private commandQueue by reflection and checks that the mixin
        // accessor hands back the very same Deque.
        Field queue = ServerFunctionManager.class.getDeclaredField("commandQueue");
        queue.setAccessible(true);
        Deque<?> own = (Deque<?>) queue.get(manager);
        assertSame(own, ((IServerFunctionManagerAccess) (Object) manager).dphelper$getCommandQueue());

        assertEquals(1, s.run("data merge entity Dev {Pos:[9.0d,9.0d,9.0d],FallDistance:2.0f}"));
        assertEquals(2.0f, s.dev().f_19789_);
        // FallDistance is applied, but the height read back stays 64.0 rather than the merged 9.0.
        assertEquals(64.0, s.dev().m_20186_());
    }

    @Test
    void consoleLinesAndARestartKeepTheWorld() throws Exception {
        TestServer s = TestServer.start(world);
        s.run("score64 objectives add money 100");
        s.run("summon text_display 1 2 3");
        assertEquals("Set opacity to 200 for 1 display entity\n", s.say("display opacity @e[type=text_display] 200"));
        // Opacity 200 is stored as the byte -56.
        assertTrue(s.say("data get entity @e[type=text_display,limit=1] text_opacity").contains("-56b"));
        s.run("function demo:f");
        assertEquals("T has money = 10.00 (raw: 1000, scale: 100)\n", s.say("score64 players get T money"));
        assertEquals("[failure] Unknown command\n", s.say("nonsense"));
        // restart saves first, so the objective and its scale 100 are listed again on the reloaded
        // world.
        s = s.restart();
        assertTrue(s.say("score64 objectives list").contains(" - money (scale: 100)"));
    }
}
