/*
 * Exercises the function-file features end to end against demo functions in the test datapack. It
 * covers variables, function ... with each data source, return, control flow, break, saved
 * variables and nested calls. Each test gets a new server with a scale-1 count objective, so
 * scores read back as the plain integers the functions set.
 */
package dev.kate.dphelper.macros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kate.dphelper.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of variables, /function … with, /return and the function-file syntax (datapack demo). */
class MacroJobsTest {

    @TempDir
    Path world;

    TestServer s;

    @BeforeEach
    void start() throws Exception {
        s = TestServer.start(world);
        s.run("score64 objectives add count");
    }

    @Test
    void variablesPersistAcrossARestart() throws Exception {
        assertEquals("Set demo:cfg.greeting = \"hello world\"\n", s.say("var set demo:cfg greeting hello world"));
        // var get returns the stored string's length, and hello world has 11 characters.
        assertEquals(11, s.run("var get demo:cfg greeting"));
        assertEquals("[failure] Variable not found\n", s.say("var get demo:cfg missing"));
        assertEquals("Variable namespaces:\n  demo:cfg (1 vars)\n", s.say("var list"));
        s.run("var remove demo:cfg greeting");
        // Removing the last variable also removes its namespace.
        assertEquals("No variable namespaces defined\n", s.say("var list"));
        assertEquals("[failure] Namespace not found\n", s.say("var remove demo:nope"));
        s.run("var set demo:cfg kept yes");
        s = s.restart();
        // yes has 3 characters, so the value survived the restart.
        assertEquals(3, s.run("var get demo:cfg kept"));
    }

    @Test
    void functionWithEverySource() {
        s.run("function demo:greet with args {n:4}");
        assertEquals(4L, s.score("G", "count"));
        s.run("data merge storage demo:s {n:7,inner:{n:8}}");
        s.run("function demo:greet with storage demo:s");
        assertEquals(7L, s.score("G", "count"));
        s.run("function demo:greet with storage demo:s inner");
        assertEquals(8L, s.score("G", "count"));
        // The path must lead to a compound, but n holds the number 7.
        assertEquals("[failure] NBT path result is not a compound tag\n", s.say("function demo:greet with storage demo:s n"));
        s.run("summon marker 0 0 0 {data:{n:9}}");
        s.run("function demo:greet with entity @e[type=marker,limit=1] data");
        assertEquals(9L, s.score("G", "count"));
        s.run("setblock 1 1 1 barrel");
        s.run("data merge block 1 1 1 {n:3}");
        // With no path, the whole block entity NBT, here holding n:3, becomes the argument
        // compound.
        s.run("function demo:greet with block 1 1 1");
        assertEquals(3L, s.score("G", "count"));
        // A position with no block entity fails instead of passing an empty compound.
        assertEquals("[failure] No block entity at the specified position\n", s.say("function demo:greet with block 5 5 5"));
        s.run("var set demo:v n 6");
        s.run("function demo:greet with var demo:v");
        assertEquals(6L, s.score("G", "count"));
    }

    @Test
    void returnEndsTheFunctionWithItsValue() {
        // demo:ret returns 5, which execute store writes to X.
        s.run("execute store result score64 X count run function demo:ret with args {}");
        assertEquals(5L, s.score("X", "count"));
        assertEquals(1L, s.score("R", "count"));
        // The function's own result is the returned 9.
        assertEquals(9, s.run("function demo:early with args {}"));
        assertEquals(1L, s.score("R", "count"));
        s.run("score64 store Z count run return 5");
        assertEquals(5L, s.score("Z", "count"));
        assertEquals(0, s.run("return fail"));
        // The run form returns the inner command's result, and the list counts one objective,
        // count.
        assertEquals(1, s.run("return run score64 objectives list"));
    }

    @Test
    void switchWhileForAndIf() {
        s.run("function demo:flow");
        assertEquals(2L, s.score("S", "count"));
        assertEquals(5L, s.score("W", "count"));
        assertEquals(22L, s.score("K", "count"));
        assertEquals(1L, s.score("I", "count"));
    }

    @Test
    void breakEndsTheLoop() {
        s.run("function demo:brk");
        assertEquals(6L, s.score("B", "count"));
    }

    @Test
    void savedVariablesAndLoad() {
        s.run("function demo:keep");
        assertTrue(s.say("var get demo:saved count").contains("\"7\""));
        s.run("var set demo:saved other 11");
        s.run("function demo:load");
        assertEquals(11L, s.score("L", "count"));
    }

    @Test
    void nestedCallsShareTheOutermostRun() {
        s.run("function demo:caller");
        assertEquals(12L, s.score("G", "count"));
        s.run("function demo:outer");
        assertEquals(22L, s.score("G", "count"));
    }
}
