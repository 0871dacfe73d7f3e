// Stand-in for an obfuscated recyclerview item decoration base: an ItemDecoration that draws under the rows.
package recycler;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemDecorationBase extends RecyclerView.ItemDecoration {
}
