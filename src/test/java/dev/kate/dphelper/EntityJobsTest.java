/*
 * Drives the mod's entity commands and loot conditions through a new TestServer for each test,
 * with each line typed as at the console, then reads entity NBT, scores or printed output to check
 * the effect. The data helper turns an entity into a CompoundTag, so NBT fields can be asserted by
 * key. The test helper builds a bare LootContext, so condition JSON is evaluated with no command
 * involved. @BeforeEach starts a new server on a new temporary world, so no entities or scores
 * carry from one test to the next.
 */
package dev.kate.dphelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /fallingblock, /display, player-safe /data and the loot predicates, typed as at the console. */
class EntityJobsTest {

    @TempDir
    Path world;

    TestServer s;

    @BeforeEach
    void start() throws Exception {
        // A new world folder for each test keeps earlier entities out of the lists that are
        // indexed by position, such as get(3) below.
        s = TestServer.start(world);
    }

    private static CompoundTag data(Entity e) {
        // Fills a new CompoundTag through m_20240_ and returns it, so assertions can read fields
        // by NBT key.
        return e.m_20240_(new CompoundTag());
    }

    @Test
    void fallingBlocks() {
        assertEquals("Spawned falling Sand at 1.0 70.0 1.0\n", s.say("fallingblock minecraft:sand 1 70 1"));
        CompoundTag sand = data(s.entities("falling_block").get(0));
        assertEquals("{Name:\"minecraft:sand\"}", sand.m_128469_("BlockState").toString());
        assertEquals(1, sand.m_128451_("Time"));
        assertEquals(0, sand.m_128445_("DropItem"));
        // The block argument wins over the BlockState in the NBT, so this entity holds stone,
        // while Time:5 from the NBT is kept.
        s.run("fallingblock minecraft:stone 2 70 2 {Time:5,BlockState:{Name:\"minecraft:dirt\"}}");
        CompoundTag stone = data(s.entities("falling_block").get(1));
        assertEquals("minecraft:stone", stone.m_128469_("BlockState").m_128461_("Name"));
        assertEquals(5, stone.m_128451_("Time"));
        s.run("setblock 5 64 5 stone");
        // Converting succeeds with 1 and reports the block's centre, 5.5 64.5 5.5, while spawned
        // blocks keep the given coordinates, as in 1.0 70.0 1.0 above.
        assertEquals(1, s.run("fallingblock convert 5 64 5"));
        assertTrue(s.output().endsWith("at 5.5 64.5 5.5\n"));
        assertTrue(s.server.m_129783_().m_8055_(new net.minecraft.core.BlockPos(5, 64, 5)).m_60795_());
        // A second convert at the same spot fails with 0, which shows the first convert removed
        // the block.
        assertEquals(0, s.run("fallingblock convert 5 64 5"));
        assertEquals("[failure] No block at that position\n", s.output());
        s.run("fallingblock minecraft:sand 3 70 3 {Passengers:[{id:\"minecraft:armor_stand\"}]}");
        Entity rider = s.entities("armor_stand").get(0);
        // Index 3 is the fourth falling block: sand, stone, the converted block, then this one.
        // Its passenger is spawned at the block's own position.
        assertEquals(List.of(rider), s.entities("falling_block").get(3).m_20197_());
        assertEquals(new Vec3(3, 70, 3), rider.position());
    }

    @Test
    void displayOpacityAndTransform() {
        s.run("summon text_display 0 0 0");
        s.run("summon text_display 1 0 0");
        // Opacity is stored as a signed byte, so 200 reads back as 200 - 256 = -56, and 255 reads
        // back as -1.
        assertEquals("Set opacity to 200 for 2 display entities\n", s.say("display opacity @e[type=text_display] 200"));
        for (Entity e : s.entities("text_display")) assertEquals(-56, data(e).m_128445_("text_opacity"));
        assertEquals("Set opacity to 255 for 1 display entity (interpolation: 20 ticks)\n",
                s.say("display opacity @e[type=text_display,limit=1] 255 20"));
        CompoundTag first = data(s.entities("text_display").get(0));
        assertEquals(-1, first.m_128445_("text_opacity"));
        assertEquals(20, first.m_128451_("interpolation_duration"));
        assertEquals(0, first.m_128451_("start_interpolation"));
        // The trailing tick count 7 overrides interpolation_duration:3 from the merged NBT.
        // Without a tick count, as in the next command, the NBT's 3 stands.
        assertEquals("Merged NBT for 1 display entity (interpolation: 7 ticks)\n", s.say(
                "display transform @e[type=text_display,limit=1] {transformation:{scale:[2.0f,2.0f,2.0f]},interpolation_duration:3} 7"));
        first = data(s.entities("text_display").get(0));
        assertEquals("[2.0f,2.0f,2.0f]", first.m_128469_("transformation").m_128423_("scale").toString());
        assertEquals(7, first.m_128451_("interpolation_duration"));
        s.run("display transform @e[type=text_display,limit=1] {interpolation_duration:3}");
        assertEquals(3, data(s.entities("text_display").get(0)).m_128451_("interpolation_duration"));
        s.run("summon marker 0 0 0");
        // A marker is not a display entity, so the command fails with no display entities found.
        assertEquals("[failure] No display entities found among targets\n", s.say("display opacity @e[type=marker] 5"));
    }

    @Test
    void playerDataIsChangedWithoutIdentityOrLocation() {
        UUID uuid = s.dev().m_20148_();
        Vec3 pos = s.dev().position();
        // On a player, the merge keeps UUID, position, dimension and type, but applies Motion,
        // FallDistance and Fire.
        assertEquals(1, s.run("data merge entity Dev {Motion:[0.0d,1.0d,0.0d],Pos:[100.0d,0.0d,0.0d],UUID:[I;1,2,3,4],"
                + "FallDistance:3.0f,Fire:40s,Dimension:\"minecraft:the_end\",id:\"minecraft:pig\"}"));
        assertEquals(uuid, s.dev().m_20148_());
        assertEquals(pos, s.dev().position());
        assertEquals(new Vec3(0, 1, 0), s.dev().m_20184_());
        assertEquals(3.0f, s.dev().f_19789_);
        assertEquals(40, s.dev().getRemainingFireTicks());
        // Motion on a player is delivered as a ClientboundExplodePacket, and its knockback carries
        // the vector.
        assertTrue(s.output().contains("[to Dev] ClientboundExplodePacket") && s.output().contains("knockback 0.0 1.0 0.0"));
        s.run("data merge entity Dev {FallDistance:1.0f}");
        // A merge without Motion sends no such packet.
        assertFalse(s.output().contains("ClientboundExplodePacket"));
        s.run("data merge entity Dev {Motion:[0.0d,3.0d,0.0d]}");
        // The knockback is 2.0, the step from the current 1.0 to the new 3.0, not the new value
        // itself.
        assertTrue(s.output().contains("knockback 0.0 2.0 0.0"));

        s.run("summon armor_stand 3 4 5 {Rotation:[90.0f,0.0f]}");
        // Unlike the player, a non-player entity does take the merged Pos.
        s.run("data merge entity @e[type=armor_stand,limit=1] {Pos:[7.0d,8.0d,9.0d]}");
        assertEquals(new Vec3(7, 8, 9), s.entities("armor_stand").get(0).position());
        s.run("data modify entity Dev Rotation set from entity @e[type=armor_stand,limit=1] Rotation");
        // The Rotation copied from the stand reads back as 90.0 through m_146908_.
        assertEquals(90.0f, s.dev().m_146908_());
    }

    @Test
    void lootPredicates() {
        s.run("score64 objectives add money 100");
        s.run("score64 players set Alice money 12");
        s.run("score64 players set Bob money 3");
        // demo:rich and demo:more come from the test datapack; with Alice at 12 and Bob at 3, both
        // pass.
        assertEquals(1, s.run("execute if predicate demo:rich"));
        assertEquals(1, s.run("execute if predicate demo:more"));
        s.run("score64 players set Bob money 20");
        // Raising Bob to 20 makes demo:more fail, and the failure text is printed.
        assertEquals("[failure] Test failed\n", s.say("execute if predicate demo:more"));
        s.run("summon armor_stand 0 0 0 {Fire:20s}");
        s.run("summon armor_stand 1 0 0");
        s.run("execute as @e[type=armor_stand] run execute if predicate demo:burning run score64 players add Burning money 1");
        // Adding 1 at scale 100 stores raw 100, so exactly one stand passed demo:burning: the one
        // summoned with Fire:20s.
        assertEquals(100L, s.score("Burning", "money"));
        s.run("execute as @e run execute if predicate demo:killer run score64 players add Killer money 1");
        // No entity has a killer, so demo:killer never passes and Killer gets no score at all.
        assertEquals(null, s.score("Killer", "money"));
    }

    /**
     * Builds a LootContext holding only the entity keyed by LootContextParams.f_81455_, or no
     * parameters when self is null, and tests the parsed condition against it.
     */
    private boolean test(String json, Entity self) {
        LootItemCondition condition = LootDataManager.readCondition(JsonParser.parseString(json).getAsJsonObject());
        return condition.test(new LootContext(s.server.m_129783_(), self == null ? Map.of() : Map.of(LootContextParams.f_81455_, self)));
    }

    @Test
    void predicateBoundsTargetsAndJson() {
        s.run("score64 objectives add money 100");
        s.run("score64 players set Alice money 10");
        String range = "{\"condition\":\"dphelper:score64_range\",\"target\":\"Alice\",\"objective\":\"money\"";
        // Alice's 10 at scale 100 is raw 1000, and the bounds compare against raw, so 1000..1000
        // passes while min 1001 and max 999 fail.
        assertTrue(test(range + ",\"min\":1000,\"max\":1000}", null));
        assertFalse(test(range + ",\"min\":1001}", null));
        assertFalse(test(range + ",\"max\":999}", null));
        // A holder with no score makes the condition return false.
        assertFalse(test("{\"condition\":\"dphelper:score64_range\",\"target\":\"Nobody\",\"objective\":\"money\"}", null));
        s.run("summon armor_stand 0 0 0 {Fire:5s}");
        Entity stand = s.entities("armor_stand").get(0);
        String nbt = "{\"condition\":\"dphelper:nbt_numeric_range\",\"path\":\"Fire\",\"min\":5,\"max\":5,\"target\":";
        // Fire:5s on the stand matches 5..5 when the target is this.
        assertTrue(test(nbt + "\"this\"}", stand));
        // The context carries no killer entity, so direct_killer finds nothing and the test fails;
        // naming a holder such as Alice as the target also fails.
        assertFalse(test(nbt + "\"direct_killer\"}", stand));
        assertFalse(test(nbt + "\"Alice\"}", stand));
        // Pos is a list, not a number, so the condition fails even with no bounds given.
        assertFalse(test("{\"condition\":\"dphelper:nbt_numeric_range\",\"target\":\"this\",\"path\":\"Pos\"}", stand));

        for (String json : new String[]{range + "}", range + ",\"min\":-3,\"max\":7}",
                nbt + "\"this\"}", "{\"condition\":\"dphelper:score64_compare\",\"target\":\"A\",\"objective\":\"money\","
                        + "\"other_target\":\"B\",\"other_objective\":\"money\",\"operation\":\"<=\"}"}) {
            JsonObject read = JsonParser.parseString(json).getAsJsonObject();
            // Each JSON must survive a read followed by a write unchanged: bounds absent, bounds
            // negative or set, and a compare operation.
            assertEquals(read, LootDataManager.writeCondition(LootDataManager.readCondition(read)));
        }
    }
}
