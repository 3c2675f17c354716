/*
 * Splits the fragment lifecycle into hooks. onAttach keeps the context, and onCreate stores the
 * arguments in mBundle and passes them to initBundle. The view hooks run on the inflated root.
 */
package com.milavel.base.basic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment base: inflates getLayoutId(), then initWidget(root) and initData() once the view exists.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected Bundle mBundle;

    public Context getMContext() {
        return mContext;
    }

    protected abstract int getLayoutId();

    protected void initBundle(Bundle bundle) {
    }

    protected void initWidget(View root) {
    }

    protected void initData() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mContext stays set after the fragment detaches; this class never clears it.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
        // The arguments are null when the fragment was created without any.
        initBundle(mBundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWidget(view);
        initData();
    }
}
