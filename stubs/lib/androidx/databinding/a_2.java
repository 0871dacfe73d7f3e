// Stand-in for androidx.databinding's DataBinderMapper: a() lists the other mappers merged with this one.
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 {
    public List a() {
        return new ArrayList();
    }
}
