// Stand-in for Forge 47, the mod loader host: ParallelDispatchEvent, the setup events' work queue.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
  private final List<Runnable> work = new ArrayList<>();

  /** Runs on the main thread after every listener of this event has run. */
  public CompletableFuture<Void> enqueueWork(Runnable task) {
    CompletableFuture<Void> done = new CompletableFuture<>();
    work.add(() -> { task.run(); done.complete(null); });
    return done;
  }

  /** Host: runs the enqueued work in order. */
  public void runEnqueuedWork() {
    List<Runnable> tasks = List.copyOf(work);
    work.clear();
    tasks.forEach(Runnable::run);
  }
}
