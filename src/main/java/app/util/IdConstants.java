/*
 * Holds a fixed shared set of two integer codes, 7 and 20.
 */
package app.util;

import java.util.Set;

import app.collections.SetUtils;

public final class IdConstants {

    public static final Set<Integer> retryableStatusCodes = SetUtils.setOf(new Integer[]{7, 20});
}
