// Stand-in for Bukkit's BukkitRunnable.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private long next;
    private long period;
    private boolean cancelled;

    /**
     * Bukkit returns a BukkitTask and refuses rescheduling; this stub does neither.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.next = Server.current.ticks + Math.max(1, delay);
        this.period = period;
        Server.current.tasks.add(this);
    }

    public void tick(long now) {
        if (cancelled || now < next) return;
        next += period;
        run();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
