package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

/**
 * Stand-in for the data binding adapters library's mapper. It maps no layouts and has no
 * dependencies.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
