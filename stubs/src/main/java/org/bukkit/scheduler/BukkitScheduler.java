// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Time moves only with tick. */
public class BukkitScheduler
{
	private record Task(long due, Runnable runnable) { }

	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick = 0;
	private int lastId = 0;

	/** Runs the task on the tick delay ticks from now; returns the task's id. */
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay)
	{
		tasks.add(new Task(currentTick + delay, task));
		return ++lastId;
	}

	/** Runs the tasks that are due; one scheduled while they run waits for a later tick. */
	public void tick()
	{
		++currentTick;
		List<Task> due = new ArrayList<Task>();
		for (Task task : tasks)
			if (task.due() <= currentTick)
				due.add(task);
		tasks.removeAll(due);
		for (Task task : due)
			task.runnable().run();
	}
}
