/*
 * Marks types rebuilt from a Bundle by a nested Creator's fromBundle.
 */
package app.media;

import android.os.Bundle;

public interface BundleConvertible {
    interface Creator {
        BundleConvertible fromBundle(Bundle bundle);
    }
}
