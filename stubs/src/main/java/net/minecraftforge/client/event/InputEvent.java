// Stand-in for Forge 47, the mod loader host: InputEvent, only what the mod uses.
package net.minecraftforge.client.event;

public class InputEvent extends net.minecraftforge.eventbus.api.Event {
  public static class MouseButton extends InputEvent {
    private final int button;
    private final int action;
    private final int modifiers;

    public MouseButton(int button, int action, int modifiers) {
      this.button = button;
      this.action = action;
      this.modifiers = modifiers;
    }

    /** 0 left, 1 right, 2 middle. */
    public int getButton() { return button; }
    /** 1 press, 0 release. */
    public int getAction() { return action; }
    public int getModifiers() { return modifiers; }

    /** Posted before the game handles the click; cancelling swallows it. */
    public static class Pre extends MouseButton {
      public Pre(int button, int action, int modifiers) { super(button, action, modifiers); }
    }
  }
}
