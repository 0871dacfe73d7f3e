// Stand-in for androidx.databinding's base adapters mapper: it maps no layouts and merges no other mappers.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
