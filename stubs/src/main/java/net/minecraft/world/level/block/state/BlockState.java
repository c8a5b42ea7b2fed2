// Stand-in for Minecraft 1.20.1, the host: BlockState, only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one value per property; equal values give the same shared object. */
public class BlockState {
  private final Block owner;
  private final Map<Property<?>, Comparable<?>> values;
  private final StateDefinition<Block, BlockState> definition;

  public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
    this.owner = owner;
    this.values = values;
    this.definition = definition;
  }

  /** getBlock */
  public Block m_60734_() { return owner; }

  /** is(block) */
  public boolean m_60713_(Block block) { return owner == block; }

  /** is(tag) */
  public boolean m_204336_(TagKey<Block> tag) { return Block.inTag(owner, tag); }

  /** isAir */
  public boolean m_60795_() { return owner.isAirBlock(); }

  /** canBeReplaced: air and the like give way to a placed block. */
  public boolean m_247087_() { return owner.isReplaceableBlock(); }

  /** hasBlockEntity */
  public boolean m_155947_() { return owner instanceof EntityBlock; }



  /** getValue */
  public <T extends Comparable<T>> T m_61143_(Property<T> property) {
    Comparable<?> value = values.get(property);
    if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
    return property.m_61709_().cast(value);
  }

  /** setValue */
  public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
    if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
    if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Value " + value + " is not allowed for " + property);
    if (value.equals(values.get(property))) return this;
    Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
    changed.put(property, value);
    // Each change copies the value map and looks the result up in the definition, where Minecraft
    // reads a table of neighbouring states built in advance; either way the same shared state
    // comes back.
    return definition.lookup(changed);
  }

  /** getShape(level, pos, context): the block's outline shape. */
  public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5940_(this, level, pos, context); }


  /** getCollisionShape(level, pos, context) */
  public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5939_(this, level, pos, context); }

  /** getCollisionShape(level, pos) */
  public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }




  @Override public String toString() {
    StringBuilder text = new StringBuilder(owner.toString());
    if (!values.isEmpty()) {
      text.append('[');
      // Values are printed by their toString in lower case, where Minecraft asks the property for
      // each value's name.
      values.forEach((property, value) -> text.append(text.charAt(text.length() - 1) == '[' ? "" : ",")
          .append(property.m_61708_()).append('=').append(String.valueOf(value).toLowerCase(java.util.Locale.ROOT)));
      text.append(']');
    }
    return text.toString();
  }
}
