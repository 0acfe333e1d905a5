/*
 * Reuses its parent history screen, supplying its own request path and turning each JSON row into
 * a FundTransferRecord for FundTransferHistoryAdapter.
 */
package com.prirara.zeo.ui;

import android.widget.ArrayAdapter;

import com.prirara.zeo.ui.history.FundTransferHistoryAdapter;
import com.prirara.zeo.ui.model.FundTransferRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fund transfers of the last ten days, loaded and shown as the recharge history is.
 */
public class TransactionHistory extends RedeemRechargeHistoryctivity {

    public TransactionHistory() {
        // Set in the constructor so that historyPath is in place before any lifecycle method of
        // the parent runs.
        historyPath = "subscriber/transferhistory";
    }

    @Override
    ArrayAdapter toAdapter(JSONArray rows) throws JSONException {
        ArrayList<FundTransferRecord> transfers = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            transfers.add(new FundTransferRecord(row.getString("from"), row.getString("to"),
                    row.getString("date"), row.getString("amount")));
        }
        return new FundTransferHistoryAdapter(this, transfers);
    }
}
