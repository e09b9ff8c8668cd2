/*
 * A dialog fragment that inflates a fixed layout and hands the created view to its host activity,
 * so the activity can fill in the dialog's contents.
 */
package com.seldevel.register.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldevel.register.R;

public class MyDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_name, container, false); // container只给出布局参数，Fragment自己把View放进Activity
        Log.e("onCreateView", "onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host activity must implement OnViewCreatedListener, or this cast throws
        // ClassCastException. The callback runs before super.onViewCreated.
        OnViewCreatedListener onViewCreatedListener = (OnViewCreatedListener) getActivity();
        onViewCreatedListener.viewCreated(view,savedInstanceState);
        Log.e("onViewCreated", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    // 将数据放入接口(interface)中，回调到Activity并处理数据；
    public interface OnViewCreatedListener {
        /**
         * Receives the inflated dialog view and the saved state passed to onViewCreated.
         */
        public void viewCreated(View view, Bundle savedInstanceState);
    }
}
