/*
 * Shows one product's detail screen, with the product id taken from the launching intent. InitView
 * binds the views and sends the detail and comment requests; a successful detail response fills
 * the texts, requests the picture list and builds the spec list inside a popup. The picture list
 * feeds the ViewPager and its row of indicator dots. The spec adapter signals the handler, which
 * looks up price and stock once every spec group has a chosen value. Adding to the cart and
 * toggling the favorite need a member id, otherwise the login screen opens. detailsEntity,
 * picListEntity and stockEntity stay null until their responses arrive, so several paths check
 * them first.
 */
package com.prisatix.wuhan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.prisatix.wuhan.adapter.MyViewPager;
import com.prisatix.wuhan.adapter.ProductCommentAdapter;
import com.prisatix.wuhan.adapter.ProductSpecAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.CommtentEntity;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.ProductDetailsEntity;
import com.prisatix.wuhan.entity.ProductDetailsEntity.Entity;
import com.prisatix.wuhan.entity.ProductDetailsEntity.SpecEntity;
import com.prisatix.wuhan.entity.ProductPicListEntity;
import com.prisatix.wuhan.entity.StockEntity;
import com.prisatix.wuhan.util.ScreenSize;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;
import com.prisatix.wuhan.view.MyListView;
import com.prisatix.wuhan.view.VerticalSwipeRefreshLayout;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情界面
 */
public class ProductDetails extends Activity implements OnClickListener,OnRefreshListener,OnDismissListener {
	private ViewPager viewpager;//轮播图
	private ArrayList<View> picviews;//viewpage中的view集合
	private MyListView listview;//评论listview
	private CommtentEntity commtentEntity;
	private ProductCommentAdapter commentAdapter;
	private VerticalSwipeRefreshLayout swiperefreshlayout;
	private RelativeLayout containerpicture;
	private LinearLayout tagcontainer;
	/**
	 * One indicator dot per carousel picture, in the same order as picviews, so a page index also
	 * indexes this list.
	 */
	private ArrayList<View> roundview;
	private String detailsurl=AppContoroller.url("http://203.0.113.10:8051/json/product/detail.aspx");
	private String piclisturl=AppContoroller.url("http://203.0.113.10:8051/json/product/imglist.aspx");
	private String cancelurl=AppContoroller.url("http://203.0.113.10:8051/json/member/collection/delete.aspx");
	private String addurl=AppContoroller.url("http://203.0.113.10:8051/json/member/collection/add.aspx");
	private String stockurl=AppContoroller.url("http://203.0.113.10:8051/json/stock/getstock.aspx");
	private String addcarurl=AppContoroller.url("http://203.0.113.10:8051/json/member/shoppingcar/add.aspx");
	private String commenturl=AppContoroller.url("http://203.0.113.10:8051/json/comment/list.aspx");
	/**
	 * Holds the last favorite add or remove result; read only inside that request's callback.
	 */
	private OnlyHint onlyHint;
	private String id;//从上个页面传递过来的商品id
	/**
	 * Index of the selected carousel page; onPageSelected writes it and uses it to pick the
	 * highlighted dot.
	 */
	private int currentiem;//当前的页数position
	private ProductDetailsEntity detailsEntity;
	/**
	 * Stays null until a spec stock lookup succeeds; AddProductCar then sends stock id "0".
	 */
	private StockEntity stockEntity;
	private ProductPicListEntity picListEntity;
	private TextView originalprice,currentprice,volume,stock,paynumber,morecomment,showattr,name;
	private ImageView collect_button;
	/**
	 * Working copy of the quantity parsed from paynumber; the TextView, not this field, holds the
	 * amount sent to the cart.
	 */
	private int currentnumber;
	private PopupWindow popwindow;
	private View contentView;
	/**
	 * Shared window attributes: Showpop dims the screen through alpha and onDismiss restores it.
	 */
	private WindowManager.LayoutParams lp;
	private ListView spec_listview;
	private XCRoundImageViewByXfermode xcroundimg;
	private TextView popprice,popstock;
	/**
     * handles
     * 用于传递消息
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandles = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                	GetStock();
                    break;
                default:
                    break;
            }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_productdetails);
		SetState.setTranslucentStatus(this);
		InitView();
	}
	/**
	 * 初始化
	 */
	private void InitView(){
		// Captures the window attributes once so the dimming in Showpop and onDismiss always edits
		// the same object.
		lp = getWindow().getAttributes();
		id=getIntent().getStringExtra("id");
		// The request is only sent here. Its success callback later uses views and spec_listview,
		// which are bound further down in this method and by SetInitSpecpop.
		GetProductData(); 
		containerpicture=(RelativeLayout)findViewById(R.id.containerpicture);
		viewpager=(ViewPager)findViewById(R.id.viewpager);
		swiperefreshlayout=(VerticalSwipeRefreshLayout)findViewById(R.id.swiperefreshlayout);
		swiperefreshlayout.setOnRefreshListener(this);
		tagcontainer=(LinearLayout)findViewById(R.id.tagcontainer);
		originalprice=(TextView)findViewById(R.id.originalprice);
		currentprice=(TextView)findViewById(R.id.currentprice);
		volume=(TextView)findViewById(R.id.volume);
		stock=(TextView)findViewById(R.id.stock);
		paynumber=(TextView)findViewById(R.id.paynumber);
		
		listview=(MyListView)findViewById(R.id.listview);
		collect_button=(ImageView)findViewById(R.id.collect_button);
		collect_button.setOnClickListener(this);
		morecomment=(TextView)findViewById(R.id.morecomment);
		morecomment.setOnClickListener(this);
		showattr=(TextView)findViewById(R.id.showattr);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.spec_choose).setOnClickListener(this);
		findViewById(R.id.reduct_img).setOnClickListener(this);
		findViewById(R.id.add_img).setOnClickListener(this);
		findViewById(R.id.addcar).setOnClickListener(this);
		name=(TextView)findViewById(R.id.name);
		GetProductComment();
		// The picture area is sized from the screen width before any image arrives, so the layout
		// does not jump when pictures load.
		SetPicContainer();
		SetInitSpecpop();
	}
	/**
	 * 获取评论
	 */
	private void GetProductComment(){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("productid", id);
		// Sends ps 2 and pn 1, so only a short preview of comments is listed here; AllComment is
		// opened for the rest.
		params.addQueryStringParameter("ps", "2");
		params.addQueryStringParameter("pn", "1");
		RequestComment(params);
	}
	private void RequestComment(RequestParams params){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, commenturl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;
					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(ProductDetails.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Log.e("===", responseInfo.result);
						Gson gson=new Gson();
						// Each response replaces the adapter. An empty element list disables the
						// more-comments link so AllComment cannot be opened from here.
						commtentEntity=gson.fromJson(responseInfo.result, CommtentEntity.class);
						commentAdapter=new ProductCommentAdapter(ProductDetails.this,commtentEntity);
						listview.setAdapter(commentAdapter);
						if(commtentEntity.getElements().size()==0){
							morecomment.setText("暂无评论");
							morecomment.setClickable(false);
						}else{
							morecomment.setText("更多评论");
							morecomment.setClickable(true);
						}
					}
				});
	}
	/**
	 * 请求商品详情数据
	 */
	private void GetProductData(){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("id", id);
		String memberid=AppContoroller.getController().getMemberid();
		// A guest has no member id, so an empty string is sent. The server then reports the
		// favorite state for no member.
		if(memberid==null){
			memberid="";
		}
		params.addQueryStringParameter("memberid", memberid);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, detailsurl, params,
				new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				// The pull-to-refresh spinner doubles as the loading indicator, both on first load
				// and in onRefresh.
				swiperefreshlayout.setRefreshing(true);
			}
			
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						swiperefreshlayout.setRefreshing(false);
						Toast.makeText(ProductDetails.this, "请求失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("商品详情", responseInfo.result);
						swiperefreshlayout.setRefreshing(false);
						Gson gson=new Gson();
						// Replaces the whole detail model. Spec choices from before a refresh are
						// dropped, because SetSpecParam rebuilds the entries from this new object.
						detailsEntity=gson.fromJson(responseInfo.result, ProductDetailsEntity.class);
						InitData();
					}
				});
	}
	/**
	 * 控件java取值和赋值
	 */
	private void InitData(){
		//设置商品是否收藏
		if(detailsEntity.isIscollection()){
			collect_button.setImageResource(R.drawable.icon_collection_productyes);
		}else{
			collect_button.setImageResource(R.drawable.icon_collection_productno);
		}
		name.setText(detailsEntity.getName());
		currentprice.setText("￥"+detailsEntity.getPrice());
		volume.setText("销量："+detailsEntity.getVolume());
		stock.setText("库存量："+detailsEntity.getStock());
		//获取商品轮播图数据
		GetProductPicList();
		//设置商品属性
		StringBuilder builder=new StringBuilder();
		// Each attribute becomes one line of the form name, colon, two spaces, value. For example,
		// a weight attribute of 500g becomes "weight:  500g" plus a newline; an empty list leaves
		// the text blank.
		for(int i=0;i<detailsEntity.getAttr().size();i++){
			builder.append(detailsEntity.getAttr().get(i).getName()).append(":  ").append(detailsEntity.getAttr().get(i).getValue()).append("\n");
		}
		showattr.setText(builder.toString());
		SetSpecParam();
	}
	/**
	 * 对规格重新赋值
	 */
	private void SetSpecParam() {
		// Each spec group arrives with its options as one comma-separated value. For example, a
		// group named color with value "red,blue" becomes two Entity rows, both named color, with
		// values red and blue.
		for(int i=0;i<detailsEntity.getSpec().size();i++){
			List<Entity> entities=new ArrayList<Entity>();
			String[]paramsarrays=detailsEntity.getSpec().get(i).getValue().split(",");
			for(int j=0;j<paramsarrays.length;j++){
				Entity entity=new Entity();
				entity.setName(detailsEntity.getSpec().get(i).getName());
				entity.setValue(paramsarrays[j]);
				entities.add(entity);
			}
			// GetStock, IsCompleteSpec and SendChosenSpec all read these entities, so this must
			// run before the popup is used.
			detailsEntity.getSpec().get(i).setEntities(entities);
		}
		// The adapter gets mHandles so that a change of choice can trigger GetStock through the
		// handler.
		ProductSpecAdapter specapdater=new ProductSpecAdapter(ProductDetails.this, detailsEntity.getSpec(),mHandles);
		spec_listview.setAdapter(specapdater);
	}
	
	/**
	 * 请求商品轮播图列表
	 */
	private void GetProductPicList() {
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("id", id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, piclisturl, params,
				new RequestCallBack<String>() {

					// A failed picture request is ignored: the carousel stays empty and Showpop
					// shows no product image.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson=new Gson();
						picListEntity=gson.fromJson(responseInfo.result, ProductPicListEntity.class);
						// Rebuilds the pages and dots on every success, including after a refresh.
						initviewpage();
					}
				});
	}
	/**
	 * 设置图片容器的宽高
	 */
	private void SetPicContainer(){
		BigDecimal decimal1=new BigDecimal(ScreenSize.getwidthsize(ProductDetails.this));
		// The height is the width times 0.618. For example, a 1080 px wide screen gives 1080 ×
		// 0.618 = 667.44, which intValue truncates to 667 px.
		BigDecimal decimal2=decimal1.multiply(new BigDecimal(0.618));
		ViewGroup.LayoutParams piclayoutParams=containerpicture.getLayoutParams();
		piclayoutParams.width=ScreenSize.getwidthsize(ProductDetails.this);
		piclayoutParams.height=decimal2.intValue();
		containerpicture.setLayoutParams(piclayoutParams);
	}
	/**
	 * 初始化viewpage
	 */
	private void initviewpage(){
		picviews=new ArrayList<View>();
		roundview=new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(  
				ViewGroup.LayoutParams.FILL_PARENT,  
				ViewGroup.LayoutParams.FILL_PARENT);
		int roundsize=ScreenSize.dip2px(ProductDetails.this,8f);
		int roundspacing=ScreenSize.dip2px(ProductDetails.this, 3f);
		// Clears the old dots and pages so a refresh does not add a second set next to the first.
		tagcontainer.removeAllViews();
		viewpager.removeAllViews();
		for(int i=0;i<picListEntity.getElements().size();i++){
			ImageView iv=new ImageView(ProductDetails.this);
			// Tapping any picture opens ProductPicMagnify with the whole serialized list under
			// "KEY", not just the tapped image.
			iv.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent();
					intent.setClass(ProductDetails.this,ProductPicMagnify.class);
					Bundle mBundle=new Bundle();
					mBundle.putSerializable("KEY", picListEntity);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
				
			});
			iv.setLayoutParams(mParams);
			iv.setScaleType(ScaleType.CENTER_CROP);
			BitmapUtils bitmapUtils=new BitmapUtils(ProductDetails.this);
			bitmapUtils.display(iv, picListEntity.getElements().get(i).getImgurl());
			picviews.add(iv);
			View iv_round=new View(ProductDetails.this);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(roundsize, roundsize);
			layoutParams.setMargins(roundspacing, 0, roundspacing, 0);
			iv_round.setLayoutParams(layoutParams);
			// The first dot starts highlighted to match setCurrentItem(0) below.
			if(i==0){
				iv_round.setBackgroundResource(R.drawable.shape_roundview_select_color);
			}else{
				iv_round.setBackgroundResource(R.drawable.shape_roundview_notmal_color);
			}
			tagcontainer.addView(iv_round);
			roundview.add(iv_round);
		}
		MyViewPager myviewpager=new MyViewPager(picviews);
		viewpager.setAdapter(myviewpager);
		viewpager.setOnPageChangeListener(new MyPageChangeListener());
		viewpager.setCurrentItem(0);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.goback://关闭
			finish();
			break;
		case R.id.reduct_img://数量减
			SetReductNumber();
			break;
		case R.id.add_img://数量加
			SetAddNumber();
			break;
		case R.id.collect_button://收藏
			SetCollectButton();
			break;
		// Ignored until details have loaded. With no spec groups a toast is shown instead of the
		// popup.
		case R.id.spec_choose://选择规格
			if(detailsEntity==null){
				break;
			}
			if(detailsEntity.getSpec().size()==0){
				Toast.makeText(ProductDetails.this, "无规格库存", Toast.LENGTH_SHORT).show();
			}else{
				Showpop();
			}
			break;
		case R.id.morecomment://更多评论
			Intent intent=new Intent();
			intent.setClass(ProductDetails.this, AllComment.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.addcar://加入购物车
			SetClickCar();
			break;
		// Cancel and complete both just close the popup. Choices made in the adapter stay on the
		// entities, and onDismiss restores the window brightness.
		case R.id.cancle:
			popwindow.dismiss();
			break;
		case R.id.complete:
			popwindow.dismiss();
			break;
		}
	}
	/**
	 * 收藏商品
	 */
	private void SetCollectButton() {
		// A guest is sent to login and nothing is sent to the server.
		if(AppContoroller.getController().getMemberid()==null){
			Intent loginintent=new Intent();
			loginintent.setClass(ProductDetails.this, LoginActivity.class);
			startActivity(loginintent);
		}else{
			if(detailsEntity==null){
				Toast.makeText(ProductDetails.this, "操作失败", Toast.LENGTH_SHORT).show();
			}else{
				// The current favorite flag picks the endpoint: a favorite product is removed, any
				// other is added.
				if(detailsEntity.isIscollection()){
					OperaTionCollection(cancelurl);
				}else{
					OperaTionCollection(addurl);
				}
			}
		}
	}
	/**
	 * 加入购物车
	 */
	private void SetClickCar(){
		Intent intent=new Intent();
		// The same login gate as favorites. A logged-in member goes on to the spec completeness
		// check.
		if(AppContoroller.getController().getMemberid()==null){
			intent.setClass(ProductDetails.this, LoginActivity.class);
			startActivity(intent);
		}else{
			IsCompleteSpec();
		}
	}
	/**
	 * 判断多规格是否规格齐全
	 */
	private void IsCompleteSpec(){
		if(detailsEntity==null){
			return;
		}
		// Counts chosen entries across all groups and treats the spec as complete when the count
		// equals the number of groups. For example, color and size with one choice each give 2 ==
		// 2; only a color choice gives 1, so the popup opens again.
		ArrayList<Boolean> booleans=new ArrayList<Boolean>();
		for(int i=0;i<detailsEntity.getSpec().size();i++){
			List<Entity> entities=detailsEntity.getSpec().get(i).getEntities();
			for(int j=0;j<entities.size();j++){
				if(entities.get(j).isIschoose()){
					booleans.add(true);
				}
			}
		}
		if(detailsEntity.getSpec().size()==0){
			// Without spec groups the product-level stock decides, and it must parse as an
			// integer. A stock of "0" shows a toast, while "5" adds to the cart.
			if(Integer.parseInt(detailsEntity.getStock())>0){
				AddProductCar();
			}else{
				Toast.makeText(ProductDetails.this, "库存不足", Toast.LENGTH_SHORT).show();
			}
		}else{
			if(booleans.size()!=detailsEntity.getSpec().size()){
				Showpop();
			}else{
				AddProductCar();
			}
		}
	}
	/**
	 * 选择好规格的加入购物车
	 */
	private void AddProductCar(){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("productid", id);
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		// The quantity comes from the on-screen counter, which SetReductNumber and SetAddNumber
		// keep between 1 and 99.
		params.addQueryStringParameter("buycount", paynumber.getText().toString().trim());
		// stockEntity is null when no spec lookup has happened, for example for a product without
		// specs, so stock id "0" is sent.
		if(stockEntity==null){
			params.addQueryStringParameter("stockid", "0");
		}else{
			params.addQueryStringParameter("stockid", stockEntity.getStockid());
		}
		SendPostAddCar(params);
	}
	
	private void SendPostAddCar(RequestParams params){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, addcarurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;
					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(ProductDetails.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson=new Gson();
						OnlyHint hint=gson.fromJson(responseInfo.result, OnlyHint.class);
						// The server message is shown whatever the result, so success and refusal
						// both come back as a toast.
						Toast.makeText(ProductDetails.this, hint.getMsg(), Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * 减法数量
	 */
	private void SetReductNumber() {
		// Re-reads the displayed value each time, so the TextView is the source of truth. At 1
		// nothing changes, so the quantity never drops below 1.
		currentnumber=Integer.parseInt(paynumber.getText().toString().trim());
		if(currentnumber!=1){
			currentnumber=currentnumber-1;
			paynumber.setText(String.valueOf(currentnumber));
		}
	}
	/**
	 * 加法数量
	 */
	private void SetAddNumber(){
		currentnumber=Integer.parseInt(paynumber.getText().toString().trim());
		// The upper limit is 99. For example, 98 becomes 99, and a further tap leaves 99.
		if(currentnumber!=99){
			currentnumber=currentnumber+1;
			paynumber.setText(String.valueOf(currentnumber));
		}
	}
	/**
	 * 对商品进行收藏和取消收藏
	 * @param url 收藏或取消收藏的接口地址
	 */
	private void OperaTionCollection(final String url) {
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		// The favorite target is the detail's toid, not the product id from the intent.
		params.addQueryStringParameter("toid", detailsEntity.getToid());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;
					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(ProductDetails.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
						Toast.makeText(ProductDetails.this, "操作失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson=new Gson();
						onlyHint=gson.fromJson(responseInfo.result, OnlyHint.class);
						// Only a res of 1 flips the icon and the cached flag. The url is compared
						// with addurl to tell whether the new state is favorite or not; any other
						// res leaves both as they were.
						if(onlyHint.getRes()==1){
						if(url.equals(addurl)){
							collect_button.setImageResource(R.drawable.icon_collection_productyes);
							detailsEntity.setIscollection(true);
						}else{
							collect_button.setImageResource(R.drawable.icon_collection_productno);
							detailsEntity.setIscollection(false);
						}
						}
						Toast.makeText(ProductDetails.this, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
					}
				});
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh re-requests only the details. The picture list and spec list follow
		// through InitData, but comments are not reloaded.
		GetProductData();
	}

	private class MyPageChangeListener implements OnPageChangeListener {

		/**
		 * 页面状态改变时调用
		 */
		@Override
		public void onPageScrollStateChanged(int index) {

		}

		/**
		 * 页面正在滑动时调用
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * 页面滑动完成后调用
		 */
		@Override
		public void onPageSelected(int index) {
			// Highlights the dot whose index matches the new page and resets all others. Its
			// length follows picListEntity, which is the list that built roundview.
			currentiem=index;
			for(int i=0;i<picListEntity.getElements().size();i++){
				if(currentiem==i){
					roundview.get(i).setBackgroundResource(R.drawable.shape_roundview_select_color);
				}else{
					roundview.get(i).setBackgroundResource(R.drawable.shape_roundview_notmal_color);
				}
			}
		}
	}
	
	/**
	 * 初始化popwindow
	 */
	private void SetInitSpecpop() {
		// The popup is built once at start-up and reused; only its image, price and stock texts
		// change between showings.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_layout_choosespe, null);
		xcroundimg=(XCRoundImageViewByXfermode)contentView.findViewById(R.id.xcroundimg);
		xcroundimg.setType(XCRoundImageViewByXfermode.TYPE_ROUND);
		xcroundimg.setRoundBorderRadius(30);
		popprice=(TextView)contentView.findViewById(R.id.popprice);
		popstock=(TextView)contentView.findViewById(R.id.popstock);
		
		// 设置宽与高
		popwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ScreenSize.dip2px(ProductDetails.this,400f), true);
		popwindow.setTouchable(true);
		contentView.findViewById(R.id.cancle).setOnClickListener(this);
		contentView.findViewById(R.id.complete).setOnClickListener(this);
		spec_listview=(ListView)contentView.findViewById(R.id.spec_listview);
		popwindow.setAnimationStyle(R.style.popWindow_animation);
		// The popup is given a background drawable together with its dismiss listener.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setOnDismissListener(ProductDetails.this);

	}
	/**
	 * 消失时调用
	 */
	@Override
	public void onDismiss() {
		// Undoes the 0.5 alpha set in Showpop, whichever button or outside touch closed the popup.
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * 显示pop并设置背景透明度
	 */
	private void Showpop() {
		// The first carousel picture is shown as the product image when the list has loaded and is
		// not empty. A failed load falls back to the testhead drawable.
		if(picListEntity!=null){
			if(picListEntity.getElements().size()>0){
				BitmapUtils bitmapUtils=new BitmapUtils(ProductDetails.this);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.testhead);
				bitmapUtils.display(xcroundimg, picListEntity.getElements().get(0).getImgurl());
			}
		}
		
		popwindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		// Dims the activity behind the popup to half opacity until onDismiss.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}
	/**
	 * 选择完规格获取价格和库存
	 */
	private void GetStock(){
		// Uses the same count rule as IsCompleteSpec. While any group lacks a choice, the price
		// and stock texts are cleared so an old result is not left showing.
		ArrayList<Boolean> booleans=new ArrayList<Boolean>();
		for(int i=0;i<detailsEntity.getSpec().size();i++){
			for(int j=0;j<detailsEntity.getSpec().get(i).getEntities().size();j++){
				Entity entity=detailsEntity.getSpec().get(i).getEntities().get(j);
				if(entity.isIschoose()){
					booleans.add(true);
				}
			}
		}
		if(booleans.size()==detailsEntity.getSpec().size()){
			SendChosenSpec();
		}else{
			popprice.setText("");
			popstock.setText("");
		}
	}
	/**
	 *重新组织JSONObject
	 */
	private void SendChosenSpec(){
		// Builds one key per group, named after the group, with the chosen value. For example,
		// color red and size M give {"color":"red","size":"M"}. A repeated key keeps the last
		// value put.
		JSONObject jsonObject=new JSONObject();
		for(int i=0;i<detailsEntity.getSpec().size();i++){
			SpecEntity spec=detailsEntity.getSpec().get(i);
			for(int j=0;j<spec.getEntities().size();j++){
				if(spec.getEntities().get(j).isIschoose()){
					try {
						jsonObject.put(spec.getName(), spec.getEntities().get(j).getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		SendStockPost(jsonObject.toString());
	}
	
	/**
	 * 规格全部选择完提交
	 * @param spec 已选规格组成的JSON字符串
	 */
	private void SendStockPost(String spec){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("productid", id);
		// The spec selection goes to the server as a JSON string in a single parameter beside the
		// product id.
		params.addQueryStringParameter("spec", spec);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, stockurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;
					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(ProductDetails.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson=new Gson();
						// Keeping the result also supplies the stock id that AddProductCar sends
						// later.
						stockEntity=gson.fromJson(responseInfo.result, StockEntity.class);
						SetInitStock();
					}
				});
	}
	/**
	 * 初始化库存和价格
	 */
	private void SetInitStock() {
		// Shows the price and stock for the chosen spec combination, which can differ from the
		// product-level values on the main screen.
		popprice.setText("￥"+stockEntity.getPrice());
		popstock.setText("库存："+stockEntity.getStock());
	}
	
}
