/*
 * An empty final class; its only member is a public no-argument constructor.
 */
package net.norteza.res;

public final class ResourceRoot {
    public ResourceRoot() {
    }
}
