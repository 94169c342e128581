// Stand-in for Bukkit's Location.
package org.bukkit;

/**
 * Holds no yaw or pitch, unlike Bukkit's Location.
 */
public record Location(World getWorld, double x, double y, double z) {
    @Override
    public Location clone() {
        return new Location(getWorld, x, y, z);
    }

    public double distanceSquared(Location other) {
        if (!getWorld.equals(other.getWorld)) throw new IllegalArgumentException("Locations in different worlds");
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }

    @Override
    public String toString() {
        return getWorld.getEnvironment() + " " + x + " " + y + " " + z;
    }
}
