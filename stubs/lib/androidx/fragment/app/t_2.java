// Stand-in for androidx.fragment's FragmentActivity: a ComponentActivity (androidx.activity.n_2).
package androidx.fragment.app;

import androidx.activity.n_2;

public class t_2 extends n_2 {
}
