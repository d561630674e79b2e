package com.brasarix.ikan2.zjviewer.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.manager.SpUtils;

import org.robolectric.RuntimeEnvironment;

/** Test steps shared by the messages, me and discover tests: the app's start up to a home tab. */
final class MeFlow {
    private MeFlow() {
    }

    /** From the launcher (privacy terms accepted on an earlier start) through login to home. */
    static Activity homeFromStart() throws Exception {
        SpUtils.encode("hasShowedPolicy", true);
        Activity splash = Screens.launchLauncherActivity(RuntimeEnvironment.getApplication());
        Screens.settle(1600);
        Activity login = Screens.followStarted(splash);
        ((EditText) login.findViewById(R.id.et_login_name)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login_commit).performClick();
        Screens.settle(100);
        return Screens.followStarted(login);
    }

    /** Taps the home navigation item at this position and returns that tab's fragment. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F tab(Activity home, int position, Class<F> type) {
        RecyclerView navigation = home.findViewById(R.id.rv_home_navigation);
        navigation.getChildAt(position).performClick();
        Screens.settle(500);
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (F) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks the first shown view under root whose text is this one. */
    static void clickText(View root, String text) {
        View view = Screens.find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + Screens.visibleTexts(root));
        }
        view.performClick();
        Screens.settle(100);
    }
}
