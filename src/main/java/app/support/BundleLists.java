/*
 * Converts each bundle through the creator into a frozen list. A null list returns the fallback as
 * it is, and an empty list gives an empty frozen list.
 */
package app.support;

import app.immutable.ArrayFrozenList;
import app.media.BundleConvertible;

import android.os.Bundle;

import java.util.List;

public final class BundleLists {
    public static List<?> fromBundleList(BundleConvertible.Creator creator, List<Bundle> bundles, List<?> fallback) {
        return bundles == null ? fallback : new ArrayFrozenList<>(bundles.stream().map(creator::fromBundle).toArray());
    }
}
