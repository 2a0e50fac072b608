// Stand-in for icepick.Bundler (Icepick 3.x, not served): custom (de)serialisation of one field.
package icepick;

import android.os.Bundle;

public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
