// Stand-in for DataFixerUpper's App: a boxed value of a type constructor F (not the real code).
package com.mojang.datafixers.kinds;

/**
 * F has no K1 bound here, unlike DataFixerUpper's App.
 */
public interface App<F, A> {
}
