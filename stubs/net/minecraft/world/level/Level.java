// Stand-in for Minecraft's Level: blocks in chunks, block entities, entities, and the time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(Identifier.withDefaultNamespace("the_nether"));

    private final ResourceKey<Level> dimension;
    private final RandomSource random;
    private final FuelValues fuelValues = new FuelValues();
    private final PotionBrewing potionBrewing = new PotionBrewing();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.random = RandomSource.create(dimension.identifier().hashCode());
    }

    /** The chunk at chunk coordinates x, z, loaded first if it is not. */
    public abstract LevelChunk getChunk(int x, int z);

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * This is fixed for every dimension, NETHER included, whereas the game takes the height range
     * from the dimension type, so the Nether's starts at 0.
     */
    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    public int getSectionYFromSectionIndex(int index) {
        return index + (getMinY() >> 4);
    }

    /**
     * A Y outside -64 to 319 throws here, where the game returns void air.
     */
    public BlockState getBlockState(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getSections()[(pos.getY() - getMinY()) >> 4]
            .getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** A state of another block replaces the block entity with the new block's own, if it has one. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        LevelChunkSection section = chunk.getSections()[(pos.getY() - getMinY()) >> 4];
        BlockState old = section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
        section.setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        if (old.getBlock() != state.getBlock()) {
            BlockPos key = pos.immutable();
            chunk.getBlockEntities().remove(key);
            BlockEntity blockEntity = state.getBlock().newBlockEntity(key, state);
            if (blockEntity != null) {
                chunk.getBlockEntities().put(key, blockEntity);
            }
        }
        // This is always true, and flags is ignored; the game returns false outside the build
        // height or when the state is unchanged.
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntities().get(pos);
    }

    public FuelValues fuelValues() {
        return fuelValues;
    }

    public PotionBrewing potionBrewing() {
        return potionBrewing;
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        entities.removeIf(Entity::isRemoved);
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.getBoundingBox().intersects(area) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    public void tickNonPassenger(Entity entity) {
        // This only calls tick, whereas the game also stores the old position, advances tickCount
        // and ticks passengers.
        entity.tick();
    }
}
