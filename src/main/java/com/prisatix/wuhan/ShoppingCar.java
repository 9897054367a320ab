/*
 * Shows the logged-in member's shopping cart and the total price of the items they have ticked. On
 * creation it posts the member id to the cart list endpoint, parses the JSON into a ShopCarEntity
 * and gives that same object to a ShopCarAdapter together with the mHandles handler. The entity is
 * shared state: rows and the select-all box both write the selection flags on its elements, and
 * SetPrice reads them back to rebuild the total and the box. Placing an order passes the entity to
 * MakeSureOrder with request code 10000, and the cart is reloaded when that screen returns.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.adapter.ShopCarAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.ShopCarEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ShoppingCar extends Activity implements View.OnClickListener{
	private String url=AppContoroller.url("http://203.0.113.1:8051/json/member/shoppingcar/list.aspx");
	private ListView listview;
	/**
	 * Null until the first list request succeeds, so the order and select-all paths return early
	 * before then; each element carries its own selection flag and quantity.
	 */
	private ShopCarEntity carEntity;
	private ShopCarAdapter adapter;
	private LinearLayout emptycar;
	private TextView payprice;
	private CheckBox cheakbox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_shoppingcar);
		SetState.setTranslucentStatus(this);
		
		InitView();
	}
	private void InitView(){
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.pickproduct).setOnClickListener(this);
		findViewById(R.id.placeorder).setOnClickListener(this);
		payprice=(TextView)findViewById(R.id.price);
		emptycar=(LinearLayout)findViewById(R.id.emptycar);
		listview=(ListView)findViewById(R.id.listview);
		cheakbox=(CheckBox)findViewById(R.id.cb);
		cheakbox.setOnClickListener(this);
		// Runs after every view lookup because the success callback writes to listview, emptycar,
		// payprice and cheakbox.
		GetShoppingCarData();
		
	}
	//获取购物车列表
	private void GetShoppingCarData(){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog=new progressDialog();
				dialog.ShowDialog(ShoppingCar.this);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
				Toast.makeText(ShoppingCar.this, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();
				Log.e("购物车列表", responseInfo.result);
				Gson gson=new Gson();
				carEntity=gson.fromJson(responseInfo.result, ShopCarEntity.class);
				// The adapter gets this exact entity and the handler, so a selection change made
				// in a row is visible here and is reported by message 0.
				adapter=new ShopCarAdapter(ShoppingCar.this, carEntity,mHandles);
				listview.setAdapter(adapter);
				adapter.SetListview(listview);
				// With zero elements the total is 0 and the select-all box ends up checked,
				// because 0 selected equals 0 elements.
				SetPrice();
				if(carEntity.getElements().size()==0){
					emptycar.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.goback:
			this.finish();
			break;
		case R.id.cb://全选/全不选
			SetProductAllSelect();
			break;
		case R.id.placeorder://去确认订单页面
			GoMakeSureOrder();
			break;
		case R.id.pickproduct:
			Intent intent=new Intent();
			intent.setClass(this, Classificationofgoods.class);
			startActivity(intent);
			this.finish();
			break;
		default:
			break;
		}
	}
	//去确认订单页面
	private void GoMakeSureOrder(){
		if(carEntity==null){
			return;
		}
		//判断是否选择了商品
		if(HasSelectedProduct()){
			Intent intent=new Intent();
			intent.setClass(this, MakeSureOrder.class);
			Bundle mBundle = new Bundle();
            // The whole cart, selection flags included, travels as a Serializable extra under
            // "SER_KEY".
            mBundle.putSerializable("SER_KEY", carEntity);  
            intent.putExtras(mBundle);
			// Request code 10000 is the one onActivityResult matches to reload the cart.
			startActivityForResult(intent, 10000);
			
		}
	}
	//判断是否选择了商品
	private boolean HasSelectedProduct(){
		boolean bl=false;
		// Only the list's size is used, as a count of selected elements; zero shows a toast and
		// returns false.
		ArrayList<Boolean> isallselect=new ArrayList<>();
		for(int i=0;i<carEntity.getElements().size();i++){
			ShopCarEntity.Entity entity=carEntity.getElements().get(i);
			if(entity.isIsselect()){
				isallselect.add(true);
			}
		}
		if(isallselect.size()==0){
			Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
		}else{
			bl=true;
		}
		return bl;
	}
	//显示价格
	private void SetPriceStyle(String price){
		SpannableString pircestyle=new SpannableString(price);
		// The prefix "价格：" is exactly three characters, so it gets 1.2x size, and the rest, such
		// as "￥30", gets normal size in the accent colour.
		pircestyle.setSpan(new RelativeSizeSpan(1.2f), 0, 3, 0);
		pircestyle.setSpan(new RelativeSizeSpan(1f), 3, price.length(), 0);
		pircestyle.setSpan(new ForegroundColorSpan(Color.parseColor("#FCAB53")), 3, price.length(),
                0);
		payprice.setText(pircestyle);
	}
	//价格计算
	private void SetPrice(){
		ArrayList<Boolean> isallselect=new ArrayList<>();
		BigDecimal totalprice=new BigDecimal("0");
		for(int i=0;i<carEntity.getElements().size();i++){
			ShopCarEntity.Entity entity=carEntity.getElements().get(i);
			if(entity.isIsselect()){
				isallselect.add(true);
				// Each selected row adds unit price times count; a row priced 10 with count 3 adds
				// 30.
				BigDecimal onlyprice=new BigDecimal(entity.getCurrentprice());
				BigDecimal productnumber=new BigDecimal(entity.getBuycount());
				totalprice=totalprice.add(onlyprice.multiply(productnumber));
			}
		}
		SetPriceStyle(String.format("价格：￥%s", totalprice));
		// Keeps the select-all box in step with the rows: it is ticked only when every element is
		// selected.
		if(isallselect.size()==carEntity.getElements().size()){
			cheakbox.setChecked(true);
		}else{
			cheakbox.setChecked(false);
		}
	}
	//商品全选/全不选
	private void SetProductAllSelect(){
		if(carEntity==null){
			return;
		}
		// A CheckBox toggles itself before the click listener runs, so this is already the new
		// state to copy onto every element.
		boolean bool=cheakbox.isChecked();
		for(int i=0;i<carEntity.getElements().size();i++){
			ShopCarEntity.Entity entity=carEntity.getElements().get(i);
			entity.setIsselect(bool);
		}
		// The adapter only exists once carEntity has loaded, which the early return above
		// guarantees.
		if(carEntity!=null&&carEntity.getElements().size()!=0){
			adapter.notifyDataSetChanged();
			SetPrice();
		}
	}
	//adapter handler
	private Handler mHandles=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SetPrice();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10000:
			// Any result code reloads, so changes made on the order screen show up here.
			GetShoppingCarData();
			break;
		default:
			break;
		}
	}
}
