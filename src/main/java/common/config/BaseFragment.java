package common.config;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.common.util.ToastUtils;

/**
 * Base of every fragment. MultiStateFragment calls the hooks once the activity is created.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Uses getActivity, which is null before the fragment is attached and after it is detached.
     */
    public void showToast(String msg) {
        ToastUtils.showToast(getActivity(), msg);
    }
}
