// Stand-in for Minecraft 1.20.1 (the game cannot be had here): an entity in a level, saved and loaded as NBT.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {

    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private int remainingFireTicks;
    private final Set<String> tags = new LinkedHashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    public float f_19789_;
    public boolean f_19864_;
    public boolean f_19812_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    /** Writes the common keys, then the kind's own. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Only these keys are written; the game's entity also saves air, on-ground,
        // invulnerability, custom name and other flags.
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.putFloat("FallDistance", f_19789_);
        tag.putShort("Fire", (short) remainingFireTicks);
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        tag.m_128365_("UUID", new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.m_128365_("Tags", list);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads the keys the tag holds; a missing Pos reads as 0 0 0, other keys left out keep their values. */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        ListTag motion = tag.m_128437_("Motion", 6);
        // The motion is kept as read, while the game zeroes any component whose size exceeds 10.
        if (motion.size() == 3) deltaMovement = new Vec3(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        ListTag rotation = tag.m_128437_("Rotation", 5);
        if (rotation.size() == 2) {
            yRot = rotation.m_128775_(0);
            xRot = rotation.m_128775_(1);
        }
        if (tag.m_128425_("FallDistance", 99)) f_19789_ = tag.m_128457_("FallDistance");
        if (tag.m_128425_("Fire", 99)) remainingFireTicks = tag.m_128448_("Fire");
        if (tag.m_128425_("UUID", 11)) {
            int[] a = ((IntArrayTag) tag.m_128423_("UUID")).getAsIntArray();
            if (a.length == 4) {
                uuid = new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
            }
        }
        if (tag.m_128425_("Tags", 9)) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.get(i).getAsString());
        }
        readAdditionalSaveData(tag);
    }

    /** The keys of the entity's own kind. */
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.m_128500_(v));
        return list;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public void m_7311_(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public Set<String> getTags() {
        return tags;
    }

    /** Mounts this entity on the vehicle, as its last passenger. */
    public boolean m_7998_(Entity vehicle, boolean force) {
        // No vehicle is recorded and nothing is checked, so this always succeeds, unlike the game,
        // which can refuse and dismounts the rider first.
        vehicle.passengers.add(this);
        return true;
    }

    public List<Entity> m_20197_() {
        // This list is mutable, whereas the game hands out an immutable one.
        return passengers;
    }

    public Component m_5446_() {
        // Any custom name is ignored; the game returns it ahead of the type's name.
        return Component.m_237110_("entity." + type.getId().getNamespace() + "." + type.getId().getPath());
    }

    /** Players are scored by name, other entities by their UUID. */
    public String m_6302_() {
        return uuid.toString();
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }
}
