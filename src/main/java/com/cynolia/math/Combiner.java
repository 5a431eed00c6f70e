package com.cynolia.math;

import java.util.function.BiFunction;

/**
 * Functor accepting a pair of rational numbers and
 * merging them in some way. This often takes the
 * form of addition or multiplication, used when
 * summing or computing the product of a sequence
 * respectively.
 */
public interface Combiner extends BiFunction {

}
