/*
 * Stand-in for Fabric's Kit, which no registry serves: the type of what Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
