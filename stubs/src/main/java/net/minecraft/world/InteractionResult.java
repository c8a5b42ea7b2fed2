// Stand-in for Minecraft 1.20.1, the host: InteractionResult, only what the mod uses.
package net.minecraft.world;

public enum InteractionResult {
  SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL;

  /** SUCCESS on the client (swings the hand), CONSUME on the server. */
  public static InteractionResult m_19078_(boolean clientSide) {
    return clientSide ? SUCCESS : CONSUME;
  }

  /** consumesAction: the interaction was handled and nothing further should run. */
  public boolean m_19077_() {
    return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
  }
}
