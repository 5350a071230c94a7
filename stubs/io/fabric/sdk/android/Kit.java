// Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric), the base of SDKs started by Fabric.with;
// Fabric's servers are shut down, so a kit here holds no state.
package io.fabric.sdk.android;

public abstract class Kit {
}
