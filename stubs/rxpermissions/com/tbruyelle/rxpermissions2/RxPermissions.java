// Stand-in for RxPermissions: grants what the app already holds (ContextCompat.checkSelfPermission);
// the rest is asked through the activity with a headless fragment, and the answer is emitted once.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Emits true once every permission is granted, else false. */
    public Observable<Boolean> request(String... permissions) {
        return requestEachCombined(permissions).map(p -> p.granted);
    }

    /** Emits one Permission combining all: granted if all are, rationale if any needs one. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.defer(() -> ask(permissions)).map(list -> {
            boolean granted = true, rationale = false;
            List<String> names = new ArrayList<>();
            for (Permission p : list) {
                names.add(p.name);
                granted &= p.granted;
                rationale |= !p.granted && p.shouldShowRequestPermissionRationale;
            }
            return new Permission(TextUtils.join(", ", names), granted, rationale);
        });
    }

    private Context context() {
        return activity != null ? activity : fragment.requireContext();
    }

    private Observable<List<Permission>> ask(String[] permissions) {
        Context ctx = context();
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) return Observable.just(results(permissions));
        FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        if (fm.isStateSaved()) return Observable.just(results(permissions));
        ReplaySubject<List<Permission>> answer = ReplaySubject.create();
        String[] toAsk = missing.toArray(new String[0]);
        AskFragment asker = (AskFragment) fm.findFragmentByTag(TAG);
        if (asker != null && asker.isAdded()) {
            asker.pending.add(answer);
            asker.permissions = permissions;
            asker.ask(toAsk);
        } else {
            asker = new AskFragment();
            asker.pending.add(answer);
            asker.permissions = permissions;
            asker.toAsk = toAsk;
            try {
                fm.beginTransaction().add(asker, TAG).commitNow();
            } catch (IllegalStateException busy) { // called while the manager runs a transaction
                fm.beginTransaction().add(asker, TAG).commitAllowingStateLoss();
            }
        }
        return answer.take(1);
    }

    private List<Permission> results(String[] permissions) {
        Context ctx = context();
        List<Permission> out = new ArrayList<>();
        for (String p : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(ctx, p) == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted && (activity != null
                    ? activity.shouldShowRequestPermissionRationale(p)
                    : fragment.shouldShowRequestPermissionRationale(p));
            out.add(new Permission(p, granted, rationale));
        }
        return out;
    }

    /** Headless fragment that receives the system's answer. */
    public static class AskFragment extends Fragment {
        final List<ReplaySubject<List<Permission>>> pending = new ArrayList<>();
        String[] permissions = new String[0];
        String[] toAsk;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (toAsk != null) ask(toAsk);
        }

        @SuppressWarnings("deprecation")
        void ask(String[] names) {
            toAsk = null;
            requestPermissions(names, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            List<Permission> out = new ArrayList<>();
            for (String p : permissions) {
                // Ignores grantResults and requestCode and rechecks each permission, unlike the
                // library, which checks the request code and reads each answer from grantResults.
                boolean granted = ContextCompat.checkSelfPermission(requireContext(), p) == PackageManager.PERMISSION_GRANTED;
                out.add(new Permission(p, granted, !granted && shouldShowRequestPermissionRationale(p)));
            }
            List<ReplaySubject<List<Permission>>> waiting = new ArrayList<>(pending);
            pending.clear();
            for (ReplaySubject<List<Permission>> s : waiting) s.onNext(out);
        }
    }
}
