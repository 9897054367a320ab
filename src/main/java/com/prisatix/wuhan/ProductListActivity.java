/*
 * Shows the products of one category in a grid. InitView reads "cateid", queues the list request,
 * then wires the grid and computes picSize for the pictures. The response is parsed into
 * ProductListEntity. When res is 1, a ProductListAdapter built with picSize fills the grid;
 * otherwise a busy toast appears. Tapping a cell opens ProductDetails with that product's id.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.adapter.ProductListAdapter;
import com.prisatix.wuhan.entity.ProductListEntity;
import com.prisatix.wuhan.entity.ProductListEntity.Product;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/**
 * 商品列表界面
 */
public class ProductListActivity extends Activity implements OnClickListener,
        OnItemClickListener {

    /**
     * The category id from the intent, sent as the cateid query parameter.
     */
    private String cateid;
    private String producturl = AppContoroller.url("http://203.0.113.10:8051/json/product/list.aspx");

    private GridView geidview;

    private ProductListAdapter adapter;

    /**
     * Pixel edge for each product picture, computed once in InitView and handed to the adapter.
     */
    private int picSize;
    /**
     * Holds the parsed list response. The adapter receives this whole entity.
     */
    private ProductListEntity listEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_productlistactivity);
        SetState.setTranslucentStatus(this);
        InitView();
    }

    private void InitView() {
        cateid = getIntent().getStringExtra("cateid");

        findViewById(R.id.goback).setOnClickListener(this);

        // onSuccess reads geidview and picSize, which are assigned just below. The request is
        // asynchronous, so this order works, but both fields must stay set within this method.
        GetProduct(cateid);
        geidview = (GridView) findViewById(R.id.geidview);
        geidview.setOnItemClickListener(this);

        // Screen width less 24dp, halved. For example, 1080px at density 3 gives 24dp = 72px and
        // (1080 - 72) / 2 = 504px.
        picSize = (ScreenSize.getwidthsize(this) - ScreenSize.dip2px(this, 24)) / 2;
    }

    /*
     * 获取商品信息
     */
    private void GetProduct(String cateid) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cateid", cateid);
        // Fixed values are sent: ps 10000 and pn 1. The grid has no further paging, so everything
        // shown comes from this one response.
        params.addQueryStringParameter("ps", "10000");
        params.addQueryStringParameter("pn", "1");
        new HttpUtils().send(HttpMethod.POST, producturl, params,
                new RequestCallBack<String>() {
                    // Created in onStart and dismissed on both outcomes.
                    private progressDialog dialog;

                    @Override
                    public void onStart() {
                        dialog = new progressDialog();
                        dialog.ShowDialog(ProductListActivity.this);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.DisMiss();
                        Toast.makeText(ProductListActivity.this, "请求失败",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.DisMiss();
                        Log.e("商品列表", responseInfo.result);
                        Gson gson = new Gson();
                        listEntity = gson.fromJson(responseInfo.result,
                                ProductListEntity.class);
                        // Only res equal to 1 builds the adapter. Any other value leaves the grid
                        // as it was and shows a toast.
                        if (listEntity.getRes() == 1) {
                            adapter = new ProductListAdapter(
                                    ProductListActivity.this, picSize,
                                    listEntity);
                            geidview.setAdapter(adapter);
                        } else {
                            Toast.makeText(ProductListActivity.this, "服务器繁忙",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        GetParam();
    }

    private void GetParam() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes to the adapter's getItem. The cast assumes ProductListAdapter
        // returns Product objects, and any other type throws ClassCastException.
        Product entity = (Product) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.setClass(this, ProductDetails.class);
        intent.putExtra("id", entity.getId());
        startActivity(intent);
    }

}
