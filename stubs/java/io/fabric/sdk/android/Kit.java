// Stand-in for the Fabric class io.fabric.sdk.android.Kit: a component Fabric.with is given.
package io.fabric.sdk.android;

/**
 * Fabric's Kit is generic and has abstract methods; this class has none.
 */
public abstract class Kit {
}
