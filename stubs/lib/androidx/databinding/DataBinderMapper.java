// Stand-in for androidx.databinding's DataBinderMapper: collectDependencies() lists the other
// mappers merged with this one.
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

public abstract class DataBinderMapper {
    public List collectDependencies() {
        return new ArrayList();
    }
}
