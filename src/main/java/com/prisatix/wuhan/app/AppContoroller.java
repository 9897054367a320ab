/*
 * Holds app-wide state in one instance that onCreate publishes through getController, so any
 * screen can read the member, the shop flags, the location and the chosen-area filters. onCreate
 * restores the member id, shop flags, shop id, face and nickname from the wuhanapp preferences.
 * Every other field starts empty and lives only in memory until a setter runs. The static url
 * helper rewrites server addresses when the server setting is present.
 */
package com.prisatix.wuhan.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.prisatix.wuhan.entity.LoginEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the logged-in member, the current location, the chosen area and the
 * filters that the screens share.
 */
public class AppContoroller extends Application {

	/** The setting that points every server address of the app at another host, e.g. http://127.0.0.1:8051 */
	public static final String SERVER_SETTING = "wuhan.server";

	/**
	 * Set in onCreate, so getController returns null only before the application object has been
	 * created.
	 */
	private static AppContoroller controller;

	/**
	 * Null means no member is logged in. SubmitOrder and ModifyGender send this as memberid, and
	 * SaveChatUtil files chat messages under it.
	 */
	private String memberid;
	private LoginEntity loginentity;
	private boolean isshop;
	private boolean shopisexamine;
	private String shopid;
	private String face;
	private String nickname;
	private String clientid;
	private String userName;
	private String password;
	private String currentUser;
	private String money;

	private String province;
	private String city;
	private String district;
	private String address;
	private String screeningdistricr;
	private double lat;
	private double lng;

	private String selectprovince;
	private String selectCity;
	private String selectDistrict;
	private boolean isselectarea;
	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * These two filters start as empty strings rather than null.
	 */
	private String distance = "";
	private String gender = "";

	@Override
	public void onCreate() {
		super.onCreate();
		controller = this;
		// the member saved by LoginActivity stays logged in until AppSetActivity clears memberid
		SharedPreferences preferences = getSharedPreferences("wuhanapp", MODE_PRIVATE);
		// Null when no member id has been saved.
		memberid = preferences.getString("memberid", null);
		isshop = preferences.getBoolean("isshop", false);
		shopisexamine = preferences.getBoolean("shopisexamine", false);
		shopid = preferences.getString("shopid", null);
		face = preferences.getString("face", null);
		nickname = preferences.getString("nickname", null);
	}

	public static AppContoroller getController() {
		return controller;
	}

	/**
	 * A server address of the code, or the same path on the host that the setting names.
	 */
	public static String url(String given) {
		// Read from the Java system properties; a null or empty value returns the address
		// unchanged.
		String server = System.getProperty(SERVER_SETTING);
		if (server == null || server.isEmpty()) {
			return given;
		}
		int path = given.indexOf('/', given.indexOf("//") + 2);
		return server + given.substring(path);
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public LoginEntity getLoginentity() {
		return loginentity;
	}

	public void setLoginentity(LoginEntity loginentity) {
		this.loginentity = loginentity;
	}

	public boolean isIsshop() {
		return isshop;
	}

	public void setIsshop(boolean isshop) {
		this.isshop = isshop;
	}

	public boolean isShopisexamine() {
		return shopisexamine;
	}

	public void setShopisexamine(boolean shopisexamine) {
		this.shopisexamine = shopisexamine;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getScreeningdistricr() {
		return screeningdistricr;
	}

	public void setScreeningdistricr(String screeningdistricr) {
		this.screeningdistricr = screeningdistricr;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getSelectprovince() {
		return selectprovince;
	}

	public void setSelectprovince(String selectprovince) {
		this.selectprovince = selectprovince;
	}

	public String getSelectCity() {
		return selectCity;
	}

	public void setSelectCity(String selectCity) {
		this.selectCity = selectCity;
	}

	public String getSelectDistrict() {
		return selectDistrict;
	}

	public void setSelectDistrict(String selectDistrict) {
		this.selectDistrict = selectDistrict;
	}

	public boolean Isselectarea() {
		return isselectarea;
	}

	public void setIsselectarea(boolean isselectarea) {
		this.isselectarea = isselectarea;
	}

	/**
	 * Returns the list itself, not a copy, so callers add and remove activities on the one shared
	 * list.
	 */
	public List<Activity> getActivityList() {
		return activityList;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
