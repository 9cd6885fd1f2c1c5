/*
 * Shows the shared in-memory list LauncherActivity.callLogs; the adapter reads it on every bind
 * and count, so any change, such as CoreProvider's logger adding an entry at the front, appears
 * after notifyDataSetChanged.
 */
package com.cyvatec.calls.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatec.calls.R;
import com.cyvatec.calls.model.calllog.CallLogEntry;
import com.cyvatec.calls.ui.launcher.LauncherActivity;

/** The Recent page: LauncherActivity.callLogs, newest first, or the empty view when there are none. */
public final class RecentCallFragment extends Fragment {
    /**
     * Static so other screens can refresh or clear the list; both are replaced each time the view
     * is created, so they always point at the latest page.
     */
    public static RecentAdapter adapter;
    public static View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        emptyView = view.findViewById(R.id.layout_recent_empty);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_recent);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecentAdapter();
        list.setAdapter(adapter);
        return view;
    }

    /** Calls may have ended while the page was away. */
    @Override
    public void onResume() {
        super.onResume();
        // The adapter keeps no copy of the data, so a full refresh is enough to show rows added at
        // index 0 while the page was paused.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(LauncherActivity.callLogs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static final class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RowHolder> {
        public final CallHistory callHistory = new CallHistory();

        /** The shown log. */
        public final class CallHistory {
            /**
             * Clears only the in-memory list; the rows in the call_log table stay as they are.
             */
            public void clearAll() {
                LauncherActivity.callLogs.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recent, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            CallLogEntry entry = LauncherActivity.callLogs.get(position);
            // TextUtils.isEmpty is true for both null and "", so a caller with no display name is
            // shown by number.
            holder.nameView.setText(TextUtils.isEmpty(entry.name) ? entry.number : entry.name);
            holder.numberView.setText(entry.number);
            // The date is the call's end time in milliseconds, shown in the device's time zone as
            // day, short month, then 24-hour time.
            holder.dateView.setText(DateFormat.format("dd MMM, HH:mm", entry.date));
        }

        @Override
        public int getItemCount() {
            return LauncherActivity.callLogs.size();
        }

        static final class RowHolder extends RecyclerView.ViewHolder {
            final TextView nameView, numberView, dateView;

            RowHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.text_recent_name);
                numberView = (TextView) view.findViewById(R.id.text_recent_number);
                dateView = (TextView) view.findViewById(R.id.text_recent_date);
            }
        }
    }
}
