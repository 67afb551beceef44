// Stand-in of the host (com.mojang.serialization): generated skeleton.
package com.mojang.serialization;

public class DataResult<R> {
    public DataResult() {}
    public R getOrThrow() { return null; }
}
