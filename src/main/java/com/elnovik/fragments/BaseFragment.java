package com.elnovik.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnovik.features.ManagersProvider;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the community screens: hands out the managers, keeps the screen's requests so they end
 * with its views, and passes the app's broadcasts that the screen asked for to handleEvent.
 */
public abstract class BaseFragment extends Fragment {

    protected ManagersProvider managersProvider;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    private Context receiverContext;

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleEvent(intent.getAction(), intent);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        managersProvider = ManagersProvider.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        addEventActions(intentFilter);
        if (intentFilter.countActions() > 0) {
            // The application context outlives the activity, so the same context unregisters it
            receiverContext = getContext().getApplicationContext();
            // The app's events are sent with its own package, so the receiver needs no export
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                receiverContext.registerReceiver(eventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                receiverContext.registerReceiver(eventReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests made for these views must not land after they are gone
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverContext != null) {
            receiverContext.unregisterReceiver(eventReceiver);
            receiverContext = null;
        }
    }

    /**
     * Subclasses add the broadcast actions they want to receive in handleEvent.
     */
    protected void addEventActions(IntentFilter intentFilter) {
    }

    protected void handleEvent(String action, Intent intent) {
    }
}
