/*
 * Shows orders from an OrderEntity, one row per order, with the first product's image, name, price
 * and count plus the order number and a status label. getView reuses rows through a ViewHolder and
 * writes the row's position into the action button's tag on every bind. GetStatus then sets the
 * button's label and the visibility of its container from the status string. ButtonClicks reads
 * the tag and either opens another screen or, to confirm receipt, posts a status change. When the
 * server answers res 1, that order is removed from data.getOrder() and the list is redrawn.
 */
package com.prisatix.wuhan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.OnlinePayment;
import com.prisatix.wuhan.ProductEvaluation;
import com.prisatix.wuhan.R;
import com.prisatix.wuhan.ShopDelivery;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.OrderEntity;
import com.prisatix.wuhan.util.progressDialog;

/**
 * List adapter over orders. usertype picks the actions: 1 opens the payment, confirms receipt or
 * opens evaluation, 2 opens ShopDelivery for every button press.
 */
public class OrderAdapter extends BaseAdapter {
    private OrderEntity data;
    private Activity context;
    /**
     * Compared against 2 in onClick, where every other value takes the status branch, and against
     * 1 and 2 in GetStatus, where statuses 3 and 4 with any other value fall to the hiding else
     * branch.
     */
    private int usertype;

    public OrderAdapter(Activity context, int usertype, OrderEntity data) {
        this.context = context;
        this.usertype = usertype;
        this.data = data;
    }

    @Override
    public int getCount() {
        // An empty order list gives zero rows.
        return data.getOrder().size();
    }

    @Override
    public OrderEntity.Entity getItem(int position) {
        return data.getOrder().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The listener is attached only when a row is first inflated; it holds the holder and
        // reads the position from the button's tag, which both branches keep current.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.adapteritem_myorder, null);
            Button button = (Button) convertView.findViewById(R.id.button);
            TextView ordernumber = (TextView) convertView.findViewById(R.id.ordernumber);
            TextView status = (TextView) convertView.findViewById(R.id.status);
            TextView price = (TextView) convertView.findViewById(R.id.price);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView number = (TextView) convertView.findViewById(R.id.number);
            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            RelativeLayout bt_container = (RelativeLayout) convertView.findViewById(R.id.bt_container);
            holder.holderbutton = button;
            holder.holderordernumber = ordernumber;
            holder.holderstatus = status;
            holder.holderimg = img;
            holder.holdername = name;
            holder.holderprice = price;
            holder.holdernumber = number;
            holder.holderbt_container = bt_container;
            holder.holderbutton.setTag(position);
            holder.holderbutton.setOnClickListener(new ButtonClicks(holder));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.holderbutton.setTag(position);
        }
        // Only the first product of each order is shown, so every order needs at least one product
        // or get(0) throws IndexOutOfBoundsException.
        OrderEntity.Products products = data.getOrder().get(position).getProducts().get(0);
        // A new BitmapUtils is built on each bind and loads the image URL into the row
        // asynchronously.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.display(holder.holderimg, products.getImgurl());
        holder.holdername.setText(products.getName());
        // Price and count are shown as given, with a prefix; for example, price "12.5" and
        // buycount 2 show "￥12.5" and "×2".
        holder.holderprice.setText(String.format("￥%s", products.getPrice()));
        holder.holdernumber.setText(String.format("×%s", products.getBuycount()));
        holder.holderordernumber.setText(data.getOrder().get(position).getOrdernumber());
        // GetStatus also changes the button row; every branch sets the container's visibility, so
        // a recycled row never keeps the state of the order it last showed.
        holder.holderstatus.setText(GetStatus(data.getOrder().get(position).getStatus(), holder));
        return convertView;
    }

    /**
     * Sets the button row's visibility and label for the status and returns the status text.
     * Status "3", "4" and "5" for usertype 2 hide the row and return an empty string; a status
     * that matches no branch also hides the row and returns an empty string.
     */
    private String GetStatus(String status, ViewHolder holder) {
        // Stays empty for the branches that only hide the button row.
        String statusText = "";
        if ("1".equals(status)) {
            holder.holderbt_container.setVisibility(View.VISIBLE);
            holder.holderbutton.setText("去支付");
            statusText = "待付款";
        } else if ("2".equals(status)) {
            holder.holderbt_container.setVisibility(View.VISIBLE);
            holder.holderbutton.setText("发货");
            statusText = "待发货";
        } else if ("3".equals(status) && usertype == 1) {
            holder.holderbt_container.setVisibility(View.VISIBLE);
            holder.holderbutton.setText("确认收货");
            statusText = "待收货";
        } else if ("3".equals(status) && usertype == 2) {
            holder.holderbt_container.setVisibility(View.GONE);
        } else if ("4".equals(status) && usertype == 1) {
            holder.holderbt_container.setVisibility(View.VISIBLE);
            holder.holderbutton.setText("去评价");
            statusText = "待评价";
        } else if ("4".equals(status) && usertype == 2) {
            holder.holderbt_container.setVisibility(View.GONE);
        } else if ("5".equals(status) && usertype == 2) {
            holder.holderbt_container.setVisibility(View.GONE);
        } else {
            holder.holderbt_container.setVisibility(View.GONE);
        }
        return statusText;
    }

    class ButtonClicks implements View.OnClickListener {
        private ViewHolder holder;

        /**
         * Endpoint used only by ConfirmGoods, through SendRequest.
         */
        private String confirmurl = AppContoroller.url("http://203.0.113.10:8051/json/order/update.aspx");

        public ButtonClicks(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The button's tag holds the position written at the last bind, unboxed from Integer.
            int position = (int) holder.holderbutton.getTag();
            if (usertype == 2) {
                Intent intent = new Intent();
                // The order id is passed under "id", and the result is requested with request code
                // 0.
                intent.putExtra("id", data.getOrder().get(position).getId());
                intent.setClass(context, ShopDelivery.class);
                context.startActivityForResult(intent, 0);
            } else {
                String status = data.getOrder().get(position).getStatus();
                // For other user types status "1" opens the payment, "3" and "4" act.
                if ("1".equals(status)) {
                    // The payment screen is started with no extras and not for a result.
                    context.startActivity(new Intent(context, OnlinePayment.class));
                } else if ("3".equals(status)) {
                    ConfirmGoods(position);
                } else if ("4".equals(status)) {
                    Intent intent = new Intent();
                    intent.setClass(context, ProductEvaluation.class);
                    intent.putExtra("id", data.getOrder().get(position).getId());
                    context.startActivityForResult(intent, 0);
                }
            }
        }

        /**
         * Confirming receipt asks the server to set the order's status to 4 for the current member
         * and this order number.
         */
        private void ConfirmGoods(final int position) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
            params.addQueryStringParameter("ordernumber", data.getOrder().get(position).getOrdernumber());
            params.addQueryStringParameter("status", "4");
            SendRequest(params, position);
        }

        private void SendRequest(RequestParams params, final int position) {
            // The order is captured before sending so the success handler removes that exact
            // object even if positions shift meanwhile.
            final OrderEntity.Entity order = data.getOrder().get(position);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, confirmurl, params, new RequestCallBack<String>() {
                private progressDialog dialog;

                @Override
                public void onStart() {
                    // The dialog is shown on start and dismissed in both onFailure and onSuccess.
                    dialog = new progressDialog();
                    dialog.ShowDialog(context);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed request only closes the dialog; the order stays in the list with no
                    // message.
                    dialog.DisMiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.DisMiss();
                    OnlyHint onlyHint = new Gson().fromJson(responseInfo.result, OnlyHint.class);
                    if (onlyHint.getRes() == 1) {
                        // On success the confirmed order leaves this list rather than being
                        // redrawn with a new status.
                        data.getOrder().remove(order);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    class ViewHolder {
        TextView holderstatus;
        Button holderbutton;
        TextView holderordernumber;
        ImageView holderimg;
        TextView holdername;
        TextView holderprice;
        TextView holdernumber;
        RelativeLayout holderbt_container;
    }
}
