/*
 * Lists the user's roles in a vertical RecyclerView and shows an empty-state view when there are
 * none. onViewCreated creates the list and its adapter, and each onResume reads the roles from the
 * user database on an io thread and delivers them to updateRoles on the main thread. Subscriptions
 * are kept in one CompositeDisposable that is cleared in onDestroy. The options menu holds a
 * single item that starts the attendee flow.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.user.DefaultRoleStore;
import com.pritelor.core.user.Role;
import com.pritelor.core.util.Log;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RolesAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.listeners.EmptyOnFinishListener;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RolesList_Fragment extends AzimovFragmentImpl {
    private RecyclerView rolesList;
    private EmptyView emptyStateView;
    private RolesAdapter rolesAdapter;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only switches which of the two views is visible, then always passes the list to the adapter,
     * even when it is empty. It needs the views set up in onViewCreated.
     */
    private void updateRoles(List<Role> roles) {
        if (roles.isEmpty()) {
            emptyStateView.setState(0);
            rolesList.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            emptyStateView.setVisibility(View.GONE);
            rolesList.setVisibility(View.VISIBLE);
        }
        rolesAdapter.setRoles(roles);
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.MASTER;
    }

    public void loadRoles() {
        // A new store is built on the shared user database for each load.
        DefaultRoleStore roleStore = new DefaultRoleStore(UserData.getInstance().getDatabase());

        // toList collects every emitted role into one list, so updateRoles runs once per load.
        // Errors are only logged, so a failed load leaves the last list on screen.
        disposables.add(roleStore.getRoles()
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<Role>>) roles -> updateRoles(roles),
                        throwable -> Log.logTaggedMessage("RolesList_Fragment", throwable.getMessage())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so items already in the menu do not stay next to this
        // fragment's item.
        menu.clear();
        inflater.inflate(R.menu.menu_roles_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_roles, container, false);
    }

    @Override
    public void onDestroy() {
        // Clearing disposes any load still running, so updateRoles cannot run after the fragment
        // is destroyed.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_item_link_badge) {
            AttendeeApi.getInstance()
                    .onAttendeeActivity(getActivity(), new EmptyOnFinishListener());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The roles are reloaded on every resume. Each call adds a new subscription to the same
        // CompositeDisposable.
        loadRoles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rolesList = (RecyclerView) view.findViewById(R.id.rv_roles);
        emptyStateView = (EmptyView) view.findViewById(R.id.ev_empty);

        // The adapter starts with no roles and is filled by the first loadRoles call from
        // onResume, which runs after onViewCreated.
        rolesAdapter = new RolesAdapter();
        rolesList.setLayoutManager(new LinearLayoutManager(Controller.getAppContext(), LinearLayoutManager
                .VERTICAL, false));
        rolesList.setAdapter(rolesAdapter);
    }
}
