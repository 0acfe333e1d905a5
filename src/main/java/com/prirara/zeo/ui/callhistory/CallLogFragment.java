/*
 * Shows the History tab from CallLogDao.getCallLogs. A tap on a row opens a dialog listing that
 * number's calls from getChildCalls. A button opens the dialpad. The row list is read once per
 * view creation.
 */
package com.prirara.zeo.ui.callhistory;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zella.dialer.app.R;
import com.prirara.zeo.calllog.CallLogDao;
import com.prirara.zeo.ui.calllog.CallLogRecord;
import com.prirara.zeo.ui.calllog.ChildCallLogAdapter;
import com.prirara.zeo.ui.calllog.ContactCallLogAdapter;
import com.prirara.zeo.ui.history.MainPagerAdapter;
import com.prirara.zeo.ui.listeners.CallLogListener;
import com.prirara.zeo.ui.listeners.LogRefreshListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The History tab: one row a number called; a tap lists that number's calls.
 */
public class CallLogFragment extends Fragment implements LogRefreshListener {

    /** Numbers whose contact image was tapped. */
    public static Set<String> selectedNumbers = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // A DAO is created per view; the click listener reuses it for child queries.
        final CallLogDao callLog = new CallLogDao(getActivity());
        // The list is loaded only here, so it shows new calls only when the view is created again.
        final ArrayList<CallLogRecord> records = callLog.getCallLogs();
        ListView listView = (ListView) rootView.findViewById(R.id.list_view);
        // The hosting activity must implement CallLogListener, or the cast throws.
        listView.setAdapter(new ContactCallLogAdapter(getActivity(), records, (CallLogListener) getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same records list the adapter shows.
                String number = records.get(position).getNumber();
                // Child calls are queried on every tap, so the dialog is current; the null
                // listener makes its rows do nothing on tap.
                new AlertDialog.Builder(getActivity()).setTitle(number)
                        .setAdapter(new ChildCallLogAdapter(getActivity(), callLog.getChildCalls(number)), null)
                        .show();
            }
        });
        View openDialpad = rootView.findViewById(R.id.open_dialpad);
        openDialpad.setVisibility(View.VISIBLE);
        openDialpad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialpad instance is made on each tap.
                DialpadFragment dialpad = new DialpadFragment();
                dialpad.show(getFragmentManager(), "dialpad");
            }
        });
        return rootView;
    }

    /** Rebuilds the History tab from the call log. */
    public void refreshData() {
        // Does nothing when no pager adapter exists yet.
        if (MainPagerAdapter.instance != null) {
            MainPagerAdapter.instance.notifyDataSetChanged();
        }
    }
}
