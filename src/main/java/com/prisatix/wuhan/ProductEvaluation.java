/*
 * Lets the user rate and comment on one ordered item. On creation it reads the "id" extra and
 * posts it to the detail endpoint. The Gson-parsed OrderDetailsEntity then fills the header with
 * the order number and the first element's name, price and image. Submit checks that comment text
 * exists and posts the member id, the same id as orderdetailid, the rating and the trimmed text. A
 * response whose res is 1 returns RESULT_OK and closes the screen, and the server message is
 * toasted after any parsed response.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.OrderDetailsEntity;
import com.prisatix.wuhan.entity.OrderDetailsEntity.Entity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/**
 * 单个商品评论界面
 */
public class ProductEvaluation extends Activity implements OnClickListener {

    /**
     * Taken from the launching intent. It is the detail query id and also the orderdetailid of the
     * comment, so both requests point at the same record.
     */
    private String id;
    private String detailsurl = AppContoroller.url("http://203.0.113.10:8051/json/order/detail.aspx");
    private String url = AppContoroller.url("http://203.0.113.10:8051/json/comment/add.aspx");

    private TextView name;
    private TextView ordernumber;
    private TextView price;
    private ImageView img;

    private RatingBar rbar;
    private EditText commentcont;

    /**
     * Stays null until GetData's onSuccess parses the response. SetData reads it only after that
     * assignment.
     */
    private OrderDetailsEntity detailsEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_productevaluation);
        SetState.setTranslucentStatus(this);
        InitView();
    }

    private void InitView() {
        // Read before GetData runs, because the detail request sends this value as its query
        // parameter.
        id = getIntent().getStringExtra("id");

        findViewById(R.id.goback).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        ordernumber = (TextView) findViewById(R.id.ordernumber);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        img = (ImageView) findViewById(R.id.img);

        rbar = (RatingBar) findViewById(R.id.rbar);
        commentcont = (EditText) findViewById(R.id.commentcont);
        // Called last, after every view is looked up, because the response callback writes into
        // those views through SetData.
        GetData();
    }

    private void GetData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", id);
        new HttpUtils().send(HttpMethod.POST, detailsurl, params,
                new RequestCallBack<String>() {

                    // Created in onStart and dismissed in both onFailure and onSuccess, so the
                    // dialog never outlives its request.
                    private progressDialog dialog;

                    @Override
                    public void onStart() {
                        dialog = new progressDialog();
                        dialog.ShowDialog(ProductEvaluation.this);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.DisMiss();
                        Toast.makeText(ProductEvaluation.this, "加载失败",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.DisMiss();
                        // Logs the raw JSON at error level under a fixed tag before parsing.
                        Log.e("订单详情", responseInfo.result);
                        Gson gson = new Gson();
                        // Gson maps the response body onto OrderDetailsEntity. SetData must run
                        // after this assignment.
                        detailsEntity = gson.fromJson(responseInfo.result, OrderDetailsEntity.class);
                        SetData();
                    }
                });
    }

    private void SetData() {
        // A null or empty element list both land here: a failure toast shows and the header fields
        // keep their layout defaults.
        if (detailsEntity.getElements() == null || detailsEntity.getElements().isEmpty()) {
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ordernumber.setText(String.format("订单号：%s",
                detailsEntity.getOrdernumber()));
        // Only index 0 is shown. For example, a detail response with three elements displays just
        // the first.
        Entity entity = detailsEntity.getElements().get(0);
        name.setText(entity.getName());
        // Prefixes the price with the yuan sign, so a price of "12.5" shows as "￥12.5".
        price.setText(String.format("￥%s", entity.getPrice()));
        // BitmapUtils loads the picture from its URL into img without blocking this method.
        BitmapUtils bitmapUtilis = new BitmapUtils(this);
        bitmapUtilis.display(img, entity.getImgurl());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.submit:
                SubmitDatas();
                break;
            default:
                break;
        }
    }

    private void SubmitDatas() {
        // TextUtils.isEmpty is true for null or zero-length text. The check runs on the raw text,
        // before the trim applied when the parameter is built.
        if (TextUtils.isEmpty(commentcont.getText())) {
            Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("memberid", AppContoroller
                    .getController().getMemberid());
            params.addQueryStringParameter("orderdetailid", id);
            // The rating is a float sent as text, so four stars are sent as "4.0".
            params.addQueryStringParameter("productscore",
                    String.valueOf(rbar.getRating()));
            params.addQueryStringParameter("contents", commentcont.getText()
                    .toString().trim());
            SendComment(params);
        }

    }

    private void SendComment(RequestParams params) {
        new HttpUtils().send(HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    private progressDialog dialog;

                    @Override
                    public void onStart() {
                        dialog = new progressDialog();
                        dialog.ShowDialog(ProductEvaluation.this);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.DisMiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.DisMiss();
                        OnlyHint onlyHint = new Gson().fromJson(responseInfo.result,
                                OnlyHint.class);
                        // res equal to 1 counts as accepted. The caller gets RESULT_OK with an
                        // empty intent. The toast below runs in both branches, so the server's
                        // message appears whether or not the screen closes.
                        if (onlyHint.getRes() == 1) {
                            setResult(Activity.RESULT_OK, new Intent());
                            finish();
                        }
                        Toast.makeText(ProductEvaluation.this,
                                onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
