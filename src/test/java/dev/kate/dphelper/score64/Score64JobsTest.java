/*
 * Runs each score64 subcommand at the console on a new server holding money at scale 100 and count
 * at scale 1. It then checks the printed text, the command's int result, or the raw long read
 * through TestServer.score. Values are stored as raw longs equal to the typed value times the
 * scale, so 12.345 money becomes raw 1235 and prints as 12.35; most expected numbers below follow
 * from that rule.
 */
package dev.kate.dphelper.score64;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kate.dphelper.TestServer;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a score64 job, each typed as at the console. */
class Score64JobsTest {

    @TempDir
    Path world;

    TestServer s;

    @BeforeEach
    void start() throws Exception {
        s = TestServer.start(world);
        s.run("score64 objectives add money 100");
        s.run("score64 objectives add count");
    }

    @Test
    void objectives() {
        assertEquals("[failure] Objective already exists\n", s.say("score64 objectives add money"));
        // Objectives are listed in creation order, with their scales.
        assertEquals("score64 objectives (2):\n - money (scale: 100)\n - count (scale: 1)\n", s.say("score64 objectives list"));
        s.run("score64 objectives remove count");
        assertTrue(s.say("score64 objectives list").startsWith("score64 objectives (1):"));
    }

    @Test
    void playersSetAddRemoveGetReset() {
        // 12.345 times 100 is 1234.5, which is stored as raw 1235.
        assertEquals("Set money = 12.35 (raw: 1235, scale: 100) for 1 target(s)\n", s.say("score64 players set Alice money 12.345"));
        assertEquals("[failure] Invalid number format\n", s.say("score64 players set Alice money abc"));
        // 0.5 at scale 100 adds raw 50, so 1235 becomes 1285.
        assertTrue(s.say("score64 players add Alice money 0.5").contains("money = 12.85"));
        assertTrue(s.say("score64 players remove Alice money 2").contains("money = 10.85"));
        // get returns the raw value, not the decimal.
        assertEquals(1085, s.run("score64 players get Alice money"));
        assertEquals("[failure] Target has no score in that objective\n", s.say("score64 players get Nobody money"));
        s.run("score64 players reset Alice money");
        assertNull(s.score("Alice", "money"));
    }

    @Test
    void playersOperation() {
        s.run("score64 players set Alice money 10.85");
        s.run("score64 players set Bob count 9000000000");
        // Raw 1085 plus 9000000000 brought to money's scale 100 gives raw 900000001085, and the
        // int result is capped at Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, s.run("score64 players operation Alice money += Bob count"));
        assertTrue(s.output().contains("money = 9000000010.85 (raw: 900000001085, scale: 100)"));
        // An unknown operator fails, and the message lists the valid ones.
        assertTrue(s.say("score64 players operation Alice money ^= Bob count").startsWith("[failure] Invalid operation. Valid: "));
    }

    @Test
    void syncAndSyncAll() {
        s.run("score64 players set Bob count 9000000000");
        s.run("scoreboard objectives add v dummy");
        // Copying to a vanilla int objective clamps 9000000000 to 2147483647 and says so.
        assertEquals("Synced Bob: 9000000000 → 2147483647 §e(clamped!)\n", s.say("score64 sync count v Bob"));
        assertEquals(Integer.MAX_VALUE, s.run("scoreboard players get Bob v"));
        assertEquals("[failure] Vanilla scoreboard objective not found\n", s.say("score64 sync count nope Bob"));
        assertEquals("Synced 1 score(s) to 'v' §e(1 value(s) were clamped)\n", s.say("score64 syncall count v"));
    }

    @Test
    void storeRunsTheCommandAndScalesItsResult() {
        // The list command returns 2 for two objectives, which is stored as 2.00, raw 200.
        assertTrue(s.say("score64 store Carol money run score64 objectives list")
                .endsWith("Stored result 2 into Carol money = 2.00 (raw: 200, scale: 100)\n"));
    }

    @Test
    void math() {
        s.run("score64 players set Carol money 2");
        s.run("score64 math sqrt Carol money");
        // The root of 2.00 is 1.414..., kept as raw 141.
        assertEquals(141L, s.score("Carol", "money"));
        s.run("score64 math pow Carol money 2");
        // 1.41 squared is 1.9881, kept as raw 198, so digits beyond the scale are dropped.
        assertEquals(198L, s.score("Carol", "money"));
        assertEquals("[failure] Min must be <= max\n", s.say("score64 math clamp Carol money 5 1"));
        // Dividing by zero leaves raw 198 unchanged.
        s.run("score64 math div Carol money 0");
        assertEquals(198L, s.score("Carol", "money"));
        s.run("score64 math random Carol money 1 6");
        long random = s.score("Carol", "money");
        // The stored raw value must fall between 1 and 6, both ends included.
        assertTrue(random >= 1 && random <= 6, "raw " + random);
        s.run("score64 math sign Carol money");
        // The sign of a positive value is 1, which is raw 100 at scale 100.
        assertEquals(100L, s.score("Carol", "money"));
        s.run("score64 objectives add angle 1000");
        s.run("score64 players set Y angle 1");
        s.run("score64 players set X angle 1");
        // atan2(1, 1) is about 0.785 radians, which is raw 785 at scale 1000.
        assertEquals("Y atan2 → angle = 0.785 (raw: 785, scale: 1000) rad\n", s.say("score64 math atan2 Y angle X angle"));
    }

    @Test
    void nbtGetSetYawPitchAndBlocks() {
        s.run("data merge storage test:s {a:{b:2.5d}}");
        // scaled multiplies 2.5 by the objective's 100, giving raw 250.
        assertEquals("Stored NBT value 250 into Dan money = 2.50 (raw: 250, scale: 100)\n",
                s.say("score64 nbt get Dan money storage test:s a.b scaled"));
        // a holds a compound, not a number.
        assertEquals("[failure] NBT value is not numeric (found type: id=10)\n", s.say("score64 nbt get Dan money storage test:s a"));
        assertEquals("[failure] NBT path not found or returned no results\n", s.say("score64 nbt get Dan money storage test:s nope"));
        s.run("score64 nbt set storage test:s out Dan money as_scaled");
        // as_scaled divides raw 250 by 100 and writes 2.5.
        assertEquals(2.5, s.server.m_129897_().m_78044_(new ResourceLocation("test", "s")).m_128459_("out"));
        s.run("summon armor_stand 0 0 0 {Rotation:[45.5f,-12.25f]}");
        s.run("score64 nbt yaw Dan money entity @e[type=armor_stand,limit=1] 100");
        // 45.5 times the factor 100 gives 4550.
        assertEquals(4550L, s.score("Dan", "money"));
        s.run("score64 nbt pitch Dan money entity @e[type=armor_stand,limit=1] 10");
        // -12.25 times 10 is -122.5, which is stored as -122.
        assertEquals(-122L, s.score("Dan", "money"));
        s.run("setblock 1 1 1 barrel");
        s.run("data merge block 1 1 1 {v:7}");
        s.run("score64 nbt get Dan money block 1 1 1 v");
        // Without scaled, the block's 7 is stored as raw 7.
        assertEquals(7L, s.score("Dan", "money"));
        s.run("score64 nbt op Dan money += storage test:s a.b");
        // Adding the storage's 2.5 to raw 7 gives 9, so the fraction is dropped.
        assertEquals(9L, s.score("Dan", "money"));
        s.run("score64 nbt set block 1 1 1 w Dan money");
        CompoundTag block = s.server.m_129783_().m_7702_(new net.minecraft.core.BlockPos(1, 1, 1)).m_187482_();
        // The raw 9 reads back from the block's w field.
        assertEquals(9L, block.m_128454_("w"));
    }

    @Test
    void executeIfUnlessAndStore() {
        s.run("score64 players set Bob count 500");
        s.run("score64 players set Carol money 1.98");
        // A passing test returns 1 and prints Test passed, and unless turns the same check into 0.
        assertEquals(1, s.run("execute if score64 Bob count matches 1.."));
        assertEquals("Test passed\n", s.output());
        assertEquals(0, s.run("execute unless score64 Bob count matches 1.."));
        // A bad bound in the range fails the command with a message.
        assertEquals("[failure] Invalid number in range: x\n", s.say("execute if score64 Bob count matches 1..x"));
        s.run("execute if score64 Bob count > Carol money run score64 players set E count 1");
        // Bob's 500 beats Carol's 1.98, so the run branch sets E to 1, and the unless form below
        // leaves it alone.
        assertEquals(1L, s.score("E", "count"));
        s.run("execute unless score64 Bob count > Carol money run score64 players set E count 2");
        assertEquals(1L, s.score("E", "count"));
        s.run("execute store result score64 F count run score64 objectives list");
        assertEquals(2L, s.score("F", "count"));
        s.run("execute store success score64 F money run score64 players get Nobody money");
        // store success writes 0, because get on a holder with no score fails.
        assertEquals(0L, s.score("F", "money"));
    }

    @Test
    void objectivesAndValuesSurviveARestart() throws Exception {
        s.run("score64 players set Alice money 10.85");
        s = s.restart();
        // The raw 1085 is read back after the restart.
        assertEquals(1085, s.run("score64 players get Alice money"));
    }
}
