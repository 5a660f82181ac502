/*
 * Lacks the real class's abstract binding lookups.
 */
package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the data binding runtime's mapper base class (the runtime is not served here).
 * A mapper lists the mappers of its dependencies; by default it has none.
 */
public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
