/*
 * Shows one row per stock spec entry: a label made from its spec values, plus editable price and
 * stock fields. Edits flow back in two steps. The field's text watcher writes the new text into
 * the entity at the row position stored in the field's tag. It then posts a message to the
 * supplied Handler carrying the text, the entity's source position and a code of 1 for price or 2
 * for stock. Because views are recycled, getView refreshes the tags on every call, so the watchers
 * look up the row currently shown.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.prisatix.wuhan.R;
import com.prisatix.wuhan.entity.StockSpecEntity;

import java.util.List;

public class CurrentChooseSpecAdapter extends BaseAdapter {

    private Activity activity;
    private List<StockSpecEntity> data;
    private Handler mhandler;
    /**
     * Shared scratch buffer for the row label. It is reset to empty at the start of each getView
     * call rather than allocated per row.
     */
    private StringBuilder builder = new StringBuilder();

    public CurrentChooseSpecAdapter(Activity activity, List<StockSpecEntity> data, Handler handler) {
        this.activity = activity;
        this.data = data;
        this.mhandler = handler;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public StockSpecEntity getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(activity, R.layout.adapteritem_currentchoosespec, null);
            TextView specparam = (TextView) view.findViewById(R.id.specparam);
            EditText price = (EditText) view.findViewById(R.id.price);
            EditText stock = (EditText) view.findViewById(R.id.stock);
            holder.holdername = specparam;
            holder.holderprice = price;
            holder.holderstock = stock;
            // The tag holds the row position, so a watcher created once per inflated view can find
            // the entity its field currently shows.
            holder.holderprice.setTag(i);
            holder.holderstock.setTag(i);
            // Watchers are attached only when a view is first inflated. A recycled view keeps its
            // pair, so they never stack up.
            holder.holderprice.addTextChangedListener(new PriceTextChange(holder));
            holder.holderstock.addTextChangedListener(new StockTextChange(holder));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // On a recycled view only the tags change, pointing the existing watchers at the new
            // row.
            holder.holderprice.setTag(i);
            holder.holderstock.setTag(i);
        }
        List<StockSpecEntity.StockEntity> elements = data.get(i).getSpeclist();
        // Clearing the shared buffer keeps the previous row's label out of this one.
        builder.setLength(0);
        // Joins the spec values with " + ", so values A, B, C give "A + B + C". An empty spec list
        // gives an empty label.
        for (int j = 0; j < elements.size(); j++) {
            if (j == 0) {
                builder.append(elements.get(j).getSpecvalue());
            } else {
                builder.append(" + ").append(elements.get(j).getSpecvalue());
            }
        }
        holder.holdername.setText(builder.toString().trim());
        // setText also fires the watchers, so binding a row writes the same values back into the
        // entity and sends a message to the handler. The tags were updated above first, so those
        // writes go to this row.
        holder.holderprice.setText(data.get(i).getStockprice());
        holder.holderstock.setText(data.get(i).getStocknumber());
        return view;
    }

    class ViewHolder {
        TextView holdername;
        EditText holderprice;
        EditText holderstock;
    }

    class PriceTextChange implements TextWatcher {
        private ViewHolder holder;

        public PriceTextChange(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The position comes from the tag set in getView. arg1 below carries the entity's
            // source position, not this list index.
            int position = (Integer) holder.holderprice.getTag();
            StockSpecEntity specentity = data.get(position);
            specentity.setStockprice(editable.toString());
            Message msg = new Message();
            // what = 1 marks a price edit. The stock watcher sends 2 for the same kind of message.
            msg.what = 1;
            msg.obj = editable.toString();
            msg.arg1 = specentity.getSourceposition();
            mhandler.sendMessage(msg);
        }
    }

    class StockTextChange implements TextWatcher {
        private ViewHolder holder;

        public StockTextChange(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Same flow as the price watcher, but it stores the stock number and tags the message
            // with what = 2.
            int position = (Integer) holder.holderstock.getTag();
            StockSpecEntity specentity = data.get(position);
            specentity.setStocknumber(editable.toString());
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = specentity.getSourceposition();
            msg.obj = editable.toString();
            mhandler.sendMessage(msg);
        }
    }
}
