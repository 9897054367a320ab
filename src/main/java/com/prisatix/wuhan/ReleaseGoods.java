/*
 * Collects a product listing (title, price, stock, category, attributes, specification
 * combinations and up to five photos) and posts it to the server as one multipart request. Picking
 * a category comes back through onActivityResult, which fetches that category's template. The
 * response fills attrandspec and, through AllRangedUtil, the allRangeddata and listOptions lists.
 * Those lists go to the spec editor, which hands them back together with chosenSpec. Each photo
 * pick appends to productpic and rebuilds the pager and its dot indicators. ReleaseProduct
 * validates the fields in order, then serialises attributes, spec selections and stock rows into
 * query parameters and the images into body parts before sending.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.prisatix.wuhan.adapter.MyViewPager;
import com.prisatix.wuhan.adapter.ReleaseProductAttrAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.AttrAndSpecEntity;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.Photo;
import com.prisatix.wuhan.entity.StockSpecEntity;
import com.prisatix.wuhan.util.AllRangedUtil;
import com.prisatix.wuhan.util.PictureUtil;
import com.prisatix.wuhan.util.SDPath;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;
import com.prisatix.wuhan.view.MyListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发布产品
public class ReleaseGoods extends Activity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * the category, spec and photo results apart.
	 */
	private static final int CateIdBACK = 0;
	private static final int SPECCALLBACK = 1;
	private static final int PICCALLBACK = 2;
	private TextView catenameview;
	/**
	 * Endpoint GetMould queries with the chosen category id; its JSON reply is parsed into
	 * attrandspec.
	 */
	private String mouldurl = AppContoroller.url("http://203.0.113.1:8051/json/mould/detail.aspx");
	/**
	 * Template for the current category: its attributes feed listview and its specs seed
	 * allRangeddata and listOptions. It is cleared when a category is chosen and replaced on every
	 * successful template fetch.
	 */
	private AttrAndSpecEntity attrandspec;
	private MyListView listview;
	
	/**
	 * picviews and roundview are index-aligned with productpic and are rebuilt together by
	 * initviewpage.
	 */
	private ArrayList<View> picviews;//图片容器
	private ArrayList<View> roundview;//圆点容器
	private LinearLayout tagcontainer;
	private ViewPager viewpager;
	private RelativeLayout completelayout;
	/**
	 * Index of the pager page last selected, written only by MyPageChangeListener.
	 */
	private int currentiem;
	/**
	 * Grows across repeated photo picks; AddPic keeps the total at five or fewer.
	 */
	private ArrayList<Photo> productpic = new ArrayList<Photo>();//产品图片
	private EditText title,price;//标题 价格
	private TextView spectag;//规格是否已编辑
	private EditText stocks;
	private List<StockSpecEntity> allRangeddata;//传递过去的全是可以随意选择的
	private List<StockSpecEntity> chosenSpec;//传回来的数据
	private List<AttrAndSpecEntity.SpecEntity> listOptions;//能在listview中用的数据。有选和没选的只按照用户挑选的
	/**
	 * Set only from the category picker's result; both ReleaseProduct and ChooseSpec refuse to
	 * continue while it is empty.
	 */
	private String cateid;//发布的分类id
	/**
	 * Endpoint for the final multipart POST made in SendHttpPost.
	 */
	private String sendurl = AppContoroller.url("http://203.0.113.1:8051/json/product/add.aspx");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Activity上面的标题栏
		setContentView(R.layout.layout_releasegoods);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.choosespec).setOnClickListener(this);
		findViewById(R.id.choosecate).setOnClickListener(this);
		findViewById(R.id.release).setOnClickListener(this);
		findViewById(R.id.choosepic).setOnClickListener(this);
		findViewById(R.id.addpic).setOnClickListener(this);

		tagcontainer = (LinearLayout) findViewById(R.id.tagcontainer);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		completelayout = (RelativeLayout) findViewById(R.id.completelayout);
		title = (EditText) findViewById(R.id.title);
		price = (EditText) findViewById(R.id.price);
		spectag = (TextView) findViewById(R.id.spectag);
		stocks = (EditText) findViewById(R.id.stocks);
		catenameview = (TextView) findViewById(R.id.catenameview);
		listview = (MyListView) findViewById(R.id.listview);
		
		SetShowPicLayoutSize();
	}
	//设置展示布局的长度
	private void SetShowPicLayoutSize() {
		// Makes the photo area a square as wide as the screen; a 1080 px wide screen gives a 1080
		// by 1080 area.
		int w = ScreenSize.getwidthsize(this);
		ViewGroup.LayoutParams layoutParams = completelayout.getLayoutParams();
		layoutParams.width = w;
		layoutParams.height = w;
		completelayout.setLayoutParams(layoutParams);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.release:
			ReleaseProduct();
			break;
		case R.id.choosepic:
			ChoosePic();
			break;
		case R.id.addpic:
			AddPic();
			break;

		case R.id.choosecate:
			ChooseCate();
			break;
		case R.id.choosespec:
			ChooseSpec();
			break;
		default:
			break;
		}
	}
	private void AddPic() {
		// The picker is told how many slots remain: with three photos already held it receives 2,
		// and at five it is not opened at all.
		if(productpic.size() == 5){
			Toast.makeText(this, "最多上传5张图片", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent();
			intent.setClass(this, ReleaseProductPiC.class);
			intent.putExtra("number", 5-productpic.size());
			startActivityForResult(intent,PICCALLBACK);
		}
	}
	/**
	 * Offers the slots left of five, like AddPic, because the results are appended to productpic
	 * in onActivityResult rather than replacing it.
	 */
	private void ChoosePic() {
		Intent intent = new Intent();
		intent.setClass(this, ReleaseProductPiC.class);
		intent.putExtra("number", 5-productpic.size());
		startActivityForResult(intent,PICCALLBACK);
	}
	private void ChooseSpec() {
		// Spec editing needs a category, because attrandspec, read next, is only filled once that
		// category's template request succeeds.
		if(TextUtils.isEmpty(cateid)){
			Toast.makeText(this, "请选择商品的类别", Toast.LENGTH_SHORT).show();
		}else{
			if(attrandspec == null) return;
			if(attrandspec.getSpec().size() == 0){
				Toast.makeText(this, "该类别无规格", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();//捆绑传输数据
				// Sends the current full combination list and option list; the editor returns
				// updated versions under the same keys plus the chosen combinations under
				// SER_KEY_ChooseSpec.
				mBundle.putSerializable("SER_KEY_OnlySpec", (Serializable)allRangeddata);
				mBundle.putSerializable("SER_KEY_Spec", (Serializable)listOptions);
				intent.setClass(this, ProductSpecActivity.class);
				intent.putExtras(mBundle);
				startActivityForResult(intent,SPECCALLBACK);
			}
		}
	}
	/**
	 * Checks title, price, stock, category and at least one photo, in that order; the first
	 * failing check shows its toast and stops. Nothing is sent while the category's template has
	 * not arrived. Spec selection is optional.
	 */
	private void ReleaseProduct() {
		//标题
		if(TextUtils.isEmpty(title.getText().toString())){
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
		}else{
			//价格
			if(TextUtils.isEmpty(price.getText().toString())){
				Toast.makeText(this, "请输入价格", Toast.LENGTH_SHORT).show();
			}else{
				//库存
				if(TextUtils.isEmpty(stocks.getText().toString())){
					Toast.makeText(this, "请输入库存", Toast.LENGTH_SHORT).show();
				}else{
					//分类
					if(TextUtils.isEmpty(cateid)){
						Toast.makeText(this, "请选择商品的类别", Toast.LENGTH_SHORT).show();
					}else{
						if(attrandspec == null) return;
						//规格不做判断
						//图片
						if(productpic.size() == 0){
							Toast.makeText(this, "需要至少一张图片", Toast.LENGTH_SHORT).show();
						}else{
							RequestParams params = new RequestParams();
							// All text fields travel as query-string parameters, and only the
							// images go in the request body.
							params.addQueryStringParameter("memberid",AppContoroller.getController().getMemberid());
							params.addQueryStringParameter("cateid", cateid);
							params.addQueryStringParameter("name", title.getText().toString().trim());
							params.addQueryStringParameter("price", price.getText().toString());
							params.addQueryStringParameter("attribute",getattribute());
							params.addQueryStringParameter("productstock", stocks.getText().toString().trim());
							// If building the spec JSON throws, the spec parameter is left out and
							// the request is still sent.
							try {
								params.addQueryStringParameter("spec",getspecparam());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							params.addQueryStringParameter("stock", GetParamstock());
							
							// Each photo becomes a body part keyed by its index, from "0" to "4".
							// The downscaled copy is saved as small_ plus the original name in the
							// SDPath directory at JPEG quality 90. When that copy cannot be written
							// the original is sent instead.
							for(int i = 0;i<productpic.size();i++){
								//压缩后写入文件，失败时用原图
								try {
									File f = new File(productpic.get(i).getPhotoPath());
									//压缩图片
									Bitmap bm = PictureUtil.getSmallBitmap(productpic.get(i).getPhotoPath());
									File file =new File(SDPath.getSDPath(this),"small_"+f.getName());
									FileOutputStream fos = new FileOutputStream(file);
									boolean compress = bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
									fos.close();
									if(compress){
										params.addBodyParameter(String.valueOf(i), file);
									}else{
										params.addBodyParameter(String.valueOf(i), new File(productpic.get(i).getPhotoPath()));
									}
									
								} catch (IOException e) {
									e.printStackTrace();
									params.addBodyParameter(String.valueOf(i), new File(productpic.get(i).getPhotoPath()));
								}
							}
							
							SendHttpPost(params);
						}
					}
				}
			}
		}
	}
	private void SendHttpPost(RequestParams params) {
		HttpUtils hu  = new HttpUtils();
		
		// onStart creates the progress dialog that both onFailure and onSuccess dismiss.
		hu.send(HttpRequest.HttpMethod.POST, sendurl, params, new RequestCallBack<String>() {
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(ReleaseGoods.this);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
				Toast.makeText(ReleaseGoods.this, "发布失败,请重试!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				// The reply is parsed as res and msg. A res of 1 returns RESULT_OK to the caller
				// and closes this screen. The server's message is shown either way.
				OnlyHint onlyHint = new Gson().fromJson(arg0.result, OnlyHint.class);
				if(onlyHint.getRes() == 1){
					setResult(Activity.RESULT_OK);
					finish();
				}
				Toast.makeText(ReleaseGoods.this, onlyHint.getMsg(),Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	//获取参数值
	private String GetParamstock() {
		if(chosenSpec != null && chosenSpec.size() > 0){
			StringBuilder builder = new StringBuilder();
			for(int i = 0;i < chosenSpec.size();i++){
				if(i != 0){
					builder.append("|");
				}
				List<StockSpecEntity.StockEntity> speclist = chosenSpec.get(i).getSpeclist();
				for(int j = 0;j<speclist.size();j++){
					StockSpecEntity.StockEntity specInfo = speclist.get(j);
					JSONObject jo = new JSONObject();
					try {
						jo.put("name", specInfo.getSpecname());
						jo.put("value", specInfo.getSpecvalue());
						if(j == 0){
							builder.append(jo.toString());
						}else{
							builder.append(",").append(jo.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				builder.append(";");
				builder.append(chosenSpec.get(i).getStockprice());
				builder.append(";").append(chosenSpec.get(i).getStocknumber());
			}
			
			Log.e("===库存", builder.toString());
			return builder.toString();
		}else{
			return "[]";
		}
			
	}
	/**
	 * For each spec in listOptions, joins the selected option values with commas into one
	 * name/value object, and leaves out specs with nothing selected. Selecting M and L under size
	 * yields [{"name":"size","value":"M,L"}]. This is only done once chosenSpec is non-empty.
	 */
	private String getspecparam() throws JSONException {
		JSONArray jn = new JSONArray();
		if(chosenSpec != null && chosenSpec.size() > 0){
			//遍历listOptions
			for (int i = 0; i < listOptions.size(); i++) {
				//得到每一个规格的选项
				List<AttrAndSpecEntity.OptionsEntity> optionslist = listOptions.get(i).getOptionslist();
				//用来装选择好的特有属性值
				ArrayList<String> selectdata = new ArrayList<String>();
				for (int j = 0; j < optionslist.size(); j++) {
					if(optionslist.get(j).isIsselect()){
						selectdata.add(optionslist.get(j).getValue());
					}
				}
				if(selectdata.size() > 0){
					StringBuilder builder = new StringBuilder();
					for(int j = 0;j<selectdata.size();j++){
						if(j == 0){
							builder.append(selectdata.get(j));
						}else{
							builder.append(",").append(selectdata.get(j));
						}
					}
					JSONObject jo = new JSONObject();
					jo.put("name", listOptions.get(i).getName());
					jo.put("value", builder.toString());
					jn.put(jo);
				}
			}
		}
		Log.e("规格", jn.toString());
		return jn.length() > 0?jn.toString():"[]";
	}
	//取参数
	private String getattribute() {
		JSONArray jn = new JSONArray();
		List<AttrAndSpecEntity.AttrEntity> attr = attrandspec.getAttr();
		for (int i = 0; i < attr.size(); i++) {
			//开始取值
			try {
				AttrAndSpecEntity.AttrEntity attributeEntity = attr.get(i);
				JSONObject jo = new JSONObject();
				jo.put("name", attributeEntity.getName());
				jo.put("value", attributeEntity.getOptions());
				jn.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("属性", jn.toString());
		return attr.size()>0?jn.toString():"[]";
	}

	private void ChooseCate() {
		Intent intent = new Intent();
		intent.setClass(this, ChooseCateId.class);
		startActivityForResult(intent, CateIdBACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case ignores null data, which is what arrives when the called screen closes without
		// setting a result; resultCode itself is not checked.
		switch (requestCode) {
		case CateIdBACK:
			if(data != null){
				String catename = data.getStringExtra("catename");
				// Choosing a category triggers a fresh template fetch, which rebuilds the
				// attribute list and both spec lists for that category.
				cateid = data.getStringExtra("cateid");
				catenameview.setText(catename);
				if(chosenSpec != null && chosenSpec.size() > 0){
					chosenSpec.clear();
					SetStocksNumber();
				}
				attrandspec = null;
				GetMould();
			}
			break;
		case SPECCALLBACK:
			if(data != null){
				// allRangeddata and listOptions are refilled in place, while chosenSpec is
				// replaced outright; the stock total is then recomputed from the new choices.
				allRangeddata.clear();
				allRangeddata.addAll((List<StockSpecEntity>) data.getSerializableExtra("SER_KEY_OnlySpec"));
				chosenSpec = (List<StockSpecEntity>) data.getSerializableExtra("SER_KEY_ChooseSpec");
				listOptions.clear();
				listOptions.addAll((List<AttrAndSpecEntity.SpecEntity>) data.getSerializableExtra("SER_KEY_Spec"));
				SetStocksNumber();
			}
			break;
		case PICCALLBACK:
			if(data != null){
				ArrayList<Photo> photos = (ArrayList<Photo>) data.getSerializableExtra("SER_KEY");
				// Appends, so several picks accumulate; ShowSelectPic then rebuilds the pager from
				// the whole list.
				productpic.addAll(photos);
				ShowSelectPic();
			}
			break;
		default:
			break;
		}
	}
	private void ShowSelectPic() {
		if(productpic.size()>0){
			completelayout.setVisibility(View.VISIBLE);
			initviewpage();
		}
	}

	/**
	 * Sums the stock numbers of all chosen combinations into the stock field, so stocks of 3 and 5
	 * give 8. A total of zero clears the field, which makes ReleaseProduct ask for stock. Each
	 * stock number must parse as an integer.
	 */
	private void SetStocksNumber() {
		JudgeEditor(chosenSpec);
		int stocknumber = 0;
		for (int i = 0; i < chosenSpec.size(); i++) {
			int number = Integer.parseInt(chosenSpec.get(i).getStocknumber());
			stocknumber = stocknumber+number;
		}
		if(stocknumber != 0){
			stocks.setText(String.valueOf(stocknumber));
		}else{
			stocks.setText("");
		}
	}
	/**
	 * Marks the specification as edited when at least one combination was chosen, and clears the
	 * mark otherwise.
	 */
	private void JudgeEditor(List<StockSpecEntity> list) {
		if(list.size() > 0){
			spectag.setText("已编辑");
		}else{
			spectag.setText("");
		}
	}
	//获取模板信息
	private void GetMould() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", cateid);
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, mouldurl, params, new RequestCallBack<String>() {
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(ReleaseGoods.this);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
				Toast.makeText(ReleaseGoods.this, "属性规格加载失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("====属性和规格", arg0.result);
				// The adapter is given the new template first; the two spec lists are then derived
				// from the same template's spec list.
				attrandspec = new Gson().fromJson(arg0.result, AttrAndSpecEntity.class);
				ReleaseProductAttrAdapter attradapter = new ReleaseProductAttrAdapter(ReleaseGoods.this,attrandspec);
				listview.setAdapter(attradapter);
				//拿规格里面所有全部有的属性
				GenerateallSpec();
				//集合生成一个，用来去除没有被用户选择的属性值
				GetListSpecData();
			}
		});
	}
	
	//集合生成一个，用来去除没有被用户选择的属性值
	private void GetListSpecData() {
		// Replaces listOptions with a fresh list; spec editor results later refill this same list
		// in place.
		listOptions = AllRangedUtil.GetlistOptions(attrandspec.getSpec());
	}
	//拿规格里面所有全部有的属性
	private void GenerateallSpec() {
		allRangeddata = AllRangedUtil.GetAllRanged(attrandspec.getSpec());
	}

	/**
	 * Rebuilds one full-size image page and one dot per photo on every call, and clears the old
	 * dots first so they don't pile up. Each dot is 8 dp with 3 dp margins on both sides, which
	 * puts dot centres 14 dp apart. The first dot starts out highlighted.
	 */
	private void initviewpage() {
		picviews = new ArrayList<View>();
		roundview = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		//圆点的宽度高度
		int roundsize = ScreenSize.dip2px(this, 8);
		int roundspacing = ScreenSize.dip2px(this, 3);
		tagcontainer.removeAllViews();
		viewpager.removeAllViews();
		for (int i = 0; i < productpic.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A new BitmapUtils per image loads that file path into its ImageView.
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(iv, productpic.get(i).getPhotoPath());
			picviews.add(iv);
			View iv_round = new View(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(roundsize, roundsize);
			layoutParams.setMargins(roundspacing, 0, roundspacing, 0);
			iv_round.setLayoutParams(layoutParams);
			if (i == 0) {
				iv_round.setBackgroundResource(R.drawable.shape_roundview_select_color);
			} else {
				iv_round.setBackgroundResource(R.drawable.shape_roundview_notmal_color);
			}
			tagcontainer.addView(iv_round);
			roundview.add(iv_round);
		}
		MyViewPager myviewpager = new MyViewPager(picviews);
		viewpager.setAdapter(myviewpager);
		viewpager.setOnPageChangeListener(new MyPageChangeListener());
		viewpager.setCurrentItem(0);
	}
	/**
	 * Only page selection is handled, to keep the highlighted dot in step with the visible photo.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Highlights the dot at the selected index; roundview has exactly one dot per
			// productpic entry as of the last initviewpage.
			currentiem = arg0;
			for(int i = 0;i<productpic.size();i++){
				if(currentiem == i){
					roundview.get(i).setBackgroundResource(R.drawable.shape_roundview_select_color);
				}else{
					roundview.get(i).setBackgroundResource(R.drawable.shape_roundview_notmal_color);
				}
			}
		}
		
	}
}
