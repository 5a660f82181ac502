/*
 * Adapter that renders each TableItem as a grid cell, writing its point value and minimum chips
 * with the shared GameHelper typeface and number format.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnozo.rummy.R;

import java.util.List;

import app.ui.GameHelper;
import model.TableItem;

/**
 * Grid cells of the Tables screen: each shows a table's point value and the chips it needs.
 */
public class TableAdapter extends ArrayAdapter<TableItem> {

    public TableAdapter(Context context, int resource, List<TableItem> items) {
        // R.id.pointvalue is the TextView that ArrayAdapter fills with the item's toString;
        // getView then replaces that text.
        super(context, resource, R.id.pointvalue, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates the cell or reuses convertView, so every text below must be set
        // again on each call.
        View cell = super.getView(position, convertView, parent);
        TableItem item = getItem(position);
        GameHelper helper = GameHelper.getInstance();
        TextView point = cell.findViewById(R.id.pointvalue);
        point.setTypeface(helper.typeface);
        point.setText(helper.formatNumber(item.getPointValue()) + " * pt");
        TextView minChips = cell.findViewById(R.id.minchips);
        minChips.setTypeface(helper.typeface);
        minChips.setText("Min " + helper.formatNumber(item.getMinChips()));
        return cell;
    }
}
