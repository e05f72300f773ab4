/*
 * Adds nothing to DictStringSpinnerAdapter. The context, row layout and records pass straight to
 * the base class, so the column spinner has its own type.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.content.Context;

import java.util.List;

import mobi.syderel.sportvisor.data.helpers.DictStringRecord;

/**
 * Spinner adapter for the column picked in a rating table's header: each record's helper is the
 * field name sent to the server.
 */
public class TableFieldSpinnerAdapter extends DictStringSpinnerAdapter {

    /**
     * The records list is handed unchanged to the base constructor.
     */
    public TableFieldSpinnerAdapter(Context context, int textViewResourceId, List<DictStringRecord> objects) {
        super(context, textViewResourceId, objects);
    }
}
