// Stand-in of the host (net.minecraft.resources): a namespaced id such as clublights:truss.
package net.minecraft.resources;

public record Identifier(String getNamespace, String getPath) implements Comparable<Identifier> {
    public Identifier {
        if (!getNamespace.matches("[a-z0-9_.-]+") || !getPath.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Invalid id: " + getNamespace + ":" + getPath);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }

    public static Identifier withDefaultNamespace(String path) { return new Identifier("minecraft", path); }

    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override public String toString() { return getNamespace + ":" + getPath; }

    /**
     * Orders by the whole namespace:path text here; the game's ids compare by path first, then
     * namespace.
     */
    @Override public int compareTo(Identifier other) { return toString().compareTo(other.toString()); }
}
