package com.prirezo.myloft;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.a_2 {

    private static final SparseIntArray emptyKeyMap = new SparseIntArray(0);

    /**
     * Returns a new one-element list holding the base-adapters DataBinderMapperImpl on every call.
     */
    @Override
    public List a() {
        ArrayList nextMapper = new ArrayList(1);
        nextMapper.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return nextMapper;
    }
}
