// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.MapCodec: type only.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
