/*
 * Supplies the data binding mapper for this package: it maps no layouts of its own and only
 * delegates to the base adapters mapper.
 */
package com.selnozo.rummy;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
    private static final SparseIntArray layoutIds=new SparseIntArray(0);

    @Override
    public List collectDependencies() {
        // The list holds one dependency, the library's base adapters mapper.
        ArrayList list=new ArrayList(1);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }
}
