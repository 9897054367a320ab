/*
 * Shows one sign-up post, chosen by the "id" intent extra, and lets a logged-in member comment on
 * it or register for it. Details load first; their success fills the header and then chains the
 * comment list. The comment and person radio buttons swap one shared ListView between comment and
 * registration adapters. The sign-up and comment buttons need both loaded details and a member id,
 * and open LoginActivity when there is no member id. Registering goes through a confirm dialog and
 * a POST; on success the button is disabled and the member joins the post's chat group on a
 * background thread.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wuhan.adapter.SignParticipantsAdapter;
import com.prisatix.wuhan.adapter.SignupCommentAdapter;
import com.prisatix.wuhan.app.AppContoroller;
import com.prisatix.wuhan.entity.CommtentEntity;
import com.prisatix.wuhan.entity.OnlyHint;
import com.prisatix.wuhan.entity.RegistrationEntity;
import com.prisatix.wuhan.entity.SignDetailsEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.util.progressDialog;
import com.prisatix.wuhan.view.AlertDialog;
import com.prisatix.wuhan.view.XCRoundImageViewByXfermode;

/*报名详情页*/
public class SignDetails extends Activity implements View.OnClickListener,TextWatcher{
	/**
	 * Read from the intent before any request; it is sent as "id" for the details and as "toid"
	 * for the comment, registration and add calls.
	 */
	private String id;
	private String detailsurl=AppContoroller.url("http://203.0.113.1:8051/json/information/detail.aspx");//详情
	private String registrationurl=AppContoroller.url("http://203.0.113.1:8051/json/registration/list.aspx");//报名列表
	private String sendurl=AppContoroller.url("http://203.0.113.1:8051/json/review/add.aspx");//发表评论
	private String commtenturl=AppContoroller.url("http://203.0.113.1:8051/json/review/list.aspx");//获取评论列表
	private String addurl=AppContoroller.url("http://203.0.113.1:8051/json/registration/add.aspx");//报名入口
	private Button signup_button;//报名按钮
	private RadioButton person,comment;//报名，评论按钮
	private XCRoundImageViewByXfermode haedpic;//头像
	private ListView listview;
	private TextView name,title,contents,genderandage;//姓名，标题，内容，性别，年龄
	private SignDetailsEntity signDetailsEntity;//详情数据源
	private RegistrationEntity registrationEntity;//报名列表数据源
	private SignupCommentAdapter adapter;//评论适配器
	private SignParticipantsAdapter participantsAdapter;//报名列表适配器
	private CommtentEntity commtentEntity;//评论列表数据源
	/**
	 * Holds whichever gender icon InitViewData picked before it is attached to genderandage.
	 */
	private Drawable drawable;
	private LinearLayout input_container;//输入框布局
	private EditText inputview;//输入框
	private Button send;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_signdetails);
		SetState.setTranslucentStatus(this);
		Initview();
	}
	private void Initview(){
		id=this.getIntent().getStringExtra("id");
		findViewById(R.id.goback).setOnClickListener(this);
		send=(Button)findViewById(R.id.send);
		send.setOnClickListener(this);
		findViewById(R.id.comment_button).setOnClickListener(this);
		haedpic=(XCRoundImageViewByXfermode)findViewById(R.id.haedpic);
		input_container=(LinearLayout)findViewById(R.id.input_container);
		inputview=(EditText)findViewById(R.id.inputview);
		// The TextWatcher lets the send button double as a cancel button while the input is empty.
		inputview.addTextChangedListener(this);
		
		name=(TextView)findViewById(R.id.name);
		title=(TextView)findViewById(R.id.title);
		contents=(TextView)findViewById(R.id.contents);
		listview=(ListView)findViewById(R.id.listview);
		genderandage=(TextView)findViewById(R.id.genderandage);
		signup_button=(Button)findViewById(R.id.signup_button);
		signup_button.setOnClickListener(this);
		person=(RadioButton)findViewById(R.id.person);
		person.setOnClickListener(this);
		comment=(RadioButton)findViewById(R.id.comment);
		comment.setOnClickListener(this);
		
		// Only the details load starts here; the comment list waits until the details have
		// arrived.
		GetDetailsData();
	}
	//获取详情
	private void GetDetailsData(){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("id", id);
		HttpUtils HttpUtils=new HttpUtils();
		HttpUtils.send(HttpRequest.HttpMethod.POST, detailsurl, params, new RequestCallBack<String>() {
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog=new progressDialog();
				dialog.ShowDialog(SignDetails.this);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
				Toast.makeText(SignDetails.this, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("活动详情", arg0.result);
				Gson gson=new Gson();
				// After this the sign-up and comment buttons work, since onClick ignores them
				// while this is null.
				signDetailsEntity=gson.fromJson(arg0.result, SignDetailsEntity.class);
				InitViewData();
			}
		});
	}
	//加载数据
	private void InitViewData(){
		BitmapUtils utils=new BitmapUtils(this);
		utils.configDefaultLoadFailedImage(R.drawable.icon_default_face);
		utils.display(haedpic,signDetailsEntity.getFace());
		name.setText(signDetailsEntity.getNickname());
		title.setText(signDetailsEntity.getTitle());
		contents.setText(signDetailsEntity.getContents());
		comment.setText(String.format("评论  %s", signDetailsEntity.getCommentcount()));
		person.setText(String.format("报名  %s", signDetailsEntity.getBaomingcount()));
		
		// Comparing on the literal means a null gender does not throw and, like any value other
		// than "男", gets the female styling.
		if("男".equals(signDetailsEntity.getGender())){
			drawable=getResources().getDrawable(R.drawable.icon_white_gender_male);
			genderandage.setBackgroundResource(R.drawable.icon_gender_male_background);
		}else{
			drawable=getResources().getDrawable(R.drawable.icon_white_gender_female);
			genderandage.setBackgroundResource(R.drawable.icon_gender_female_background);
		}
		// setCompoundDrawables does not size the drawable itself, so bounds are set to its minimum
		// size first or the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		genderandage.setCompoundDrawables(drawable, null, null, null);
		genderandage.setText(signDetailsEntity.getAge());
		
		// A member who has already registered sees the greyed "已报名" state, and the button stops
		// taking clicks.
		if(signDetailsEntity.isIsbaoming()){
			signup_button.setText("已报名");
			signup_button.setBackgroundColor(Color.parseColor("#ABACAB"));
			signup_button.setClickable(false);
		}
		//默认加在评论列表
		GetCommentList();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.goback://返回
			SignDetails.this.finish();
			break;
		case R.id.comment://评论按钮
			GetCommentList();
			break;
		case R.id.person://报名按钮
			GetParticList();
			break;
		case R.id.signup_button://立即报名
		case R.id.comment_button://我来评论
			// Both buttons fall through to here and share the details and login checks before
			// splitting on the view id.
			if(signDetailsEntity==null) break;
			//判断是否登录
			if(AppContoroller.getController().getMemberid()==null){
				Intent intent=new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else if(view.getId()==R.id.signup_button){
				ShowPrompt();
			}else{
				// The comment button only opens the input panel; the actual POST happens from the
				// send button.
				input_container.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.send://发送评论
			SendCommentCont();
			break;
		default:
			break;
		}
	}
	//发送评论
	private void SendCommentCont(){
		// An empty field makes the send button act as cancel and just hides the panel, matching
		// the "取消" label set in afterTextChanged.
		if(TextUtils.isEmpty(inputview.getText())){
			input_container.setVisibility(View.GONE);
		}else{
			RequestParams params=new RequestParams();
			params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
			params.addQueryStringParameter("contents", inputview.getText().toString().trim());
			params.addQueryStringParameter("toid", id);
			SendHttpPost(params);
		}
	}
	//发送评论请求
	private void SendHttpPost(RequestParams params){
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, sendurl, params, new RequestCallBack<String>() {
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog=new progressDialog();
				dialog.ShowDialog(SignDetails.this);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
				Toast.makeText(SignDetails.this, "操作失败，请重试!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				OnlyHint onlyHint=new Gson().fromJson(arg0.result, OnlyHint.class);
				// A res of 1 means the server accepted the comment; any other value shows the
				// server's message.
				if(onlyHint.getRes()==1){
					input_container.setVisibility(View.GONE);
					// The count must be integer text; for example "3" becomes 4 and is written
					// back into the entity.
					int number=Integer.parseInt(signDetailsEntity.getCommentcount());
					number++;
					signDetailsEntity.setCommentcount(String.valueOf(number));
					comment.setText(String.format("评论  %s", number));
					// Checks the comment tab so the tab matches the comment list that is about to
					// load.
					comment.setChecked(true);
					GetCommentList();
				}else{
					Toast.makeText(SignDetails.this, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//报名按钮请求
	private void GetParticList(){
		// Unlike the other requests, this one shows no progress dialog; success replaces the
		// shared list's adapter with the participants.
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("toid", id);
		HttpUtils HttpUtils=new HttpUtils();
		HttpUtils.send(HttpRequest.HttpMethod.POST, registrationurl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(SignDetails.this, "请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Gson gson=new Gson();
				registrationEntity=gson.fromJson(arg0.result, RegistrationEntity.class);
				participantsAdapter=new SignParticipantsAdapter(SignDetails.this, registrationEntity);
				listview.setAdapter(participantsAdapter);
			}
		});
	}
	//评论按钮请求
	private void GetCommentList(){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("toid", id);
		HttpUtils HttpUtils=new HttpUtils();
		HttpUtils.send(HttpRequest.HttpMethod.POST, commtenturl, params, new RequestCallBack<String>() {
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog=new progressDialog();
				dialog.ShowDialog(SignDetails.this);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("活动评论列表", arg0.result);
				Gson gson=new Gson();
				commtentEntity=gson.fromJson(arg0.result, CommtentEntity.class);
				adapter=new SignupCommentAdapter(SignDetails.this,commtentEntity);
				listview.setAdapter(adapter);
				// Replaces the label with the number of comments actually returned, overriding the
				// count shown from the details.
				comment.setText(String.format("评论  %s", commtentEntity.getElements().size()));
			}
		});
	}
	
	private void ShowPrompt(){
		// Registration is sent only from the positive button; the negative listener does nothing.
		new AlertDialog(SignDetails.this).builder().setTitle("报名").setMsg("如果活动报名成功，将向发起人发送短信通知，确认报名？")
		.setPositiveButton("确认报名", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpPostSend();
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		}).show();
		
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		// Switches the send button between "取消" and "发送" as the input becomes empty or not.
		if(TextUtils.isEmpty(arg0.toString())){
			send.setText("取消");
		}else{
			send.setText("发送");
		}
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}
	//报名请求
	private void HttpPostSend(){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		params.addQueryStringParameter("toid", id);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, addurl, params, new RequestCallBack<String>() {
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog=new progressDialog();
				dialog.ShowDialog(SignDetails.this);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
				Toast.makeText(SignDetails.this, "操作失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("报名", arg0.result);
				OnlyHint onlyHint=new Gson().fromJson(arg0.result, OnlyHint.class);
				// On success the button takes the same disabled "已报名" look as at load time, and
				// then the group join starts.
				if(onlyHint.getRes()==1){
					signup_button.setText("已报名");
					signup_button.setBackgroundColor(Color.parseColor("#ABACAB"));
					signup_button.setClickable(false);
					AddGroup();
				}else{
					Toast.makeText(SignDetails.this, onlyHint.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	//加入群组
	private void AddGroup(){
		// joinGroup runs on a new thread because it blocks on the network; a failure posts its
		// toast back through runOnUiThread, since a toast must be shown from the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// Uses the group id from the loaded details, which exist because registering
					// requires them.
					EMGroupManager.getInstance().joinGroup(signDetailsEntity.getGroupid());//需异步处理
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SignDetails.this, "操作失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
