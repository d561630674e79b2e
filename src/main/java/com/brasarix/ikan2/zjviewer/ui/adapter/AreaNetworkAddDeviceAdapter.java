/*
 * Binds each device found by a local network search to one row that shows its IP, device id and
 * license. The adapter only supplies the view holder. The inherited AppAdapter base holds the list
 * of LanSearchDevice items and calls onBindView with a position.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppAdapter;
import com.brasarix.ikan2.zjviewer.bean.LanSearchDevice;

public class AreaNetworkAddDeviceAdapter extends AppAdapter<LanSearchDevice> {

    public AreaNetworkAddDeviceAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AreaNetworkAddDeviceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AreaNetworkAddDeviceAdapter.ViewHolder();
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final TextView tvIp;
        private final TextView tvId;
        private final TextView tvLicense;

        /**
         * The constructor hands the row layout to the base holder, which inflates it, so the three
         * lookups only work after super returns.
         */
        public ViewHolder() {
            super(R.layout.item_area_network_add_device);
            tvIp = findViewById(R.id.tv_ip);
            tvId = findViewById(R.id.tv_id);
            tvLicense = findViewById(R.id.tv_license);
        }

        @Override
        public void onBindView(int position) {
            // The item is read fresh on every bind, so a recycled holder always shows the device
            // at its current position.
            LanSearchDevice item = getItem(position);

            tvIp.setText(item.getDeviceIp());
            tvId.setText(item.getDeviceId());
            tvLicense.setText(item.getLicense());
        }
    }
}
