/*
 * Tests the macro runtime's rules, without a server where possible. MacroContext scopes and its
 * if/switch stacks, ReturnSignal frames and BreakSignal are all reached through static calls, so
 * clean resets each of them before every test. The drain helper runs entries through a queue the
 * way the function manager does, passing null arguments, so control entries such as ForEntry and
 * SwitchEntry are checked by what their bodies record. The later tests boot a TestServer on the
 * datapack to check the same rules in real function files.
 */
package dev.kate.dphelper.macros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.kate.dphelper.TestServer;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandFunction;
import net.minecraft.server.ServerFunctionManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the function-file syntax rests on: substitution, return frames, stack balance, @for, parsing. */
class MacroRulesTest {

    @TempDir
    Path world;

    @BeforeEach
    void clean() {
        while (MacroContext.isActive()) MacroContext.pop();
        MacroContext.clearIfStack();
        MacroContext.clearSwitchStack();
        ReturnSignal.resetAll();
        BreakSignal.clear();
    }

    /** Runs the entries through a queue as the function manager does, with no server. */
    private static void drain(CommandFunction.Entry... entries) throws CommandSyntaxException {
        Deque<ServerFunctionManager.QueuedCommand> queue = new ArrayDeque<>();
        // Source and callback are null, so the entries run here must not need a server.
        for (CommandFunction.Entry e : entries) queue.add(new ServerFunctionManager.QueuedCommand(null, 0, e));
        while (!queue.isEmpty()) {
            // Entries may add more entries to the queue while running, and the loop keeps going
            // until the queue is empty.
            queue.removeFirst().entry().m_142134_(null, null, queue, 0, 0, null);
        }
    }

    @Test
    void substitutionUsesTheInnermostScopeOnly() {
        // With no scope pushed, an unknown macro becomes empty text.
        assertEquals("say ", MacroCommandEntry.substituteMacros("say $(id)"));
        MacroContext.push(Map.of("id", "25", "cost", "$1\\"));
        // Values go in literally, $ and backslash included, and the missing name becomes empty,
        // which leaves two spaces.
        assertEquals("say 25  $1\\", MacroCommandEntry.substituteMacros("say $(id) $(missing) $(cost)"));
        MacroContext.push(Map.of("other", "x"));
        // Only the innermost scope is looked at, so id in the outer scope is hidden.
        assertEquals("say ", MacroCommandEntry.substituteMacros("say $(id)"));
    }

    @Test
    void returnFramesKeepTheCallersPendingValue() {
        // The caller's frame holds 5. A nested frame starts unset, sets 7 and is popped, which
        // exposes 7 as the last frame's value while the caller still holds 5.
        ReturnSignal.pushFrame();
        ReturnSignal.set(5);
        ReturnSignal.pushFrame();
        assertFalse(ReturnSignal.isSet());
        ReturnSignal.set(7);
        ReturnSignal.popFrame();
        assertTrue(ReturnSignal.lastFrameReturned());
        assertEquals(7, ReturnSignal.getLastFrameValue());
        assertEquals(5, ReturnSignal.getValue());
        // Popping the caller's frame moves its 5 into the last-frame value.
        ReturnSignal.popFrame();
        assertEquals(5, ReturnSignal.getLastFrameValue());
        // The root frame is cleared, not popped, so a later set still has a frame to write.
        ReturnSignal.set(3);
        ReturnSignal.popFrame();
        assertEquals(3, ReturnSignal.getLastFrameValue());
        assertFalse(ReturnSignal.isSet());
    }

    @Test
    void skippedRegionsKeepTheStacksBalanced() throws CommandSyntaxException {
        // An outer false if makes every entry skip, yet the nested if, else, switch, case and
        // default entries must still push and pop their own frames.
        MacroContext.pushIf(false);
        List<String> ran = new ArrayList<>();
        CommandFunction.Entry body = (m, src, q, max, d, cb) -> ran.add("body");
        drain(new IfEntry("this is never run"), new ElseEntry(), new ReturnAwareEntry(body), new EndIfEntry(),
                new SwitchEntry("x"), new CaseEntry("x"), new ReturnAwareEntry(body), new DefaultEntry(), new EndSwitchEntry());
        assertTrue(ran.isEmpty());
        // Still skipping after the drain shows that the nested entries left only the outer frame.
        assertTrue(MacroContext.shouldSkip());
        MacroContext.popIf();
        assertFalse(MacroContext.shouldSkip());
        // The switch value falls back to empty once its frame is gone.
        assertEquals("", MacroContext.getSwitchValue());
    }

    @Test
    void switchRunsOneBranchWithoutFallThrough() throws CommandSyntaxException {
        List<String> ran = new ArrayList<>();
        drain(new SwitchEntry("1"), new CaseEntry("1"), new ReturnAwareEntry((m, src, q, max, d, cb) -> ran.add("first")),
                new CaseEntry("1"), new ReturnAwareEntry((m, src, q, max, d, cb) -> ran.add("again")),
                new DefaultEntry(), new ReturnAwareEntry((m, src, q, max, d, cb) -> ran.add("default")), new EndSwitchEntry(),
                new ReturnAwareEntry((m, src, q, max, d, cb) -> ran.add("after")));
        // Once a case has run, the second case 1 and the default are skipped, and the entry after
        // EndSwitchEntry runs again.
        assertEquals(List.of("first", "after"), ran);
    }

    private static List<String> loop(String start, String end, String step) throws CommandSyntaxException {
        List<String> seen = new ArrayList<>();
        // Records k as the body sees it on each pass.
        CommandFunction.Entry body = (m, src, q, max, d, cb) -> seen.add(MacroContext.get("k"));
        drain(new ForEntry("k", start, end, step, List.of(body)));
        return seen;
    }

    @Test
    void forBoundsStepsAndTheZeroStepGuard() throws CommandSyntaxException {
        // With no step, the direction follows the bounds, so 1 to 4 counts up and 5 to 3 counts
        // down; both bounds are inclusive.
        assertEquals(List.of("1", "2", "3", "4"), loop("1", "4", null));
        assertEquals(List.of("5", "4", "3"), loop("5", "3", null));
        assertEquals(List.of("10", "7", "4", "1"), loop("10", "1", "-3"));
        // 0 to 10 by 3 stops at 9, since the next value, 12, passes the end.
        assertEquals(List.of("0", "3", "6", "9"), loop("0", "10", "3"));
        // The loop variable keeps its last value, 9, after the loop.
        assertEquals("9", MacroContext.get("k"));
        // A step pointing away from the end, a zero step, or a bound that is not a number runs the
        // body zero times instead of looping forever.
        assertEquals(List.of(), loop("1", "10", "-1"));
        assertEquals(List.of(), loop("1", "10", "0"));
        assertEquals(List.of(), loop("1", "x", null));
        MacroContext.set("to", "2");
        // Bounds are macro-substituted, so $(to) reads 2 from the context, and an empty step acts
        // like no step.
        assertEquals(List.of("1", "2"), loop("1", "$(to)", ""));
    }

    @Test
    void breakEndsOnlyTheInnermostLoop() throws CommandSyntaxException {
        List<String> seen = new ArrayList<>();
        CommandFunction.Entry record = (m, src, q, max, d, cb) -> seen.add(MacroContext.get("i") + MacroContext.get("j"));
        ForEntry inner = new ForEntry("j", "1", "3", null, List.of(new ReturnAwareEntry(record), new BreakEntry()));
        drain(new ForEntry("i", "1", "2", null, List.of(inner)));
        // BreakEntry ends only the inner j loop after j=1, so each i records once, and the signal
        // is cleared afterwards.
        assertEquals(List.of("11", "21"), seen);
        assertFalse(BreakSignal.isSet());
    }

    /** A server on the test datapack with objective c and V c = 2. */
    private TestServer server() throws Exception {
        TestServer s = TestServer.start(world);
        // Objective c has scale 1, so stored raw values equal the numbers typed.
        s.say("score64 objectives add c 1", "score64 players set V c 2");
        return s;
    }

    @Test
    void returnInASkippedBranchDoesNothing() throws Exception {
        TestServer s = server();
        s.run("function demo:ifret");
        // demo:ifret expects OUT to be 7, because a return in a skipped branch does not end the
        // function.
        assertEquals(7L, s.score("OUT", "c"));
    }

    @Test
    void returnOfAMacroValueEndsTheFunctionWithIt() throws Exception {
        TestServer s = server();
        assertEquals("Stored result 42 into RV c = 42\n", s.say("score64 store RV c run function demo:retv with args {v:42}"));
        // The returned 42 comes from the macro argument, and AFTER never gets a score because the
        // function ended at the return.
        assertEquals(null, s.score("AFTER", "c"));
    }

    @Test
    void fileNamespacesAreResourceLocationsAsInVar() throws Exception {
        TestServer s = server();
        s.run("var set plainns n 9");
        s.run("function demo:plainns");
        // A namespace without a colon gets minecraft:, as in /var, so the file's plainns variables
        // are the ones var set plainns wrote.
        assertEquals("minecraft:plainns.k = \"v1\"\n", s.say("var get plainns k"));
        assertEquals(9L, s.score("LD", "c"));
    }

    @Test
    void indentedLinesAreTrimmed() throws Exception {
        TestServer s = server();
        s.run("function demo:ind");
        assertEquals(3L, s.score("IND", "c"));
    }

    @Test
    void functionWithRunsTheCalleeWithOutputSuppressed() throws Exception {
        // A call made with arguments prints nothing, not even the executed-commands line.
        assertEquals("", server().say("function demo:ind with args {}"));
    }

    @Test
    void aNestedCallKeepsTheCallersIfAndSwitchFrames() throws Exception {
        TestServer s = server();
        s.run("function demo:wif");
        // demo:wif's nested call leaves the caller's if and switch frames intact, so neither ELSE
        // nor DEF is set.
        assertEquals(2L, s.score("M", "c"));
        assertEquals(null, s.score("ELSE", "c"));
        assertEquals(null, s.score("DEF", "c"));
    }

    @Test
    void commentsAndBlankLinesAreSkipped() throws Exception {
        // Only the 3 real commands are counted, because comment and blank lines do not become
        // entries.
        assertEquals("Executed 3 commands from function demo:cmt\n", server().say("function demo:cmt"));
    }
}
