// Part of the backend replacement (see Backend): register, log in and change the password of a member.
// Table "member": id (the memberid), loginname (the mobile), loginpwd, mobile, nickname, realname, face,
// gender, age, isshop, shopisexamine, shopid, province, city, area, address, lng, lat, clientid.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class Members {
	/** The fields of the member that a log in and a register bring up to date when the app sends them. */
	private static final String[] PLACE = {"province", "city", "area", "address", "lng", "lat", "clientid"};

	static void register(final Backend backend) {
		backend.route("/json/member/register.aspx", request -> {
			String loginname = request.param("loginname");
			if (loginname == null || request.param("loginpwd") == null) {
				return Backend.hint(0, "请输入手机号和密码");
			}
			if (backend.find("member", "loginname", loginname) != null) {
				return Backend.hint(0, "该手机号已注册");
			}
			Map<String, Object> member = new LinkedHashMap<String, Object>();
			member.put("loginname", loginname);
			member.put("loginpwd", request.param("loginpwd"));
			member.put("mobile", loginname);
			member.put("nickname", loginname);
			member.put("realname", "");
			member.put("face", "");
			member.put("gender", "");
			member.put("age", "");
			member.put("isshop", false);
			member.put("shopisexamine", false);
			member.put("shopid", "");
			for (String field : PLACE) {
				member.put(field, request.param(field) == null ? "" : request.param(field));
			}
			backend.insert("member", member);
			return Backend.hint(1, "注册成功");
		});
		backend.route("/json/member/login.aspx", request -> {
			Map<String, Object> member = backend.find("member", "loginname", request.param("loginname"));
			if (member == null || !String.valueOf(member.get("loginpwd")).equals(request.param("loginpwd"))) {
				return Backend.hint(0, "账号或密码错误");
			}
			for (String field : PLACE) {
				if (request.param(field) != null) {
					member.put(field, request.param(field));
				}
			}
			Map<String, Object> answer = Backend.hint(1, "登录成功");
			answer.put("memberid", String.valueOf(member.get("id")));
			for (String field : new String[] {"isshop", "shopisexamine", "shopid", "face", "nickname"}) {
				answer.put(field, member.get(field));
			}
			return answer;
		});
		backend.route("/json/member/changepwd.aspx", request -> {
			Map<String, Object> member = backend.find("member", "loginname", request.param("mobile"));
			if (member == null) {
				return Backend.hint(0, "该手机号未注册");
			}
			if (request.param("newpwd") == null) {
				return Backend.hint(0, "请输入新密码");
			}
			member.put("loginpwd", request.param("newpwd"));
			return Backend.hint(1, "密码修改成功");
		});
	}
}
