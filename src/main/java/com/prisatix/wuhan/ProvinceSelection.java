/*
 * First step of area picking. It fetches the first area list by GET with fatherid 0, parses it
 * into AreaEntity and shows it through AreaAdapter. Choosing a row stores its name as the
 * controller's selected province and opens CitySelection with the row's id as fatherid. Leaving
 * with the back button or back key resets the stored province to empty first. The activity sits in
 * the controller's activity list from onCreate until onDestroy.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.adapter.AreaAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.AreaEntity;
import com.prisatix.wuhan.entity.AreaEntity.Entity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

/**
 * 省市选择页
 */
public class ProvinceSelection extends Activity implements OnClickListener,
        OnItemClickListener {

    /**
     * Rebuilt on every successful response. onItemClick reads rows from it by position.
     */
    private AreaAdapter adapter;
    private ListView listview;
    private AreaEntity areaEntity;

    private String url = AppContoroller.url("http://203.0.113.10:8051/json/area/list.aspx");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_where_address);
        SetState.setTranslucentStatus(this);
        // Registers in the shared activity list. onDestroy removes it, so the entry lasts exactly
        // as long as this activity.
        AppContoroller.getController().getActivityList().add(this);
        InitView();
    }

    private void InitView() {
        findViewById(R.id.goback).setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        GetProvince();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                // Clears any province that onItemClick stored, so leaving this screen leaves no
                // province chosen.
                AppContoroller.getController().setSelectprovince("");
                finish();
                break;
            default:
                break;
        }
    }

    private void GetProvince() {
        RequestParams params = new RequestParams();
        // The parameter CitySelection later gets as an intent extra, fixed here at 0 for the first
        // list.
        params.addQueryStringParameter("fatherid", "0");
        new HttpUtils().send(HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    // Created in onStart and dismissed on both outcomes, before the toast or the
                    // list update.
                    private progressDialog dialog;

                    @Override
                    public void onStart() {
                        dialog = new progressDialog();
                        dialog.ShowDialog(ProvinceSelection.this);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.DisMiss();
                        Toast.makeText(ProvinceSelection.this, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.DisMiss();
                        Gson gson = new Gson();
                        areaEntity = gson.fromJson(responseInfo.result,
                                AreaEntity.class);
                        InitList();
                    }
                });
    }

    private void InitList() {
        // Replaces any earlier adapter, so the list always shows the latest parsed response.
        adapter = new AreaAdapter(this, areaEntity);
        listview.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the typed area row at the tapped position.
        Entity entity = adapter.getItem(position);
        // The name is stored before CitySelection starts, so the next screen can read the chosen
        // province from the controller.
        AppContoroller.getController().setSelectprovince(entity.getName());
        Intent intent = new Intent();
        intent.setClass(this, CitySelection.class);
        intent.putExtra("fatherid", entity.getId());
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key resets the province and finishes here. Returning false leaves every key,
        // back included, unconsumed by this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppContoroller.getController().setSelectprovince("");
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onCreate and drops this instance from the controller's list.
        AppContoroller.getController().getActivityList().remove(this);
    }
}
