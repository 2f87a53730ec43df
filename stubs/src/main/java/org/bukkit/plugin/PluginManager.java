// Stand-in of the Bukkit API (not the real Bukkit): only the members ChunkProtect and the stand-in server call.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private record Handler(EventPriority priority, Listener listener, Method method) { }

	private final List<Handler> handlers = new ArrayList<Handler>();

	/** Takes the listener's own @EventHandler methods, private ones too. */
	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		for (Method method : listener.getClass().getDeclaredMethods())
		{
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterCount() == 1)
			{
				method.setAccessible(true);
				handlers.add(new Handler(annotation.priority(), listener, method));
			}
		}
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	/** Runs every handler whose parameter type accepts the event, in priority order. */
	public void callEvent(Event event)
	{
		for (Handler handler : handlers)
			if (handler.method().getParameterTypes()[0].isInstance(event))
				try { handler.method().invoke(handler.listener(), event); }
				catch (ReflectiveOperationException oops)
				{ throw new IllegalStateException("Handler " + handler.method().getName() + " failed", oops); }
	}
}
