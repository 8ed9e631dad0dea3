package com.prirezo.myloft;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract: the binding lookups of DataBinderMapper take the DataBindingComponent type that the data
 * binding compiler generates for an app with binding layouts, and this app has none.
 */
public abstract class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {

    private static final SparseIntArray emptyKeyMap = new SparseIntArray(0);

    /**
     * Returns a new one-element list holding the base-adapters DataBinderMapperImpl on every call.
     */
    @Override
    public List collectDependencies() {
        ArrayList nextMapper = new ArrayList(1);
        nextMapper.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return nextMapper;
    }
}
